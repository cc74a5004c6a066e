package belrano.computer_keybord_shortcut.adcontrol;

/**
 * An action run once an ad step is over.
 */
public interface Action {
    void execute();
}
