/*
 * Immutable box around one object, set once in the constructor and returned unchanged by the
 * getter.
 */
package belrano.computer_keybord_shortcut.accessibility;

public class ObjectHolder {
    private final Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }
}
