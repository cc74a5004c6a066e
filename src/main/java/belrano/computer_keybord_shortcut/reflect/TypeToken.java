package belrano.computer_keybord_shortcut.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures T from an anonymous subclass, e.g. new TypeToken&lt;ResponseApp&gt;() {}.getType().
 */
public abstract class TypeToken<T> {

    private final Type type;

    protected TypeToken() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
