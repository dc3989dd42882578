package com.games.common;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativePaint;
import org.robolectric.shadows.ShadowPaint;

/**
 * Text bounds that grow with the text size, as on a device: the dialogs fit their button text by
 * them, and Robolectric's legacy graphics leave them empty (native graphics measure for real).
 * Set for all tests in robolectric.properties.
 */
@Implements(value = Paint.class, shadowPicker = TextBounds.Picker.class)
public class TextBounds extends ShadowPaint {
	@Implementation
	protected void getTextBounds(String text, int start, int end, Rect bounds) {
		bounds.set(0, 0, (int) (getTextSize() * (end - start) / 2), (int) getTextSize());
	}

	public static class Picker extends GraphicsShadowPicker<Object> {
		public Picker() {
			super(TextBounds.class, ShadowNativePaint.class);
		}
	}

	/** The same for TextPaint, so that a sandbox shared with other tests does not keep its plain shadow. */
	@Implements(value = TextPaint.class, shadowPicker = OfTextPaint.Picker.class)
	public static class OfTextPaint extends TextBounds {
		public static class Picker extends GraphicsShadowPicker<Object> {
			public Picker() {
				super(OfTextPaint.class, null);
			}
		}
	}
}
