// Stand-in for the Facebook Audience Network SDK (not served here): test-device settings; there are none.
package com.facebook.ads;

public class AdSettings {
    public static void clearTestDevices() {
    }
}
