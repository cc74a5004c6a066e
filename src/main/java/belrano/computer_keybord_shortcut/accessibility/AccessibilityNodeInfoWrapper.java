package belrano.computer_keybord_shortcut.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps a node so spans can hand their clicks on to it as accessibility actions.
 */
public class AccessibilityNodeInfoWrapper {
    private final AccessibilityNodeInfo info;

    public AccessibilityNodeInfoWrapper(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public boolean performAction(int action, Bundle arguments) {
        return info.performAction(action, arguments);
    }
}
