/*
 * Robolectric tests that write preferences through AppUtils, as the screens store them, and then
 * check AdPolicy's ad-type selectors, cooldowns, error fallbacks and activity list. Robolectric
 * gives each test a fresh application, but within a test the preferences persist, so each step
 * builds on keys set by earlier steps and the order of puts and calls matters. In these
 * assertions, mode 4 needs an admob_ id, mode 5 needs an ad_manager_ id, mode 7 allows either, and
 * 0 means no ad.
 */
package com.belrano.computerkeybord;

import static belrano.computer_keybord_shortcut.adcontrol.AdPolicy.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import belrano.computer_keybord_shortcut.adcontrol.AdPolicy;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: AdPolicy's rules, read from the preferences as the screens store them. */
@RunWith(RobolectricTestRunner.class)
public class AdPolicyTest {
    /**
     * AppUtils writes to this application's preferences file, and AdPolicy reads from the same
     * file.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Picks the typed setter from the boxed type; anything that is not a String, Long or Boolean
     * is cast to Integer, so long values need an L suffix, as in 30000L.
     */
    private void put(String key, Object value) {
        if (value instanceof String) AppUtils.putStringPref(app, key, (String) value);
        else if (value instanceof Long) AppUtils.putLongPref(app, key, (Long) value);
        else if (value instanceof Boolean) AppUtils.putBooleanPref(app, key, (Boolean) value);
        else AppUtils.putIntPref(app, key, (Integer) value);
    }

    /**
     * Stores the mode and both banner ids before reading the selector; later assertions rely on
     * these values staying in place.
     */
    private int banner(int mode, String admobId, String managerId) {
        put("banner_add_data", mode);
        put("admob_banner_id", admobId);
        put("ad_manager_banner_id", managerId);
        return getBannerAdType(app);
    }

    @Test
    public void selectorsFollowModeIdsAndLoadCount() {
        // Mode 0 gives 0 whatever ids are stored.
        assertEquals(0, banner(0, "a", "m"));
        assertEquals(4, banner(4, "a", "m"));
        // Mode 4 without its admob id gives 0 rather than falling back to the other network.
        assertEquals(0, banner(4, "", "m"));
        assertEquals(5, banner(5, "a", "m"));
        assertEquals(0, banner(5, "a", ""));
        // Mode 7 with both ids: network 5 while alternation is off, else load count % ratio.
        assertEquals(5, banner(7, "a", "m"));
        // With alternation on and a ratio of 2, load count 0 picks 5, and after one increment
        // count 1 picks 4.
        put("check_previous_load_banner_add_data", true);
        put("banner_ad_percentage", 2);
        assertEquals(5, getBannerAdType(app));
        incrementBannerLoadingCount(app);
        assertEquals(4, getBannerAdType(app));
        // Mode 7 with one id uses that network; with none it gives 0 (banner) or -1 (native, square).
        assertEquals(4, banner(7, "a", ""));
        assertEquals(5, banner(7, "", "m"));
        assertEquals(0, banner(7, "", ""));
        put("native_add_data", 7);
        assertEquals(-1, getNativeAdType(app));
        assertEquals(-1, getSquareBannerAdType(app));
        // One admob square id is enough for mode 7 to pick 4, even though no native id is stored.
        put("admob_square_banner_id", "s");
        assertEquals(4, getSquareBannerAdType(app));
        // Mode 5 needs only the ad manager native id.
        put("native_add_data", 5);
        put("ad_manager_native_advance_id", "n");
        assertEquals(5, getNativeAdType(app));
        put("reward_video_add_data", 4);
        put("admob_reward_video_id", "r");
        assertEquals(4, getRewardedVideoAdType(app));
        // App open in mode 7 with only the ad manager id gives 5.
        put("app_open_add_data", 7);
        put("ad_manager_app_open_id", "o");
        assertEquals(5, getAppOpenAdType(app));
    }

