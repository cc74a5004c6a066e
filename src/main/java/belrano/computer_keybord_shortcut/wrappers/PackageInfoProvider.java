package belrano.computer_keybord_shortcut.wrappers;

import android.content.Context;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;
import com.google.android.gms.common.wrappers.Wrappers;

/**
 * The package manager as play-services-basement wraps it.
 */
public final class PackageInfoProvider {

    private PackageInfoProvider() {
    }

    public static PackageManagerWrapper from(Context context) {
        return Wrappers.packageManager(context);
    }
}
