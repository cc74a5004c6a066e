package belrano.computer_keybord_shortcut.adcontrol;

/**
 * The caller's flow, run after processDirectAd.
 */
public interface Callback {
    void invoke();
}
