package com.belrano.computerkeybord;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the Facebook Audience Network once per process.
 */
public class AdsInitializer {

    public static void initialize(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.initialize(context);
        }
    }
}
