/*
 * Downloads level text on a background thread and delivers it to a Handler as one Message.
 */
package com.zenvirex.maze.levels;

import android.os.Handler;
import android.os.Message;

public class LevelFetchThread extends Thread {

	Handler handler;
	LevelFetcher fetcher;
	
	public LevelFetchThread(Handler h, LevelFetcher lf) {
		handler = h;
		fetcher = lf;
	}
	
	@Override
	public void run() {
	
		Message m = handler.obtainMessage();
		try {
			m.obj = fetcher.download();
		} catch (Exception e) {
			// On failure obj is left unset, and the message is still sent.
			m.arg1 = 0;
		}
		
		handler.sendMessage(m);
	}
}
