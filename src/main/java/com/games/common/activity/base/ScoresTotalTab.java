/*
 * Shows scores in two tabs, classic and total, in a TabActivity that is also its own tab content
 * factory. onCreate adds the tabs and opens the one recorded in PlayerProgress for the game from
 * the "gameName" extra. It then sizes the indicators from the display metrics of the activity held
 * by DataProvider's GameContext. createTabContent builds a ScoreTabView per tag from the intent
 * extras.
 */
package com.games.common.activity.base;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.games.common.AppResources;
import com.games.common.GameContext;
import com.games.common.activity.DataProvider;
import com.games.common.scores.PlayerProgress;
import com.games.common.records.ScoreTabView;

public class ScoresTotalTab extends TabActivity implements TabHost.TabContentFactory {
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		String gameName = getIntent().getExtras().getString("gameName");
    	if(gameName == null)
    		finish();
		
		// set fullscreen
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		TabHost tabHost = getTabHost();

		// Classic scores tab
		tabHost.addTab(tabHost.newTabSpec("classic")
				.setIndicator(getResources().getString(AppResources.StringResources.top_ten))
				.setContent(this));
		// Total scores tab
		tabHost.addTab(tabHost.newTabSpec("total")
				.setIndicator(getResources().getString(AppResources.StringResources.total_tab))
				.setContent(this));
		
		
		// Open score page to the last page switched
		PlayerProgress playerProgress = new PlayerProgress(this, gameName);
		// Any stored value other than null or "classic", such as "duels", selects index 1, the
		// total tab.
		if(playerProgress.getScoreTab() == null || "classic".equals(playerProgress.getScoreTab())) 
			tabHost.setCurrentTab(0);
		else
			tabHost.setCurrentTab(1);
		
		// The try covers the DataProvider lookup, the cast to Activity and the loop. A failure in
		// any of them is only printed, and the tabs keep whatever sizes were already set.
		try{
			GameContext gameContext = DataProvider.getInstance().getCallbacks();
			DisplayMetrics dMetrics = new DisplayMetrics();
			((Activity)gameContext.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

			// Adjust tab heights and allow multi-line tab labels
			for (int i = 0; i < 2; i++) {
				// Each indicator gets a tenth of the display height; for example, 1280 px gives
				// 128 px tabs. The loop bound 2 matches the two tabs added above.
				tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = dMetrics.heightPixels / 10;
				if(tabHost.getTabWidget().getChildAt(i) instanceof LinearLayout)
					((TextView)((LinearLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(1)).setSingleLine(false);
				else if(tabHost.getTabWidget().getChildAt(i) instanceof RelativeLayout)
					((TextView)((RelativeLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(1)).setSingleLine(false);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public View createTabContent(String tag) {
		String gameName = getIntent().getExtras().getString("gameName");
    	String descMain = getIntent().getExtras().getString("descMain");
    	if(gameName == null)
    		finish();
		
		PlayerProgress playerProgress = new PlayerProgress(this, gameName);
		
		// Any tag but "total" uses the "descMain" extra as its description, and that extra may be
		// null.
		if ("total".equals(tag))
			return new ScoreTabView(this, gameName, tag, playerProgress.getDeviceId(), getResources().getString(AppResources.StringResources.total_desc));
		else
			return new ScoreTabView(this, gameName, tag, playerProgress.getDeviceId(), descMain);
	}
}
