/*
 * Self-typed builder: filter returns the concrete type T, so chained calls keep access to subclass
 * methods.
 */
package belrano.computer_keybord_shortcut.query;

import belrano.computer_keybord_shortcut.filter.TypeFilter;

public interface QueryBuilder<T extends QueryBuilder<T>> {
    <U> T filter(Class<U> type, TypeFilter<? super U> filter);
}