    @Test
    public void cooldownsAndGates() {
        // One timestamp serves the whole test, so each stored time is an exact offset from it.
        long now = System.currentTimeMillis();
        // Interstitial: shown after the full interval, loaded from 5 s before its end.
        put("interstitial_add_data", 4);
        put("admob_interstitial_id", "i");
        put("impressions_interval", 30000L);
        // After 26 s of a 30 s interval there are 4 s left: inside the 5 s load window, but not
        // yet time to show.
        put("previous_load_add_timemills", now - 26000L);
        assertFalse(canShowAdImpression(app));
        assertTrue(canLoadInterstitialImpression(app));
        // The plain selector allows the load, while the timed one still gives 0 because showing is
        // not yet allowed.
        assertEquals(4, getInterstitialAdType(app));
        assertEquals(0, getInterstitialAdTypeTimed(app));
        // At 20 s, 10 s remain, which is outside the load window, so even the plain selector gives
        // 0.
        put("previous_load_add_timemills", now - 20000L);
        assertEquals(0, getInterstitialAdType(app));
        // An interval of 0 lets the timed selector pass at once.
        put("impressions_interval", 0L);
        assertEquals(4, getInterstitialAdTypeTimed(app));
        // The direct-ad counter must reach direct_position.
        put("direct_position", 2);
        put("rotate_ad_direct_counter", 1);
        // The counter is at 1, below direct_position 2, so the result is 0; one increment reaches
        // 2 and gives 4.
        assertEquals(0, getInterstitialAdType(app));
        incrementDirectAdCounter(app);
        assertEquals(4, getInterstitialAdType(app));

        put("open_ad_impressions_interval", 60000L);
        // After 1 s of a 60 s interval, showing is blocked; after 61 s it is allowed.
        put("open_ad_previous_load_time_mills", now - 1000L);
        assertFalse(canShowAppOpenImpression(app));
        put("open_ad_previous_load_time_mills", now - 61000L);
        assertTrue(canShowAppOpenImpression(app));

        // Rewarded video: the time owed (_temp) holds back the other formats, not rewarded video.
        assertEquals(4, banner(4, "a", "m"));
        put("reward_video_add_data", 4);
        put("admob_reward_video_id", "r");
        put("rewarded_video_ad_impressions_interval", 60000L);
        put("rewarded_video_ad_impressions_interval_temp", 60000L);
        put("rewarded_video_ad_previous_load_add_timemills", now - 1000L);
        assertFalse(canShowRewardVideoImpression(app));
        // While time is still owed, banners give 0, even though banner mode 4 with both ids gave 4
        // just before.
        assertEquals(0, getBannerAdType(app));
        assertEquals(4, getRewardedVideoAdType(app));
        // Owed 150000 from t0 = now - 70000: one interval is paid off, the rest counts from t0 + 60000.
        put("rewarded_video_ad_impressions_interval_temp", 150000L);
        put("rewarded_video_ad_previous_load_add_timemills", now - 70000L);
        assertFalse(canShowRewardVideoImpression(app));
        // The worked numbers are 150000 - 60000 = 90000 still owed, with the new start at now -
        // 70000 + 60000 = now - 10000.
        assertEquals(90000L, AppUtils.getLongPref(app, "rewarded_video_ad_impressions_interval_temp", 0));
        assertEquals(now - 10000L, AppUtils.getLongPref(app, "rewarded_video_ad_previous_load_add_timemills", 0));
        // Only 10 s of the remaining 90 s have passed, so a second check is still false.
        assertFalse(canShowRewardVideoImpression(app));
        // 91 s covers the 90 s owed, so the owed time is cleared to 0 and banners give 4 again.
        put("rewarded_video_ad_previous_load_add_timemills", now - 91000L);
        assertTrue(canShowRewardVideoImpression(app));
        assertEquals(0L, AppUtils.getLongPref(app, "rewarded_video_ad_impressions_interval_temp", -1));
        assertEquals(4, getBannerAdType(app));
    }

