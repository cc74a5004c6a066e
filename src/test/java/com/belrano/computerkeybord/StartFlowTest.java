/*
 * Tests StartActivity's start-up against the AppHost server or a local HttpServer that this class
 * controls. Launches are checked for the registration sent, the configuration stored in
 * preferences, how long a cached configuration counts as fresh, and the fallback when offline or
 * after a refused answer. Other tests cover cancelling the request when the activity is destroyed,
 * the first-run wipe and the wipe after a number of days. answer() starts the local server once;
 * later calls only change the status and body it replies with, and the gate latch can hold replies
 * back. Tests that need a later run write the version flag and date with notFirstRun.
 */
package com.belrano.computerkeybord;

import static com.belrano.computerkeybord.AppHost.idleUntil;
import static com.belrano.computerkeybord.AppHost.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import belrano.computer_keybord_shortcut.adcontrol.AppUtils;
import belrano.computer_keybord_shortcut.adcontrol.Constants;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J1-J3: start-up registers the device, caches the configuration, clears stale data and asks for a push token. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        if (answering != null) {
            // The gate is opened before the server stops, so no handler thread stays parked in
            // await.
            gate.countDown();
            answering.stop(0);
        }
        AppHost.finish();
    }

    private HttpServer answering;
    /**
     * These fields are volatile because the handler reads them on server threads while the test
     * thread writes them. The gate starts with a count of 0, so it is open.
     */
    private volatile int status;
    private volatile String body;
    private volatile CountDownLatch gate = new CountDownLatch(0);

    /** Points the app at a server of this test that answers every request with status and body, once gate is open. */
    private void answer(int status, String body) throws Exception {
        this.status = status;
        this.body = body;
        if (answering == null) {
            // Binding to port 0 lets the system pick a free loopback port. The property is set to
            // that address, once, when the server starts.
            answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            answering.createContext("/", exchange -> {
                try {
                    // A reply blocks here while the gate count is above 0. If the thread is
                    // interrupted, it restores the flag and answers anyway.
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // The status and body are read per request, so a later answer() call changes the
                // replies of the running server.
                byte[] bytes = this.body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(this.status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            answering.start();
            System.setProperty("api.base.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + answering.getAddress().getPort() + "/");
        }
    }

    /**
     * Builds StartActivity and polls for up to 20 s until it starts another activity. The
     * one-element array lets the lambda keep the intent. The result is null on a timeout.
     */
    private Intent launch() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(start)) != null, 20000);
        return next[0];
    }

    /** Marks this version as already started, so launches skip the first-run wipe. */
    private void notFirstRun(long lastUserUpdate) {
        // Sets the flag for the current version code to false and stores the given time as a
        // dd-MM-yyyy date in "last_user_update".
        AppUtils.putBooleanPref(app, Constants.updateVersionPrefix + AppUtils.getVersionCode(app), false);
        AppUtils.putStringPref(app, "last_user_update", AppUtils.formatTimestamp(lastUserUpdate, "dd-MM-yyyy"));
    }

    @Test
    public void startRegistersDeviceCachesConfigurationAndOpensHome() throws Exception {
        Intent next = launch();

        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        Map<String, String> sent = AppHost.server.lastRegistration();
        assertTrue(sent.containsValue(AppUtils.getDeviceId(app)));
        assertTrue(sent.containsValue("Keyboard Shortcuts(" + app.getPackageName() + ")"));
        // The raw response is kept in "last_responce_data". Single fields such as the feedback
        // address and banner id are also stored under their own keys.
        assertTrue(AppUtils.getStringPref(app, "last_responce_data", "").contains("\"statuscode\":1"));
        assertEquals("feedback@example.com", AppUtils.getStringPref(app, "account_email", ""));
        assertEquals("stub-admob-banner-1", AppUtils.getStringPref(app, "admob_banner_id", ""));
        // No token could be had, so the data is cached without its date and is fetched again next time.
        assertEquals("", AppUtils.getStringPref(app, "last_responce_update_date", ""));
    }

    @Test
    public void tokenFailureRetriesOnceAndStillPostsTheData() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Start-up goes on after the token request is handled, even without a token. The data
        // request is made, an empty token is stored, and an empty value is sent in the
        // registration.
        assertTrue(idleUntil(() -> start.tokenRequestHandled && !AppHost.server.lastRegistration().isEmpty(), 20000));
        assertTrue(start.dataRequested);
        assertEquals("", AppUtils.getStringPref(app, Constants.fcmTokenKey, ""));
        assertTrue(AppHost.server.lastRegistration().containsValue(""));
    }

    @Test
    public void cachedConfigurationIsReusedOnlyWhileFresh() throws Exception {
        AppHost.cacheConfig();
        notFirstRun(System.currentTimeMillis());
        AppUtils.putStringPref(app, Constants.fcmTokenKey, "token-1");

        AppUtils.putStringPref(app, "last_responce_update_date", "" + (System.currentTimeMillis() - 1000));
        // A cache date 1 s old is still fresh. Start-up continues without sending a registration
        // that contains the stored token.
        assertEquals(SplashActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(AppHost.server.lastRegistration().containsValue("token-1"));

        // 3,600,001 ms is one hour plus 1 ms, which makes the cache stale. The launch registers
        // again with token-1 and writes a new date from the last minute.
        AppUtils.putStringPref(app, "last_responce_update_date", "" + (System.currentTimeMillis() - 3600001));
        launch();
        assertTrue(AppHost.server.lastRegistration().containsValue("token-1"));
        long refreshed = Long.parseLong(AppUtils.getStringPref(app, "last_responce_update_date", "0"));
        assertTrue(System.currentTimeMillis() - refreshed < 60000);
    }

    @Test
    public void offlineContinuesOnTheCacheOrShowsTheConnectionDialog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline. With nothing cached, the connection dialog shows
        // and no activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains(app.getString(belrano.computer_keybord_shortcut.R.string.title_connection)));
        assertNull(nextStarted(start));

        AppHost.cacheConfig();
        notFirstRun(System.currentTimeMillis());
        assertEquals(SplashActivity.class.getName(), launch().getComponent().getClassName());
        // Once a configuration is cached, the offline launch goes on to SplashActivity.
        assertEquals(1, AppHost.server.lastRegistration().size());
    }

    @Test
    public void refusedAnswersContinueOnTheCacheOrShowTheConnectionDialog() throws Exception {
        String title = app.getString(belrano.computer_keybord_shortcut.R.string.title_connection);
        // First run, so nothing is cached: a failed request, then a refused answer.
        answer(500, "");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Status 500 gives the first connection dialog. A 200 answer with statuscode 0 gives a
        // second one, so a refused answer is handled like a failed request.
        assertTrue(idleUntil(() -> ShadowDialog.getShownDialogs().size() == 1, 20000));
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
        assertNull(nextStarted(start));
        answer(200, "{\"statuscode\":0}");
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2, 20000));

        // With a cache, a refused or unreadable answer leaves start-up on the cached data.
        AppHost.cacheConfig();
        assertEquals(SplashActivity.class.getName(), launch().getComponent().getClassName());
        // The body is not readable as the expected data, but with a cache start-up still reaches
        // SplashActivity.
        answer(200, "<html>");
        assertEquals(SplashActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void leavingTheStartScreenCancelsTheDataRequest() throws Exception {
        AppHost.cacheConfig();
        // The gate is closed, so the server holds its answer. The answer is the cached data, so it
        // would be valid if it arrived.
        gate = new CountDownLatch(1);
        answer(200, AppUtils.getStringPref(app, "last_responce_data", ""));
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> start.get().dataRequested, 20000));
        start.pause().stop().destroy();
        // The client cancels on a thread of its own before the answer comes.
        Thread.sleep(500);
        gate.countDown();
        // The gate opens only after the activity is destroyed, and nothing may be started within 3
        // s after that.
        assertFalse(idleUntil(() -> nextStarted(start.get()) != null, 3000));
    }

    @Test
    public void firstRunOfAVersionWipesStoredDataButKeepsTheDeviceId() throws Exception {
        AppUtils.putStringPref(app, "device_id", "device-1");
        AppUtils.putStringPref(app, "account_email", "old@example.com");
        Robolectric.buildActivity(StartActivity.class).setup();

        // The stored device id survives the wipe, and other preferences such as the account email
        // are cleared. The version flag becomes false, and today's date is written.
        assertEquals("device-1", AppUtils.getStringPref(app, "device_id", ""));
        assertEquals("", AppUtils.getStringPref(app, "account_email", ""));
        assertFalse(AppUtils.getBooleanPref(app, Constants.updateVersionPrefix + AppUtils.getVersionCode(app), true));
        assertEquals(AppUtils.formatTimestamp(System.currentTimeMillis(), "dd-MM-yyyy"), AppUtils.getStringPref(app, "last_user_update", ""));
    }

    @Test
    public void laterRunsWipeOnlyAfterMoreThanClearDataCountDays() throws Exception {
        // With clear_data_count 2, data that is 2 days old is kept and data that is 3 days old is
        // wiped. A wipe needs more days than the count.
        AppUtils.putIntPref(app, "clear_data_count", 2);
        notFirstRun(System.currentTimeMillis() - 2 * DAY);
        AppUtils.putStringPref(app, "account_email", "old@example.com");
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals("old@example.com", AppUtils.getStringPref(app, "account_email", ""));

        notFirstRun(System.currentTimeMillis() - 3 * DAY);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals("", AppUtils.getStringPref(app, "account_email", ""));
    }
}
