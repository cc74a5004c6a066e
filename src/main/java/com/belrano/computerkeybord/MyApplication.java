/*
 * Sets up process-wide state at app start and coordinates app-open ads across activities. onCreate
 * stores a user-agent string in preferences, configures the Mobile Ads SDK and initializes the
 * shared image loader that activities get from ImageLoader.getInstance. loadAppOpenAd creates
 * the AppOpenAdManager and registers this object for activity and process lifecycle callbacks.
 * From then on, onActivityStarted keeps currentActivity pointing at the started activity, and
 * onMoveToForeground asks the manager to show an ad there. currentActivity is replaced only while
 * no ad is showing.
 */
package com.belrano.computerkeybord;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.webkit.WebSettings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import belrano.computer_keybord_shortcut.adcontrol.Action;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;
import belrano.computer_keybord_shortcut.adcontrol.Logger;
import belrano.computer_keybord_shortcut.cache.WeakBitmapCache;

import com.facebook.ads.AdSettings;
import com.facebook.ads.BuildConfig;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Null until loadAppOpenAd runs; showAdIfAvailable and onActivityStarted check for that.
     */
    private AppOpenAdManager appOpenAdManager;
    /**
     * The activity an app-open ad is shown on; written only while isShowingAd is false.
     */
    private Activity currentActivity;
    private final String simpleName = this.getClass().getSimpleName();

    /**
     * Logs only the adapter names from the status map, not their states.
     */
    private void logInitializationStatus(InitializationStatus initializationStatus) {
        ArrayList<String> adapterNames = new ArrayList<>(initializationStatus.getAdapterStatusMap().keySet());
        Logger.logInfo(simpleName, "initializationStatus:" + adapterNames.toString());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs at attach time, before onCreate and before any activity.
        MultiDex.install(this);
    }

    /**
     * Each call registers the callbacks and the observer and builds a new manager that replaces
     * the previous one. The null adCloseListener means no action is attached to this ad.
     */
    public void loadAppOpenAd(Activity activity) {

        registerActivityLifecycleCallbacks(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        this.appOpenAdManager = new AppOpenAdManager();

        if (!appOpenAdManager.isShowingAd) {
            this.currentActivity = activity;
        }

        appOpenAdManager.adCloseListener = null;
        appOpenAdManager.showAdIfAvailable(currentActivity);

    }

    public void configureAdSettings() {

        AdsInitializer.initialize(getApplicationContext());
        AdSettings.clearTestDevices();

        // BuildConfig here is the class imported from the com.facebook.ads package, so DEBUG is
        // that library's flag; when it is set, StrictMode logs all thread and VM violations
        // instead of crashing.
        if (BuildConfig.DEBUG) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }

    public void initImageLoader() {
        try {

            // Images are cached in a ".cache" folder inside the app's cache directory; mkdirs is
            // called inside the log call, so the folder is created and the result logged in one
            // step.
            File cacheDir = new File(getApplicationContext().getCacheDir(),
                    ".cache");

            if (!cacheDir.exists()) {
                Logger.logInfo("cacheDir", "success::" + cacheDir.mkdirs() + ">>" + cacheDir.getAbsolutePath() + "<< is success");
            }

            // Defaults for every display: memory and disk caching, considerExifParams on,
            // ARGB_8888 bitmaps and EXACTLY scaling.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.considerExifParams(true);
            builder.cacheOnDisk(true);
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            DisplayImageOptions defaultDisplayImageOptions = builder.build();

            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
                    getApplicationContext());

            // Thread priority 3, a WeakBitmapCache in memory and an UnlimitedDiskCache on cacheDir; the
            // built config is then applied to the same singleton that DashboardActivity later
            // fetches.
            configBuilder.threadPriority(3);
            configBuilder.denyCacheImageMultipleSizesInMemory();
            configBuilder.memoryCache(new WeakBitmapCache());
            configBuilder.diskCache(new UnlimitedDiskCache(cacheDir));
            configBuilder.defaultDisplayImageOptions(defaultDisplayImageOptions);
            ImageLoaderConfiguration config = configBuilder.build();

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

            L.writeLogs(false);
            L.writeDebugLogs(false);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The current request configuration is copied with its content rating capped at T before
     * initialize; the completion callback only logs.
     */
    public void initMobileAds() {
        RequestConfiguration requestConfiguration
                = MobileAds.getRequestConfiguration().toBuilder()
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        MobileAds.initialize(getApplicationContext(), this::logInitializationStatus);
    }


    /**
     * If loadAppOpenAd has not run, action executes at once. Otherwise action is stored as
     * adCloseListener and the manager is asked to show on currentActivity, which switches to the
     * given activity only if no ad is already up.
     */
    public void showAdIfAvailable(
            final Activity activity, final Action action) {
        Logger.logDebug(simpleName, "AppOpenAd OnShowAdCompleteListener showAdIfAvailable");

        if (appOpenAdManager != null) {
            if (!appOpenAdManager.isShowingAd) {
                currentActivity = activity;
            }

            appOpenAdManager.adCloseListener = action;
            appOpenAdManager.showAdIfAvailable(currentActivity);
        } else {
            action.execute();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.logDebug(simpleName, "AppOpenAd onActivityCreated");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.logDebug(simpleName, "AppOpenAd onActivityDestroyed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.logDebug(simpleName, "AppOpenAd onActivityPaused");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.logDebug(simpleName, "AppOpenAd onActivityResumed");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.logDebug(simpleName, "AppOpenAd onActivitySaveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.logDebug(simpleName, "AppOpenAd onActivityStarted");
        // Tracks the latest started activity as the ad host, but only after loadAppOpenAd and
        // never while an ad is showing.
        if (appOpenAdManager != null && !appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.logDebug(simpleName, "AppOpenAd onActivityStopped");
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // An empty builder sets a VM policy with no checks.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        // Stays empty if a version lookup throws, and the fallbacks below then store a string
        // without the suffix. Example: version code 12 and name "1.2" give "(12;1.2)" appended to
        // the system http.agent.
        String userAgentSuffix = "";
        try {
            userAgentSuffix = "(" + AppUtils.getVersionCode(getApplicationContext()) + ";" + AppUtils.getVersionName(getApplicationContext()) + ")";
            String finalUserAgent = System.getProperty("http.agent") + userAgentSuffix;
            AppUtils.putStringPref(getApplicationContext(), "USER_AGENT", finalUserAgent);
        } catch (Exception e) {
            Logger.logException(e);
            // If building from http.agent fails, the WebView default agent is tried; if that also
            // fails, only the suffix is stored.
            try {
                String userAgent = WebSettings.getDefaultUserAgent(getApplicationContext()) + userAgentSuffix;
                AppUtils.putStringPref(getApplicationContext(), "USER_AGENT", userAgent);
            } catch (Exception ex) {
                Logger.logException(ex);
                ex.printStackTrace();
                AppUtils.putStringPref(getApplicationContext(), "USER_AGENT", userAgentSuffix);
            }
        }

        // Runs on every process start before any activity; app-open ads still wait for
        // loadAppOpenAd.
        initMobileAds();

        initImageLoader();
    }

    /**
     * Called through MyApplication_LifecycleAdapter when the whole process reaches ON_START;
     * nothing happens until currentActivity has been set. adCloseListener is cleared so no earlier
     * action runs after this ad.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        Logger.logDebug(simpleName, "AppOpenAd onMoveToForeground");

        if (currentActivity != null) {
            appOpenAdManager.adCloseListener = null;
            appOpenAdManager.showAdIfAvailable(currentActivity);
        }
    }
}
