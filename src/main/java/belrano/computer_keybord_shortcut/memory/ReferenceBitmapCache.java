package belrano.computer_keybord_shortcut.memory;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

import java.util.Collection;

/**
 * Holds bitmaps through the references createReference makes (the loader's BaseMemoryCache).
 */
public abstract class ReferenceBitmapCache extends BaseMemoryCache implements BitmapCache {

    @Override
    public Collection<String> snapshotKeys() {
        return keys();
    }
}
