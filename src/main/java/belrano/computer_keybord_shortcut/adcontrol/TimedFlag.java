package belrano.computer_keybord_shortcut.adcontrol;

import android.os.SystemClock;

/**
 * A flag that stays set for a given time, e.g. the window for a second back press.
 */
public class TimedFlag {
    private static long activeUntil;

    public static void activateFor(long millis) {
        activeUntil = SystemClock.uptimeMillis() + millis;
    }

    public static boolean isActive() {
        return SystemClock.uptimeMillis() < activeUntil;
    }
}
