/*
 * Stand-in for the support library's NotificationCompat: Builder (shrunk names as the code calls them)
 * building a real android.app.Notification; b = the big-text style.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context) {
			this(context, null);
		}

		public Builder(Context context, String channelId) {
			builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
		}

		public Builder a(int smallIcon) {
			builder.setSmallIcon(smallIcon);
			return this;
		}

		public Builder b(int priority) {
			builder.setPriority(priority);
			return this;
		}

		public Builder a(boolean ongoing) {
			builder.setOngoing(ongoing);
			return this;
		}

		public Builder a(String category) {
			builder.setCategory(category);
			return this;
		}

		public Builder a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder a(b style) {
			builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
			return this;
		}

		public Builder b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder b(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder a(PendingIntent contentIntent) {
			builder.setContentIntent(contentIntent);
			return this;
		}

		public Notification a() {
			return builder.build();
		}
	}

	public static class b {
		private CharSequence bigText;

		public b a(CharSequence bigText) {
			this.bigText = bigText;
			return this;
		}
	}
}
