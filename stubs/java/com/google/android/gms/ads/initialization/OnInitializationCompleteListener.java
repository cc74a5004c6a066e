// Stand-in for the Google Mobile Ads SDK (not served here): told when initialization ends.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
