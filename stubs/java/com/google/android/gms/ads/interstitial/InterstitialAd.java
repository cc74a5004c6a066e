// Stand-in for the Google Mobile Ads SDK (not served here): an interstitial; show() reports shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAd;

public class InterstitialAd extends StandInAd {
    protected InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        StandInAd.deliver(adUnitId, new InterstitialAd(), callback);
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}
