/*
 * Tests for the home screen, SplashActivity, run against the ApiServer config that setUp caches.
 * The helper home builds the screen and idles briefly. The tests click its buttons and read the
 * intents it started, unwrapping chooser intents through chosen. They also cut the network with
 * the ConnectivityManager shadow, rewrite the cached config to raise the server version, and call
 * onBackPressed with the looper clock moved between presses.
 */
package com.belrano.computerkeybord;

import static com.belrano.computerkeybord.AppHost.idleUntil;
import static com.belrano.computerkeybord.AppHost.nextStarted;
import static com.belrano.computerkeybord.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4: the home screen's more apps, buttons, connection alert, update prompt and double back to exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.cacheConfig();
    }

    @After
    public void tearDown() {
        AppHost.finish();
    }

    private SplashActivity home() throws Exception {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Running the looper for 300 ms lets the screen's posted work, such as filling the
        // more-apps list, finish before tests read it.
        idleUntil(() -> false, 300);
        return home;
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share and feedback go through a chooser, so the real intent is the one wrapped in
        // EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void buttonsOpenTheirTargets() throws Exception {
        SplashActivity home = home();
        String base = AppHost.server.baseUrl();
        RecyclerView moreApps = home.findViewById(R.id.list_more_apps);
        // The server's data lists 2 more-apps entries.
        assertEquals(2, moreApps.getAdapter().getItemCount());
        // No dialog is expected here, because the cached server version does not exceed the app's.
        assertNull(ShadowDialog.getLatestDialog());

        moreApps.getChildAt(0).findViewById(R.id.lay_more_apps).performClick();
        assertTrue(nextStarted(home).getDataString().startsWith("market://details?id=com.example.stub"));

        home.findViewById(R.id.img_rate).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(rate.getWindow().getDecorView()).contains("Rate Keyboard Shortcuts"));
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the work the dialog button posts before the started intent is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted(home).getDataString());

        home.findViewById(R.id.img_share).performClick();
        assertEquals(base + "app", chosen(nextStarted(home)).getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.img_feedback).performClick();
        assertEquals("mailto:feedback@example.com", chosen(nextStarted(home)).getDataString());

        home.findViewById(R.id.txt_privacy_policy).performClick();
        Intent web = nextStarted(home);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "privacy-policy", web.getStringExtra("web_url"));
    }

    @Test
    public void withoutNetworkButtonsShowTheConnectionAlert() throws Exception {
        SplashActivity home = home();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        for (int id : new int[]{R.id.img_rate, R.id.img_share, R.id.img_feedback}) {
            home.findViewById(id).performClick();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(texts(alert.getWindow().getDecorView()).contains(app.getString(R.string.title_connection)));
            // Each alert is dismissed so the next button's dialog is the latest one.
            alert.dismiss();
        }
        // None of the three buttons may start an activity without a network.
        assertNull(nextStarted(home));
    }

    @Test
    public void updateDialogShowsOnlyForAHigherServerVersion() throws Exception {
        String cached = AppUtils.getStringPref(app, "last_responce_data", "");
        // The string replace needs the exact text "current_app_version":1 in the cached JSON; if
        // it is absent, nothing changes and no dialog appears.
        AppUtils.putStringPref(app, "last_responce_data", cached.replace("\"current_app_version\":1", "\"current_app_version\":2"));
        SplashActivity home = home();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(update.getWindow().getDecorView()).contains(app.getString(R.string.title_update)));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted(home).getDataString());
    }

    @Test
    public void secondBackWithinThreeSecondsExits() throws Exception {
        SplashActivity home = home();
        home.onBackPressed();
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // Moving the looper clock 4 s passes the 3-second window, so the next press counts as a
        // first press again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // This press comes right after the previous one, inside the window, so the screen
        // finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // The screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
    }
}
