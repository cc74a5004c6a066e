/*
 * Memory cache whose entries are held through weak references, so the garbage collector may
 * reclaim a cached bitmap once nothing else references it.
 */
package belrano.computer_keybord_shortcut.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class WeakBitmapCache extends BaseMemoryCache {

    @Override
    protected Reference<Bitmap> createReference(Bitmap value) {
        return new WeakReference<>(value);
    }
}
