/*
 * Creates LinearLayout.LayoutParams whose margins and sizes are fixed pixel fractions of the
 * display width, most of them scaled by 1.15. Every call returns a new object, so callers may
 * change it. The width is divided with integer division before the float scaling, so results are
 * truncated twice, and the explicit width and height replace the WRAP_CONTENT given to the
 * constructor.
 */
package com.games.common.dialog;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

public class LayoutParamsFactory {

	/**
	 * For a 1080 px width: side margins 18, top and bottom 10, height 108, and width 270 when
	 * compact or 1080 / 3.3 = 327 otherwise.
	 */
	public static LinearLayout.LayoutParams createContentParams(DisplayMetrics displayMetrics, boolean isCompact)
	{
		LinearLayout.LayoutParams	contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayoutParams.leftMargin = displayMetrics.widthPixels / 60;
		contentLayoutParams.rightMargin = displayMetrics.widthPixels / 60;
		contentLayoutParams.bottomMargin = displayMetrics.widthPixels / 100;
		contentLayoutParams.topMargin = displayMetrics.widthPixels / 100;
		contentLayoutParams.height = displayMetrics.widthPixels / 10;
		if (isCompact)
		{
			contentLayoutParams.width = displayMetrics.widthPixels / 4;
		}
		else
		{
			contentLayoutParams.width = (int) (displayMetrics.widthPixels / 3.3);
		}
		// The view is centered vertically within a horizontal LinearLayout row.
		contentLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		return contentLayoutParams;
	}
	
	/**
	 * For 1080 px: left and right margins (270) * 1.15 = 310, top and bottom 21 * 1.15 = 24, width
	 * 360 * 1.2 = 432, height 124. ErrorDialogs sizes its close button with this.
	 */
	public static LinearLayout.LayoutParams createMenuParams(DisplayMetrics displayMetrics)
	{
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) ((displayMetrics.widthPixels / 4) * 1.15f);
		layoutParams.rightMargin = (int) ((displayMetrics.widthPixels / 4) * 1.15f);
		layoutParams.bottomMargin = (int) ((displayMetrics.widthPixels / 50) * 1.15f);
		layoutParams.topMargin = (int) ((displayMetrics.widthPixels / 50) * 1.15f);
		layoutParams.width = (int) ((displayMetrics.widthPixels / 3) * 1.2);
		layoutParams.height = (int) ((displayMetrics.widthPixels / 10) * 1.15f);
		return layoutParams;
	}
	
	/**
	 * There is no left margin. Right, top and bottom margins are (1080 / 120) * 1.15 = 10 px, and
	 * any width under 120 px gives 0. Size is 432 by 124 at 1080, the same as the menu params.
	 */
	public static LinearLayout.LayoutParams createRightMarginParams(DisplayMetrics displayMetrics)
	{
		LinearLayout.LayoutParams	layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = (int) ((displayMetrics.widthPixels / 120) * 1.15f);
		layoutParams.bottomMargin = (int) ((displayMetrics.widthPixels / 120) * 1.15f);
		layoutParams.topMargin = (int) ((displayMetrics.widthPixels / 120) * 1.15f);
		layoutParams.width = (int) ((displayMetrics.widthPixels / 3) * 1.2);
		layoutParams.height = (int) ((displayMetrics.widthPixels / 10) * 1.15f);
		return layoutParams;
	}

	/**
	 * The mirror of createRightMarginParams: the small margin is on the left, with no right
	 * margin.
	 */
	public static LinearLayout.LayoutParams createLeftMarginParams(DisplayMetrics displayMetrics)
	{
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayoutParams.leftMargin = (int) ((displayMetrics.widthPixels / 120) * 1.15f);
		contentLayoutParams.bottomMargin = (int) ((displayMetrics.widthPixels / 120) * 1.15f);
		contentLayoutParams.topMargin = (int) ((displayMetrics.widthPixels / 120) * 1.15f);
		contentLayoutParams.width = (int) ((displayMetrics.widthPixels / 3) * 1.2);
		contentLayoutParams.height = (int) ((displayMetrics.widthPixels / 10) * 1.15f);

		return contentLayoutParams;
	}
	
	/**
	 * Has a left margin only on the sides: (1080 / 8) * 1.15 = 155. Width is 270 * 1.15 = 310 and
	 * height is (1080 / 7 = 154) * 1.15 = 177.
	 */
	public static LinearLayout.LayoutParams createWideParams(DisplayMetrics displayMetrics)
	{
		LinearLayout.LayoutParams	layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) ((displayMetrics.widthPixels / 8) * 1.15f);
		layoutParams.bottomMargin = (int) ((displayMetrics.widthPixels / 120) * 1.15f);
		layoutParams.topMargin = (int) ((displayMetrics.widthPixels / 120) * 1.15f);
		layoutParams.width = (int) ((displayMetrics.widthPixels / 4) * 1.15f);
		layoutParams.height = (int) ((displayMetrics.widthPixels / 7) * 1.15f);
		return layoutParams;
	}
	
	/**
	 * Width and height are equal, (1080 / 8) * 1.15 = 155 px, with a right margin of (1080 / 58 =
	 * 18) * 1.15 = 20.
	 */
	public static LinearLayout.LayoutParams createSquareParams(DisplayMetrics displayMetrics)
	{
		LinearLayout.LayoutParams	layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = (int) ((displayMetrics.widthPixels / 58) * 1.15f);
		layoutParams.bottomMargin = (int) ((displayMetrics.widthPixels / 120) * 1.15f);
		layoutParams.topMargin = (int) ((displayMetrics.widthPixels / 120) * 1.15f);
		layoutParams.width = (int) ((displayMetrics.widthPixels / 8) * 1.15f);
		layoutParams.height = (int) ((displayMetrics.widthPixels / 8) * 1.15f);
		return layoutParams;
	}
	
	/**
	 * The same square as createSquareParams, but with the 1 / 58 margin on the left instead of the
	 * right.
	 */
	public static LinearLayout.LayoutParams createSquareLeftParams(DisplayMetrics displayMetrics)
	{
		LinearLayout.LayoutParams	layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) ((displayMetrics.widthPixels / 58) * 1.15f);
		layoutParams.bottomMargin = (int) ((displayMetrics.widthPixels / 120) * 1.15f);
		layoutParams.topMargin = (int) ((displayMetrics.widthPixels / 120) * 1.15f);
		layoutParams.width = (int) ((displayMetrics.widthPixels / 8) * 1.15f);
		layoutParams.height = (int) ((displayMetrics.widthPixels / 8) * 1.15f);
		return layoutParams;
	}
}
