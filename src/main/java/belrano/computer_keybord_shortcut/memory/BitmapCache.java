package belrano.computer_keybord_shortcut.memory;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;

/**
 * The loader's memory cache, with its keys read as a snapshot.
 */
public interface BitmapCache extends MemoryCache {

    /**
     * A copy of the current keys, safe to iterate while the cache changes.
     */
    Collection<String> snapshotKeys();

    @Override
    default Collection<String> keys() {
        return snapshotKeys();
    }
}
