/*
 * Turns a notification tap into opening a link. It shows a transparent screen, makes sure the
 * default notification channel exists, logs every intent extra, and reads title, message, app_url
 * and icon_url. Only app_url affects what happens: an absent or empty value closes the screen at
 * once, and any other value is handed to openLink.
 */
package com.belrano.computerkeybord;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.Logger;
import belrano.computer_keybord_shortcut.adcontrol.ShareHelper;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        initChannelAndLogExtras();

        // All four start empty, so a missing extra stays empty. getStringExtra returns null when
        // the key holds a non-string value, which is why app_url is null-checked below as well.
        String title = "", message = "", app_url = "", icon_url = "";

        if (getIntent() != null && getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            Logger.logInfo(tag, "title: " + title);
        }

        if (getIntent() != null && getIntent().hasExtra("message")) {
            message = getIntent().getStringExtra("message");
            Logger.logInfo(tag, "message: " + message);
        }

        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            app_url = getIntent().getStringExtra("app_url");
            Logger.logInfo(tag, "app_url: " + app_url);
        }

        if (getIntent() != null && getIntent().hasExtra("icon_url")) {
            icon_url = getIntent().getStringExtra("icon_url");
            Logger.logInfo(tag, "icon_url: " + icon_url);
        }

        if (app_url == null || app_url.length() == 0) {
            finish();
        } else {
            openLink(app_url);
        }
    }


    /**
     * From Android O on, registers the low-importance channel named by the string resources;
     * registering the same id again does not add a second channel. It then logs each extra as key
     * and value.
     */
    private void initChannelAndLogExtras() {
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logInfo(tag, "Key: " + key + " Value: " + value);
            }
        }
    }


    /**
     * A Play link with a non-empty id query parameter opens that app id through
     * ShareHelper.openApp. For example, "...?id=x.y" opens id "x.y". Any other URL, including a
     * Play link without id, goes to openUrl. If either call throws, the exception is only logged
     * and finish is not reached.
     */
    public void openLink(String actionUrl) {
        try {
            if (actionUrl.contains("play.google.com")) {
                Uri intentUri = Uri.parse(actionUrl);
                String appId = intentUri.getQueryParameter("id");
                if (appId != null && appId.length() != 0) {
                    ShareHelper.openApp(getHostActivity(), appId);
                } else {
                    ShareHelper.openUrl(getHostActivity(), actionUrl);
                }
            } else {
                ShareHelper.openUrl(getHostActivity(), actionUrl);
            }
            finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public AppCompatActivity getHostActivity() {
        return this;
    }

}
