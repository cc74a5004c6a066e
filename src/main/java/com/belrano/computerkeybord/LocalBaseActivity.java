/*
 * Shows one advertisement at a time inside a FrameLayout found by the id ad_view_container, which
 * may be an adaptive banner, a medium-rectangle banner or a native ad, and preloads and shows
 * full-screen interstitials. AdPolicy picks the provider: a result of 5 takes the Ad Manager
 * classes and 4 takes the AdMob classes. Each load path clears the container, makes it visible,
 * sets a minimum height and then loads. When a first attempt fails, its listener may retry once
 * with the other provider, but only if the matching preference equals 7 and the other unit id is
 * not empty. Otherwise the container is hidden. Interstitials wait in two fields until
 * processDirectAd shows one, or until they load while the direct_add_progress preference is true,
 * and directAdCallback carries the caller's continuation into the full-screen callbacks.
 */
package com.belrano.computerkeybord;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.AdPolicy;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;
import belrano.computer_keybord_shortcut.adcontrol.Callback;
import belrano.computer_keybord_shortcut.adcontrol.Logger;
import belrano.computer_keybord_shortcut.ads.AdSettings2;
import belrano.computer_keybord_shortcut.state.ActivityState;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.WeakReference;

/**
 * Subclasses call loadBannerAd, loadDirectAd, checkProcessAd and processDirectAd, and they must
 * call setActivity first, because every method reads the activity through activityRef. Their
 * layout must contain a view with the id ad_view_container: most load paths look it up with
 * findViewById and use the result with no null check.
 */
@SuppressWarnings("unused")
public class LocalBaseActivity extends AppCompatActivity {

    public ActivityState state = new ActivityState();
    /**
     * Holds the host activity weakly, so a pending ad callback does not keep a finished activity
     * in memory. It stays null until setActivity runs, and until then any ad method fails with a
     * NullPointerException in getActivity.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * The one container shared by every banner and native path. It is looked up lazily on first
     * use, and each new load removes the old children, so it holds at most one ad view. onDestroy
     * sets it to null.
     */
    private FrameLayout adContainer;
    /**
     * Each ad field keeps the object it currently shows, so that the failure listeners, onPause,
     * onResume, removeAd and onDestroy can reach it to pause, resume or destroy it.
     */
    private AdManagerAdView adManagerBanner;
    /**
     * A non-null interstitial field means an ad has loaded and has not been shown yet. It is
     * cleared on dismiss, on a failure to show, on a failure to load, in removeAd and in
     * onDestroy.
     */
    private AdManagerInterstitialAd adManagerInterstitialAd;
    private InterstitialAd admobInterstitialAd;
    private AdManagerAdView adManagerSquareBanner;
    private AdView admobSquareBanner;
    private AdView admobBanner;
    private NativeAd admobNativeAd;
    /**
     * Created on the first request to show it and then reused. It is dismissed after an
     * interstitial load finishes or fails, and again in onDestroy.
     */
    private ProgressDialog progressDialog;
    private NativeAd adManagerNativeAd;
    /**
     * processDirectAd sets this just before it shows an interstitial. The dismiss and show-failure
     * callbacks invoke it, and nothing resets it afterwards, so it keeps the last caller's
     * callback until processDirectAd replaces it.
     */
    private Callback directAdCallback;

    /**
     * Returns null once the activity held in the reference has been garbage-collected. It throws
     * if setActivity was never called.
     */
    public AppCompatActivity getActivity() {
        return activityRef.get();
    }

    /**
     * Each call makes a new WeakReference, so the latest activity passed in replaces the earlier
     * one.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Runs from the one-shot layout listener in loadAdManagerAdaptiveBanner, or from the posted
     * runnable if that listener could not be added. By then the container has been measured, so
     * getAdaptiveBannerSize can read its real width. A new AdManagerAdView is created on every
     * call and stored in adManagerBanner.
     */
    private void loadAdManagerBanner(boolean isFallback) {
        adManagerBanner = new AdManagerAdView(getActivity());
        adManagerBanner.setAdUnitId(new AdSettings2().getAdManagerBannerId(getActivity()));
        // The view is placed in the container before its size is set. If the container is null,
        // the banner still loads, but it is not attached anywhere.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adManagerBanner);
            if (adContainer.getVisibility() == View.GONE) adContainer.setVisibility(View.VISIBLE);
        }
        AdSize adSize = getAdaptiveBannerSize();
        adManagerBanner.setAdSize(adSize);
        adManagerBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug("LocalBaseActivity", "loadAdManagerBanner:onAdClicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug("LocalBaseActivity", "loadAdManagerBanner:onAdClosed");
            }

