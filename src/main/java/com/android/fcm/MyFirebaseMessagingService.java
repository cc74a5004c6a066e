/*
 * Receives Firebase Cloud Messaging pushes and turns their data payloads into local notifications.
 * onMessageReceived reads title, message, app_url and icon_url from the data map. It then calls
 * either showNotification, which posts a plain text notification at once, or sendNotification,
 * which starts NotificationTask. The task downloads the icon over HTTP(S) on a background thread
 * into its bitmap field. On the main thread it then builds the notification, picks StartActivity
 * or NotificationActivity as the tap target from app_url, and attaches the four values as extras.
 * Both paths post under id 108, so each new notification replaces the one shown before.
 */
package com.android.fcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.Constants;
import belrano.computer_keybord_shortcut.adcontrol.Logger;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;

import com.belrano.computerkeybord.NotificationActivity;
import com.belrano.computerkeybord.StartActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called for each incoming message. Only a data payload leads to a notification here; a
     * notification payload is only logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.logInfo("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.logInfo("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.logInfo("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // A missing key leaves its variable as an empty string, so the checks below treat absent
        // and empty values alike. A key present with a null value gives null, which the null
        // checks also cover.
        if (remoteMessage.getData().size() > 0) {
            String title = "";
            String message = "";
            String appUrl = "";
            String iconUrl = "";
            if (remoteMessage.getData().containsKey("title")) {
                title = remoteMessage.getData().get("title");
                Logger.logInfo("MyFirebaseMsgService", "title: " + title);
            }
            if (remoteMessage.getData().containsKey("message")) {
                message = remoteMessage.getData().get("message");
                Logger.logInfo("MyFirebaseMsgService", "message: " + message);
            }
            if (remoteMessage.getData().containsKey("app_url")) {
                appUrl = remoteMessage.getData().get("app_url");
                Logger.logInfo("MyFirebaseMsgService", "app_url: " + appUrl);
            }
            if (remoteMessage.getData().containsKey("icon_url")) {
                iconUrl = remoteMessage.getData().get("icon_url");
                Logger.logInfo("MyFirebaseMsgService", "icon_url: " + iconUrl);
            }
            // When title, message and app_url are all non-empty, sendNotification is called
            // whether or not icon_url is set, because the first two branches make the same call.
            // With only title and message, the plain notification is shown; if title or message is
            // empty, nothing is posted. Example: {title:"A", message:"B"} goes to
            // showNotification, while {title:"A", message:"B", app_url:"x"} goes to
            // sendNotification with an empty icon URL.
            if (title != null && title.length() != 0 && message != null && message.length() != 0 && appUrl != null && appUrl.length() != 0 && iconUrl != null && iconUrl.length() != 0
            ) {
                sendNotification(title, message, appUrl, iconUrl);
            } else if (title != null && title.length() != 0 && message != null && message.length() != 0 && appUrl != null && appUrl.length() != 0) {
                sendNotification(title, message, appUrl, iconUrl);
            } else if (title != null && title.length() != 0 && message != null && message.length() != 0) {
                showNotification(title, message);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.logInfo("MyFirebaseMsgService", "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getStringPref(getApplicationContext(), Constants.fcmTokenKey, ""));
    }

    /**
     * Posts a text-only notification with the bundled large icon and no extras; tapping it opens
     * StartActivity.
     */
    private void showNotification(String title, String message) {

        Intent intent = new Intent(this, StartActivity.class);
        // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and CLEAR_TASK
        // makes StartActivity the root of a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_ONE_SHOT lets this pending intent fire only once; request code 0 is also used by
        // NotificationTask's pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_play_store);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder.setSmallIcon(R.drawable.ic_menu_notification);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setTicker(title);
        // BigTextStyle shows the full message when the notification is expanded, while
        // setContentText gives the single collapsed line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists keeps the user's settings for it,
            // so repeating the call on every message does not reset them.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        if (notificationManager != null) {
            // Id 108 is shared with NotificationTask, so a notification from either path replaces
            // the one currently shown.
            notificationManager.notify(108, notificationBuilder.build());
        }

    }

    /**
     * Chooses between the plain notification and NotificationTask by looking at appUrl. Only a
     * play.google.com link whose id query parameter equals this app's package name (ignoring case)
     * and that has no icon URL skips the task. Every other case runs the task, including a
     * non-Play URL or a missing id. Example: a play.google.com appUrl with id=other.app runs the
     * task, because other.app differs from the package name.
     */
    public void sendNotification(String title, String message, String appUrl, String iconUrl) {

        // Any exception while parsing the URL or starting the task is logged, and no notification
        // is posted.
        try {
            if (appUrl != null && appUrl.contains("play.google.com")) {
                Uri uri = Uri.parse(appUrl);
                String id = uri.getQueryParameter("id");
                if (id != null && id.length() != 0) {
                    if (id.equalsIgnoreCase(getApplicationContext().getPackageName())) {
                        if (iconUrl != null && iconUrl.length() != 0) {
                            new NotificationTask(getApplicationContext(), title, message, appUrl, iconUrl).execute();
                        } else {
                            showNotification(title, message);
                        }
                    } else {
                        new NotificationTask(getApplicationContext(), title, message, appUrl, iconUrl).execute();
                    }
                } else {
                    new NotificationTask(getApplicationContext(), title, message, appUrl, iconUrl).execute();
                }
            } else {
                new NotificationTask(getApplicationContext(), title, message, appUrl, iconUrl).execute();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    /**
     * The fields carry the message values from the constructor into both phases. bitmap is written
     * in doInBackground on a worker thread and read in onPostExecute on the main thread, which
     * AsyncTask runs after doInBackground finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private class NotificationTask extends AsyncTask<String, Void, Void> {

        /**
         * Stays null unless the icon download and decode succeed; onPostExecute then keeps the
         * text style.
         */
        Bitmap bitmap = null;
        String title;
        String message;
        String appUrl;
        String iconUrl;
        Context context;

        NotificationTask(Context context, String title, String message, String appUrl, String iconUrl) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.appUrl = appUrl;
            this.iconUrl = iconUrl;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                // The download is skipped when iconUrl is empty or AppUtils reports no network,
                // which leaves bitmap null.
                if (iconUrl != null && iconUrl.length() != 0 && AppUtils.isNetworkAvailable(context)) {
                    try {
                        // Only http and https URLs are fetched; any other scheme leaves bitmap
                        // null.
                        if (iconUrl.startsWith("https://") || iconUrl.startsWith("http://")) {
                            URL url = new URL(iconUrl);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream input = connection.getInputStream();
                            // decodeStream returns null for data it cannot decode, which ends the
                            // same way as a failed download.
                            bitmap = BitmapFactory.decodeStream(input);
                            input.close();
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        // The error is swallowed, so onPostExecute still runs and posts a
                        // text-only notification.
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Intent intent = null;
            NotificationCompat.Builder notificationBuilder = null;

            try {
                String channelId = getString(R.string.default_notification_channel_id);
                notificationBuilder = new NotificationCompat.Builder(context, channelId);
                notificationBuilder.setSmallIcon(R.drawable.ic_menu_notification);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
                notificationBuilder.setTicker(title);
                // The bundled large icon is always used; the downloaded bitmap appears only as the
                // expanded big picture below.
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_play_store));

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.bigText(message);
                notificationBuilder.setStyle(bigTextStyle);
            } catch (Exception e) {
                Logger.logException(e);
            }

            if (bitmap != null) {
                Logger.logInfo("MyFirebaseMsgService", "bitmap != null");
                try {
                    // The builder holds one style at a time, so BigPictureStyle replaces the
                    // BigTextStyle set above; the summary text keeps the message visible under the
                    // picture.
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(bitmap);
                    bigPictureStyle.setSummaryText(message);

                    if (notificationBuilder != null) {
                        notificationBuilder.setStyle(bigPictureStyle);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                Logger.logInfo("MyFirebaseMsgService", "bitmap == null");
            }

            try {
                // Tap target: a Play link for this app's own package opens StartActivity. A Play
                // link for another package, a Play link with no id, or any non-Play URL opens
                // NotificationActivity. For this app's package with a non-empty icon URL that is
                // not http or https, intent stays null and the fallback below picks StartActivity.
                if (appUrl != null && appUrl.contains("play.google.com")) {
                    Uri uri = Uri.parse(appUrl);
                    String id = uri.getQueryParameter("id");
                    if (id != null && id.length() != 0) {
                        if (id.equalsIgnoreCase(getApplicationContext().getPackageName())) {
                            if (iconUrl != null && iconUrl.length() != 0) {
                                if (iconUrl.startsWith("https://") || iconUrl.startsWith("http://")) {
                                    intent = new Intent(context, StartActivity.class);
                                }
                            } else {
                                intent = new Intent(context, StartActivity.class);
                            }
                        } else {
                            intent = new Intent(context, NotificationActivity.class);
                        }
                    } else {
                        intent = new Intent(context, NotificationActivity.class);
                    }
                } else {
                    intent = new Intent(context, NotificationActivity.class);
                }
            } catch (Exception ex) {
                // If even logging fails, the method returns without posting. Otherwise it goes on
                // with whatever intent was set, which may be null.
                try {
                    Logger.logException(ex);
                } catch (Exception e) {
                    Logger.logException(e);
                    return;
                }
            }

            try {

                // Fallback so an intent always exists before the extras are added.
                if (intent == null) {
                    intent = new Intent(context, StartActivity.class);
                }
                // The extras reuse the payload keys, so the opened activity can read the same
                // title, message, app_url and icon_url.
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                intent.putExtra("app_url", appUrl);
                intent.putExtra("icon_url", iconUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Pending intents for the same component with request code 0 match regardless of
                // extras. FLAG_UPDATE_CURRENT is what makes the stored intent carry this message's
                // extras instead of an earlier one's.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                // notificationBuilder is null only if its constructor threw above, and in that
                // case nothing is posted.
                if (notificationBuilder != null) {
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setAutoCancel(true);

                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelId = getString(R.string.default_notification_channel_id);
                        NotificationChannel channel = new NotificationChannel(channelId,
                                "Channel human readable title",
                                NotificationManager.IMPORTANCE_DEFAULT);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(channel);
                        }
                    }

                    Notification notification = notificationBuilder.build();
                    // These fields are set on the built Notification rather than on the builder.
                    // On Android O and later, the channel's importance governs sound and
                    // interruption instead of priority.
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.priority = Notification.PRIORITY_MAX;

                    if (notificationManager != null) {
                        // Uses the same id as showNotification, so this replaces any notification
                        // currently shown from this service.
                        notificationManager.notify(108, notification);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }
}
