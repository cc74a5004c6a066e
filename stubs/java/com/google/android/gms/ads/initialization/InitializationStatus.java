// Stand-in for the Google Mobile Ads SDK (not served here): the state of the ad adapters; there are none.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    /** Adapter names to their states; always empty here. */
    public Map<String, Object> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
