/*
 * Builds and shows a dialog with two leaderboard tabs, "classic" and "total", each holding a
 * ScoreTabView that loads its own records. showHighscores stores the game context and a
 * PlayerProgress in static fields that createScoreList then reads, so lists may be built only
 * after those fields are set. Every size is derived from the screen width, and optional page views
 * from the games manager are stacked above the board. The dialog is shown only after a network
 * check passes.
 */
package com.games.common.records;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.games.common.AppResources;
import com.games.common.GameContext;
import com.games.common.GamesActivity;
import com.games.common.activity.DataProvider;
import com.games.common.dialog.ErrorDialogs;
import com.games.common.scores.PlayerProgress;
import com.games.common.ui.AutoResizeTextViewNew;
import com.games.common.util.NetworkCheckTask;

public class HighscoreDialog {
	
	/**
	 * Both statics are overwritten on every showHighscores call and read by createScoreList.
	 */
	static GameContext gameContext;
	static PlayerProgress scoreStore;

	/**
	 * Passes scoreStore's device id into the list, which forwards it to RecordClient.
	 */
	private static ScoreTabView createScoreList(String gameId, String tab, String valueLabel) {
		final ScoreTabView list = new ScoreTabView(gameContext.getContext(), gameId, tab, scoreStore.getDeviceId(), valueLabel);
		list.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View view, MotionEvent event) {
				// Stops the enclosing scroll container from taking the gesture so the list can
				// scroll itself; returning false lets the list still handle the event.
				view.getParent().requestDisallowInterceptTouchEvent(
						true);
				return false;
			}
		});
		// After 1100 ms, scrolls to the player's rank if the records have arrived by then. A rank
		// of 0 means none was found, and the rank number is used directly as the list index.
		new Handler().postDelayed(new Runnable() {	
			@Override
			public void run() {
				int rank = list.getAdapter().getUserRank();
				if (rank != 0)
					list.smoothScrollToPosition(rank);
			}
		}, 1100);
		return list;
	}

	public static void showHighscores(boolean showTabs, boolean showSeparator, String valueLabel) {
		// The session id is the game id of both the lists and PlayerProgress,
		// so progress keys are scoped by it; without one nothing is shown.
		String gameId = DataProvider.getInstance().getSessionId();
		if (gameId == null)
			return;
		DataProvider provider = DataProvider.getInstance();
		gameContext = provider.getCallbacks();
		// Creating this runs the legacy score migration and the ad check for that id.
		scoreStore = new PlayerProgress(gameContext.getContext(), gameId);
		
		final Activity act = ((Activity) gameContext.getContext());
		final Dialog dialog = new Dialog(gameContext.getContext());
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(AppResources.LayoutResources.scores_with_tabs);
		
		
		final LinearLayout headerView = (LinearLayout) dialog.findViewById(AppResources.ViewResources.header);
		// With screenWidth 1080, 1080/8 is 135 by integer division, and times 1.15 that gives 155
		// pixels.
		final int captionHeight = (int) (screenWidth / 8 * 1.15F);
		// For 1080 the width is 1080*11/14 = 848 (integer) times 1.07, giving 907.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int) ((screenWidth*11/14) * 1.07D), captionHeight);
		ll.gravity = Gravity.CENTER;
		headerView.setLayoutParams(ll);
		
		final AutoResizeTextViewNew captionView = (AutoResizeTextViewNew) 
				dialog.findViewById(AppResources.ViewResources.title);
		captionView.setTextSize(200.0f);
		captionView.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
		captionView.setTypeface(provider.getCallbacks().getTypeface());
		captionView.setText(AppResources.StringResources.menu_global_scores);
		captionView.setPadding(screenWidth / 15, screenWidth / 108, screenWidth / 15, screenWidth / 40);
		captionView.setGravity(Gravity.CENTER);
		
		// For 1080, w is 975 and h is 1350.
		int w = (int) ((screenWidth*11/14) * 1.15F);
		int h = screenWidth * 5 / 4;
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(w, h);
		
		LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(AppResources.ViewResources.scroll_linear);
		// Without pages, or when no separator is wanted, the window gets a fixed height of
		// screenWidth*35/27 (1400 at 1080). Otherwise it fills the height, and the board is pushed
		// down by one slot per page.
		if(!(gameContext.getGamesManager().getPages() != null && gameContext.getGamesManager().getPages().size() > 0) || !showSeparator) {
			dialog.getWindow().setLayout(w, screenWidth * 35 / 27);
		} else {
			// The per-page slot is truncated before multiplying: at 1080 it is 202 pixels, so
			// three pages give a 606 pixel top margin.
			params2.setMargins(0, (int)(8.8*screenWidth / 54.0F*1.15F) * gameContext.getGamesManager().getPages().size(), 0, 0);
			// Tapping the area around the pages and board closes the dialog.
			scrollLinear.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dialog.cancel();							
				}
			});
			dialog.getWindow().setLayout(w, ViewGroup.LayoutParams.MATCH_PARENT);
			// Each page gets a row 303 pixels high at 1080.
			LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(w, (int)(8.8*screenWidth / 36.0F*1.15F));
			for(int i = 0; i < gameContext.getGamesManager().getPages().size(); i++) {								
				// A view can have only one parent, so a page still attached elsewhere is detached
				// before it is added here.
				if(gameContext.getGamesManager().getPages().get(i).getParent() != null) {
					((ViewGroup)gameContext.getGamesManager().getPages().get(i).getParent()).removeView((ViewGroup)gameContext.getGamesManager().getPages().get(i));
				}
				scrollLinear.addView(gameContext.getGamesManager().getPages().get(i), pageParams);													
			}
		}
		
		params2.gravity = Gravity.CENTER;
		dialog.getWindow().findViewById(AppResources.ViewResources.highscore_back).setLayoutParams(params2);
		LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams((int) (20 * screenWidth / 27), captionHeight);
		ll2.gravity = Gravity.LEFT;
		captionView.setLayoutParams(ll2);
		captionView.setBackgroundResource(AppResources.DrawableResources.bg_header_menu1x);
		
		
		// Tab content is 890 by 900 at 1080, and the same params are used for both tabs.
		int w1 = (int) ((screenWidth*11/14) * 1.05D);
		int h1 = screenWidth * 5 / 6;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				w1,
				h1);
		params.topMargin = screenWidth / 108;
		params.gravity = Gravity.CENTER;
		
		
		final ImageView closeButton = (ImageView) dialog.findViewById(AppResources.ViewResources.exit);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(screenWidth / 18, screenWidth / 18);
		params3.gravity = Gravity.CENTER;
		closeButton.setLayoutParams(params3);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {				
				dialog.dismiss();
			}
		});
		
		((GamesActivity) gameContext.getContext()).animateButton(closeButton);
		
		TabHost tabHost = (TabHost) dialog.findViewById(AppResources.ViewResources.tabhost);
		tabHost.setup();
		
		// Each addScoreTab builds a ScoreTabView, which at once starts its own network load and
		// progress dialog, so both tabs fetch even if one is never opened.
		addScoreTab(tabHost, "classic", gameContext.getContext().getResources().getString(AppResources.StringResources.top_ten), 
				AppResources.ViewResources.ScrollView01, AppResources.ViewResources.line1, gameId, valueLabel, params);
		addScoreTab(tabHost, "total", gameContext.getContext().getResources().getString(AppResources.StringResources.total_tab), 
				AppResources.ViewResources.ScrollView02, AppResources.ViewResources.line2, gameId, gameContext.getContext().getResources().getString(AppResources.StringResources.total_desc), params);
		
		TabWidget tabWidget = tabHost.getTabWidget();
		tabWidget.setShowDividers(TabWidget.SHOW_DIVIDER_MIDDLE);
		for(int i = 0; i < tabWidget.getChildCount(); i++){
			TextView tv = (TextView)tabWidget.getChildAt(i).findViewById(android.R.id.title);
			if(tv != null){
				tv.setTextColor(Color.BLACK);
			}
		}
		
		// Used as the tab host height, 1200 pixels at 1080.
		int w2 = screenWidth * 10 / 9;
		
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(w1, w2);
		params4.gravity = Gravity.CENTER;
		tabHost.setLayoutParams(params4);
		
		// Restores the last chosen tab. A stored name other than "classic" or "total" leaves the
		// tab host on the tab it already shows.
		if(scoreStore.getScoreTab() != null) {
			if("classic".equals(scoreStore.getScoreTab())) {
				tabHost.setCurrentTab(0);
			} else if("total".equals(scoreStore.getScoreTab())) {
				tabHost.setCurrentTab(1);
			}
		} else {
			tabHost.setCurrentTab(0);
		}

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		
		// The dialog is shown only if the check reports a connection; otherwise a no-connection
		// dialog appears and this dialog is never shown.
		new NetworkCheckTask(gameContext.getContext()) {
			@Override
			public void onResult(boolean result) {
				if (result)
					ErrorDialogs.showStyledDialog(dialog);
				else {
					ErrorDialogs.showNoConnectionDialog();
				}
			}
		}.execute("");
	}
	
	/**
	 * The tag also becomes the tab value that ScoreTabView passes to RecordClient. The line layout
	 * is looked up in the tab host after the tab is added, so its id must exist there.
	 */
	private static void addScoreTab(TabHost tabHost, String tag, String title, int contentId, int lineId, String gameId, String valueLabel, LinearLayout.LayoutParams params) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		spec.setIndicator(title);
		spec.setContent(contentId);
		tabHost.addTab(spec);
		LinearLayout line = (LinearLayout) tabHost.findViewById(lineId);
		line.addView(createScoreList(gameId,tag, valueLabel),
				params);
	}
}
