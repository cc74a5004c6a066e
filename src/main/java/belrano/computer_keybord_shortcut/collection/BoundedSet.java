package belrano.computer_keybord_shortcut.collection;

import androidx.collection.ArraySet;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * A compact set for small sizes, sized up front; backed by androidx ArraySet, which is final.
 */
public class BoundedSet<E> extends AbstractSet<E> {

    private final ArraySet<E> set;

    public BoundedSet(int capacity) {
        set = new ArraySet<>(capacity);
    }

    @Override
    public boolean add(E item) {
        return set.add(item);
    }

    @Override
    public boolean contains(Object item) {
        return set.contains(item);
    }

    @Override
    public Iterator<E> iterator() {
        return set.iterator();
    }

    @Override
    public int size() {
        return set.size();
    }
}
