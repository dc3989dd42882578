/*
 * Runs RecordClient.fetchPlace off the calling thread and hands the result to a Handler as the
 * message object.
 */
package com.games.common.records;

import android.os.Handler;
import android.os.Message;

public class ScoreFetchThread extends Thread {
			
	Handler handler;
	RecordClient client;
					
	public ScoreFetchThread (Handler handler, RecordClient client) {
		this.handler = handler;
		this.client = client;
	}
					
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			msg.obj = client.fetchPlace();
		}
		catch (Exception e) {
			e.printStackTrace();
			msg.arg1 = 0;
		}
		handler.sendMessage(msg);
	}
}
