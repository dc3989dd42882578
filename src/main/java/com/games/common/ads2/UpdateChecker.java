/*
 * Asks a server whether a newer build should be installed and, if so, shows a dialog that links to
 * the matching store. checkForUpdate gates on stored preferences, and startBackgroundCheck marks
 * the check done and fetches on a new thread. postOffer then hands the parsed reply to the
 * handler's thread for showUpdateDialog. The preference keys updatechecked, update_accepted and
 * update_offered are shared between the gate, the dialog and resetCheck.
 */
package com.games.common.ads2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.games.common.AppResources.LayoutResources;
import com.games.common.AppResources.StringResources;
import com.games.common.AppResources.ViewResources;
import com.games.common.GameContext;
import com.games.common.GamesActivity;
import com.games.common.activity.DataProvider;
import com.games.common.dialog.ErrorDialogs;
import com.games.common.dialog.LayoutParamsFactory;
import com.games.common.dialog2.GameDialogs;
import com.games.common.scores.PlayerProgress;
import com.games.common.tracking.Tracker;
import com.games.common.ui.AutoResizeTextViewNew;
import com.games.common.util.ServerAddress;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

public class UpdateChecker {
	/**
	 * A Handler built with no arguments binds to the Looper of the constructing thread, so posted
	 * offers run on that thread and construction needs a thread with a Looper.
	 */
	Handler handler = new Handler();
	GameContext host;
	PlayerProgress prefs;

	public UpdateChecker(PlayerProgress fprefs, GameContext fhost) {
		prefs = fprefs;
		host = fhost;
	}

