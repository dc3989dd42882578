/*
 * Builds and shows the game's modal dialogs: a name entry for submitting a score, connection-error
 * dialogs after a failed upload, a high-score table and a settings panel. Nearly every view is
 * sized as a fraction of the screen width in pixels. showHighscores decides whether a Send button
 * appears. Send opens showSubmitScoreDialog, whose OK or Enter calls submitScore, which starts
 * upload threads and handles their results on the calling thread through Handlers. The public
 * progress object is read and updated on every path, and metrics is refreshed before each layout.
 * fitTextSize picks one text size that several buttons or labels then share.
 */
package com.games.common.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.games.common.AppResources.DrawableResources;
import com.games.common.AppResources.LayoutResources;
import com.games.common.AppResources.StringResources;
import com.games.common.AppResources.ViewResources;
import com.games.common.GameContext;
import com.games.common.GamesActivity;
import com.games.common.GamesBaseActivity;
import com.games.common.activity.DataProvider;
import com.games.common.callback.DialogCallback;
import com.games.common.dialog.ErrorDialogs;
import com.games.common.dialog.LayoutParamsFactory;
import com.games.common.device.VibrationController;
import com.games.common.scores.PlayerProgress;
import com.games.common.records.RankFetcher;
import com.games.common.records.RecordClient;
import com.games.common.records.RecordUploadThread;
import com.games.common.sound.MusicPlayer;
import com.games.common.sound.SoundEffects;
import com.games.common.tracking.Tracker;
import com.games.common.ui.AutoResizeTextViewNew;

import java.util.ArrayList;

public class GameDialogs {
	
	/**
	 * Screen metrics of the current activity's display. They are overwritten at the start of each
	 * dialog build and inside each upload-failure handler, then handed to LayoutParamsFactory to
	 * build button params.
	 */
	protected DisplayMetrics metrics;
	/**
	 * Player state that every instance method reads or writes, so it must be assigned before any
	 * of them runs. A global saved score or global total of -1 is what the code treats as not
	 * uploaded.
	 */
	public PlayerProgress progress;
	/**
	 * Dialog callback of the game context, captured by buildHighscoresDialog and showSettings. The
	 * high-score dialog is shown with it and asks it which two-button layout to use.
	 */
	DialogCallback host;
	
