package com.games.common;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Text bounds that grow with the text size, as on a device: the dialogs fit their button text by
 * them, and Robolectric's legacy graphics leave them empty. Set for all tests in robolectric.properties.
 */
@Implements(Paint.class)
public class TextBounds extends ShadowPaint {
	@Implementation
	protected void getTextBounds(String text, int start, int end, Rect bounds) {
		bounds.set(0, 0, (int) (getTextSize() * (end - start) / 2), (int) getTextSize());
	}

	/** The same for TextPaint, so that a sandbox shared with other tests does not keep its plain shadow. */
	@Implements(TextPaint.class)
	public static class OfTextPaint extends TextBounds {
	}
}
