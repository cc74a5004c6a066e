/*
 * Feeds data messages straight into the Firebase messaging service and reads back notification 108
 * from the shadow NotificationManager. Each message's title and text are checked. So is the screen
 * its content intent opens: StartActivity for a store link to this app, NotificationActivity for
 * other links. An http icon must be downloaded into a picture. A second group of tests builds
 * NotificationActivity with an app_url extra and checks which intent it starts before it finishes.
 * AppHost wraps every test, and its server serves the icon.
 */
package com.belrano.computerkeybord;

import static com.belrano.computerkeybord.AppHost.idleUntil;
import static com.belrano.computerkeybord.AppHost.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Joined with OWN, this gives a store details link for the app's own package. Joined with
     * another id, it gives a link to another app.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private static final String OWN = "belrano.computer_keybord_shortcut";

    private MyFirebaseMessagingService service;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Built through the Robolectric lifecycle, so the service has been created before messages
        // arrive.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        AppHost.finish();
    }

    /** Delivers a data message (key, value, ...) and returns notification 108 once posted. */
    private Notification receive(String... data) throws Exception {
        // Clearing first makes getNotification(108) null until the new message posts. Without
        // this, an earlier notification would end the wait at once.
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(bundle(data)));
        // The result of idleUntil is ignored, so receive returns null if nothing is posted within
        // 10 s. Callers assert on that.
        idleUntil(() -> shadowOf(manager).getNotification(108) != null, 10000);
        return shadowOf(manager).getNotification(108);
    }

    private static Intent target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * A picture is present if either the big-picture extra or the picture-icon extra is set.
     */
    private static boolean hasPicture(Notification notification) {
        return notification.extras.get(Notification.EXTRA_PICTURE) != null
                || notification.extras.get(Notification.EXTRA_PICTURE_ICON) != null;
    }

    @Test
    public void titleAndMessagePostNotificationOpeningStart() throws Exception {
        Notification n = receive("title", "Hello", "message", "New shortcuts");
        assertNotNull(n);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New shortcuts", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(StartActivity.class.getName(), target(n).getComponent().getClassName());

        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(bundle("title", "Hello")));
        // The condition is never true, so this just runs the loop for 300 ms to give the service
        // time to post, before the absence is asserted.
        idleUntil(() -> false, 300);
        assertNull(shadowOf(manager).getNotification(108)); // no message, no notification
    }

    @Test
    public void appUrlChoosesScreenAndDownloadsHttpIcon() throws Exception {
        String icon = AppHost.server.baseUrl() + "images/windows.png";

        Notification own = receive("title", "T", "message", "M", "app_url", STORE + OWN, "icon_url", icon);
        // The icon is served over http by the test server, so it is downloaded and attached. The
        // link to this app's own package opens StartActivity and carries app_url as an extra.
        assertTrue(hasPicture(own));
        assertEquals(StartActivity.class.getName(), target(own).getComponent().getClassName());
        assertEquals(STORE + OWN, target(own).getStringExtra("app_url"));

        Notification ownNoIcon = receive("title", "T", "message", "M", "app_url", STORE + OWN);
        assertEquals(StartActivity.class.getName(), target(ownNoIcon).getComponent().getClassName());

        // The icon URL uses the file scheme, so no picture is attached.
        Notification other = receive("title", "T", "message", "M", "app_url", STORE + "com.other", "icon_url", "file:///icon.png");
        assertFalse(hasPicture(other));
        Intent opened = new Intent(target(other)); // later notifications update the shared PendingIntent
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());

        Notification web = receive("title", "T", "message", "M", "app_url", "https://example.com/page");
        assertEquals(NotificationActivity.class.getName(), target(web).getComponent().getClassName());
        // A second link while the first is still showing: its tap opens its own link, once.
        service.onMessageReceived(new RemoteMessage(bundle("title", "B", "message", "M", "app_url", "https://example.com/post-b")));
        // The wait is for title "B", not for any notification, because A's notification with the
        // same id 108 is still showing.
        idleUntil(() -> "B".equals(shadowOf(manager).getNotification(108).extras.getString(Notification.EXTRA_TITLE)), 10000);
        PendingIntent tapB = shadowOf(manager).getNotification(108).contentIntent;
        tapB.send();
        assertEquals("https://example.com/post-b", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("app_url"));
        // The first send starts an activity with B's link as its app_url. A second send throws
        // CanceledException, so the PendingIntent works only once.
        assertThrows(PendingIntent.CanceledException.class, tapB::send);

        // Tapping the notification: NotificationActivity sends the store link to the store app.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        // The store link to another package is turned into a market-scheme details link with the
        // same id. The activity then finishes.
        assertEquals("market://details?id=com.other", nextStarted(activity).getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationActivityOpensLinks() {
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(OWN).getComponent(),
                open(STORE + OWN).getComponent()); // installed: launched
        Intent store = open(STORE);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A store link with nothing after "id=" has no package to launch, so it is opened as a
        // plain VIEW of the URL.
        assertEquals(STORE, store.getDataString()); // store link without id: as a URL
        Intent web = open("https://example.com/page");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/page", web.getDataString());

        // Without an app_url extra, the activity finishes and starts nothing.
        NotificationActivity none = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)).setup().get();
        assertTrue(none.isFinishing());
        assertNull(nextStarted(none));
    }

    /**
     * Builds NotificationActivity with the given app_url, asserts that it finishes right after
     * setup, and returns the intent it started (null if none).
     */
    private static Intent open(String appUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("app_url", appUrl);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return nextStarted(activity);
    }

    /**
     * Turns key/value pairs into a Bundle of strings. It expects an even count: a trailing key
     * with no value makes data[i + 1] go out of bounds.
     */
    private static Bundle bundle(String... data) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return bundle;
    }
}
