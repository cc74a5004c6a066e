/*
 * Manages one app open ad at a time, loading it from either AdMob or Ad Manager and showing it
 * full screen. AdPolicy picks which network to load from. If a load fails and the
 * "app_open_add_data" preference is 7, the other network is tried once. Shared flags (isLoading,
 * isShowingAd) and the load timestamp gate repeated loads and shows. A caller can set
 * adCloseListener before loading or showing. It then fires exactly once: after the ad is
 * dismissed, or when no ad can be shown. Once it fires, the field is cleared.
 */
package com.belrano.computerkeybord;

import android.app.Activity;

import belrano.computer_keybord_shortcut.adcontrol.Action;
import belrano.computer_keybord_shortcut.adcontrol.AdPolicy;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;
import belrano.computer_keybord_shortcut.adcontrol.Logger;
import belrano.computer_keybord_shortcut.ads.AdSettings2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenAdManager {
    private final static String TAG = "AppOpenAd";
    private AppOpenAd appOpenAdAdmob = null;
    private AppOpenAd appOpenAdManager = null;
    /**
     * Set true just before an ad is shown and reset by the dismiss and failed-to-show callbacks;
     * while true, showAdIfAvailable does nothing.
     */
    public boolean isShowingAd = false;
    public boolean isLoading = false;
    /**
     * One-shot callback: every path that runs it also sets it to null, so it fires at most once
     * per assignment. While it is set, a successful load shows the ad at once instead of waiting
     * for showAdIfAvailable.
     */
    public Action adCloseListener;
    /**
     * Wall-clock milliseconds of the last successful load from either network; 0 until then.
     */
    private long loadTime = 0;

    /**
     * Check if the loaded ad is less than 4 hours old.
     */
    private boolean isAdFresh() {
        // Example: an ad loaded at 10:00 gives a difference of 3.5 h at 13:30, under the
        // 14,400,000 ms limit, so it is fresh; at 14:00 the difference equals the limit and the
        // check fails.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * 4));
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // Either network's ad counts, but they share one loadTime, so freshness is measured from
        // whichever load finished last.
        return (appOpenAdAdmob != null || appOpenAdManager != null) && isAdFresh();
    }

    public void loadAd(Activity activity) {
        Logger.logDebug(TAG, "AppOpenAd loadAd Call");
        // Skipping here prevents two overlapping loads or replacing an ad that is still usable.
        if (isLoading || isAdAvailable()) {
            return;
        }
        // Any type other than 4 or 5 loads nothing, and isLoading stays false.
        int which_app_open_ad = AdPolicy.getAppOpenAdType(activity); // 4 = admob, 5 = admanager
        Logger.logInfo(TAG, "whichAppOpenAdd loadAd ::which_ad_load>>" + which_app_open_ad);
        if (which_app_open_ad == 5) {
            loadAdManagerAd(activity, false);
        } else if (which_app_open_ad == 4) {
            loadAdmobAd(activity, false);
        }
    }

    /**
     * Loads an Ad Manager app open ad asynchronously.
     */
    public void loadAdManagerAd(Activity activity, boolean isFallback) {
        Logger.logDebug(TAG, "loadAdManagerAppOpenAd Call");
        // Set before the asynchronous request so that a loadAd call made in the meantime returns
        // early; both load callbacks clear it.
        isLoading = true;
        AdManagerAdRequest request;
        request = new AdManagerAdRequest.Builder()
                .build();
        AppOpenAd.load(
                activity, new AdSettings2().getAdManagerAppOpenId(activity), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        Logger.logInfo(TAG, "loadAdManagerAppOpenAd onAdLoaded");
                        // Called when an ad has loaded.
                        appOpenAdManager = ad;
                        // The timestamp is taken on load, not on request, so freshness counts from
                        // when the ad arrived.
                        isLoading = false;
                        loadTime = (new Date()).getTime();
                        AdPolicy.incrementAppOpenLoadingCount(activity);
                        // A pending listener means a caller is waiting on this load, so the ad is
                        // shown immediately.
                        if (adCloseListener != null) {
                            showAdManagerAd(activity);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an ad fails to load.
                        Logger.logDebug(TAG, "loadAdManagerAppOpenAd  onAdLoadFailed AdError:" + loadAdError.getMessage());
                        isLoading = false;
                        appOpenAdManager = null;
                        AdPolicy.incrementAppOpenAdManagerError(activity);
                        // The setting defaults to 0 when unset, which disables the fallback.
                        int appOpenAddData = AppUtils.getIntPref(activity, "app_open_add_data", 0);
                        boolean isLoadedOther = false;
                        // Try AdMob instead when the setting is 7 and an AdMob id is configured
                        if (!isFallback && appOpenAddData == 7) {
                            AdSettings2 adSettings = new AdSettings2();
                            // An empty AdMob id means no fallback is attempted. Passing true stops
                            // the fallback from chaining back to Ad Manager if it also fails.
                            if (adSettings.getAdmobAppOpenId(activity).length() != 0) {
                                isLoadedOther = true;
                                loadAdmobAd(activity, true);
                            }


                        }
                        // Starting a fallback also counts as a loading attempt. The listener is
                        // left pending so the fallback's own callbacks decide when it fires.
                        if (isLoadedOther) {
                            AdPolicy.incrementAppOpenLoadingCount(activity);
                        } else if (adCloseListener != null) {
                            // With no fallback possible, the waiting caller is released now rather
                            // than left blocked.
                            adCloseListener.execute();
                            adCloseListener = null;
                        }
                    }
                });
    }

    /**
     * Loads an AdMob app open ad asynchronously.
     */
    public void loadAdmobAd(Activity activity, boolean isFallback) {
        // Mirrors loadAdManagerAd with the networks swapped; isLoading is set first for the same
        // reason.
        isLoading = true;
        Logger.logDebug(TAG, "loadAdmobAppOpenAd Call");
        AdRequest request;
        request = new AdRequest.Builder()
                .build();
        AppOpenAd.load(
                activity, new AdSettings2().getAdmobAppOpenId(activity), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        Logger.logInfo(TAG, "loadAdmobAppOpenAd onAdLoaded");
                        // Called when an ad has loaded.
                        appOpenAdAdmob = ad;
                        isLoading = false;
                        // Shares loadTime with the Ad Manager path, overwriting it.
                        loadTime = (new Date()).getTime();
                        AdPolicy.incrementAppOpenLoadingCount(activity);
                        if (adCloseListener != null) {
                            showAdmobAd(activity);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an ad fails to load.
                        isLoading = false;
                        Logger.logDebug(TAG, "loadAdmobAppOpenAd  onAdLoadFailed AdError:" + loadAdError.getMessage());
                        appOpenAdAdmob = null;
                        AdPolicy.incrementAppOpenAdMobError(activity);
                        int appOpenAddData = AppUtils.getIntPref(activity, "app_open_add_data", 0);
                        boolean isLoadedOther = false;
                        // Try Ad Manager instead when the setting is 7 and an Ad Manager id is configured
                        if (!isFallback && appOpenAddData == 7) {
                            AdSettings2 appSettings = new AdSettings2();
                            // An empty Ad Manager id skips the fallback. The true flag keeps this
                            // from looping back to AdMob.
                            if (appSettings.getAdManagerAppOpenId(activity).length() != 0) {
                                isLoadedOther = true;
                                loadAdManagerAd(activity, true);
                            }
                        }

                        // Same bookkeeping as the Ad Manager failure path: count the fallback
                        // attempt, or release a waiting listener.
                        if(isLoadedOther){
                            AdPolicy.incrementAppOpenLoadingCount(activity);
                        } else if (adCloseListener != null) {
                            adCloseListener.execute();
                            adCloseListener = null;
                        }
                    }
                });
    }

    /**
     * Method to show an ad.
     *
     * @param activity current activity to show ad.
     */
    public void showAdIfAvailable(Activity activity) {
        // Entry point for showing an ad. It either shows the cached ad, or releases a waiting
        // listener, or starts a load for next time.
        Logger.logDebug(TAG, "AppOpenAd showAdIfAvailable");
        // If the app open ad is already showing, return
        if (isShowingAd) {
            Logger.logDebug(TAG, "AppOpenAd The app open ad is already showing.");
            return;
        }
        // When no fresh ad exists, a waiting listener is run immediately. Only without a listener
        // is a new load started.
        if (!isAdAvailable()) {
            Logger.logDebug(TAG, "AppOpenAd The app open ad is not ready yet.");
            if (adCloseListener != null) {
                adCloseListener.execute();
                adCloseListener = null;
            } else {
                loadAd(activity); // to load again
            }
            return;
        }
        // When both networks hold an ad, the Ad Manager one is shown first.
        if (appOpenAdManager != null) {
            showAdManagerAd(activity);
        } else if (appOpenAdAdmob != null) {
            showAdmobAd(activity);
        } else if (adCloseListener != null) {
            adCloseListener.execute();
            adCloseListener = null;
        }else {
            loadAd(activity); // to load again
        }
    }

    /**
     * Shows the loaded Ad Manager app open ad.
     *
     * @param activity current activity to show ad.
     */
    public void showAdManagerAd(Activity activity) {
        // Precondition: appOpenAdManager must be non-null here. The flag is set before the
        // callback and the show, so a concurrent showAdIfAvailable returns early.
        isShowingAd = true;
        appOpenAdManager.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Logger.logInfo(TAG, "showAdMangerAppOpenAd onAdDismissedFullScreenContent");
                isShowingAd = false;
                // Dropping the shown ad makes isAdAvailable false, so the next show needs a new
                // load.
                appOpenAdManager = null;
                if (adCloseListener != null) {
                    adCloseListener.execute();
                    adCloseListener = null;
                } else {
                    // With no one waiting, the next ad is preloaded right after dismissal.
                    loadAd(activity);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Logger.logDebug(TAG, "showAdMangerAppOpenAd onAdFailedToShowFullScreenContent: " + adError.getMessage());
                // Unlike dismissal, a show failure does not start a new load.
                isLoading = false;
                isShowingAd = false;
                appOpenAdManager = null;
                if (adCloseListener != null) {
                    adCloseListener.execute();
                    adCloseListener = null;
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Logger.logDebug(TAG, "showAdMangerAppOpenAd onAdShowedFullScreenContent.");
            }
        });
        // Records when an ad was last shown in a preference, separate from the in-memory loadTime.
        AppUtils.putLongPref(activity, "open_ad_previous_load_time_mills", System.currentTimeMillis());
        appOpenAdManager.show(activity);
    }

    /**
     * Shows the loaded AdMob app open ad.
     *
     * @param activity current activity to show ad.
     */
    public void showAdmobAd(Activity activity) {
        // Precondition: appOpenAdAdmob must be non-null. Same flow as showAdManagerAd, applied to
        // the AdMob ad.
        isShowingAd = true;
        appOpenAdAdmob.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Logger.logInfo(TAG, "showAdmobAppOpenAd onAdDismissedFullScreenContent");
                isShowingAd = false;
                appOpenAdAdmob = null;
                if (adCloseListener != null) {
                    adCloseListener.execute();
                    adCloseListener = null;
                } else {
                    // Preloads the next ad only when no listener was waiting.
                    loadAd(activity);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Logger.logDebug(TAG, "showAdmobAppOpenAd onAdFailedToShowFullScreenContent: " + adError.getMessage());
                isLoading = false;
                isShowingAd = false;
                appOpenAdAdmob = null;
                if (adCloseListener != null) {
                    adCloseListener.execute();
                    adCloseListener = null;
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Logger.logDebug(TAG, "showAdmobAppOpenAd onAdShowedFullScreenContent.");
            }
        });
        // Uses the same preference key as the Ad Manager path, so it holds the latest show from
        // either network.
        AppUtils.putLongPref(activity, "open_ad_previous_load_time_mills", System.currentTimeMillis());
        appOpenAdAdmob.show(activity);
    }
}