    /** Three failures of one network in mode 7 (limit 3) switch the format to the other network. */
    private void failThrice(Consumer<Context> fail, String format, String errors, int fallback) {
        // The mode key is the format plus "_add_data", for example banner_add_data.
        String mode = format + "_add_data";
        put(mode, 7);
        fail.accept(app);
        fail.accept(app);
        // Two failures stay below the limit of 3, so the mode is still 7.
        assertEquals(errors + " below the limit", 7, AppUtils.getIntPref(app, mode, 0));
        fail.accept(app);
        assertEquals(errors + " at the limit", fallback, AppUtils.getIntPref(app, mode, 0));
        // The -1 default makes a missing key fail, so the counter must be stored as 0 after the
        // switch.
        assertEquals(errors + " restarts", 0, AppUtils.getIntPref(app, errors + "_error_count", -1));
    }

    @Test
    public void errorCountersSwitchToFallbackAtLimit() {
        // This is the limit of 3 that failThrice counts toward.
        put("max_ad_error_count", 3);
        // Stores both ids for every format so each fallback has a target; keys are built like
        // admob_banner_id and ad_manager_banner_id.
        for (String id : "banner interstitial native_advance reward_video app_open square_banner".split(" ")) {
            put("admob_" + id + "_id", "a");
            put("ad_manager_" + id + "_id", "m");
        }
        // An admob failure switches to 5 and an ad manager failure to 4; counter prefixes differ
        // by format, for example interstitial_ad_manager against banner_ad_ad_manager.
        failThrice(AdPolicy::incrementBannerAdMobError, "banner", "banner_ad_admob", 5);
        failThrice(AdPolicy::incrementBannerAdManagerError, "banner", "banner_ad_ad_manager", 4);
        failThrice(AdPolicy::incrementInterstitialAdMobError, "interstitial", "interstitial_ad_admob", 5);
        failThrice(AdPolicy::incrementInterstitialAdManagerError, "interstitial", "interstitial_ad_manager", 4);
        failThrice(AdPolicy::incrementAppOpenAdMobError, "app_open", "app_open_ad_admob", 5);
        failThrice(AdPolicy::incrementAppOpenAdManagerError, "app_open", "app_open_ad_ad_manager", 4);
        failThrice(AdPolicy::incrementRewardedVideoAdMobError, "reward_video", "reward_video_ad_admob", 5);
        failThrice(AdPolicy::incrementRewardedVideoAdManagerError, "reward_video", "reward_video_ad_ad_manager", 4);
        // Native counters use the native_advance prefix, while the mode lives under
        // native_add_data; the admob failure that runs last leaves the mode at 5.
        failThrice(AdPolicy::incrementNativeAdvanceAdManagerError, "native", "native_advance_ad_manager", 4);
        failThrice(AdPolicy::incrementNativeAdvanceAdMobError, "native", "native_advance_ad_admob", 5);
        // The native fallback (network 5) also moves square banners, which share native_add_data.
        assertEquals(5, getSquareBannerAdType(app));
        // With no id for the other network, or a single-network mode, the format is switched off.
        put("banner_add_data", 7);
        put("ad_manager_banner_id", "");
        // Starting from 2, one more admob failure reaches 3, and with no ad manager id the banner
        // mode becomes 0.
        put("banner_ad_admob_error_count", 2);
        incrementBannerAdMobError(app);
        assertEquals(0, AppUtils.getIntPref(app, "banner_add_data", -1));
        put("interstitial_add_data", 4);
        // Interstitial mode 4 allows one network only, so reaching the limit sets 0 even though
        // its ad manager id is stored.
        put("interstitial_ad_admob_error_count", 2);
        incrementInterstitialAdMobError(app);
        assertEquals(0, AppUtils.getIntPref(app, "interstitial_add_data", -1));
    }

    @Test
    public void activityListLimitsWhereAdsShow() {
        // An unstarted SplashActivity, used as the context that the stored list is matched
        // against.
        var splash = Robolectric.buildActivity(SplashActivity.class).get();
        banner(4, "a", "m");
        // With no list stored, the ad is allowed in any activity.
        assertTrue(canShowAd(splash, "ad_display_google_banner_activity_data"));
        // A comma-separated list that names this activity keeps mode 4; a list without it gives 0.
        put("ad_display_google_banner_activity_data", "DashboardActivity,SplashActivity");
        assertEquals(4, getBannerAdType(splash));
        put("ad_display_google_banner_activity_data", "DashboardActivity");
        assertEquals(0, getBannerAdType(splash));
    }
}
