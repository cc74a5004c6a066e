// Stand-in for the Facebook Audience Network SDK (not served here): the library's build flags.
package com.facebook.ads;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
