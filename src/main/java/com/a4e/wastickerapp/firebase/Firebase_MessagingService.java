package com.a4e.wastickerapp.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.a4e.vsk.wastickerapp.R;
import com.a4e.wastickerapp.ui.Activity_Entry;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.media.AppSettings;
import app.media.FileLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Firebase_MessagingService extends FirebaseMessagingService {
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        FileLogger.debug("MessagingService", "From: " + remoteMessage.getFrom());

        // Stays empty unless the sender is a topic path; for example "/topics/app_updates" splits
        // into ["", "topics", "app_updates"] and yields "app_updates".
        String topic = "";
        if(remoteMessage.getFrom().startsWith("/topics/")) {
            String parts[] = remoteMessage.getFrom().split("/");
            topic = parts[parts.length - 1];
        }

        Map<String, String> data = remoteMessage.getData();
        Bundle extras = new Bundle();
        String title = "";
        String body = "";

        // Every data pair is copied so the values can travel as intent extras.
        if (data != null && data.size() > 0) {
            for (String key : data.keySet())
                extras.putString(key, data.get(key));
        }

        Bitmap image = null;
        // Read only when data was present. The download blocks this method until it finishes or
        // fails, and a failure leaves image null.
        if(extras.size() > 0) {
            title = extras.getString("title", "");
            body = extras.getString("body", "");
            if (extras.containsKey("image")) {
                String imageUrl = extras.getString("image", "");
                if (imageUrl != null && !imageUrl.equals("")) {
                    image = getBitmapFromUrl(imageUrl);
                }
            }
        }

        // Handle only Notification Messages.
        if (remoteMessage.getNotification() != null) {
            // These can be null; showNotification then falls back to the app name for the title.
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
            FileLogger.debug("MessagingService", "Message Notification Body: " + body);
        }

        showNotification(topic, title, body, image, extras);
    }

    private void showNotification(String topic, String title, String messageBody, Bitmap image, Bundle extras) {
        // The time in milliseconds serves as both the notification id and the PendingIntent
        // request code, so messages normally get separate notifications instead of replacing each
        // other. The int cast keeps only the low 32 bits.
        long notificationId = System.currentTimeMillis();

        try {
            int _id = (int) notificationId;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // region Oreo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("firebase_notifications", "FCM Notifications", importance);
                mChannel.setDescription("Channel description");
                mChannel.enableLights(true);
                mChannel.setLightColor(this.getColor(R.color.colorAccent));
                // The pattern alternates off and on durations in milliseconds: wait 0, vibrate
                // 1000, pause 500, vibrate 1000.
                mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                mChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mChannel);
            }
            // endregion

            boolean updateMessage = TextUtils.equals("app_updates", topic) || extras.containsKey("packageName");
            Intent intent;
            if (updateMessage) {
                // An empty version or a digit string beyond int range makes parseInt throw; it is
                // then not recorded, and the notification is still shown.
                if(extras.containsKey("version") && TextUtils.isDigitsOnly(extras.getString("version"))) {
                    try {
                        int latestVersion = Integer.parseInt(extras.getString("version"));
                        AppSettings settings = new AppSettings(this);
                        settings.setLatestVersion(latestVersion);
                        settings.close();
                    } catch (NumberFormatException ex) {
                        FileLogger.logError("showNotification", ex.toString());
                    }
                }
                String packageName = extras.containsKey("packageName") ? extras.getString("packageName") : getPackageName();
                Uri uri = Uri.parse("market://details?id=" + packageName);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(this, Activity_Entry.class);
                // The message data is passed on to the entry activity.
                intent.putExtra("data", extras);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }

            // FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code take the new
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, _id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "firebase_notifications");
            // An empty or missing title becomes the app name. The same PendingIntent serves as
            // both the tap action and the full-screen intent.
            notificationBuilder.setSmallIcon(R.mipmap.ic_app)
                    .setContentTitle((title == null || title.equals("")) ? getString(R.string.app_name) : title)
                    .setContentText(messageBody)
                    .setSubText("")
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent)
                    .setColor(Color.WHITE)
                    .setFullScreenIntent(pendingIntent, true);

            // A downloaded image is shown both as the large icon and as the expanded big picture.
            if (image != null) {
                FileLogger.info("ImageToNotification", "Image Added");

                notificationBuilder.setLargeIcon(image);
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(image);

                notificationBuilder.setStyle(style);
            }

            Notification notify = notificationBuilder.build();
            notificationManager.notify(_id, notify);

        } catch (Exception ex) {
            FileLogger.logError("showNotification", ex.toString());
        }
    }

    /**
     * Downloads and decodes an image on the calling thread, and returns null if the request fails
     * or the data cannot be decoded. try-with-resources closes the stream, and the finally block
     * disconnects any opened connection.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        Bitmap myBitmap = null;
        HttpURLConnection connection = null;
        try {
            URL urlConnection = new URL(url);
            connection = (HttpURLConnection) urlConnection.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                myBitmap = BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            FileLogger.logError("getBitmapfromUrl", e.toString());
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return myBitmap;
    }
}
