// Stand-in for the Android support library's NotificationCompat (obfuscated name x): its builder
// d_2 wraps the framework Notification.Builder on a channel, b_2 is the big-picture style.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class x {

    public static class d_2 {
        private final Notification.Builder builder;

        public d_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** setSmallIcon */
        public d_2 c(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setContentTitle */
        public d_2 c(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public d_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setSubText */
        public d_2 a(CharSequence text) {
            builder.setSubText(text);
            return this;
        }

        /** setAutoCancel */
        public d_2 a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setVibrate */
        public d_2 a(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        /** setSound */
        public d_2 a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setContentIntent */
        public d_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setColor */
        public d_2 b(int argb) {
            builder.setColor(argb);
            return this;
        }

        /** setFullScreenIntent */
        public d_2 a(PendingIntent intent, boolean highPriority) {
            builder.setFullScreenIntent(intent, highPriority);
            return this;
        }

        /** setLargeIcon */
        public d_2 a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** setStyle */
        public d_2 a(b_2 style) {
            builder.setStyle(style);
            return this;
        }

        /** build */
        public Notification a() {
            return builder.build();
        }
    }

    /** Big-picture style. */
    public static class b_2 extends Notification.BigPictureStyle {

        /** bigPicture */
        public b_2 a(Bitmap picture) {
            bigPicture(picture);
            return this;
        }
    }
}
