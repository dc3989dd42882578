/*
 * Shrinks text at layout time until it fits. setTextSize stores the requested size in pixels as a
 * ceiling, and any text, size or text-size change raises needsResize. The next onLayout clears the
 * flag, measures the inner box without compound padding, and steps down from the ceiling by five
 * percent until fits accepts a size. fits checks one line by width and font spacing when max lines
 * is 1; otherwise it wraps the text in a StaticLayout and compares the layout's height.
 */
package com.games.common.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text size (set by setTextSize) is the largest: once laid out, the text shrinks
 * from it until it fits the view's width and height.
 */
public class AutoResizeTextViewNew extends TextView {

	private float maxTextSize;
	private boolean needsResize;

	public AutoResizeTextViewNew(Context context) {
		this(context, true);
	}

	/** singleLine false lets the text wrap over several lines. */
	public AutoResizeTextViewNew(Context context, boolean singleLine) {
		super(context);
		setSingleLine(singleLine);
		maxTextSize = getTextSize();
	}

	public AutoResizeTextViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
		super.setTextSize(unit, size);
		needsResize = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		needsResize = true;
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		needsResize = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (needsResize) {
			needsResize = false;
			int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
			TextPaint paint = new TextPaint(getPaint());
			float size = maxTextSize;
			// Example: a 40 px ceiling that never fits tries 40, 38, 36.1 and so on, and stops at
			// the first size of 1 or below, which is applied even though it still does not fit.
			while (size > 1 && !fits(paint, size, width, height))
				size *= 0.95f;
			// Calls the superclass version so that maxTextSize keeps the ceiling and needsResize
			// is not raised again.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private boolean fits(TextPaint paint, float size, int width, int height) {
		CharSequence text = getText();
		paint.setTextSize(size);
		if (getMaxLines() == 1)
			return paint.measureText(text, 0, text.length()) <= width && paint.getFontSpacing() <= height;
		StaticLayout layout = new StaticLayout(text, paint, Math.max(width, 0), Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		return layout.getHeight() <= height;
	}
}
