/*
 * Stand-in for the support library's JobIntentService: enqueueWork starts the service with the work;
 * each start runs onHandleWork on a background thread, then the service stops itself.
 */
package android.support.v4.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobIntentService extends Service {

	public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
		context.startService(new Intent(work).setComponent(new ComponentName(context, cls)));
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			public void run() {
				onHandleWork(intent);
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract void onHandleWork(Intent intent);
}
