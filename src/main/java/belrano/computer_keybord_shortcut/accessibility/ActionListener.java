/*
 * Declares a listener that receives a view plus a typed callback object; the empty nested
 * subclasses only mark which kind of action is meant, and each inherits a no-op result hook.
 */
package belrano.computer_keybord_shortcut.accessibility;

import android.os.Bundle;
import android.view.View;

public interface ActionListener {

    public static abstract class ActionCallback {
        /**
         * The default does nothing, so callbacks that ignore the result bundle need not override
         * it.
         */
        public void onResult(Bundle result) {
        }
    }

    public static final class BackAction extends ActionCallback {
    }

    public static final class ClickAction extends ActionCallback {
    }

    public static final class CopyAction extends ActionCallback {
    }

    public static final class FocusAction extends ActionCallback {
    }

    public static final class HoverAction extends ActionCallback {
    }

    public static final class LongClickAction extends ActionCallback {
    }

    public static final class ScrollAction extends ActionCallback {
    }

    boolean onAction(View view, ActionCallback actionCallback);
}
