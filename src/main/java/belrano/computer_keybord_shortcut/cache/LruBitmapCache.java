/*
 * Keeps bitmaps in an access-ordered map and tracks their total byte size, evicting the least
 * recently used entries whenever a put pushes the total past maxSize. Each entry's size is added
 * on put and subtracted on removal, replacement or eviction, so the total follows the map
 * contents. Clearing reuses the eviction loop with a limit of -1, which drains every entry.
 */
package belrano.computer_keybord_shortcut.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruBitmapCache implements MemoryCache {

    private final LinkedHashMap<String, Bitmap> map;
    private final int maxSize;
    private int size;

    public LruBitmapCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The third argument true orders iteration from least to most recently accessed, so the
        // first entry is the eviction candidate; a get counts as an access.
        this.map = new LinkedHashMap<>(0, 0.75f, true);
    }

    private int sizeOf(String key, Bitmap bitmap) {
        // Bytes of pixel data: a 100x50 ARGB_8888 bitmap typically has 400 row bytes, giving
        // 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    // Evicts least recently used entries until the total size fits within maxSize
    private void trimToSize(int maxSize) {
        while (true) {
            synchronized (this) {
                // A negative total, or a nonzero total with an empty map, means the sizes added
                // and subtracted no longer match.
                if (this.size < 0 || (this.map.isEmpty() && this.size != 0)) {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                } else if (this.size <= maxSize || this.map.isEmpty()) {
                    return;
                } else {
                    Map.Entry<String, Bitmap> toEvict = this.map.entrySet().iterator().next();
                    if (toEvict != null) {
                        String key = toEvict.getKey();
                        Bitmap value = toEvict.getValue();
                        this.map.remove(key);
                        // The lock is taken per eviction, so other threads can run between single
                        // evictions.
                        this.size -= sizeOf(key, value);
                    } else {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final Bitmap get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        synchronized (this) {
            return this.map.get(key);
        }
    }

    @Override
    public final Bitmap remove(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        synchronized (this) {
            Bitmap previous = this.map.remove(key);
            if (previous != null) {
                this.size -= sizeOf(key, previous);
            }
            return previous;
        }
    }

    @Override
    public final boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        synchronized (this) {
            // Adding the new size before subtracting any replaced value keeps the total correct
            // when an existing key is overwritten.
            this.size += sizeOf(key, value);
            Bitmap previous = this.map.put(key, value);
            if (previous != null) {
                this.size -= sizeOf(key, previous);
            }
        }
        // Trimming runs after the lock is released, and put returns true even when the new entry
        // alone exceeds maxSize and is evicted at once.
        trimToSize(this.maxSize);
        return true;
    }

    @Override
    public void clear() {
        trimToSize(-1);
    }

    @Override
    public Collection<String> keys() {
        HashSet<String> hashSet;
        synchronized (this) {
            // Keys are copied under the lock so callers can iterate the result without holding it
            // or seeing later changes.
            hashSet = new HashSet<>(this.map.keySet());
        }
        return hashSet;
    }

    @Override
    public final synchronized String toString() {
        return String.format("LruCache[maxSize=%d]", this.maxSize);
    }
}