            // Worked case for a first attempt (isFallback false) with banner_add_data set to 7 and
            // a non-empty AdMob banner id. The Ad Manager error count goes up, this view is
            // destroyed, the container is emptied, and loadAdmobAdaptiveBanner(true) starts. If
            // that AdMob load fails as well, its own handler sees isFallback true and hides the
            // container. So a single loadBannerAd makes at most two attempts.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                try {
                    // Starts true, and every branch that hides the container clears it. The banner
                    // loading count therefore goes up here only when a fallback load was actually
                    // started.
                    boolean isFallbackLoading = true;
                    Logger.logDebug("LocalBaseActivity", "loadAdManagerBanner AdError Code:" + adError.getCode());
                    Logger.logDebug("LocalBaseActivity", "loadAdManagerBanner AdError Message:" + adError.getMessage());
                    AdPolicy.incrementBannerAdManagerError(getActivity());
                    // Destroys the failed view before clearing the container, so nothing is left
                    // attached or holding SDK resources when the fallback view takes its place.
                    if (adManagerBanner != null) {
                        adManagerBanner.destroy();
                        adManagerBanner = null;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    if (!isFallback) {
                        // AppUtils.getIntPref is given a default of 0, so if banner_add_data was
                        // never stored, there is no cross-provider retry and the container is
                        // hidden.
                        int add_banner_logic = AppUtils.getIntPref(getActivity(), "banner_add_data", 0);
                        if (add_banner_logic == 7) {
                            String admob_bannerId = new AdSettings2().getAdmobBannerId(getActivity());
                            // An empty AdMob id means there is no unit to fall back to. The
                            // container is hidden instead of starting a load that has nothing to
                            // request.
                            if (admob_bannerId.length() != 0) {
                                loadAdmobAdaptiveBanner(true);
                            } else {
                                hideAdContainer();
                                isFallbackLoading = false;
                            }
                        } else {
                            hideAdContainer();
                            isFallbackLoading = false;
                        }
                    } else {
                        hideAdContainer();
                        isFallbackLoading = false;
                    }
                    if (isFallbackLoading) {
                        AdPolicy.incrementBannerLoadingCount(getActivity());
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // Overrides AdListener.onAdImpression even without the annotation, because the
            // signature matches.
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug("LocalBaseActivity", "loadAdManagerBanner:onAdImpression");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug("LocalBaseActivity", "loadAdManagerBanner:onAdLoaded");
                // A successful load adds to the same banner loading count that a started fallback
                // adds to. An attempt that fails over and then succeeds adds two.
                AdPolicy.incrementBannerLoadingCount(getActivity());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug("LocalBaseActivity", "loadAdManagerBanner:onAdOpened");
            }
        });
        // The request has no targeting or extras. The unit id set on the view decides what is
        // served.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        adManagerBanner.loadAd(adRequest);
    }

    /**
     * The entry point for a bottom banner. AdPolicy's result picks the first provider (5 for Ad
     * Manager, 4 for AdMob), and any other value, including -1, hides the container. Both branches
     * start with isFallback false, so the failure listener may still try the other provider once.
     */
    public void loadBannerAd() {
        int which_ad_load = AdPolicy.getBannerAdType(getActivity());
        Logger.logInfo("LocalBaseActivity", "loadBannerAdd::which_ad_load>>" + which_ad_load);
        if (which_ad_load == 5) {
            loadAdManagerAdaptiveBanner(false);
        } else if (which_ad_load == 4) {
            loadAdmobAdaptiveBanner(false);
        } else {
            hideAdContainer();
        }
    }

    /**
     * Gets the container ready for an adaptive banner and puts off the actual load until the next
     * global layout pass. The adaptive size depends on the container width, which is 0 before
     * layout.
     */
    private void loadAdManagerAdaptiveBanner(boolean isFallback) {
        // The lookup is cached in the field. If the layout has no ad_view_container, findViewById
        // returns null and the next line throws.
        if (adContainer == null) adContainer = findViewById(R.id.ad_view_container);
        adContainer.removeAllViews();
        int vis = adContainer.getVisibility();
        // Only GONE is changed to VISIBLE. A container that is INVISIBLE stays that way.
        if (vis == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            // A software layer is forced when the device runs API 21 exactly, or when the model
            // name contains "nexus" in any letter case, since it is lowercased first. The try
            // block means a failure here is only logged and the load goes on.
            boolean addSizeBug = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
            boolean icsGfxBug = Build.MODEL.toLowerCase().contains("nexus");
            if (addSizeBug || icsGfxBug) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Converts 50 dp to pixels with the display density. At density 2.75 that is 137.5, and
        // the int cast makes it 137, so the container keeps a banner-height band while the ad
        // loads.
        int height_fix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F,
                getResources().getDisplayMetrics());
        adContainer.setMinimumHeight(height_fix);
        // A holo light blue background shows in the reserved band until the banner view covers it.
        // The native and square paths use a transparent background.
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        try {
            // The listener removes itself before it loads, so later layout passes (for example
            // when the banner itself changes the layout) do not start one new ad request per pass.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // isFallback is the captured parameter of the enclosing method, so the
                    // deferred load keeps the original attempt's fallback state.
                    loadAdManagerBanner(isFallback);
                }
            });
        } catch (Exception e) {
            // If the layout listener cannot be added, the load is queued on the container's
            // message queue. It then runs after any layout that is already pending.
            e.printStackTrace();
            adContainer.post(() -> reloadAdManagerBanner(isFallback));
        }
    }

    /**
     * Thin wrapper that the posted runnable calls. It passes isFallback through unchanged.
     */
    private void reloadAdManagerBanner(boolean isFallback) {
        loadAdManagerBanner(isFallback);
    }

    /**
     * Loads a native ad with AdLoader into a container with a 250 dp minimum height. The ad itself
     * goes to onAdManagerNativeAdLoaded through forNativeAd, which inflates and fills the view.
     * The AdListener only logs and updates AdPolicy's native counters, and on failure it decides
     * whether to fall back to the AdMob native path.
     */
    private void loadAdManagerNativeAd(boolean isFallback) {
        if (adContainer == null) adContainer = findViewById(R.id.ad_view_container);
        adContainer.removeAllViews();
        int vis = adContainer.getVisibility();
        if (vis == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            boolean addSizeBug = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
            boolean icsGfxBug = Build.MODEL.toLowerCase().contains("nexus");
            if (addSizeBug || icsGfxBug) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // 250 dp keeps room for the inflated native layout. At density 3.0 that is 750 pixels.
        int height_fix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250.0F, getResources().getDisplayMetrics());
        adContainer.setMinimumHeight(height_fix);
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), new AdSettings2().getAdManagerNativeAdvanceId(getActivity()));
        builder.forNativeAd(nativeAd -> {
            onAdManagerNativeAdLoaded(nativeAd);
        });
        // Video in the native ad starts muted. The options are attached to the builder before
        // build(), because the built AdLoader is fixed.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdManagerNativeAdvanceAdd:onAdClicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdManagerNativeAdvanceAdd:onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdManagerNativeAdvanceAdd:onAdFailedToLoad AdError Code:" + adError.getCode());
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdManagerNativeAdvanceAdd:onAdFailedToLoad AdError Message:" + adError.getMessage());
                AdPolicy.incrementNativeAdvanceAdManagerError(getActivity());
                boolean isFallbackLoading = true;
                if (adManagerNativeAd != null) {
                    adManagerNativeAd.destroy();
                    adManagerNativeAd = null;
                }
                if (adContainer != null) {
                    adContainer.removeAllViews();
                }
                if (!isFallback) {
                    int add_native_logic = AppUtils.getIntPref(getActivity(), "native_add_data", 0);
                    if (add_native_logic == 7) {
                        String admob_nativeId = new AdSettings2().getAdmobNativeAdvanceId(getActivity());
                        if (admob_nativeId.length() != 0) {
                            loadAdmobNativeAd(true);
                        } else {
                            hideAdContainer();
                            isFallbackLoading = false;
                        }
                    } else {
                        hideAdContainer();
                        isFallbackLoading = false;
                    }
                } else {
                    hideAdContainer();
                    isFallbackLoading = false;
                }
                // The native loading count goes up only when a fallback load was started. Every
                // branch that hides the container clears the flag.
                if (isFallbackLoading) {
                    AdPolicy.incrementNativeAdvanceLoadingCount(getActivity());
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdManagerNativeAdvanceAdd:onAdImpression");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdManagerNativeAdvanceAdd:onAdLoaded");
                // A successful load adds to the native loading count, the same count that a
                // started fallback adds to.
                AdPolicy.incrementNativeAdvanceLoadingCount(getActivity());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdManagerNativeAdvanceAdd:onAdOpened");
            }
        }).build();
        // Both native paths build their AdLoader the same way, but this one sends an
        // AdManagerAdRequest while the AdMob path sends a plain AdRequest.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    /**
     * AdMob twin of loadAdManagerAdaptiveBanner: the same container setup, the same device-based
     * software layer and 50 dp band, and the same one-shot layout listener, which here calls
     * loadAdmobBanner.
     */
    private void loadAdmobAdaptiveBanner(boolean isFallback) {
        if (adContainer == null) adContainer = findViewById(R.id.ad_view_container);
        adContainer.removeAllViews();
        int vis = adContainer.getVisibility();
        if (vis == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            boolean addSizeBug = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
            boolean icsGfxBug = Build.MODEL.toLowerCase().contains("nexus");
            if (addSizeBug || icsGfxBug) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        int height_fix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F,
                getResources().getDisplayMetrics());
        adContainer.setMinimumHeight(height_fix);
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        try {
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removes itself first, for the same reason as the Ad Manager listener: it
                    // must fire only once per call to this method.
                    adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    loadAdmobBanner(isFallback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If registering the listener throws, the banner load is queued to run later on the
            // container's thread instead.
            adContainer.post(() -> reloadAdmobBanner(isFallback));
        }
    }

    /**
     * Thin wrapper for the posted runnable.
     */
    private void reloadAdmobBanner(boolean isFallback) {
        loadAdmobBanner(isFallback);
    }

    /**
     * Creates a new AdView on each call. Unlike the Ad Manager banner, the size here is set before
     * the view is added to the container. Both orders read the width from the container itself, so
     * the result is the same.
     */
    private void loadAdmobBanner(boolean isFallback) {
        admobBanner = new AdView(getActivity());
        admobBanner.setAdUnitId(new AdSettings2().getAdmobBannerId(getActivity()));
        AdSize adSize = getAdaptiveBannerSize();
        admobBanner.setAdSize(adSize);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(admobBanner);
            if (adContainer.getVisibility() == View.GONE) adContainer.setVisibility(View.VISIBLE);
        }
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug("LocalBaseActivity", "loadAdmobBanner:onAdClicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug("LocalBaseActivity", "loadAdmobBanner:onAdClosed");
            }

            // The two banner paths act as fallbacks for each other. A failed first AdMob attempt
            // with banner_add_data equal to 7 and a non-empty Ad Manager banner id calls
            // loadAdManagerAdaptiveBanner(true). Passing true there makes that attempt's failure
            // hide the container rather than come back here.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                try {
                    boolean isFallbackLoading = true;
                    Logger.logDebug("LocalBaseActivity", "loadAdmobBanner AdError Code:" + adError.getCode());
                    Logger.logDebug("LocalBaseActivity", "loadAdmobBanner AdError Message:" + adError.getMessage());
                    // Counted against AdMob banner errors, separate from the Ad Manager banner
                    // error count.
                    AdPolicy.incrementBannerAdMobError(getActivity());
                    if (admobBanner != null) {
                        admobBanner.destroy();
                        admobBanner = null;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    if (!isFallback) {
                        int add_banner_logic = AppUtils.getIntPref(getActivity(), "banner_add_data", 0);
                        if (add_banner_logic == 7) {
                            String adManagerBannerId = new AdSettings2().getAdManagerBannerId(getActivity());
                            if (adManagerBannerId.length() != 0) {
                                loadAdManagerAdaptiveBanner(true);
                            } else {
                                hideAdContainer();
                                isFallbackLoading = false;
                            }
                        } else {
                            hideAdContainer();
                            isFallbackLoading = false;
                        }
                    } else {
                        hideAdContainer();
                        isFallbackLoading = false;
                    }
                    if (isFallbackLoading) {
                        AdPolicy.incrementBannerLoadingCount(getActivity());
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug("LocalBaseActivity", "loadAdmobBanner:onAdImpression");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug("LocalBaseActivity", "loadAdmobBanner:onAdLoaded");
                AdPolicy.incrementBannerLoadingCount(getActivity());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug("LocalBaseActivity", "loadAdmobBanner:onAdOpened");
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBanner.loadAd(adRequest);
    }

    /**
     * AdMob twin of loadAdManagerNativeAd. A loaded ad goes to onAdmobNativeAdLoaded, and the
     * listener keeps the native counters.
     */
    private void loadAdmobNativeAd(boolean isFallback) {
        if (adContainer == null) adContainer = findViewById(R.id.ad_view_container);
        adContainer.removeAllViews();
        int vis = adContainer.getVisibility();
        if (vis == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            boolean addSizeBug = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
            boolean icsGfxBug = Build.MODEL.toLowerCase().contains("nexus");
            if (addSizeBug || icsGfxBug) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        int height_fix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250.0F,
                getResources().getDisplayMetrics());
        adContainer.setMinimumHeight(height_fix);
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), new AdSettings2().getAdmobNativeAdvanceId(getActivity()));
        builder.forNativeAd(nativeAd -> {
            onAdmobNativeAdLoaded(nativeAd);
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdmobNativeAdvanceAdd:onAdClicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdmobNativeAdvanceAdd:onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdmobNativeAdvanceAdd:onAdFailedToLoad AdError Code:" + adError.getCode());
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdmobNativeAdvanceAdd:onAdFailedToLoad AdError Message:" + adError.getMessage());
                // AdMob native failures go to their own error count. The loading count below goes
                // up only when the Ad Manager native fallback actually starts.
                AdPolicy.incrementNativeAdvanceAdMobError(getActivity());
                boolean isFallbackLoading = true;
                // Drops the native ad stored by an earlier successful load before the container is
                // cleared.
                if (admobNativeAd != null) {
                    admobNativeAd.destroy();
                    admobNativeAd = null;
                }
                if (adContainer != null) {
                    adContainer.removeAllViews();
                }
                if (!isFallback) {
                    // Like the Ad Manager native path, this fallback is gated by native_add_data.
                    int add_native_logic = AppUtils.getIntPref(getActivity(), "native_add_data", 0);
                    if (add_native_logic == 7) {
                        String adManagerNativeId = new AdSettings2().getAdManagerNativeAdvanceId(getActivity());
                        if (adManagerNativeId.length() != 0) {
                            loadAdManagerNativeAd(true);
                        } else {
                            hideAdContainer();
                            isFallbackLoading = false;
                        }
                    } else {
                        hideAdContainer();
                        isFallbackLoading = false;
                    }
                } else {
                    hideAdContainer();
                    isFallbackLoading = false;
                }
                if (isFallbackLoading) {
                    AdPolicy.incrementNativeAdvanceLoadingCount(getActivity());
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdmobNativeAdvanceAdd:onAdImpression");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdmobNativeAdvanceAdd:onAdLoaded");
                AdPolicy.incrementNativeAdvanceLoadingCount(getActivity());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug("LocalBaseActivity", "NativeAd loadAdmobNativeAdvanceAdd:onAdOpened");
            }
        }).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Loads a fixed 300x250 medium rectangle. It needs no container width, so it loads at once
     * instead of waiting for layout, and the 250 dp minimum height matches the rectangle's height.
     */
    private void loadAdManagerSquareBanner(boolean isFallback) {
        if (adContainer == null) adContainer = findViewById(R.id.ad_view_container);
        // The container is cleared here while it is being set up, and again just before the new
        // view is added.
        adContainer.removeAllViews();
        int vis = adContainer.getVisibility();
        if (vis == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            boolean addSizeBug = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
            boolean icsGfxBug = Build.MODEL.toLowerCase().contains("nexus");
            if (addSizeBug || icsGfxBug) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        int height_fix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250.0F, getResources().getDisplayMetrics());
        adContainer.setMinimumHeight(height_fix);
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        adManagerSquareBanner = new AdManagerAdView(getActivity());
        adManagerSquareBanner.setAdUnitId(new AdSettings2().getAdManagerSquareBannerId(getActivity()));
        adManagerSquareBanner.setAdSize(AdSize.MEDIUM_RECTANGLE);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adManagerSquareBanner);
            if (adContainer.getVisibility() == View.GONE) adContainer.setVisibility(View.VISIBLE);
        }
        adManagerSquareBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug("LocalBaseActivity", "loadAdManagerSquareBannerAdd:onAdClicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug("LocalBaseActivity", "loadAdManagerSquareBannerAdd:onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                try {
                    boolean isFallbackLoading = true;
                    Logger.logDebug("LocalBaseActivity", "loadAdManagerSquareBannerAdd AdError Code:" + adError.getCode());
                    Logger.logDebug("LocalBaseActivity", "loadAdManagerSquareBannerAdd AdError Message:" + adError.getMessage());
                    // Square banner outcomes are counted with the native-advance error and loading
                    // counters, and they are gated by native_add_data, not by the banner counters
                    // or banner_add_data.
                    AdPolicy.incrementNativeAdvanceAdManagerError(getActivity());
                    if (adManagerSquareBanner != null) {
                        adManagerSquareBanner.destroy();
                        adManagerSquareBanner = null;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    // On a first attempt with native_add_data equal to 7 and a non-empty AdMob
                    // square id, this falls back to loadAdmobSquareBanner(true). Any other case
                    // hides the container.
                    if (!isFallback) {
                        int add_native_logic = AppUtils.getIntPref(getActivity(), "native_add_data", 0);
                        if (add_native_logic == 7) {
                            String admobSquareBannerId = new AdSettings2().getAdmobSquareBannerId(getActivity());
                            if (admobSquareBannerId.length() != 0) {
                                loadAdmobSquareBanner(true);
                            } else {
                                hideAdContainer();
                                isFallbackLoading = false;
                            }
                        } else {
                            hideAdContainer();
                            isFallbackLoading = false;
                        }
                    } else {
                        hideAdContainer();
                        isFallbackLoading = false;
                    }
                    if (isFallbackLoading) {
                        AdPolicy.incrementNativeAdvanceLoadingCount(getActivity());
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug("LocalBaseActivity", "loadAdManagerSquareBannerAdd:onAdImpression");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug("LocalBaseActivity", "loadAdManagerSquareBannerAdd:onAdLoaded");
                // Success adds to the native loading count, so square and native loads share that
                // count.
                AdPolicy.incrementNativeAdvanceLoadingCount(getActivity());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug("LocalBaseActivity", "loadAdManagerSquareBannerAdd:onAdOpened");
            }
        });
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        adManagerSquareBanner.loadAd(adRequest);
    }

    /**
     * The AdMob square banner falls back to Ad Manager square only when native_add_data is 7,
     * like its twin.
     */
    private void loadAdmobSquareBanner(boolean isFallback) {
        // Container setup is the same as in the other 250 dp paths: lazy lookup, un-hiding a GONE
        // container, the device-based software layer, and a transparent background.
        if (adContainer == null) adContainer = findViewById(R.id.ad_view_container);
        adContainer.removeAllViews();
        int vis = adContainer.getVisibility();
        if (vis == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            boolean addSizeBug = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
            boolean icsGfxBug = Build.MODEL.toLowerCase().contains("nexus");
            if (addSizeBug || icsGfxBug) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        int height_fix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250.0F, getResources().getDisplayMetrics());
        adContainer.setMinimumHeight(height_fix);
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // A new AdMob AdView is created each call with the AdMob square unit id and the fixed
        // MEDIUM_RECTANGLE size.
        admobSquareBanner = new AdView(getActivity());
        admobSquareBanner.setAdUnitId(new AdSettings2().getAdmobSquareBannerId(getActivity()));
        admobSquareBanner.setAdSize(AdSize.MEDIUM_RECTANGLE);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(admobSquareBanner);
            if (adContainer.getVisibility() == View.GONE) adContainer.setVisibility(View.VISIBLE);
        }
        admobSquareBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug("LocalBaseActivity", "loadAdmobSquareBannerAdd:onAdClicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug("LocalBaseActivity", "loadAdmobSquareBannerAdd:onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                try {
                    boolean isFallbackLoading = true;
                    Logger.logDebug("LocalBaseActivity", "loadAdmobSquareBannerAdd AdError Code:" + adError.getCode());
                    Logger.logDebug("LocalBaseActivity", "loadAdmobSquareBannerAdd AdError Message:" + adError.getMessage());
                    // A failed AdMob square load counts as an AdMob native-advance error, and this
                    // handler uses the same native preference and counters as the other square and
                    // native paths.
                    AdPolicy.incrementNativeAdvanceAdMobError(getActivity());
                    if (admobSquareBanner != null) {
                        admobSquareBanner.destroy();
                        admobSquareBanner = null;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    if (!isFallback) {
                        int add_native_logic = AppUtils.getIntPref(getActivity(), "native_add_data", 0);
                        if (add_native_logic == 7) {
                            String adManagerSquareBannerId = new AdSettings2().getAdManagerSquareBannerId(getActivity());
                            if (adManagerSquareBannerId.length() != 0) {
                                // Passing true makes a failure of the Ad Manager square load hide
                                // the container, not call back here.
                                loadAdManagerSquareBanner(true);
                            } else {
                                hideAdContainer();
                                isFallbackLoading = false;
                            }
                        } else {
                            hideAdContainer();
                            isFallbackLoading = false;
                        }
                    } else {
                        hideAdContainer();
                        isFallbackLoading = false;
                    }
                    if (isFallbackLoading) {
                        AdPolicy.incrementNativeAdvanceLoadingCount(getActivity());
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug("LocalBaseActivity", "loadAdmobSquareBannerAdd:onAdImpression");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug("LocalBaseActivity", "loadAdmobSquareBannerAdd:onAdLoaded");
                AdPolicy.incrementNativeAdvanceLoadingCount(getActivity());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug("LocalBaseActivity", "loadAdmobSquareBannerAdd:onAdOpened");
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        admobSquareBanner.loadAd(adRequest);
    }

    /**
     * Works out the adaptive banner width in dp. Example: a measured container 1080 pixels wide at
     * system density 2.625 gives 1080 / 2.625 = 411.43, which the cast makes 411 dp. If there is
     * no container or its width is 0, the full screen width from the system resources is used
     * instead.
     */
    private AdSize getAdaptiveBannerSize() {
        float adWidthPixels = adContainer != null ? adContainer.getWidth() : 0.0f;
        if (adWidthPixels == 0) adWidthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Density and the fallback width both come from Resources.getSystem(), the system-wide
        // display metrics, not from this activity's own resources.
        float density = Resources.getSystem().getDisplayMetrics().density;
        int adWidth = (int) (adWidthPixels / density);
        // The SDK picks the banner height for a portrait anchored adaptive banner of this width.
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Called with an Ad Manager native ad once it has loaded. If the activity is destroyed,
     * finishing or being recreated for a configuration change, the ad is destroyed and not shown.
     * Otherwise any native ad shown before is destroyed and replaced, the ad_unified layout is
     * inflated and filled, and the new view goes into the container.
     */
    private void onAdManagerNativeAdLoaded(NativeAd nativeAd) {
        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }
        if (adManagerNativeAd != null) {
            adManagerNativeAd.destroy();
        }
        this.adManagerNativeAd = nativeAd;
        // Inflated with no parent, so the root's layout parameters are not applied here. The view
        // gets its parameters when it is added to the container below.
        @SuppressLint("InflateParams") NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        populateNativeAdView(nativeAd, adView);

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
            if (adContainer.getVisibility() == View.GONE) adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * AdMob twin of onAdManagerNativeAdLoaded. It keeps its own field, so a native ad from one
     * provider does not destroy one held by the other.
     */
    private void onAdmobNativeAdLoaded(NativeAd nativeAd) {
        // The same guard against attaching an ad to an activity that is going away or being
        // recreated. The ad is destroyed so it does not leak.
        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        this.admobNativeAd = nativeAd;
        @SuppressLint("InflateParams")
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        populateNativeAdView(nativeAd, adView);

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
            if (adContainer.getVisibility() == View.GONE) adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Connects each asset view of the ad_unified layout to the NativeAdView and fills it from the
     * ad. The layout must contain every id used here with matching widget types (TextView, Button,
     * ImageView, RatingBar, and a MediaView), or the lookups and casts fail.
     */
    private void populateNativeAdView(@NonNull NativeAd nativeAd, @NonNull NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Headline and media content are set without a null check. Every other asset below is
        // checked first.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // Optional assets are hidden when the ad does not provide them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // A missing icon is set to GONE and collapses its space, while the other missing assets
        // become INVISIBLE and keep their place in the layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // The star rating is a Double in the ad and is narrowed to float for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Register the native ad with its view.
        adView.setNativeAd(nativeAd);

        // The media content is read again here to get its video controller, and a listener is
        // added only when the ad actually contains video.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        if (vc.hasVideoContent()) {
            // The end-of-video callback only calls the superclass. Nothing restarts or hides the
            // media when the video ends.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * If an AdMob interstitial is already waiting, it is shown at once when direct_add_progress is
     * true and is otherwise kept for processDirectAd. If none is waiting, a new one is requested,
     * with the progress dialog shown during the load when that preference is true.
     */
    private void preloadAdmobInterstitial(boolean isFallback) {
        if (admobInterstitialAd != null) {
            Logger.logDebug(AdPolicy.TAG, "preloadAdmobInterstitialAd Already Loaded");
            if (AppUtils.getBooleanPref(getActivity(), "direct_add_progress", Boolean.FALSE)) {
                showAdmobInterstitial();
            }
        } else {
            Logger.logDebug(AdPolicy.TAG, "preloadAdmobInterstitialAd New Load");
            if (AppUtils.getBooleanPref(getActivity(), "direct_add_progress", Boolean.FALSE)) {
                showProgressDialog(true);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            // InterstitialAd.load is static and reports only through this callback. The field
            // stays null until onAdLoaded runs, so processDirectAd skips AdMob while the load is
            // still pending.
            InterstitialAd.load(getActivity(), new AdSettings2().getAdmobInterstitialId(getActivity()), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The admobInterstitialAd reference will be null until
                    // an ad is loaded.
                    admobInterstitialAd = interstitialAd;
                    Logger.logDebug(AdPolicy.TAG, "preloadAdmobInterstitialAd: New onAdLoaded");
                    // The full-screen callback is attached as soon as the ad arrives, before
                    // anything can show it, so dismiss and show failure always reach
                    // directAdCallback.
                    admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Logger.logDebug(AdPolicy.TAG, "preloadAdmobInterstitialAd: onAdClosed");
                            // A shown interstitial is not reused. Clearing the field lets the next
                            // preload request a new one.
                            if (admobInterstitialAd != null) {
                                admobInterstitialAd = null;
                            }
                            // The caller's flow continues only after the user closes the ad, not
                            // when it appears.
                            if (directAdCallback != null) {
                                directAdCallback.invoke();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            if (admobInterstitialAd != null) {
                                admobInterstitialAd = null;
                            }
                            Logger.logDebug("LocalBaseActivity", "preloadAdmobInterstitialAd AdError Code:" + adError.getCode());
                            Logger.logDebug("LocalBaseActivity", "preloadAdmobInterstitialAd AdError Message:" + adError.getMessage());
                            // A failure to show continues the caller's flow the same way a
                            // dismissal does, so the caller is not left waiting.
                            if (directAdCallback != null) {
                                directAdCallback.invoke();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Logger.logDebug(AdPolicy.TAG, "preloadAdmobInterstitialAd: onAdClicked");
                        }
                    });
                    // Load finished: the dialog is dismissed, the load is counted, and when
                    // direct_add_progress is true the ad is shown at once instead of waiting for
                    // processDirectAd.
                    showProgressDialog(false);
                    AdPolicy.incrementInterstitialLoadingCount(getActivity());
                    if (AppUtils.getBooleanPref(getActivity(), "direct_add_progress", Boolean.FALSE)) {
                        showAdmobInterstitial();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Handle the error
                    super.onAdFailedToLoad(adError);
                    showProgressDialog(false);
                    if (admobInterstitialAd != null) {
                        admobInterstitialAd = null;
                    }
                    Logger.logDebug("LocalBaseActivity", "preloadAdmobInterstitialAd AdError Code:" + adError.getCode());
                    Logger.logDebug("LocalBaseActivity", "preloadAdmobInterstitialAd AdError Message:" + adError.getMessage());
                    AdPolicy.incrementInterstitialAdMobError(getActivity());
                    // Only a first attempt falls back. With interstitial_add_data equal to 7 and a
                    // non-empty Ad Manager interstitial id, the loading count goes up before
                    // preloadAdManagerInterstitial(true) starts. Interstitials do not use the
                    // container, so no branch here hides it.
                    if (!isFallback) {
                        int add_interstitial_logic = AppUtils.getIntPref(getActivity(), "interstitial_add_data", 0);
                        if (add_interstitial_logic == 7) {
                            String interstitialAdId = new AdSettings2().getAdManagerInterstitialId(getActivity());
                            if (interstitialAdId.length() != 0) {
                                AdPolicy.incrementInterstitialLoadingCount(getActivity());
                                preloadAdManagerInterstitial(true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Ad Manager twin of preloadAdmobInterstitial. It has the same already-loaded check, the same
     * direct_add_progress handling and the same single cross-provider fallback.
     */
    private void preloadAdManagerInterstitial(boolean isFallback) {
        if (adManagerInterstitialAd != null) {
            Logger.logDebug(AdPolicy.TAG, "preloadAdManagerInterstitialAd Already Loaded");
            if (AppUtils.getBooleanPref(getActivity(), "direct_add_progress", Boolean.FALSE)) {
                showAdManagerInterstitial();
            }
        } else {
            if (AppUtils.getBooleanPref(getActivity(), "direct_add_progress", Boolean.FALSE)) {
                showProgressDialog(true);
            }
            Logger.logDebug(AdPolicy.TAG, "preloadAdManagerInterstitialAd New Load");
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            AdManagerInterstitialAd.load(getActivity(), new AdSettings2().getAdManagerInterstitialId(getActivity()), adRequest, new AdManagerInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                    // The adManagerInterstitialAd reference will be null until
                    // an ad is loaded.
                    adManagerInterstitialAd = interstitialAd;
                    Logger.logDebug(AdPolicy.TAG, "preloadAdManagerInterstitialAd: New onAdLoaded");
                    Logger.logDebug(AdPolicy.TAG, "preloadAdManagerInterstitialAd: onAdImpression");
                    // The callback is attached before anything can show the ad, so dismissal and
                    // show failure clear the field and resume the caller through directAdCallback.
                    adManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Logger.logDebug(AdPolicy.TAG, "preloadAdManagerInterstitialAd: onAdClosed");
                            // Cleared so the next preload requests a new ad, because a shown
                            // interstitial is not reused.
                            if (adManagerInterstitialAd != null) {
                                adManagerInterstitialAd = null;
                            }
                            if (directAdCallback != null) {
                                directAdCallback.invoke();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            if (adManagerInterstitialAd != null) {
                                adManagerInterstitialAd = null;
                            }
                            Logger.logDebug("LocalBaseActivity", "preloadAdManagerInterstitialAd AdError Code:" + adError.getCode());
                            Logger.logDebug("LocalBaseActivity", "preloadAdManagerInterstitialAd AdError Message:" + adError.getMessage());
                            if (directAdCallback != null) {
                                directAdCallback.invoke();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Logger.logDebug(AdPolicy.TAG, "preloadAdManagerInterstitialAd: onAdClicked");
                        }
                    });
                    // Dismisses the dialog, counts the load, and shows the ad immediately when
                    // direct_add_progress is true.
                    showProgressDialog(false);
                    AdPolicy.incrementInterstitialLoadingCount(getActivity());
                    if (AppUtils.getBooleanPref(getActivity(), "direct_add_progress", Boolean.FALSE)) {
                        showAdManagerInterstitial();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    // Handle the error
                    super.onAdFailedToLoad(adError);
                    showProgressDialog(false);
                    if (adManagerInterstitialAd != null) {
                        adManagerInterstitialAd = null;
                    }
                    Logger.logDebug("LocalBaseActivity", "preloadAdManagerInterstitialAd AdError Code:" + adError.getCode());
                    Logger.logDebug("LocalBaseActivity", "preloadAdManagerInterstitialAd AdError Message:" + adError.getMessage());
                    AdPolicy.incrementInterstitialAdManagerError(getActivity());
                    // A failed first Ad Manager attempt with interstitial_add_data equal to 7 and
                    // a non-empty AdMob id counts a load and calls preloadAdmobInterstitial(true).
                    // The true flag stops the AdMob failure from coming back here.
                    if (!isFallback) {
                        int add_interstitial_logic = AppUtils.getIntPref(getActivity(), "interstitial_add_data", 0);
                        if (add_interstitial_logic == 7) {
                            String interstitialAdId = new AdSettings2().getAdmobInterstitialId(getActivity());
                            if (interstitialAdId.length() != 0) {
                                AdPolicy.incrementInterstitialLoadingCount(getActivity());
                                preloadAdmobInterstitial(true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Chooses which container ad to load. When direct_add (default true) is set, the order is:
     * square banner, then native if the square type is -1, then loadBannerAd if the native type is
     * also -1. When it is false, the order starts at native. Example: direct_add true, square type
     * -1, native type -1 and banner type 4 gives an AdMob adaptive banner. Any value other than 5,
     * 4 or -1 hides the container at the level where it appears.
     */
    public void loadDirectAd() {
        boolean on_square_banner = AppUtils.getBooleanPref(getActivity(), "direct_add", Boolean.TRUE);
        if (on_square_banner) {
            int squareBannerAdType = AdPolicy.getSquareBannerAdType(getActivity());
            if (squareBannerAdType == 5) {
                loadAdManagerSquareBanner(false);
            } else if (squareBannerAdType == 4) {
                loadAdmobSquareBanner(false);
            } else if (squareBannerAdType == -1) {
                int nativeAdType = AdPolicy.getNativeAdType(getActivity());
                if (nativeAdType == 5) {
                    loadAdManagerNativeAd(false);
                } else if (nativeAdType == 4) {
                    loadAdmobNativeAd(false);
                } else if (nativeAdType == -1) {
                    loadBannerAd();
                } else {
                    hideAdContainer();
                }
            } else {
                hideAdContainer();
            }
        } else {
            int which_ad_load = AdPolicy.getNativeAdType(getActivity());
            if (which_ad_load == 5) {
                loadAdManagerNativeAd(false);
            } else if (which_ad_load == 4) {
                loadAdmobNativeAd(false);
            } else if (which_ad_load == -1) {
                loadBannerAd();
            } else {
                hideAdContainer();
            }
        }
    }

    /**
     * The caller must make sure admobInterstitialAd is not null, because it is used without a
     * check. The direct-ad counter is reset and the current wall-clock time in milliseconds is
     * stored under previous_load_add_timemills before the ad is shown.
     */
    private void showAdmobInterstitial() {
        AdPolicy.resetDirectAdCounter(getActivity());
        AppUtils.putLongPref(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
        admobInterstitialAd.show(getActivity());
    }

    /**
     * Same order as showAdmobInterstitial: reset the counter, record the time, then show. Callers
     * make sure the field is not null.
     */
    private void showAdManagerInterstitial() {
        AdPolicy.resetDirectAdCounter(getActivity());
        AppUtils.putLongPref(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
        adManagerInterstitialAd.show(getActivity());
    }

    /**
     * When isCheck is true, the direct-ad counter goes up first. With direct_add_progress true, a
     * preload happens only when isCheck is true, and it uses the timed interstitial type. With the
     * preference false, a preload follows getInterstitialAdType whatever isCheck is. Type values
     * other than 5 or 4 start nothing, and any exception is only logged.
     */
    public void checkProcessAd(boolean isCheck) {
        try {
            if (isCheck) AdPolicy.incrementDirectAdCounter(getActivity());
            if (AppUtils.getBooleanPref(getActivity(), "direct_add_progress", Boolean.FALSE)) {
                Logger.logInfo("LocalBaseActivity", "Interstitial CheckProcessAd DIRECT_ADD_PROGRESS >> Enable");
                if (isCheck) {
                    int which_time_interstitial_ad_load = AdPolicy.getInterstitialAdTypeTimed(getActivity());
                    if (which_time_interstitial_ad_load == 5) {
                        preloadAdManagerInterstitial(false);
                    } else if (which_time_interstitial_ad_load == 4) {
                        preloadAdmobInterstitial(false);
                    }
                }
            } else {
                Logger.logInfo("LocalBaseActivity", "Interstitial CheckProcessAd DIRECT_ADD_PROGRESS >> Disable");
                int which_interstitial_ad_load = AdPolicy.getInterstitialAdType(getActivity());
                if (which_interstitial_ad_load == 5) {
                    preloadAdManagerInterstitial(false);
                } else if (which_interstitial_ad_load == 4) {
                    preloadAdmobInterstitial(false);

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Empties the container and collapses it only if it is VISIBLE, so an INVISIBLE container
     * stays INVISIBLE. The ad objects held in the fields are not destroyed here; removeAd does
     * that.
     */
    public void hideAdContainer() {
        if (adContainer == null) adContainer = findViewById(R.id.ad_view_container);
        adContainer.removeAllViews();
        if (adContainer.getVisibility() == View.VISIBLE) adContainer.setVisibility(View.GONE);
    }

    /**
     * With true, it creates the dialog once from the current activity and shows it if it is not
     * already showing. With false, it cancels and hides an existing dialog. Because the dialog is
     * cancelable, the user can dismiss it while a load is still running.
     */
    private void showProgressDialog(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setTitle("");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                }
                if (!progressDialog.isShowing()) progressDialog.show();
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            // Logging happens inside its own try block, so a failure while logging cannot escape
            // into the ad callbacks that call this method.
            try {
                Logger.logException(e);
            } catch (Exception logError) {
                Logger.logException(logError);
            }
        }
    }

    /**
     * A non-null callback is always invoked exactly once on every path, either now or later from
     * an interstitial's dismiss callback via directAdCallback. Callers should treat it as
     * "continue the flow", not "an ad was shown". If the ad fails to show, directAdCallback is
     * invoked from that failure callback instead.
     */
    public void processDirectAd(Callback callback, int isCheck) {
        try {
            Logger.logInfo("LocalBaseActivity", "Interstitial processDirectAd : Call isCheck >> " + isCheck);
            // In progress mode, the preload methods show the interstitial themselves as soon as it
            // loads, so the caller's flow continues here at once.
            if (AppUtils.getBooleanPref(getActivity(), "direct_add_progress", Boolean.FALSE)) {
                Logger.logInfo("LocalBaseActivity", "Interstitial processDirectAd DIRECT_ADD_PROGRESS >> Enable");
                callback.invoke();
            } else {
                // When AdPolicy allows an impression, a loaded Ad Manager interstitial is
                // preferred over a loaded AdMob one. If neither is loaded, the flow continues with
                // no ad.
                if (AdPolicy.canShowAdImpression(getActivity())) {
                    if (adManagerInterstitialAd != null) {
                        Logger.logInfo("LocalBaseActivity", "Interstitial processDirectAd interstitialAdManagerPreLoadAd  Already Loaded");
                        // Saved before show so the full-screen dismiss or failure callback can
                        // resume this caller afterwards.
                        directAdCallback = callback;
                        showAdManagerInterstitial();
                    } else if (admobInterstitialAd != null) {
                        Logger.logInfo("LocalBaseActivity", "Interstitial processDirectAd interstitialAdmobPreLoadAd  Already Loaded");
                        directAdCallback = callback;
                        showAdmobInterstitial();
                    } else {
                        Logger.logInfo("LocalBaseActivity", "Interstitial processDirectAd interstitialAdmobPreLoadAd >> Not Loaded");
                        callback.invoke();
                    }
                } else {
                    Logger.logInfo("LocalBaseActivity", "Interstitial processDirectAd isPreLoadInterstitialAd ** Not Loaded");
                    callback.invoke();
                    // Only when an impression is not allowed and isCheck equals 1 does the
                    // direct-ad counter go up, and this happens after the callback has already
                    // run.
                    if (isCheck == 1) {
                        AdPolicy.incrementDirectAdCounter(getActivity());
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
            // An exception anywhere above still continues the caller's flow, so the screen is not
            // left waiting.
            callback.invoke();
        }
    }

    /**
     * Empties and collapses the container, destroys every banner, square and native object, and
     * drops both interstitial references. The container reference is kept, so the activity can
     * load ads again afterwards.
     */
    public void removeAd() {
        try {
            Logger.logInfo("LocalBaseActivity", "removeAdd");
            if (adContainer == null) adContainer = findViewById(R.id.ad_view_container);
            adContainer.removeAllViews();
            if (adContainer.getVisibility() == View.VISIBLE) adContainer.setVisibility(View.GONE);
            if (adManagerNativeAd != null) {
                adManagerNativeAd.destroy();
                adManagerNativeAd = null;
            }
            if (adManagerBanner != null) {
                adManagerBanner.destroy();
                adManagerBanner = null;
            }
            if (adManagerSquareBanner != null) {
                adManagerSquareBanner.destroy();
                adManagerSquareBanner = null;
            }
            // Interstitial objects are only dereferenced here. Unlike the views above, no destroy
            // call is made on them.
            if (adManagerInterstitialAd != null) {
                adManagerInterstitialAd = null;
            }
            if (admobNativeAd != null) {
                admobNativeAd.destroy();
                admobNativeAd = null;
            }
            if (admobBanner != null) {
                admobBanner.destroy();
                admobBanner = null;
            }
            if (admobSquareBanner != null) {
                admobSquareBanner.destroy();
                admobSquareBanner = null;
            }
            if (admobInterstitialAd != null) {
                admobInterstitialAd = null;
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Cleans up in this order: dismiss the dialog, empty and release the container, destroy the ad
     * objects, then call the superclass. A request for garbage collection comes last. Exceptions
     * in the cleanup are logged so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            Logger.logInfo("LocalBaseActivity", "onDestroy");
            showProgressDialog(false);
            if (adContainer != null) {
                adContainer.removeAllViews();
                // Clearing the reference means any later lazy lookup resolves the container again
                // through findViewById.
                adContainer = null;
            }
            if (adManagerNativeAd != null) {
                adManagerNativeAd.destroy();
                adManagerNativeAd = null;
            }
            if (adManagerBanner != null) {
                adManagerBanner.destroy();
                adManagerBanner = null;
            }
            if (adManagerSquareBanner != null) {
                adManagerSquareBanner.destroy();
                adManagerSquareBanner = null;
            }
            if (adManagerInterstitialAd != null) {
                adManagerInterstitialAd = null;
            }
            if (admobNativeAd != null) {
                admobNativeAd.destroy();
                admobNativeAd = null;
            }
            if (admobBanner != null) {
                admobBanner.destroy();
                admobBanner = null;
            }
            if (admobSquareBanner != null) {
                admobSquareBanner.destroy();
                admobSquareBanner = null;
            }
            if (admobInterstitialAd != null) {
                admobInterstitialAd = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        super.onDestroy();

        try {
            // Runtime.gc only asks the JVM to collect and may not run a collection. It runs after
            // super.onDestroy, once the released ad references can be collected.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Pauses the four banner-style views before super.onPause. Native ads have no pause call and
     * are left as they are.
     */
    @Override
    protected void onPause() {
        try {
            if (adManagerBanner != null) {
                adManagerBanner.pause();
            }
            if (adManagerSquareBanner != null) {
                adManagerSquareBanner.pause();
            }
            if (admobBanner != null) {
                admobBanner.pause();
            }
            if (admobSquareBanner != null) {
                admobSquareBanner.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // super.onResume runs before the banner views resume, the reverse of the order in onPause.
        super.onResume();
        try {
            if (adManagerBanner != null) {
                adManagerBanner.resume();
            }
            if (adManagerSquareBanner != null) {
                adManagerSquareBanner.resume();
            }
            if (admobBanner != null) {
                admobBanner.resume();
            }
            if (admobSquareBanner != null) {
                admobSquareBanner.resume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
