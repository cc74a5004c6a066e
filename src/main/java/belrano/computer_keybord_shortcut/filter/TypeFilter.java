package belrano.computer_keybord_shortcut.filter;

/**
 * Decides whether a value of type T passes a query's filter.
 */
public interface TypeFilter<T> {
    boolean accept(T value);
}
