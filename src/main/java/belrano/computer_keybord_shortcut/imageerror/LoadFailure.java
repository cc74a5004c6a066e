package belrano.computer_keybord_shortcut.imageerror;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Why an image load failed, as the loader reported it.
 */
public class LoadFailure {

    private final FailReason reason;

    public LoadFailure(FailReason reason) {
        this.reason = reason;
    }
}
