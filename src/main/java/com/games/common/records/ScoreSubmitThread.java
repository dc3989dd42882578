/*
 * Runs RecordClient.fetchRecords on its own thread and posts the result as msg.obj to the given
 * Handler, which ScoreTabView reads as a Document.
 */
package com.games.common.records;

import android.os.Handler;
import android.os.Message;

public class ScoreSubmitThread extends Thread {
	
	Handler handler;
	RecordClient client;
	
	public ScoreSubmitThread (Handler handler, RecordClient client) {
		this.handler = handler;
		this.client = client;
	}
	
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			msg.obj = client.fetchRecords();
		}
		catch (Exception e) {
			msg.arg1 = 0;
		}
		handler.sendMessage(msg);
	}
}
