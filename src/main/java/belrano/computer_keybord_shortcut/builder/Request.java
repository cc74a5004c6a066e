package belrano.computer_keybord_shortcut.builder;

/**
 * A request made by RequestBuilder.
 */
public interface Request {
}