	/**
	 * Starts a fetch only if no check is flagged yet, the installed version code differs from the
	 * last accepted one, and the offer has never been shown; a package lookup failure is printed
	 * and skips the check.
	 */
	public void checkForUpdate() {
		try {
			if (!prefs.getBoolean("updatechecked", false)) {
				if (getVersionCode() != prefs.getInt("update_accepted", -1)) {
					if (prefs.getInt("update_offered", 0) < 1) {
						startBackgroundCheck();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getVersionCode() throws PackageManager.NameNotFoundException {
		PackageInfo pInfo;

		pInfo = host.getContext().getPackageManager()
				.getPackageInfo(host.getContext().getPackageName(), 0);
		int version = pInfo.versionCode;
		return version;
	}

	/**
	 * The flag is stored before the thread starts, so a second checkForUpdate call in the meantime
	 * does not launch another fetch.
	 */
	private void startBackgroundCheck() {
		prefs.putBoolean("updatechecked", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchUpdateInfo();
			}
		}).start();
	}

	/**
	 * Clears only the checked flag, so the next checkForUpdate may fetch again; the accepted and
	 * offered values stay as they are.
	 */
	public void resetCheck() {
		if (prefs != null)
			prefs.putBoolean("updatechecked", false);
	}

	/**
	 * Runs off the main thread. Sends the package name, market name, language and version code as
	 * query parameters and reads the whole body as one string. It posts an offer only when the
	 * reply parses and its first field asks for an update; any failure is printed and dropped.
	 */
	protected void fetchUpdateInfo() {
		try {
			String link = ServerAddress.url("/wp-content/booster/index.php?id=")
					+ host.getContext().getPackageName()
					+ "&market="
					+ DialogCallback.getMarketName(host.getContext())
					+ "&lang="
					+ getLanguageCode()
					+ "&version="
					+ host.getContext()
							.getPackageManager()
							.getPackageInfo(host.getContext().getPackageName(),
									0).versionCode;
			URL url = new URL(link);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream input = conn.getInputStream();
			String theString;
			try {
				theString = readStream(input);
			} finally {
				// Stream and connection are released even when reading fails.
				input.close();
				conn.disconnect();
			}
			UpdateInfo param = UpdateInfo.parse(theString);
			System.err.println("param=" + param);
			if (param != null) {
				if (param.shouldUpdate()) {
					postOffer(param);
				}
			}
		} catch (Exception e) {
			System.err.println("Error on ad remove info load:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Russian, Ukrainian and Belarusian locales all map to ru; any other language code is passed
	 * as the default locale reports it.
	 */
	private static String getLanguageCode() {
		String lang = null;
		if ("ru".equalsIgnoreCase(Locale.getDefault().getLanguage())
				|| "uk"
						.equalsIgnoreCase(Locale.getDefault().getLanguage())
				|| "be"
						.equalsIgnoreCase(Locale.getDefault().getLanguage()))
			lang = "ru";
		else
			lang = Locale.getDefault().getLanguage();
		return lang;
	}

	public void postOffer(final UpdateInfo param) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showUpdateDialog(param);
			}
		});
	}

	@SuppressLint("InlinedApi")
    private void showUpdateDialog(final UpdateInfo info) {
		// Counting the offer here makes the update_offered test in checkForUpdate fail from now
		// on, so later calls no longer start a fetch.
		prefs.putInt("update_offered", prefs.getInt("update_offered", 0) + 1);
		final DataProvider dp = DataProvider.getInstance();
		// The dialog is built on the context currently registered with DataProvider, which can
		// differ from host.
		final GameContext current = dp.getCallbacks();
		Context ctx = current.getContext();
		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent);
		final DisplayMetrics metrics = new DisplayMetrics();
		((Activity) current.getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int width = metrics.widthPixels;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// set the custom dialog components - text, image and button
		dialog.setContentView(LayoutResources.connecterror);
		// Sizes follow screen width. For 1080 pixels, dw = 11880 / 14 = 848 by integer division
		// and bh = 1056.0; after the 1.15 scale, the compound assignment truncates dw to 975, and
		// bh becomes 1214.4, which is cast to 1214.
		int dw = width * 11 / 14;
		double bh = width * 8.8 / 9;

		dw *= 1.15f;
		bh *= 1.15f;

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(dw, (int) bh);
		LinearLayout ll = (LinearLayout) dialog
				.findViewById(ViewResources.scroll_linear);
		dialog.getWindow().setLayout(dw, (int) bh);
		lparams.gravity = Gravity.CENTER;
		View pll = dialog.getWindow().findViewById(
				ViewResources.connect_error);
		pll.setLayoutParams(lparams);

		AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog
				.findViewById(ViewResources.error_title);
		text.setTextSize(200);
		text.setTypeface(dp.getCallbacks().getTypeface());
		// For a width of 1080 the title height is 135, which scales and truncates to 155.
		int hth = 1 * width / 8;
		hth *= 1.15f;
		LinearLayout.LayoutParams ltparams = new LinearLayout.LayoutParams(dw, hth);
		text.setLayoutParams(ltparams);
		text.setPadding(width / 15, width / 50, width / 15, width / 40);
		text.setGravity(Gravity.LEFT);
		text.setText(StringResources.update_title);

		text = (AutoResizeTextViewNew) dialog.findViewById(ViewResources.error_text);
		text.setSingleLine(false);
		text.setTextSize(width / 15);
		text.setShadowLayer(0, 0, 0, 0);
		// For a width of 1080 the text area is 830 by 675.0, scaled to 954 by 776.25 before the
		// cast.
		int lvw = width * 10 / 13;
		lvw *= 1.15f;
		double lvh = width / 1.6;
		lvh *= 1.15f;
		LinearLayout.LayoutParams oparam = new LinearLayout.LayoutParams(lvw, (int) lvh);
		text.setPadding(width / 30, 0, width / 30, 0);
		text.setLayoutParams(oparam);
		text.setGravity(Gravity.CENTER);
		text.setTypeface(dp.getCallbacks().getTypeface());
		text.setText(StringResources.update_text);

		Button dialogButton3 = (Button) dialog.findViewById(ViewResources.error_close);
		dialogButton3.setText(StringResources.offer_but_download);
		dialogButton3.setTypeface(dp.getCallbacks().getTypeface());
		dialogButton3.setGravity(Gravity.CENTER);
		dialogButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Storing the installed version code makes checkForUpdate skip this version; a
					// lookup failure leaves the old value.
					prefs.putInt("update_accepted", getVersionCode());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				Tracker.getInstance().trackEvent(Tracker.Category.FEATURE,
						Tracker.Feature.UPDATE,
						Tracker.Action.ACCEPT, 0L);

				// The link depends on the store number sent by the server.
				String url = getStoreUrl(info);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				host.getContext().startActivity(i);
				dialog.dismiss();
			}
		});
		ViewGroup.LayoutParams lp1 = LayoutParamsFactory.createMenuParams(metrics);
		dialogButton3.setLayoutParams(lp1);
		float textSize = GameDialogs.fitTextSize(dialogButton3);
		dialogButton3.setTextSize(textSize);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		ErrorDialogs.showStyledDialog(dialog);
		// The shared dialog-shown flag is set only when the host context is a GamesActivity.
		if (host.getContext() instanceof GamesActivity)
			GamesActivity.dialogShown = true;
	}

	/**
	 * Samsung, SlideMe and the market fallback build deep links from the package name, while
	 * Amazon uses the server-supplied text, URI-encoded, in a web link; any unknown name gets the
	 * market link.
	 */
	protected String getStoreUrl(UpdateInfo info) {
		if ("samsung".equals(info.getStoreName())) {
			return "samsungapps://ProductDetail/"
					+ host.getContext().getPackageName();
		} else if ("slideme".equals(info.getStoreName())) {
			return "sam://details?id=" + host.getContext().getPackageName();
		} else if ("amazon".equals(info.getStoreName())) {
			return "http://www.amazon.com/gp/product/" + Uri.encode(info.getText());
		} else {
			return "market://details?id=" + host.getContext().getPackageName();
		}
	}
	
	/**
	 * The \A delimiter matches only at the start of input, so next() returns the whole stream as
	 * one token; an empty stream throws NoSuchElementException, which fetchUpdateInfo catches.
	 */
	public String readStream(InputStream stream) {
        @SuppressWarnings("resource")
        Scanner s = new Scanner(stream).useDelimiter("\\A");
        return s.next();
    }
}
