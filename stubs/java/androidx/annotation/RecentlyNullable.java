// Stand-in for androidx.annotation.RecentlyNullable, which ships in the compile SDK's android.jar (not served); not the real thing.
package androidx.annotation;

public @interface RecentlyNullable {
}
