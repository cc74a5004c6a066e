/*
 * Robolectric tests that drive the ad code through real screens and check the views it inserts and
 * the counters it keeps in preferences. Each test starts a fresh ApiServer and caches its
 * configuration. It then builds DashboardActivity, SplashActivity or StartActivity and runs the
 * main looper with idleUntil until an ad view appears or a preference counter reaches the expected
 * value. Between steps the tests steer the ad code only by writing preferences through AppUtils,
 * such as unit ids, modes, error limits and intervals. So each test depends on the order of its
 * preference writes and activity builds.
 */
package com.belrano.computerkeybord;

import static com.belrano.computerkeybord.AppHost.idleUntil;
import static com.belrano.computerkeybord.AppHost.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.AdPolicy;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J11, J12: ads on the screens through the ads stand-in, with the stand-in server's config (ad_data 7). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Every preference read and write goes through this context; preferences are the only channel
     * these tests use to observe and steer the ad code.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // This must run after start, because it posts to the server that start just created and
        // stores that server's answer as the cached config the screens read.
        AppHost.cacheConfig();
    }

    @After
    public void tearDown() {
        // Idling the looper here lets pending lifecycle events finish before Firebase's static
        // instances are dropped, so nothing from this test runs during the next one.
        AppHost.finish();
    }

    @Test
    public void bannerSlotGetsAdAndFallsBackToOtherNetwork() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the banner can
        // load after layout.
        FrameLayout slot = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.ad_view_container);
        // idleUntil returns false if no child appears within 5 s of real time, so a missing banner
        // fails here and not with a cast error below.
        assertTrue(idleUntil(() -> slot.getChildCount() > 0, 5000));
        assertTrue(slot.getChildAt(0) instanceof AdManagerAdView);

        // The load count now picks AdMob; its id is emptied before the banner loads after layout.
        ActivityController<DashboardActivity> second = Robolectric.buildActivity(DashboardActivity.class).create();
        AppUtils.putStringPref(app, "admob_banner_id", "");
        second.start().resume().visible();
        FrameLayout slot2 = second.get().findViewById(R.id.ad_view_container);
        // The second slot must still end with an Ad Manager view, which shows the failed AdMob
        // load fell through to the other network.
        assertTrue(idleUntil(() -> slot2.getChildCount() > 0 && slot2.getChildAt(0) instanceof AdManagerAdView, 5000));
        // Exactly one AdMob banner error is recorded, the one caused by the emptied id.
        assertEquals(1, AppUtils.getIntPref(app, "banner_ad_admob_error_count", 0));
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void tallHomeSlotTakesSquareBannerOrStepsDownToNative() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FrameLayout slot = splash.findViewById(R.id.ad_view_container);
        assertTrue(idleUntil(() -> slot.getChildCount() > 0, 5000));
        assertTrue(slot.getChildAt(0) instanceof AdManagerAdView);
        // The expected minimum height is 250 dp in pixels; at density 2.0 that is 500, and the
        // cast truncates any fraction.
        assertEquals((int) (250 * splash.getResources().getDisplayMetrics().density), slot.getMinimumHeight());
        // With no square-banner id, the -1 steps down to a native ad.
        AppUtils.putStringPref(app, "admob_square_banner_id", "");
        // Both networks' square ids are emptied so that neither can serve the square banner.
        AppUtils.putStringPref(app, "ad_manager_square_banner_id", "");
        FrameLayout slot2 = Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.ad_view_container);
        assertTrue(idleUntil(() -> slot2.getChildCount() > 0, 5000));
        assertTrue(slot2.getChildAt(0) instanceof NativeAdView);
    }

    @Test
    public void processDirectAdAlwaysContinues() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // onCreate preloads an interstitial (checkProcessAd); a load raises the count.
        assertTrue(idleUntil(() -> AppUtils.getIntPref(app, "interstitial_ad_loading_generate_count", 1) == 2, 5000));
        // A one-element array gives the lambda a counter it can change, which a captured local int
        // can't be.
        int[] ran = {0};
        dashboard.processDirectAd(() -> ran[0]++, 1);
        assertEquals("after the interstitial", 1, ran[0]);
        assertEquals("shown, so the counter restarts", 0, AppUtils.getIntPref(app, "rotate_ad_direct_counter", -1));
        // The preloaded interstitial was used by the first call, so this call finds nothing loaded
        // and must still run the callback.
        dashboard.processDirectAd(() -> ran[0]++, 1);
        assertEquals("nothing loaded", 2, ran[0]);
        // A 60000 ms interval puts the next call inside the cooldown; the callback still runs and
        // the direct counter moves from 0 to 1.
        AppUtils.putLongPref(app, "impressions_interval", 60000L);
        dashboard.processDirectAd(() -> ran[0]++, 1);
        assertEquals("in the cooldown", 3, ran[0]);
        assertEquals(1, AppUtils.getIntPref(app, "rotate_ad_direct_counter", -1));
    }

    @Test
    public void processDirectAdContinuesWhenTheInterstitialFailsToShow() throws Exception {
        // 4 loads an AdMob interstitial, 5 an Ad Manager one; over a finishing screen neither shows.
        for (int mode : new int[]{4, 5}) {
            AppUtils.putIntPref(app, "interstitial_add_data", mode);
            // The count carries over between loop passes, so the target is taken from the current
            // value; if it reads 2 after mode 4, mode 5 waits for 3.
            int loads = AppUtils.getIntPref(app, "interstitial_ad_loading_generate_count", 1) + 1;
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            assertTrue(idleUntil(() -> AppUtils.getIntPref(app, "interstitial_ad_loading_generate_count", 1) == loads, 5000));
            // Finishing the screen before calling processDirectAd is what makes the show fail.
            dashboard.finish();
            int[] ran = {0};
            dashboard.processDirectAd(() -> ran[0]++, 1);
            // The mode in the message identifies which pass failed.
            assertEquals("mode " + mode, 1, ran[0]);
        }
    }

    @Test
    public void appOpenAdAtStartAndOnReturnToForeground() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The timeout is longer here than for the banner waits because the app-open load is
        // awaited through StartActivity's own start-up.
        assertTrue(idleUntil(() -> AppUtils.getIntPref(app, "app_open_ad_loading_generate_count", 1) == 2, 30000));
        // Taken after the load is seen, so any later stamp must come from the show, not the load.
        long loaded = System.currentTimeMillis();
        Intent[] next = {null};
        // The assignment inside the lambda keeps the started intent in next[0] for inspection
        // after the wait.
        assertTrue(idleUntil(() -> (next[0] = nextStarted(start)) != null, 10000));
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        // Showing the ad stamps its time; the show runs 5 s (looper time) after the load.
        assertTrue(AppUtils.getLongPref(app, "open_ad_previous_load_time_mills", 0) > loaded);

        // The app goes to the background and back (the events ProcessLifecycleOwner sends): the
        // first return loads the next ad, the second shows it (and loads another).
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The values 3 and 4 are the load counts expected after the first and second return to the
        // foreground.
        for (int count = 3; count <= 4; count++) {
            long shown = AppUtils.getLongPref(app, "open_ad_previous_load_time_mills", 0);
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            process.handleLifecycleEvent(Lifecycle.Event.ON_START);
            // The lambda needs an effectively final copy of the loop variable.
            int loads = count;
            assertTrue(idleUntil(() -> AppUtils.getIntPref(app, "app_open_ad_loading_generate_count", 1) == loads, 5000));
            // For count 3 the show stamp must not move; for count 4 it must be later than before
            // the cycle.
            assertEquals(count == 4, AppUtils.getLongPref(app, "open_ad_previous_load_time_mills", 0) > shown);
        }
    }

    @Test
    public void rewardedVideoHidesAdsForTheInterval() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FrameLayout slot = splash.findViewById(R.id.ad_view_container);
        // The test waits for a banner first so that hiding it below can be checked on a filled
        // slot.
        assertTrue(idleUntil(() -> slot.getChildCount() > 0, 5000));

        splash.findViewById(R.id.img_video_ads).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals(splash.getString(R.string.msg_view_video_desc, "5"), message);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 300000 ms is 5 minutes; the wait ends once the temporary interval has been stored.
        assertTrue(idleUntil(() -> AppUtils.getLongPref(app, "rewarded_video_ad_impressions_interval_temp", 0) == 300000L, 5000));
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());
        assertFalse(AdPolicy.canShowRewardVideoImpression(splash));
        // A banner type of 0 is what AdPolicy reports while the rewarded interval hides ads.
        assertEquals(0, AdPolicy.getBannerAdType(splash));

        // Ad Manager failures (an empty unit id fails) count against Ad Manager: mode 7 falls back to AdMob.
        AppUtils.putIntPref(app, "reward_video_add_data", 7);
        // An error limit of 1 lets a single failed load trigger the switch.
        AppUtils.putIntPref(app, "max_ad_error_count", 1);
        AppUtils.putStringPref(app, "ad_manager_reward_video_id", "");
        splash.loadAdManagerRewardedVideo(true);
        // Success is the stored mode changing from 7 to 4.
        assertTrue(idleUntil(() -> AppUtils.getIntPref(app, "reward_video_add_data", 0) == 4, 5000));
    }
}
