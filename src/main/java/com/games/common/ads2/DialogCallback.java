package com.games.common.ads2;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * The games manager: the page views shown above the dialogs (none for a single game) and the
 * store the game was installed from.
 */
public class DialogCallback {
	ArrayList<View> pages = new ArrayList<View>();

	public ArrayList<View> getPages() {
		return pages;
	}

	public static String getMarketName(Context context) {
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		if ("com.sec.android.app.samsungapps".equals(installer))
			return "samsung";
		if ("com.slideme.sam.manager".equals(installer))
			return "slideme";
		if ("com.amazon.venezia".equals(installer))
			return "amazon";
		return "market";
	}
}
