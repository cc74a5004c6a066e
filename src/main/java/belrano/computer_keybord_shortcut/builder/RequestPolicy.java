package belrano.computer_keybord_shortcut.builder;

/**
 * How a request is carried out; RequestBuilder uses DEFAULT.
 */
public enum RequestPolicy {
    DEFAULT
}
