package com.games.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

/**
 * Checks off the main thread whether the active network is connected, then calls onResult on the
 * main thread.
 */
public abstract class NetworkCheckTask extends AsyncTask<String, Void, Boolean> {

	private final Context context;

	public NetworkCheckTask(Context context) {
		this.context = context;
	}

	public abstract void onResult(boolean isOnline);

	@Override
	protected Boolean doInBackground(String... params) {
		return isOnline(context);
	}

	/** Whether the active network is connected. */
	public static boolean isOnline(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}
}
