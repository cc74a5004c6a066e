/*
 * Wraps the AccessibilityRecord max-scroll setters behind an API-level check, so callers can use
 * them on any platform version.
 */
package belrano.computer_keybord_shortcut.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityCompat {
    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        // Below ICE_CREAM_SANDWICH_MR1 these setters do not exist, so the value is silently
        // dropped instead of crashing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            record.setMaxScrollX(maxScrollX);
        }
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            record.setMaxScrollY(maxScrollY);
        }
    }
}
