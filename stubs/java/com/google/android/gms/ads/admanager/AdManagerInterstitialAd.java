// Stand-in for the Google Mobile Ads SDK (not served here): an Ad Manager interstitial.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.StandInAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        StandInAd.deliver(adUnitId, new AdManagerInterstitialAd(), callback);
    }
}
