// Stand-in for the support library's NotificationCompat: its Builder methods hand on to
// the platform's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {

        private final Notification.Builder platform;

        public Builder(Context context, String channelId) {
            // Needs API 26 here; the support builder takes a channel id on any level.
            platform = new Notification.Builder(context, channelId);
        }

        public Builder(Context context) {
            platform = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            platform.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            platform.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            platform.setContentText(text);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            platform.setTicker(ticker);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            platform.setContentIntent(intent);
            return this;
        }

        public Builder setPriority(int priority) {
            platform.setPriority(priority);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            platform.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setCustomContentView(RemoteViews views) {
            // Needs API 24 here; the support builder also works below it.
            platform.setCustomContentView(views);
            return this;
        }

        public Builder setWhen(long when) {
            platform.setWhen(when);
            return this;
        }

        public Notification build() {
            return platform.build();
        }
    }
}
