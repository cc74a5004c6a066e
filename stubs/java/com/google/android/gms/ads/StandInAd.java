// Stand-in for the Google Mobile Ads SDK (not served here): no SDK class; the shared plumbing of the stand-in ads.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the stand-in full-screen ads. A load succeeds for a non-empty ad unit id and fails for
 * an empty or null one; results are posted to the main looper, as the SDK delivers them.
 */
public abstract class StandInAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Reports shown, then runs reward (when given), then reports dismissed. Over an activity that
     * is finishing the ad can't be shown, and that is reported instead.
     */
    protected void present(Activity activity, Runnable reward) {
        if (activity != null && activity.isFinishing()) {
            if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(3, "The activity is finishing"));
            return;
        }
        if (callback != null) callback.onAdShowedFullScreenContent();
        if (reward != null) reward.run();
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The error of a load for adUnitId, or null when it succeeds. */
    public static LoadAdError loadError(String adUnitId) {
        // 1 is the SDK's code for an invalid request.
        return adUnitId == null || adUnitId.isEmpty() ? new LoadAdError(1, "Empty ad unit id") : null;
    }

    /** Posts onAdLoaded(ad) for a non-empty id, otherwise onAdFailedToLoad. */
    public static <T> void deliver(String adUnitId, T ad, AdLoadCallback<T> callback) {
        LoadAdError error = loadError(adUnitId);
        post(() -> {
            if (error == null) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(error);
            }
        });
    }
}
