/*
 * Stand-in for the support library's NotificationCompat: Builder building a real
 * android.app.Notification, with the big-text style.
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

		public Builder setSmallIcon(int smallIcon) {
			builder.setSmallIcon(smallIcon);
			return this;
		}

		public Builder setPriority(int priority) {
			builder.setPriority(priority);
			return this;
		}

		public Builder setOngoing(boolean ongoing) {
			builder.setOngoing(ongoing);
			return this;
		}

		/**
		 * This calls Notification.Builder.setCategory directly, which exists only from API 21. The
		 * support library's builder instead keeps the category and applies it only on versions
		 * that support it.
		 */
		public Builder setCategory(String category) {
			builder.setCategory(category);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setStyle(BigTextStyle style) {
			builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setContentIntent(PendingIntent contentIntent) {
			builder.setContentIntent(contentIntent);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}

	public static class BigTextStyle {
		private CharSequence bigText;

		public BigTextStyle bigText(CharSequence bigText) {
			this.bigText = bigText;
			return this;
		}
	}
}
