/*
 * A text span whose click is passed on as an accessibility action on a wrapped node, carrying the
 * span's id so the receiver can tell which span fired.
 */
package belrano.computer_keybord_shortcut.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibleClickableSpan extends ClickableSpan {
    private final int actionId;
    private final AccessibilityNodeInfoWrapper host;
    private final int spanId;

    public AccessibleClickableSpan(int spanId, AccessibilityNodeInfoWrapper host, int actionId) {
        this.spanId = spanId;
        this.host = host;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View widget) {
        Bundle bundle = new Bundle();
        // The id travels under this exact bundle key, so renaming the key breaks any reader that
        // looks the id up by it.
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.host.performAction(this.actionId, bundle);
    }
}
