package belrano.computer_keybord_shortcut.collection;

import androidx.collection.ArrayMap;

/**
 * A compact map for small sizes (androidx ArrayMap), sized up front.
 */
public class BoundedMap<K, V> extends ArrayMap<K, V> {

    public BoundedMap(int capacity) {
        super(capacity);
    }
}
