// Stand-in for androidx.annotation.RecentlyNonNull, which ships in the compile SDK's android.jar (not served); not the real thing.
package androidx.annotation;

public @interface RecentlyNonNull {
}
