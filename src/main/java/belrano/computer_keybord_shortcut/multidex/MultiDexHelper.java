package belrano.computer_keybord_shortcut.multidex;

import android.content.Context;

import androidx.multidex.MultiDex;

/**
 * Installs the secondary dex files (androidx multidex); call from attachBaseContext.
 */
public final class MultiDexHelper {

    private MultiDexHelper() {
    }

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