	/**
	 * Shows a name-entry dialog prefilled from progress. OK or the Enter key dismisses it, stores
	 * the typed name and passes it, with every other argument unchanged, to submitScore. Cancel
	 * only marks the global saved score as -1. When showMenu is set and the host supplies menu
	 * views, those views are stacked above the panel inside the same window.
	 */
	public void showSubmitScoreDialog(final int score, final String gameName, final String description, final boolean online, final boolean blocking, final boolean showMenu) {
		final DataProvider provider = DataProvider.getInstance();
		final GameContext gameContext = provider.getCallbacks();
		final Dialog dialog = new Dialog(gameContext.getContext());
		// Measured in pixels from the activity's default display, so the game context must be an
		// Activity. Every size below is derived from its width w.
		metrics = new DisplayMetrics();
		((Activity)gameContext.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int w = metrics.widthPixels;
		final Button[] buttons = new Button[2]; 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LayoutResources.submit_score);
		final AutoResizeTextViewNew submitScoreTitle = (AutoResizeTextViewNew) dialog.findViewById(ViewResources.submit_score_title);
		submitScoreTitle.setTextSize(200);
		submitScoreTitle.setTypeface(provider.getCallbacks().getTypeface());
		// With w = 720 the title padding is 48 px left and right, 14 px top and 18 px bottom.
		submitScoreTitle.setPadding((int)w/15, (int)w/50, (int)w/15, (int)w/40);
		
		
		AutoResizeTextViewNew submitScoreName = (AutoResizeTextViewNew)dialog.findViewById(ViewResources.submit_score_name);
		submitScoreName.setTextColor(Color.parseColor("#2b3945"));
		
		submitScoreName.setShadowLayer(0.0f, 0, 0, Color.TRANSPARENT);
		submitScoreName.setTypeface(provider.getCallbacks().getTypeface());
		submitScoreName.setPadding(w/8, 0, w/8, 0);
		
		final EditText input = (EditText) dialog.findViewById(ViewResources.submit_score_edit);
		// Prefilled from progress, which the OK and Enter handlers update with each submitted
		// name.
		input.setText(progress.getScoreName());
		input.setBackgroundResource(DrawableResources.edittext_border);
		input.setSingleLine(true);
		// Treats Enter like the OK button. It acts only on ACTION_DOWN, so one key press submits
		// once and not again on key-up. Returning true consumes the key so the single-line field
		// does not handle it as well.
		input.setOnKeyListener(new android.view.View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		                (keyCode == KeyEvent.KEYCODE_ENTER))
		        {
		        	dialog.dismiss();
		 			// The name is stored before the upload starts, so the next dialog is prefilled
		 			// with it even if the upload fails.
		 			progress.setScoreName(input.getText().toString());	    							
		 			submitScore(input.getText().toString(), score, gameName, description, online, blocking, showMenu);
		            return true;
		        }
		        return false;
		    }
		});
		// Worked for w = 720: baseW = 565, layoutW = (int)(565 * 1.15) = 649 and linearH = 523.
		// Integer division truncates before the float scale is applied.
		int baseW = w*11/14;
		int layoutW =  (int)(baseW*1.15f);
		int linearH = w*8/11;
		LinearLayout.LayoutParams mainLayoutParam = new LinearLayout.LayoutParams(layoutW, linearH);
		
		LinearLayout  scrollLinear = (LinearLayout)dialog.findViewById(ViewResources.scroll_linear);
		// The menu is attached only when the host returns a non-empty list and the caller asked
		// for it. Otherwise the window gets a fixed height.
		if (gameContext.getDialogCallback().getMenuViews() != null && gameContext.getDialogCallback().getMenuViews().size() > 0 && showMenu) {
			// Each menu row is (w * 8.8 / 36) * 1.15 tall, which is 202 px at w = 720. Three menu
			// views therefore give a 606 px top margin, which pushes the panel below the stacked
			// rows.
			int menuPage = (int) ((w*8.8/36)*1.15f);
			int menuH = gameContext.getDialogCallback().getMenuViews().size()*menuPage;
			mainLayoutParam.setMargins(0, menuH, 0, 0);
			// Taps that reach the container around the panel cancel the dialog.
			scrollLinear.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			// The window spans the full height so the menu rows and the panel below them both fit.
			dialog.getWindow().setLayout(layoutW, LayoutParams.MATCH_PARENT);
			
			LinearLayout.LayoutParams menuLayout = new LinearLayout.LayoutParams(layoutW, menuPage);
			for (int i = 0; i < gameContext.getDialogCallback().getMenuViews().size(); i++) { 
				// A view can have only one parent, and addView throws if the view already has one.
				// Each menu view is therefore detached from its current container before being
				// added here.
				if (((LinearLayout)gameContext.getDialogCallback().getMenuViews().get(i)).getParent() != null)
					((ViewGroup)((LinearLayout)gameContext.getDialogCallback().getMenuViews().get(i)).getParent()).removeView((ViewGroup)gameContext.getDialogCallback().getMenuViews().get(i));
				scrollLinear.addView((View)gameContext.getDialogCallback().getMenuViews().get(i), menuLayout);
			}
		} else {
			// Without a menu the window is (w * 8.8 / 9) * 1.15 tall, which is 809 px at w = 720.
			dialog.getWindow().setLayout(layoutW, (int)((w*8.8/9)*1.15f));
		}
		mainLayoutParam.gravity = Gravity.CENTER;
		// Sizes the panel root to layoutW by linearH, centred in the container and pushed down by
		// the menu margin when one is set.
		dialog.getWindow().findViewById(ViewResources.submit_score).setLayoutParams(mainLayoutParam);
	
		// Header params: (int)(baseW * 1.07) wide and (w / 8) * 1.15 tall, which is 604 by 103 at
		// w = 720. Note that w / 8 is integer-divided first.
		LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams((int) (baseW*1.07),(int)(w/8*1.15f));
		
		submitScoreTitle.setLayoutParams(textViewLayout);
		// Gravity is set after the params are attached. It still applies because the view keeps
		// this same params object and has not been laid out yet.
		textViewLayout.gravity = Gravity.CENTER;
		submitScoreTitle.setBackgroundResource(DrawableResources.bg_header_menu1x);
		
		submitScoreName.setTextSize(w/20);
		// A fresh params object is created for each view. Reusing the header's object would make
		// both views share one size.
		textViewLayout = new LinearLayout.LayoutParams((int)(w*11/15*1.15f), (int)((w/6)*1.15f/2));
		textViewLayout.gravity = Gravity.CENTER_HORIZONTAL;
		submitScoreName.setGravity(Gravity.CENTER);
		submitScoreName.setLayoutParams(textViewLayout);
		// Set after attaching, like the header gravity, and applied on the first layout pass.
		textViewLayout.topMargin = w/14;

		textViewLayout = new LinearLayout.LayoutParams((int)(w*11/18*1.15f), (int)((w/7)*1.15f/1.5));
		textViewLayout.gravity = Gravity.CENTER;
		input.setTextSize(w/40);
		input.setGravity(Gravity.BOTTOM);
		input.setLayoutParams(textViewLayout);
		View linear = dialog.findViewById(ViewResources.linearLayout2);
		
		// The button row is (w / 1.6 * 1.15) / 2 tall, which is 258 px at w = 720.
		linear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(w/1.6*1.15f/2.0)));
		Button submitOKButton = (Button)dialog.findViewById(ViewResources.submit_score_ok);
		submitOKButton.setTypeface(provider.getCallbacks().getTypeface());
		submitOKButton.setGravity(Gravity.CENTER);
		// Both buttons are collected so the one with the longer label can set the text size for
		// the pair.
		buttons[0] = submitOKButton;
		submitOKButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
				progress.setScoreName(input.getText().toString());	    							
				submitScore(input.getText().toString(), score, gameName, description, online, blocking, showMenu);
			}
		});
		
		Button submitCancelButton = (Button)dialog.findViewById(ViewResources.submit_score_cancel);
		submitCancelButton.setTypeface(provider.getCallbacks().getTypeface());
		submitCancelButton.setGravity(Gravity.CENTER);
		buttons[1] = submitCancelButton;
		submitCancelButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Cancelling marks the global saved score as not uploaded. showHighscores then
				// sees -1 and offers the Send button again.
				progress.setGlobalSavedScore(-1);
				dialog.dismiss();
			}
		});

		LayoutParamsFactory.createContentParams(metrics, false);
		
		// OK takes the left-margin params and Cancel the right-margin ones, built from the freshly
		// measured metrics. fitTextSize below reads the widths these params carry, so they must be
		// set before it runs.
		submitOKButton.setLayoutParams(LayoutParamsFactory.createLeftMarginParams(metrics));
		submitCancelButton.setLayoutParams(LayoutParamsFactory.createRightMarginParams(metrics));
		
		// Picks the button with the longest label. On a tie the first button (OK) wins because the
		// comparison is strict.
		int maxCount = 0;
		int maxButtonIndex = 0;		
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getText().length() > maxCount) {
				maxCount = buttons[i].getText().length();
				maxButtonIndex = i;
			}
			buttons[i].setShadowLayer(3.0f, -1.0f, 2.0f, Color.BLACK);
		}
		
		// Requires the game callbacks object to be a GamesActivity; the cast throws otherwise.
		GamesActivity gameActivity = (GamesActivity)provider.getCallbacks();
		// The fitted size of the longest label is divided by 1.7 and applied to both buttons so
		// they match. For example, a fit of 34 gives 20.
		float gameSize = fitTextSize(buttons[maxButtonIndex])/1.7f;
		
		submitOKButton.setTextSize(gameSize);
		gameActivity.animateButton(submitOKButton);
		gameActivity.animateButton(submitCancelButton);
		submitCancelButton.setTextSize(gameSize);
		// The Back key cannot close the dialog. Explicit cancel() calls, such as the one from the
		// menu container, still do.
		dialog.setCancelable(false);
		
		ErrorDialogs.showStyledDialog(dialog);
	}
	
	/**
	 * Uploads up to two records and handles each result on the calling thread. The per-game record
	 * carries score and description. The "total" record carries the stored total score and, as its
	 * description, the number of saved games. online starts the total upload, and a false blocking
	 * starts the per-game upload. So online and blocking uploads only the total, while online and
	 * non-blocking uploads both.
	 */
	public void submitScore(String playerNick, final int score, final String gameName, String description, final boolean online, final boolean blocking, final boolean showMenu) {
		final DataProvider provider = DataProvider.getInstance();
		final GameContext gameContext = provider.getCallbacks();

		// Indeterminate progress dialog with an empty title. It is dismissed from the upload
		// handlers, not here.
		final ProgressDialog pd = ProgressDialog.show(gameContext.getContext(), "", gameContext.getContext().getResources().getString(StringResources.wait_for_service_reply), true);
		
		RecordClient client = new RecordClient(provider.getSessionId(), gameName, progress.getDeviceId(), playerNick, score, description);
		RecordClient client2 = new RecordClient(provider.getSessionId(), "total", progress.getDeviceId(), playerNick, progress.getTotalSavedScore(), ""+progress.getTotalSavedGames());
		
		// Handler() with no Looper argument binds to the calling thread's looper, so this method
		// must run on a thread that has one, normally the UI thread. handleMessage then runs there
		// and may build dialogs.
		if (online)
			new RecordUploadThread(new Handler() {
				public void handleMessage(Message msg) {				
					// When both uploads run, the per-game handler always dismisses the progress
					// dialog, while this one does so only in blocking mode.
					if (blocking)				
						pd.dismiss();
					// arg1 of 1 counts as success and any other value as failure. On success the
					// stored total becomes the global total; on failure the global total is set to
					// -1.
					if (msg.arg1 == 1) {
						progress.setTotalGlobalSavedScore(progress.getTotalSavedScore());
						if (blocking)					
							gameContext.showMessage("total", true, showMenu);
					} else {
						progress.setTotalGlobalSavedScore(-1);
						// In blocking mode a failure is reported with a connect-error dialog. It
						// is laid out like the submit dialog, with the menu rows attached when
						// requested.
						if (blocking) {
							final Context context = gameContext.getContext();
							final Dialog dialog = new Dialog(context);
							metrics = new DisplayMetrics();
							((Activity)gameContext.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
							int w = metrics.widthPixels;
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(LayoutResources.connecterror);
							final AutoResizeTextViewNew errorTitle = (AutoResizeTextViewNew) dialog.findViewById(ViewResources.error_title);
							errorTitle.setTextSize(200);
							errorTitle.setTypeface(provider.getCallbacks().getTypeface());
							final int baseW = w*11/14;
							int layoutW =  (int)(baseW*1.15f);							
							errorTitle.setLayoutParams(new LinearLayout.LayoutParams(layoutW, (int)((w/8)*1.15f)));
							errorTitle.setPadding((int)w/15, (int)w/50, (int)w/15, (int)w/40);
							errorTitle.setGravity(Gravity.LEFT);
							
							AutoResizeTextViewNew errorText = (AutoResizeTextViewNew)dialog.findViewById(ViewResources.error_text);
							errorText.setTextSize(w/15);
							errorText.setTypeface(provider.getCallbacks().getTypeface());				
							// 517.5 at w = 720. The error text's final params below take half of
							// it.
							double errorTextH = w/1.6*1.15f;
							// The initial width is (int)(w * 10 / 13) * 1.15, which is 635 at w =
							// 720. It is replaced further down by a narrower 10/16 width and half
							// the height.
							LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams((int)((int)(w*10/13)*1.15f), (int)errorTextH);
							errorText.setPadding(w/25,0,w/25,0);
							
							errorText.setLayoutParams(textViewLayout);
							
							errorText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
							errorText.setShadowLayer(0.0f, 0, 0, Color.TRANSPARENT);
							
							// Panel height w * 8 / 11, which is 523 px at w = 720, the same as the
							// submit dialog.
							LinearLayout.LayoutParams mainLayoutParam = new LinearLayout.LayoutParams(layoutW, (int)(w*8/11));
							mainLayoutParam.gravity = Gravity.CENTER;
							
							LinearLayout  scrollLinear = (LinearLayout)dialog.findViewById(ViewResources.scroll_linear);
							if (gameContext.getDialogCallback().getMenuViews() != null && gameContext.getDialogCallback().getMenuViews().size() > 0 && showMenu) {
								int menuPage = (int) ((w*8.8/36)*1.15f);
								int menuH = gameContext.getDialogCallback().getMenuViews().size()*menuPage;
								mainLayoutParam.setMargins(0, menuH, 0, 0);
								scrollLinear.setOnClickListener(new OnClickListener() {
									
									public void onClick(View v) {
										dialog.cancel();
									}
								});
								dialog.getWindow().setLayout(layoutW, LayoutParams.MATCH_PARENT);
								
								LinearLayout.LayoutParams menuLayout = new LinearLayout.LayoutParams(layoutW, menuPage);
								for (int i = 0; i < gameContext.getDialogCallback().getMenuViews().size(); i++) {
									if (((LinearLayout)gameContext.getDialogCallback().getMenuViews().get(i)).getParent() != null)
										((ViewGroup)((LinearLayout)gameContext.getDialogCallback().getMenuViews().get(i)).getParent()).removeView((ViewGroup)gameContext.getDialogCallback().getMenuViews().get(i));
									scrollLinear.addView((View)gameContext.getDialogCallback().getMenuViews().get(i), menuLayout);
								}
							} else {
								dialog.getWindow().setLayout(layoutW, (int)((w*8.8/9)*1.15f));
							}
							mainLayoutParam.gravity = Gravity.CENTER;
							dialog.getWindow().findViewById(ViewResources.connect_error).setLayoutParams(mainLayoutParam);
							
							textViewLayout = new LinearLayout.LayoutParams((int) (baseW*1.07),(int)(w/8*1.15f));
							errorTitle.setLayoutParams(textViewLayout);
							textViewLayout.gravity = Gravity.CENTER;	
							errorTitle.setBackgroundResource(DrawableResources.bg_header_menu1x);
							
							errorText.setTextSize(w/20);
							// At w = 720 the final error text is (int)(450 * 1.15) = 517 wide and
							// 258 tall.
							textViewLayout = new LinearLayout.LayoutParams((int)((int)(w*10/16)*1.15f), (int)(errorTextH/2.0));
							textViewLayout.gravity = Gravity.CENTER;
							errorText.setLayoutParams(textViewLayout);
							
							final Button errorCloseButton = (Button)dialog.findViewById(ViewResources.error_close);
							errorCloseButton.setTypeface(provider.getCallbacks().getTypeface());
							errorCloseButton.setGravity(Gravity.CENTER);
							// Closing the error dialog also notifies the host through
							// onDialogDismissed, which the submit dialog's buttons do not do.
							errorCloseButton.setOnClickListener(new OnClickListener() {
								
								public void onClick(View v) {
									dialog.dismiss();
									gameContext.getDialogCallback().onDialogDismissed();
								}
							});
							
							// Single-button menu params. fitTextSize reads this width, so the
							// params must be set first.
							errorCloseButton.setLayoutParams(LayoutParamsFactory.createMenuParams(metrics));								
	
							GamesActivity gameActivity = (GamesActivity)provider.getCallbacks();
							float gameSize = fitTextSize(errorCloseButton);
							gameActivity.animateButton(errorCloseButton);
							// The fitted value is divided by 1.7, the same ratio used for the
							// submit dialog's buttons.
							errorCloseButton.setTextSize(gameSize/1.7f);
							
							ErrorDialogs.showStyledDialog(dialog);
						}
					}
				};
			}, client2).start();
		
		// The per-game upload runs only in non-blocking mode. On success it stores score as the
		// global saved score and shows the message for gameName.
		if (!blocking)
			new RecordUploadThread(new Handler() {
				public void handleMessage(Message msg) {
					pd.dismiss();
					if (msg.arg1 == 1) {
						progress.setGlobalSavedScore(score);
						gameContext.showMessage(gameName, true, showMenu);					
					} else {
						// On failure the global saved score is reset to -1. The connect-error
						// dialog is shown without checking blocking, since this path runs only
						// when blocking is false.
						progress.setGlobalSavedScore(-1);
						metrics = new DisplayMetrics();
						((Activity)gameContext.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int w = metrics.widthPixels;
						final Context context = gameContext.getContext();
						final Dialog dialog = new Dialog(context);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(LayoutResources.connecterror);
						final AutoResizeTextViewNew errorTitle = (AutoResizeTextViewNew) dialog.findViewById(ViewResources.error_title);
						errorTitle.setTextSize(200);
						errorTitle.setTypeface(provider.getCallbacks().getTypeface());
						final int baseW = w*11/14;
						int layoutW =  (int)(baseW*1.15f);							
						errorTitle.setLayoutParams(new LinearLayout.LayoutParams(layoutW, (int)((w/8)*1.15f)));
						errorTitle.setPadding((int)w/15, (int)w/50, (int)w/15, (int)w/40);
						errorTitle.setGravity(Gravity.LEFT);
						
						AutoResizeTextViewNew errorText = (AutoResizeTextViewNew)dialog.findViewById(ViewResources.error_text);
						errorText.setTextSize(w/15);
						errorText.setTypeface(provider.getCallbacks().getTypeface());				
						// Unlike the total-upload path, the width is computed once and reused for
						// both the initial and the final error-text params.
						int errorTextW = (int)((int)(w*10/16)*1.15f);
						double errorTextH = w/1.6*1.15f;
						LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(errorTextW, (int)errorTextH);
						textViewLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
						errorText.setPadding(w/25,0,w/25,0);
						
						errorText.setLayoutParams(textViewLayout);
						
						errorText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						errorText.setShadowLayer(0.0f, 0, 0, Color.TRANSPARENT);
						
						LinearLayout.LayoutParams mainLayoutParam = new LinearLayout.LayoutParams(layoutW, (int)(w*8/11));
						mainLayoutParam.gravity = Gravity.CENTER;
						
						LinearLayout  scrollLinear = (LinearLayout)dialog.findViewById(ViewResources.scroll_linear);
						if (gameContext.getDialogCallback().getMenuViews() != null && gameContext.getDialogCallback().getMenuViews().size() > 0 && showMenu) {
							int menuPage = (int) ((w*8.8/36)*1.15f);
							int menuH = gameContext.getDialogCallback().getMenuViews().size()*menuPage;
							mainLayoutParam.setMargins(0, menuH, 0, 0);
							scrollLinear.setOnClickListener(new OnClickListener() {
								
								public void onClick(View v) {
									dialog.cancel();
								}
							});
							dialog.getWindow().setLayout(layoutW, LayoutParams.MATCH_PARENT);
							
							LinearLayout.LayoutParams menuLayout = new LinearLayout.LayoutParams(layoutW, menuPage);
							for (int i = 0; i < gameContext.getDialogCallback().getMenuViews().size(); i++) {
								if (((LinearLayout)gameContext.getDialogCallback().getMenuViews().get(i)).getParent() != null)
									((ViewGroup)((LinearLayout)gameContext.getDialogCallback().getMenuViews().get(i)).getParent()).removeView((ViewGroup)gameContext.getDialogCallback().getMenuViews().get(i));
								scrollLinear.addView((View)gameContext.getDialogCallback().getMenuViews().get(i), menuLayout);
							}
						} else {
							dialog.getWindow().setLayout(layoutW, (int)((w*8.8/9)*1.15f));
						}
						mainLayoutParam.gravity = Gravity.CENTER;
						dialog.getWindow().findViewById(ViewResources.connect_error).setLayoutParams(mainLayoutParam);
						
						textViewLayout = new LinearLayout.LayoutParams((int) (baseW*1.07),(int)(w/8*1.15f));
						errorTitle.setLayoutParams(textViewLayout);
						textViewLayout.gravity = Gravity.CENTER;	
						errorTitle.setBackgroundResource(DrawableResources.bg_header_menu1x);
						
						errorText.setTextSize(w/20);
						textViewLayout = new LinearLayout.LayoutParams(errorTextW, (int)(errorTextH/2.0));
						textViewLayout.gravity = Gravity.CENTER;
						errorText.setLayoutParams(textViewLayout);
						
						final Button errorCloseButton = (Button)dialog.findViewById(ViewResources.error_close);
						errorCloseButton.setTypeface(provider.getCallbacks().getTypeface());
						errorCloseButton.setGravity(Gravity.CENTER);
						errorCloseButton.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								dialog.dismiss();
								gameContext.getDialogCallback().onDialogDismissed();
							}
						});
						
						errorCloseButton.setLayoutParams(LayoutParamsFactory.createMenuParams(metrics));								

						GamesActivity gameActivity = (GamesActivity)provider.getCallbacks();
						float gameSize = fitTextSize(errorCloseButton);
						gameActivity.animateButton(errorCloseButton);
						errorCloseButton.setTextSize(gameSize/1.7f);
						
						ErrorDialogs.showStyledDialog(dialog);
					}
				};
			}, client).start();		
	}

	/**
	 * Shorthand for the "classic" board with the online checks enabled.
	 */
	public void showClassicHighscores(boolean showMenu) {
		showHighscores("classic", true, showMenu);
	}
	
	/**
	 * hideSend is true when the per-game score is already uploaded and, for online boards, the
	 * total as well. For example, a global score of 1200 with a global total of -1 on an online
	 * board gives false, so Send is offered.
	 */
	public void showHighscores(final String gameName, final boolean online, boolean showMenu) {
		if (progress.getGlobalSavedScore() != -1 && (online?(progress.getTotalGlobalSavedScore() != -1):true)) 
			buildHighscoresDialog(gameName, online, true, showMenu);
		else 
			buildHighscoresDialog(gameName, online, false, showMenu);
		
	}
	
	/**
	 * Shows a full-screen table of the best score, total score and saved-game count. A world-rank
	 * row is added when RankFetcher returns a positive rank for the saved score. With hideSend
	 * true only OK is shown; otherwise a Send button reopens the submit flow. The table and window
	 * sizes differ between the rank and no-rank layouts.
	 */
	public void buildHighscoresDialog(final String gameName, final boolean online, boolean hideSend, final boolean showMenu) {
		final DataProvider provider = DataProvider.getInstance();
		final GameContext gameContext = provider.getCallbacks();
		// Stored in the field so the closing call can pass it to showDialogWithCallbacks and the
		// button branch can ask it for its layout choice.
		host = gameContext.getDialogCallback();
		final Dialog dialog = new Dialog(gameContext.getContext());
		// The full-screen flag, set before the content is attached, hides the status bar while the
		// dialog shows.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Resources res = provider.getCallbacks().getContext().getResources();
		int rank = RankFetcher.getRankPoints(progress.getSavedScore());
		boolean hasRank = (rank>0);
		metrics = new DisplayMetrics();
		((Activity)gameContext.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Button[] buttons = new Button[2]; 
		int w = metrics.widthPixels;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LayoutResources.showhighscores);
		RelativeLayout adLayout = (RelativeLayout) dialog.findViewById(ViewResources.adLayout); 
		// Clears any children the inflated layout placed in the ad container.
		adLayout.removeAllViews();
		final AutoResizeTextViewNew highscoresSubTitle = (AutoResizeTextViewNew) dialog.findViewById(ViewResources.highscores_title);
		highscoresSubTitle.setTextSize(200);
		highscoresSubTitle.setTypeface(provider.getCallbacks().getTypeface());
		highscoresSubTitle.setPadding((int)w/15, (int)w/50, (int)w/15, (int)w/40);
		highscoresSubTitle.setGravity(Gravity.LEFT);
		// header and scores are parallel lists: row i shows header.get(i) beside scores.get(i).
		// Both must therefore receive the same number of entries in the same order.
		ArrayList<String> header = new ArrayList<String>();
		// Each label's placeholder is filled with a single space.
		header.add( String.format(res.getString(StringResources.best_result), " "));
		header.add(String.format(gameContext.getContext().getResources().getString(StringResources.total_score_all), " "));
		header.add(String.format(gameContext.getContext().getResources().getString(StringResources.total_score_game), " "));
		
		ArrayList<String> scores = new ArrayList<String>();
		scores.add(""+progress.getSavedScore());
		scores.add(""+progress.getTotalSavedScore());
		scores.add(""+progress.getTotalSavedGames());
		
		if (hasRank) {
			// Ranks above 100 get the worlds_top_final text after the label; smaller ranks get a
			// plain space.
			header.add(gameContext.getContext().getResources().getString(StringResources.worlds_rank)
					+ " " + (rank>100?String.format(gameContext.getContext().getResources().getString(StringResources.worlds_top_final), " "):" "));
			scores.add((""+((rank>0)?rank:gameContext.getContext().getResources().getString(StringResources.world_na))));
		}
		
		TableLayout tableLayout = (TableLayout)dialog.findViewById(ViewResources.bestResult);
		for (int i = 0; i < header.size(); i++) {
			TableRow row = new TableRow(provider.getCallbacks().getContext());
			AutoResizeTextViewNew nameRank1 = new AutoResizeTextViewNew(provider.getCallbacks().getContext());
			nameRank1.setTypeface(provider.getCallbacks().getTypeface());
			nameRank1.setGravity(Gravity.CENTER_VERTICAL);
			nameRank1.setShadowLayer(0.0f, 0, 0, Color.TRANSPARENT);
			nameRank1.setTextColor(Color.BLACK);
			nameRank1.setText(header.get(i));
			nameRank1.setPadding((int)w/15, 0, 0, (int)w/15);

			AutoResizeTextViewNew nameRank2 = new AutoResizeTextViewNew(provider.getCallbacks().getContext());
			nameRank2.setTypeface(provider.getCallbacks().getTypeface());
			
			nameRank2.setShadowLayer(0.0f, 0, 0, Color.TRANSPARENT);
			nameRank2.setTextColor(Color.BLACK);
			nameRank2.setGravity(Gravity.CENTER_VERTICAL);
			nameRank2.setText(scores.get(i));
			nameRank2.setPadding((int)w/15, 0, 0, (int)w/15);
			
			// Both branches size the row the same way; without a rank the label is also centred.
			// At w = 720 the label cell is (int)(400 * 1.15) = 460 wide, the value cell is (553 -
			// 409.09) * 1.15 = 165 wide and each row is 103 tall.
			if (hasRank) {
				nameRank1.setTextSize(w/18);
				nameRank2.setTextSize(w/18);
				row.addView(nameRank1, (int)((int)(w*10/18)*1.15f), (int)((w/8)*1.15f));
				row.addView(nameRank2, (int)((w*10/13-w*10/17.6)*1.15f), (int)((w/8)*1.15f));
				tableLayout.addView(row, LayoutParams.MATCH_PARENT, (int)((w/8)*1.15f));						
			} else {
				nameRank1.setTextSize(w/18);
				nameRank1.setGravity(Gravity.CENTER);
				nameRank2.setTextSize(w/18);
				row.addView(nameRank1, (int)((int)(w*10/18)*1.15f), (int)((w/8)*1.15f));
				row.addView(nameRank2, (int)((w*10/13-w*10/17.6)*1.15f), (int)((w/8)*1.15f));
				tableLayout.addView(row, LayoutParams.MATCH_PARENT, (int)((w/8)*1.15f));						
			}
		}

		if (hasRank) {
			// Rank layout: 649 by 809 px at w = 720, with a table (w / 1.7) * 1.15 = 487 tall and
			// a w / 20 top margin.
			int dialogW = w*11/14;
			dialogW = (int) (dialogW*1.15f);
			int dialogH = (int)(w*8.8/9*1.15f);
			
			LinearLayout.LayoutParams mainLayoutParam = new LinearLayout.LayoutParams(dialogW, dialogH);
			LinearLayout  scrollLinear = (LinearLayout)dialog.findViewById(ViewResources.scroll_linear);
			if (gameContext.getDialogCallback().getMenuViews() != null && gameContext.getDialogCallback().getMenuViews().size() > 0 && showMenu) {
				int menuPage = (int) ((w*8.8/36)*1.15f);
				int menuH = gameContext.getDialogCallback().getMenuViews().size()*menuPage;
				mainLayoutParam.setMargins(0, menuH, 0, 0);
				scrollLinear.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.getWindow().setLayout(dialogW, LayoutParams.MATCH_PARENT);
				LinearLayout.LayoutParams menuLayout = new LinearLayout.LayoutParams(dialogW, menuPage);
				for (int i = 0; i < gameContext.getDialogCallback().getMenuViews().size(); i++) { 
					if (((LinearLayout)gameContext.getDialogCallback().getMenuViews().get(i)).getParent() != null)
						((ViewGroup)((LinearLayout)gameContext.getDialogCallback().getMenuViews().get(i)).getParent()).removeView((ViewGroup)gameContext.getDialogCallback().getMenuViews().get(i));
					scrollLinear.addView((View)gameContext.getDialogCallback().getMenuViews().get(i), menuLayout);
				}
			} else {
				dialog.getWindow().setLayout(dialogW, dialogH);
			}
			mainLayoutParam.gravity=Gravity.CENTER;
			dialog.getWindow().findViewById(ViewResources.highscores).setLayoutParams(mainLayoutParam);
			
			highscoresSubTitle.setLayoutParams(new LinearLayout.LayoutParams(dialogW, (int)(w/8*1.15f)));
			
			LinearLayout.LayoutParams linearLayout3 = new LinearLayout.LayoutParams(dialogW, (int)(w/1.7*1.15f));
			linearLayout3.gravity = Gravity.CENTER;
			linearLayout3.setMargins(0, w/20, 0, 0);
			tableLayout.setLayoutParams(linearLayout3);

		} else {
			// No-rank layout at w = 720: 649 wide, a panel w * 8 / 9 = 640 tall and a window 736
			// tall. The table is shortened by a further factor of 1.5, to 324.
			int baseW = w*11/14;
			int linearW =  (int)(baseW*1.15f);
			
			int linearH = w*8/9;
			LinearLayout.LayoutParams mainLayoutParam = new LinearLayout.LayoutParams(linearW, (int)(linearH));
			LinearLayout  scrollLinear = (LinearLayout)dialog.findViewById(ViewResources.scroll_linear);
			if (gameContext.getDialogCallback().getMenuViews() != null && gameContext.getDialogCallback().getMenuViews().size() > 0 && showMenu) {
				int menuPage = (int) ((w*8.8/36)*1.15f);
				int menuH = gameContext.getDialogCallback().getMenuViews().size()*menuPage;
				mainLayoutParam.setMargins(0, menuH, 0, 0);
				scrollLinear.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.getWindow().setLayout(linearW, LayoutParams.MATCH_PARENT);
				
				LinearLayout.LayoutParams menuLayout = new LinearLayout.LayoutParams(linearW, menuPage);
				for (int i = 0; i < gameContext.getDialogCallback().getMenuViews().size(); i++) { 
					if (((LinearLayout)gameContext.getDialogCallback().getMenuViews().get(i)).getParent() != null)
						((ViewGroup)((LinearLayout)gameContext.getDialogCallback().getMenuViews().get(i)).getParent()).removeView((ViewGroup)gameContext.getDialogCallback().getMenuViews().get(i));
					scrollLinear.addView((View)gameContext.getDialogCallback().getMenuViews().get(i), menuLayout);
				}
			} else {
				dialog.getWindow().setLayout(linearW, (int)(linearH*1.15f));
			}
			mainLayoutParam.gravity = Gravity.CENTER;
			dialog.getWindow().findViewById(ViewResources.highscores).setLayoutParams(mainLayoutParam);
		
			int headerW = (int) (baseW*1.07);
			LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(headerW,(int)(w/8*1.15f));
			highscoresSubTitle.setLayoutParams(textViewLayout);
			textViewLayout.gravity = Gravity.CENTER;	
			highscoresSubTitle.setBackgroundResource(DrawableResources.bg_header_menu1x);
			textViewLayout = new LinearLayout.LayoutParams(headerW, (int)(w/1.7*1.15f/1.5));
			textViewLayout.gravity = Gravity.CENTER;
			textViewLayout.setMargins(0, w/20, 0, 0);
			tableLayout.setLayoutParams(textViewLayout);
		}

		
		Button highscoresOKButton = (Button)dialog.findViewById(ViewResources.highscores_ok);
		highscoresOKButton.setBackgroundDrawable(gameContext.getContext().getResources().getDrawable(DrawableResources.b_menu_fill2));
		highscoresOKButton.setTypeface(provider.getCallbacks().getTypeface());
		highscoresOKButton.setGravity(Gravity.CENTER);
		
		buttons[0] = highscoresOKButton;
		highscoresOKButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// When called through showHighscores with hideSend false, the inner check below is always
		// false. The single-OK branch inside is reached only by direct callers that pass hideSend
		// false while both scores are uploaded.
		if (!hideSend) {
			if (progress.getGlobalSavedScore() != -1 && (online?(progress.getTotalGlobalSavedScore() != -1):true)) { 
				highscoresOKButton.setLayoutParams(LayoutParamsFactory.createMenuParams(metrics));								
				GamesActivity gameActivity = (GamesActivity)provider.getCallbacks();
				float gameSize = fitTextSize(highscoresOKButton);
				gameActivity.animateButton(highscoresOKButton);
				highscoresOKButton.setTextSize(gameSize/1.5f);
			} else {
				// The host decides whether content params are compact; other hosts get the
				// standard ones.
				if (host.useCustomButtonLayout()) {
					LayoutParamsFactory.createContentParams(metrics, host.isCompactButtonLayout());				
				} else {
					LayoutParamsFactory.createContentParams(metrics, false);
				}
				
				final Button highscoresSendButton =  (Button)dialog.findViewById(ViewResources.highscores_send);
				highscoresSendButton.setBackgroundDrawable(gameContext.getContext().getResources().getDrawable(DrawableResources.b_menu_fill2));
				highscoresSendButton.setTypeface(provider.getCallbacks().getTypeface());
				buttons[1] = highscoresSendButton;
				highscoresSendButton.setVisibility(View.VISIBLE);
				highscoresSendButton.setGravity(Gravity.CENTER);
				highscoresSendButton.setOnClickListener(new OnClickListener() {		
					
					public void onClick(View v) {
						// The dialog is cancelled before the submit dialog opens. blocking is
						// passed as true when the per-game score is already uploaded, so
						// submitScore then uploads only the total.
						dialog.cancel();
			    		showSubmitScoreDialog(progress.getSavedScore(), gameName, progress.getSavedAddon(), online, (progress.getGlobalSavedScore() != -1?true:false), showMenu);
					}
				});		
				
				highscoresSendButton.setLayoutParams(LayoutParamsFactory.createLeftMarginParams(metrics));
				highscoresOKButton.setLayoutParams(LayoutParamsFactory.createRightMarginParams(metrics));

				int maxCount = 0;
				int maxButtonIndex = 0;
				// Here buttons holds exactly OK and Send, so both slots are filled before the
				// scan. Ties keep OK.
				for (int i = 0; i < buttons.length; i++) {
					if (buttons[i].getText().length() > maxCount) {
						maxCount = buttons[i].getText().length();
						maxButtonIndex = i;
					}
				}
				
				GamesActivity gameActivity = (GamesActivity)provider.getCallbacks();
				float gameSize = fitTextSize(buttons[maxButtonIndex]);
				
				gameActivity.animateButton(highscoresOKButton);
				gameActivity.animateButton(highscoresSendButton);
				// Top padding of w / 480: 1 px at w = 720 and 2 px at w = 1080.
				int i = w/480;
				highscoresSendButton.setPadding(0, i, 0, 0);
				highscoresOKButton.setPadding(0, i, 0, 0);
				
				// Unlike the single-button cases, the fitted size is applied without division.
				highscoresOKButton.setTextSize(gameSize);
				highscoresSendButton.setTextSize(gameSize);
			}
		} else {
			// Send is left hidden and only OK is sized, at the fitted value divided by 1.5.
			highscoresOKButton.setLayoutParams(LayoutParamsFactory.createMenuParams(metrics));								
			GamesActivity gameActivity = (GamesActivity)provider.getCallbacks();
			float gameSize = fitTextSize(highscoresOKButton);
			gameActivity.animateButton(highscoresOKButton);
			highscoresOKButton.setTextSize(gameSize/1.5f);
		}
		
		// Shown with the host attached, so the host takes part in the dialog's lifecycle through
		// ErrorDialogs.
		ErrorDialogs.showDialogWithCallbacks(dialog, host);
	}

	/**
	 * Shows a settings panel whose checkboxes write to progress as soon as they change. The
	 * vibration, music and sound rows always appear. The stats, ads, notif and hint labels get
	 * visible size only when isLeaderboardEnabled, isOfferWallEnabled, isPushAdvertEnabled or
	 * isLevelHintEnabled is true. Every shown label then shares one text size fitted to the
	 * longest label, and the three notice lines share another. More opens a web link through
	 * activity; Close cancels.
	 */
	public void showSettings(final GamesBaseActivity activity, boolean showMenu) {
		final DataProvider provider = DataProvider.getInstance();
		final GameContext gameContext = provider.getCallbacks();
		host = gameContext.getDialogCallback();
		final Dialog dialog = new Dialog(gameContext.getContext());
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		metrics = new DisplayMetrics();
		((Activity)gameContext.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int w = metrics.widthPixels;

		boolean offerWall = provider.getCallbacks().isOfferWallEnabled();
		boolean pushAdvert = provider.getCallbacks().isPushAdvertEnabled();
		boolean level = provider.getCallbacks().isLevelHintEnabled();
		boolean leaderboard = provider.getCallbacks().isLeaderboardEnabled();
		// Label slots for shared text sizing. At most seven are filled: the three fixed rows plus
		// up to four optional ones, packed without gaps in viewCount order.
		final TextView[] buttons = new TextView[10];
		// The notice lines under vibration, music and sound, sized separately from the labels.
		final TextView[] buttons2 = new TextView[3];
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LayoutResources.settings);
		// 649 wide at w = 720. The full height (w * 8.8 / 8.5) * 1.15 is 857.
		int dialogW = (int)(w*11/14*1.15f);
		int dialogH = (int) ((w*8.8/8.5)*1.15f);
		LinearLayout.LayoutParams mainLayoutParam;

		// With no optional feature enabled, the panel shrinks to w * 8 / 10 (576 px at w = 720)
		// and the content area to (w / 1.25 * 1.15) / 2 (331 px). Otherwise the content area is (w
		// / 1.4) * 1.15, which is 591 px.
		if (!offerWall && !pushAdvert && !level && !leaderboard) {
			mainLayoutParam = new LinearLayout.LayoutParams(dialogW, w*8/10);
			dialog.findViewById(ViewResources.linearLayout2).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (w/1.25*1.15f/2.0)));
		} else {
			mainLayoutParam = new LinearLayout.LayoutParams(dialogW, dialogH);
			dialog.findViewById(ViewResources.linearLayout2).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (w/1.4*1.15f)));
		}
		LinearLayout scrollLinear = (LinearLayout)dialog.findViewById(ViewResources.scroll_linear);
		// Same menu-stacking scheme as the other dialogs, but no click listener is put on the
		// container here.
		if (host.getMenuViews() != null && host.getMenuViews().size() > 0 && showMenu) {
			int menuPage = (int) ((w*8.8/36)*1.15f);
			int menuH = gameContext.getDialogCallback().getMenuViews().size()*menuPage;
			mainLayoutParam.setMargins(0, menuH, 0, 0);
			dialog.getWindow().setLayout(dialogW, LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams menuLayout = new LinearLayout.LayoutParams(dialogW, menuPage);
			for (int i = 0; i < host.getMenuViews().size(); i++) {		
				if (((LinearLayout)host.getMenuViews().get(i)).getParent() != null)
					((ViewGroup)((LinearLayout)host.getMenuViews().get(i)).getParent()).removeView((ViewGroup)host.getMenuViews().get(i));
				scrollLinear.addView((View)host.getMenuViews().get(i), menuLayout);
			}
		} else {
			dialog.getWindow().setLayout(dialogW, dialogH);
		}
		mainLayoutParam.gravity=Gravity.CENTER;
		dialog.getWindow().findViewById(ViewResources.setting_layout).setLayoutParams(mainLayoutParam);

		final AutoResizeTextViewNew settingTitle = (AutoResizeTextViewNew) dialog.findViewById(ViewResources.setting_title);
		settingTitle.setTextSize(200);
		settingTitle.setTypeface(provider.getCallbacks().getTypeface());
		settingTitle.setTextColor(Color.WHITE);
		// dialogW is reused unscaled (565 at w = 720), so the header is (int)(565 * 1.07) = 604
		// wide, the same as the other dialogs' headers.
		dialogW = w*11/14;	
		
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (dialogW*1.07),(int)(w/8*1.15f));
		settingTitle.setLayoutParams(layoutParams2);
		layoutParams2.gravity = Gravity.CENTER;	
		settingTitle.setBackgroundResource(DrawableResources.bg_header_menu1x);
		
		settingTitle.setPadding((int)w/15, (int)w/50, (int)w/15, (int)w/40);
		settingTitle.setGravity(Gravity.LEFT);
		
		// w / 20 serves both as left padding and as the height of each notice line: 36 px at w =
		// 720.
		int paddingLeft = w/20;
		TextView t = (TextView) dialog.findViewById(ViewResources.textView_vibro);
		buttons[0] = t;
		t.setTypeface(provider.getCallbacks().getTypeface());
		t.setTextColor(Color.parseColor("#2e6fba"));
		t.setTextSize(30);
		t.setPadding(paddingLeft,0, 0, 0);
		
		// Option labels are (int)((w * 8 / 13) * 1.15) = 509 wide and w / 11.5 = 62 tall at w =
		// 720.
		int labelBaseW = w*8/13;
		int labelW = (int) (labelBaseW*1.15f);
		int labelH = (int)(w/11.5);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(labelW, labelH);
		layoutParams3.gravity = Gravity.TOP;
		t.setLayoutParams(layoutParams3);
		
		final TextView t2 = (TextView) dialog.findViewById(ViewResources.textView_vibro_notice);
		t2.setTextColor(Color.parseColor("#f8a624"));
		
		t.setGravity(Gravity.CENTER_VERTICAL);
		t2.setPadding(paddingLeft,0, 0, 0);
		t2.setLayoutParams(new LinearLayout.LayoutParams(labelW, paddingLeft));
		t2.setGravity(Gravity.CENTER_VERTICAL);
		buttons2[0] = t2;		
				
		CheckBox cb = (CheckBox) dialog.findViewById(ViewResources.checkBox_vibro);
		if (VibrationController.getInstance().isEnabled() == true) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
		if (progress.isVibrationEnabled() == true) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
		// The hint under an option is hidden when the device supports it
		if (VibrationController.getInstance().hasVibrator()) {
			t2.setVisibility(View.GONE);
			// layoutParams3 is already attached to t. Raising its height before the first layout
			// grows the label from 62 to 82 px at w = 720, in place of the hidden notice.
			layoutParams3.height = (int) ((w/10)*1.15f);
		} else {
			t2.setVisibility(View.VISIBLE);
		}
		
		
		// Listeners are added after setChecked, so setting the initial state neither writes back
		// to progress nor starts or stops music.
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {				
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					progress.setVibrationEnabled(true);
				} else {
					progress.setVibrationEnabled(false);

				}
			}
		});
		
		TextView musicText = (TextView) dialog.findViewById(ViewResources.textView_music); 
		buttons[1] = musicText;
		musicText.setGravity(Gravity.CENTER_VERTICAL);
		musicText.setTypeface(provider.getCallbacks().getTypeface());
		musicText.setTextColor(Color.parseColor("#2e6fba"));
		musicText.setTextSize(30);
		musicText.setPadding(paddingLeft,0, 0, 0);
		
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(labelW, labelH);
		final TextView musicText2 = (TextView) dialog.findViewById(ViewResources.textView_music_notice);
		musicText2.setLayoutParams(new LinearLayout.LayoutParams(labelW, paddingLeft));
		musicText2.setTextColor(Color.parseColor("#f8a624"));
		musicText2.setPadding(paddingLeft,0, 0, 0);
		musicText2.setGravity(Gravity.CENTER_VERTICAL);
		buttons2[1] = musicText2;
		
		layoutParams5.gravity = Gravity.TOP;
		musicText.setLayoutParams(layoutParams5);
		
		CheckBox musicCheckBox = (CheckBox) dialog.findViewById(ViewResources.checkBox_music);
		if (progress.isMusicEnabled() == true) {
			musicCheckBox.setChecked(true);
		} else {
			musicCheckBox.setChecked(false);
		}
		
		if (MusicPlayer.getInstance().isMusicAvailable()) {
			musicText2.setVisibility(View.GONE);
			layoutParams5.height = (int) ((w/10)*1.15f);
		} else {
			musicText2.setVisibility(View.VISIBLE);
		}
		

		// Besides saving the choice, toggling starts or stops MusicPlayer at once.
		musicCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {				
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					progress.setMusicEnabled(true);
					MusicPlayer.getInstance().play();
				} else {
					progress.setMusicEnabled(false);
					MusicPlayer.getInstance().stop();	
				}
			}
		});
		
		
		TextView t3 = (TextView) dialog.findViewById(ViewResources.textView_sound); 
		buttons[2] = t3;
		
		t3.setGravity(Gravity.CENTER_VERTICAL);
		t3.setTypeface(provider.getCallbacks().getTypeface());
		t3.setTextColor(Color.parseColor("#2e6fba"));
		t3.setTextSize(30);
		t3.setPadding(paddingLeft,0, 0, 0);
		
		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(labelW, labelH);
		final TextView t4 = (TextView) dialog.findViewById(ViewResources.textView_sound_notice);
		
		t4.setLayoutParams(new LinearLayout.LayoutParams(labelW, paddingLeft));
		t4.setTextColor(Color.parseColor("#f8a624"));
		t4.setPadding(paddingLeft,0, 0, 0);
		t4.setGravity(Gravity.CENTER_VERTICAL);
		buttons2[2] = t4;
		
		layoutParams4.gravity = Gravity.TOP;
		t3.setLayoutParams(layoutParams4);
		
		CheckBox cb2 = (CheckBox) dialog.findViewById(ViewResources.checkBox_sound);
		if (progress.isSoundEnabled() == true) {
			cb2.setChecked(true);
		} else {
			cb2.setChecked(false);
		}
		
		if (SoundEffects.getInstance().isSoundAvailable()) {
			t4.setVisibility(View.GONE);
			layoutParams4.height = (int) ((w/10)*1.15f);
		} else {
			t4.setVisibility(View.VISIBLE);
		}
		
		cb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {				
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					progress.setSoundEnabled(true);
				} else {
					progress.setSoundEnabled(false);
				}
			}
		});



		// Number of option labels that are shown and take part in text sizing
		int viewCount = 3;
		TextView t88 = (TextView) dialog.findViewById(ViewResources.textView_stats); 
		t88.setTypeface(provider.getCallbacks().getTypeface());
		t88.setTextColor(Color.parseColor("#2e6fba"));
		t88.setTextSize(30);
		t88.setPadding(paddingLeft,0, 0, 0);
		
		// A disabled feature's label gets 0 by 0 params so it takes no space, and it is left out
		// of buttons. Its checkbox is still initialised and listened to below.
		if (!leaderboard) {
			t88.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		} else {
			// When enabled, the stats label always takes slot 3, since viewCount is still 3 at
			// this point.
			buttons[3] = t88;
			
			layoutParams4 = new LinearLayout.LayoutParams(labelW, (int) ((w/10)*1.15f));
			
			layoutParams4.gravity = Gravity.TOP;
			t88.setLayoutParams(layoutParams4);
			viewCount++;
		}
	
		CheckBox cb33 = (CheckBox) dialog.findViewById(ViewResources.checkBox_stats);
		if (progress.isPopupEnabled() == true) {
			cb33.setChecked(true);
		} else {
			cb33.setChecked(false);
		}
		
		// Each change is also reported to Tracker as a ShowAgain event with Yes or No.
		cb33.setOnCheckedChangeListener(new OnCheckedChangeListener() {				
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					Tracker.getInstance().trackEvent("ShowAgain", "Yes" , "", 0);
					progress.setPopupEnabled(true);
				} else {
					Tracker.getInstance().trackEvent("ShowAgain", "No" , "", 0);

					progress.setPopupEnabled(false);
				}
			}
		});
		
		TextView t8 = (TextView) dialog.findViewById(ViewResources.textView_ads); 
		t8.setTypeface(provider.getCallbacks().getTypeface());
		t8.setTextColor(Color.parseColor("#2e6fba"));
		t8.setTextSize(30);
		t8.setPadding(paddingLeft,0, 0, 0);
		
		if (!offerWall) {
			t8.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		} else {
			// Optional rows fill buttons from viewCount, so the slots stay contiguous. For
			// example, with the stats label off and the next two on, t8 takes slot 3 and t6 slot
			// 4, leaving viewCount at 5.
			buttons[viewCount] = t8;
			viewCount++;
			layoutParams4 = new LinearLayout.LayoutParams(labelW, (int) ((w/10)*1.15f));
			
			layoutParams4.gravity = Gravity.TOP;
			t8.setLayoutParams(layoutParams4);
		}
	
		CheckBox cb3 = (CheckBox) dialog.findViewById(ViewResources.checkBox_ads);
		if (progress.isVideoOffered() == true) {
			cb3.setChecked(true);
		} else {
			cb3.setChecked(false);
		}
		
		cb3.setOnCheckedChangeListener(new OnCheckedChangeListener() {				
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					progress.setVideoOffered(true);
				} else {
					progress.setVideoOffered(false);
				}
			}
		});
		
		TextView t6 = (TextView) dialog.findViewById(ViewResources.textView_notif); 
		t6.setTypeface(provider.getCallbacks().getTypeface());
		t6.setTextColor(Color.parseColor("#2e6fba"));
		t6.setTextSize(30);
		t6.setPadding(paddingLeft,0, 0, 0);
		if (!pushAdvert) {
			t6.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		} else {
			buttons[viewCount] = t6;
			viewCount++;
			layoutParams4 = new LinearLayout.LayoutParams(labelW, (int) ((w/10)*1.15f));
			
			layoutParams4.gravity = Gravity.TOP;
			t6.setLayoutParams(layoutParams4);
		}
	
		CheckBox cb4 = (CheckBox) dialog.findViewById(ViewResources.checkBox_notif);
		if (progress.isPushEnabled() == true) {
			cb4.setChecked(true);
		} else {
			cb4.setChecked(false);
		}
		
		cb4.setOnCheckedChangeListener(new OnCheckedChangeListener() {				
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					progress.setPushEnabled(true);
				} else {
					progress.setPushEnabled(false);
				}
			}
		});

		TextView t7 = (TextView) dialog.findViewById(ViewResources.textView_hint); 
		t7.setTypeface(provider.getCallbacks().getTypeface());
		t7.setTextColor(Color.parseColor("#2e6fba"));
		t7.setTextSize(30);
		t7.setPadding(paddingLeft,0, 0, 0);
		if (!level) {
			t7.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		} else {
			buttons[viewCount] = t7;
			viewCount++;
			layoutParams4 = new LinearLayout.LayoutParams(labelW, (int) ((w/10)*1.15f));
			
			layoutParams4.gravity = Gravity.TOP;
			t7.setLayoutParams(layoutParams4);
		}
	
		CheckBox cb5 = (CheckBox) dialog.findViewById(ViewResources.checkBox_hint);
		if (progress.isHintShown() == true) {
			cb5.setChecked(true);
		} else {
			cb5.setChecked(false);
		}
		
		cb5.setOnCheckedChangeListener(new OnCheckedChangeListener() {				
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					progress.setHintShown(true);
				} else {
					progress.setHintShown(false);
				}
			}
		});
		
		Button moreButton = (Button) dialog.findViewById(ViewResources.settings_more);
		moreButton.setTypeface(provider.getCallbacks().getTypeface());
		moreButton.setPadding(w/30,0,w/30,0);
		moreButton.setGravity(Gravity.CENTER);
		moreButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				dialog.cancel();
				Tracker.getInstance().trackAction("MoreGames");
				// The intent is started through the activity argument, not the game context.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));  
				activity.startActivity(intent);
			}
		});
		
		// More takes the right-margin params and Close the left-margin ones, the reverse of the
		// high-score pair.
		moreButton.setLayoutParams(LayoutParamsFactory.createRightMarginParams(metrics));

		Button closeButton = (Button) dialog.findViewById(ViewResources.setting_close);
		closeButton.setTypeface(provider.getCallbacks().getTypeface());
		closeButton.setPadding(w/30,0,w/30,0);
		closeButton.setGravity(Gravity.CENTER);
		closeButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		closeButton.setLayoutParams(LayoutParamsFactory.createLeftMarginParams(metrics));

		GamesActivity gameActivity = (GamesActivity)provider.getCallbacks();
		// Both buttons use the size fitted to More's label, applied without division.
		float gameSize = fitTextSize(moreButton);
		gameActivity.animateButton(closeButton);
		gameActivity.animateButton(moreButton);
		
		closeButton.setTextSize(gameSize);
		moreButton.setTextSize(gameSize);
		
		int maxCount = 0;
		int maxButtonIndex = 0;
		// Only the first viewCount slots are scanned, so hidden labels never decide the size. Ties
		// keep the earlier slot.
		for (int i = 0; i < viewCount; i++) {
			if (buttons[i].getText().length() > maxCount) {
				maxCount = buttons[i].getText().length();
				maxButtonIndex = i;
			}
			buttons[i].setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		}
		
		float textSize = fitTextSize(buttons[maxButtonIndex]);

		// The fitted size is enlarged by 1.2, so 25 becomes 30. It is set on every label,
		// including those with zero size.
		textSize = (float) (textSize*1.2f);
		
		t.setTextSize(textSize);
		t3.setTextSize(textSize);
		t8.setTextSize(textSize);
		t6.setTextSize(textSize);
		t7.setTextSize(textSize);
		musicText.setTextSize(textSize);
		t88.setTextSize(textSize);
		
		maxCount = 0;
		maxButtonIndex = 0;
		// All three notice lines are scanned even when hidden, and their shared size is the fit
		// times 1.5.
		for (int i = 0; i < buttons2.length; i++) {
			if (buttons2[i].getText().length() > maxCount) {
				maxCount = buttons2[i].getText().length();
				maxButtonIndex = i;
			}
			buttons2[i].setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		}
		
		float textSize2 = fitTextSize(buttons2[maxButtonIndex]);		

		textSize2 = (float) (textSize2*1.5f);
		t2.setTextSize(textSize2);
		t4.setTextSize(textSize2);
		musicText2.setTextSize(textSize2);
		
		
		ErrorDialogs.showStyledDialog(dialog);
	}

	/**
	 * Grows the text size step by step until the text no longer fits into 80% of the
	 * view's inner width or a third of its height, and returns the last size tried.
	 */
	public static float fitTextSize(TextView textView) {
		
		// Example: a width of 300 with 20 px padding on each side gives (300 - 40) * 4 / 5 = 208,
		// and a height of 90 gives 30. A negative width or height, as with MATCH_PARENT or
		// WRAP_CONTENT, or a view under 3 px tall gives a target below 1. The loop then never runs
		// and 0 is returned. getLayoutParams must not be null.
		int targetWidth = (int) (textView.getLayoutParams().width - textView.getPaddingLeft() - textView.getPaddingRight())*4/5;
		int targetHeight = (int) textView.getLayoutParams().height/3;
		// Starts from 0 so the loop tries sizes 1, 2, 3 and so on. The sizes are in sp, the unit
		// setTextSize(float) uses, while the bounds are pixels measured with the view's paint.
		textView.setTextSize(0);
		int textSize = 0;
		int size = 1;
		boolean judgeW = size <= targetWidth;
		boolean judgeH = size <= targetHeight;
		// Both checks are refreshed after each step. The loop stops at the first size whose bounds
		// exceed either target, and that overflowing size is the one returned and left on the
		// view.
		while (judgeW & judgeH){
			textSize++;
			textView.setTextSize(textSize);
			TextPaint textPaint = textView.getPaint();			
			Rect bounds = new Rect();
			// getTextBounds measures the tight glyph bounds of the whole current text. The cast
			// requires getText() to return a String.
			textPaint.getTextBounds((String) textView.getText(), 0, textView.getText().length(), bounds);
			size = bounds.bottom - bounds.top;
			judgeH = size <= targetHeight;
			size = bounds.right - bounds.left;
			judgeW = size <= targetWidth;
		}
		return textSize;
		
	}	
	
}
