// Stand-in for the support library's NotificationCompat: its renamed Builder methods hand on to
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
            platform = new Notification.Builder(context, channelId);
        }

        public Builder(Context context) {
            platform = new Notification.Builder(context);
        }

        /** Small icon. */
        public Builder a(int icon) {
            platform.setSmallIcon(icon);
            return this;
        }

        /** Title. */
        public Builder b(CharSequence title) {
            platform.setContentTitle(title);
            return this;
        }

        /** Text. */
        public Builder c(CharSequence text) {
            platform.setContentText(text);
            return this;
        }

        /** Ticker. */
        public Builder a(CharSequence ticker) {
            platform.setTicker(ticker);
            return this;
        }

        /** Content intent. */
        public Builder a(PendingIntent intent) {
            platform.setContentIntent(intent);
            return this;
        }

        /** Priority. */
        public Builder d(int priority) {
            platform.setPriority(priority);
            return this;
        }

        /** Auto-cancel. */
        public Builder f(boolean autoCancel) {
            platform.setAutoCancel(autoCancel);
            return this;
        }

        /** Custom content view. */
        public Builder b(RemoteViews views) {
            platform.setCustomContentView(views);
            return this;
        }

        /** When. */
        public Builder a(long when) {
            platform.setWhen(when);
            return this;
        }

        /** Builds the notification. */
        public Notification c() {
            return platform.build();
        }
    }
}
