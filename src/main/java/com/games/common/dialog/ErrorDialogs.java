/*
 * Builds and shows the "about" and error dialogs from one shared layout, with every size taken as
 * a fraction of the display width. Both builders fill a title and a message view and can move the
 * games manager's page views into the dialog's scroll container above the content. They wire the
 * close button to cancel and then hand the dialog to showStyledDialog. showStyledDialog copies the
 * activity's system UI visibility onto the dialog and sets dimming and a transparent background,
 * and showDialogWithCallbacks adds callback notification on top of it. The context from
 * DataProvider is cast to Activity and the callbacks object to GamesActivity, so both casts must
 * hold.
 */
package com.games.common.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.games.common.AppResources;
import com.games.common.GameContext;
import com.games.common.GamesActivity;
import com.games.common.callback.DialogCallback;
import com.games.common.activity.DataProvider;
import com.games.common.dialog2.GameDialogs;
import com.games.common.ui.AutoResizeTextViewNew;

public class ErrorDialogs {
	
	/**
	 * The message joins three string resources: the app name, a blank line, the developer line, a
	 * newline and the games line. createPages decides whether page views are moved into the
	 * dialog.
	 */
	public static void showAboutDialog(boolean createPages) {
		DataProvider data_provider = DataProvider.getInstance();
		GameContext app = data_provider.getCallbacks();
		final Dialog dialog = new Dialog(app.getContext());

		String text = app.getContext().getResources().getString(AppResources.StringResources.app_name)
				+ "\n\n" +
				app.getContext().getResources().getString(AppResources.StringResources.about_developed_by)
				+ "\n" +
				app.getContext().getResources().getString(AppResources.StringResources.about_games);

		// All sizes below derive from this pixel width; for example, a 1080 px width gives title
		// padding of 72, 21, 72 and 27 px.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) (app.getContext())).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(AppResources.LayoutResources.connecterror);

		// Заголовок
		AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog
				.findViewById(AppResources.ViewResources.error_title);
		title.setTextSize(200);
		title.setTypeface(data_provider.getCallbacks().getTypeface());
		title.setText(AppResources.StringResources.about);
		title.setPadding(width / 15, width / 50, width / 15, width / 40);
		title.setGravity(Gravity.LEFT);

		// Текст

		final AutoResizeTextViewNew message = (AutoResizeTextViewNew) dialog
				.findViewById(AppResources.ViewResources.error_text);
		message.setSingleLine(false);
		message.setTextSize(width / 22);
		message.setShadowLayer(0, 0, 0, 0);
		message.setTypeface(data_provider.getCallbacks().getTypeface());
		message.setPadding(width / 30, 0, width / 30, 0);
		message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		message.setText(text);
		// With width 1080, prg_width is 11880 / 14 = 848 (integer division), prg_width_buttons is
		// 975, and the content height is 8640 / 11 = 785.
		int prg_width = width * 11 / 14;
		int prg_width_buttons = (int) (prg_width * 1.15f);
		LinearLayout.LayoutParams mpLayParams = new LinearLayout.LayoutParams(
				prg_width_buttons, (int) (width * 8 / 11));
		LinearLayout scroll = (LinearLayout) dialog
				.findViewById(AppResources.ViewResources.scroll_linear);
		// The null check runs first so size() is never called on null; pages are only moved in
		// when the list is non-empty and createPages is true.
		if (app.getGamesManager().getPages() != null && app.getGamesManager().getPages().size() > 0 && createPages) {
			// Each page row is 1080 * 8.8 / 36 * 1.15 = 303 px, and the content's top margin is
			// one row per page (909 px for three pages), so the content sits below the stacked
			// pages.
			int height = (int) (width * 8.8 / 36.0 * 1.15f);
			mpLayParams.setMargins(0, height * app.getGamesManager().getPages().size(),
					0, 0);
			// A tap on the scroll container, outside its children, cancels the dialog.
			scroll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			// The window takes the full height here, because the pages plus the content need more
			// than the fixed height used in the else branch.
			dialog.getWindow().setLayout(prg_width_buttons,
					LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams cPLayParams = new LinearLayout.LayoutParams(
					prg_width_buttons, height);
			for (int i = 0; i < app.getGamesManager().getPages().size(); i++) {
				// A View can have only one parent, and addView throws if it already has one, so
				// each page is detached from wherever it is currently shown before it is added.
				if (app.getGamesManager().getPages().get(i).getParent() != null) {
					((ViewGroup) app.getGamesManager().getPages().get(i).getParent()).removeView(app
							.getGamesManager().getPages().get(i));
				}
				scroll.addView(app.getGamesManager().getPages().get(i), cPLayParams);
			}
		} else {
			// Without pages the window height is fixed: 1080 * 8.8 / 9 * 1.15 = 1214 px.
			dialog.getWindow().setLayout(
					prg_width_buttons,
					(int) (width * 8.8 / 9.0 * 1.15f));
		}

		mpLayParams.gravity = Gravity.CENTER;
		dialog.getWindow().findViewById(AppResources.ViewResources.connect_error)
				.setLayoutParams(mpLayParams);

		// заголовок
		prg_width = (int) (prg_width * 1.07);
		// The title is 7% wider than prg_width (848 becomes 907) and (1080 / 8) * 1.15 = 155 px
		// tall.
		LinearLayout.LayoutParams pLayParams = new LinearLayout.LayoutParams(
				prg_width, (int) (width / 8 * 1.15f));
		title.setLayoutParams(pLayParams);
		// The params object is the one the view holds, so this gravity still applies at the first
		// layout after show.
		pLayParams.gravity = Gravity.CENTER;
		title.setBackgroundResource(AppResources.DrawableResources.bg_header_menu1x);
		message.setTextSize(width / 20);
		// The message box is (1080 * 10 / 16) * 1.15 = 776 px wide and 1080 / 1.6 * 1.15 / 2 = 388
		// px tall.
		pLayParams = new LinearLayout.LayoutParams(
				(int) (width * 10 / 16 * 1.15f),
				(int) (width / 1.6 * 1.15f / 2.0));
		pLayParams.gravity = Gravity.CENTER;
		message.setLayoutParams(pLayParams);
		Button close = (Button) dialog.findViewById(AppResources.ViewResources.error_close);
		close.setTypeface(data_provider.getCallbacks().getTypeface());
		close.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();

			}
		});
		// The close button uses the shared menu sizing from LayoutParamsFactory.
		close.setLayoutParams(LayoutParamsFactory.createMenuParams(dm));
		GamesActivity activity = (GamesActivity) data_provider.getCallbacks();
		// The fitted size is measured before the animation starts and divided by 1.7, so the about
		// dialog's button label is smaller than the error dialog's.
		float size = GameDialogs.fitTextSize(close);
		activity.animateButton(close);
		close.setTextSize(size / 1.7f);
		// Both the back key and a touch outside close the dialog.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		showStyledDialog(dialog);
	}

	/**
	 * Resolves the text resource to a string and delegates with centered gravity.
	 */
	public static void showErrorDialog(int title, int text, int close_btn, boolean createPages) {
		String message = DataProvider.getInstance().getCallbacks().getContext().getResources()
				.getString(text);
		showErrorDialog(title, message, close_btn, Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL, createPages);
	}

	/**
	 * Follows the same layout steps as showAboutDialog, but takes the title and close label from
	 * resource ids and the message text and gravity from the caller.
	 */
	public static void showErrorDialog(int title, String message, int close_btn, int gravity, boolean createPages) {
		DataProvider data_provider = DataProvider.getInstance();
		GameContext app = data_provider.getCallbacks();
		final Dialog dialog = new Dialog(app.getContext());

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) (app.getContext())).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(AppResources.LayoutResources.connecterror);

		// Заголовок
		AutoResizeTextViewNew title_text = (AutoResizeTextViewNew) dialog
				.findViewById(AppResources.ViewResources.error_title);
		title_text.setTextSize(200);
		title_text.setTypeface(data_provider.getCallbacks().getTypeface());
		title_text.setText(title);
		title_text.setPadding(width / 15, width / 50, width / 15, width / 40);
		title_text.setGravity(Gravity.LEFT);

		// Текст

		final AutoResizeTextViewNew message_text = (AutoResizeTextViewNew) dialog
				.findViewById(AppResources.ViewResources.error_text);
		message_text.setSingleLine(false);
		// This compares the message by content with the no_hints resource string: that message
		// starts at size 50, and any other starts at 200.
		if(app.getContext().getResources().getString(AppResources.StringResources.no_hints).equals(message))
		{
			message_text.setTextSize(50);
		}
		else
		{
			message_text.setTextSize(200);
		}
		message_text.setTypeface(data_provider.getCallbacks().getTypeface());
		message_text.setGravity(gravity);
		message_text.setShadowLayer(0, 0, 0, 0);
		message_text.setText(message);
		// Only messages shorter than 145 characters get side padding of width / 25 (43 px at
		// 1080); longer ones keep the layout's padding.
		if (message.length() < 145) {
			message_text.setPadding(width / 25, 0, width / 25, 0);
		}
		int prg_width = width * 11 / 14;
		int prg_width_buttons = (int) (prg_width * 1.15f);
		LinearLayout.LayoutParams mpLayParams = new LinearLayout.LayoutParams(
				prg_width_buttons, (int) (width * 8 / 11));
		LinearLayout scroll = (LinearLayout) dialog
				.findViewById(AppResources.ViewResources.scroll_linear);
		if (app.getGamesManager().getPages() != null && app.getGamesManager().getPages().size() > 0 && createPages) {
			int height = (int) (width * 8.8 / 36.0 * 1.15f);
			mpLayParams.setMargins(0, height * app.getGamesManager().getPages().size(),
					0, 0);
			scroll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.getWindow().setLayout(prg_width_buttons,
					LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams cPLayParams = new LinearLayout.LayoutParams(
					prg_width_buttons, height);
			for (int i = 0; i < app.getGamesManager().getPages().size(); i++) {
				if (app.getGamesManager().getPages().get(i).getParent() != null) {
					((ViewGroup) app.getGamesManager().getPages().get(i).getParent()).removeView(app
							.getGamesManager().getPages().get(i));
				}
				scroll.addView(app.getGamesManager().getPages().get(i), cPLayParams);
			}
		} else {
			dialog.getWindow().setLayout(
					prg_width_buttons,
					(int) (width * 8.8 / 9.0 * 1.15f));
		}

		mpLayParams.gravity = Gravity.CENTER;
		dialog.getWindow().findViewById(AppResources.ViewResources.connect_error)
				.setLayoutParams(mpLayParams);

		// заголовок
		prg_width = (int) (prg_width * 1.07);
		LinearLayout.LayoutParams pLayParams = new LinearLayout.LayoutParams(
				prg_width, (int) (width / 8 * 1.15f));
		title_text.setLayoutParams(pLayParams);
		pLayParams.gravity = Gravity.CENTER;
		title_text.setBackgroundResource(AppResources.DrawableResources.bg_header_menu1x);
		message_text.setTextSize(width / 20);
		pLayParams = new LinearLayout.LayoutParams(
				(int) (width * 10 / 16 * 1.15f),
				(int) (width / 1.6 * 1.15f / 2.0));
		pLayParams.gravity = Gravity.CENTER;
		message_text.setLayoutParams(pLayParams);
		Button close = (Button) dialog.findViewById(AppResources.ViewResources.error_close);
		close.setText(close_btn);
		close.setTypeface(data_provider.getCallbacks().getTypeface());
		close.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();

			}
		});
		close.setLayoutParams(LayoutParamsFactory.createMenuParams(dm));
		GamesActivity activity = (GamesActivity) data_provider.getCallbacks();
		activity.animateButton(close);
		// Here the fitted size is used as is, unlike the about dialog's reduced size.
		close.setTextSize(GameDialogs.fitTextSize(close));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		showStyledDialog(dialog);
	}


	// УВЕДОМЛЕНИЯ ////////
	/**
	 * Нет доступа к сети
	 */
	public static void showNoConnectionDialog() {
		// Goes through the resource-id overload, so the message gets centered gravity and no pages
		// are moved in.
		showErrorDialog(AppResources.StringResources.no_connection_title, AppResources.StringResources.no_connection_text,
				AppResources.StringResources.dialog_ok, false);
	}


	/**
	 * The dialog is shown while flagged not focusable, so its window does not take focus while the
	 * activity's system UI visibility is copied onto it; clearing the flag afterwards lets the
	 * dialog receive input again.
	 */
	@SuppressLint("NewApi")
	public static void showStyledDialog(Dialog dialog){
		Activity activity = (Activity) DataProvider.getInstance().getCallbacks().getContext();

		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.show();
		// The visibility is copied only on API 19 and above.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
		}
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// A dim of 0.5 half-darkens the screen behind the dialog, and ColorDrawable(0) makes the
		// window background fully transparent.
		params.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * The dialog is shown first; only when the callback is enabled is onDialogShown called and are
	 * the listeners set. A cancel reaches the cancel listener and then the dismiss listener, so
	 * onDialogDismissed runs for both.
	 */
	public static void showDialogWithCallbacks(Dialog dialog, final DialogCallback callback) {
		showStyledDialog(dialog);
		if (callback.isDialogEnabled()) {
			callback.onDialogShown();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.onDialogDismissed();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					callback.onDialogDismissed();
				}
			});
		}
	}
}
