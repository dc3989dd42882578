/*
 * Runs RecordClient.upload on its own thread and posts a message to the given Handler with arg1 set
 * to 1 when the server stored the record, 0 otherwise.
 */
package com.games.common.records;

import android.os.Handler;
import android.os.Message;

public class RecordUploadThread extends Thread {
	
	Handler handler;
	RecordClient client;
	
	public RecordUploadThread (Handler handler, RecordClient client) {
		this.handler = handler;
		this.client = client;
	}
	
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			msg.arg1 = client.upload() ? 1 : 0;
		}
		catch (Exception e) {
			msg.arg1 = 0;
		}
		handler.sendMessage(msg);
	}
}
