/*
 * Wraps another memory cache so that storing a bitmap first evicts one stored key that the
 * comparator deems equal to the new one; reads, removals, clearing and key listing go straight to
 * the wrapped cache.
 */
package belrano.computer_keybord_shortcut.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class ComparatorBitmapCache implements MemoryCache {

    private final Comparator<String> comparator;
    private final MemoryCache delegate;

    public ComparatorBitmapCache(MemoryCache delegate, Comparator<String> comparator) {
        this.delegate = delegate;
        this.comparator = comparator;
    }

    @Override
    public Bitmap get(String url) {
        return this.delegate.get(url);
    }

    @Override
    public Bitmap remove(String key) {
        return this.delegate.remove(key);
    }

    @Override
    public boolean put(String url, Bitmap bitmap) {
        // Drop an existing entry the comparator treats as the same key before storing
        synchronized (this.delegate) {
            // Linear scan of the delegate's keys: with a comparator that ignores a size suffix,
            // for example, putting "a_100" first removes a stored "a_50".
            Iterator<String> iterator = this.delegate.keys().iterator();
            String keyToRemove = null;
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (this.comparator.compare(url, key) == 0) {
                    keyToRemove = key;
                    break;
                }
            }
            // Only the first matching key is removed, even if several stored keys compare equal to
            // url.
            if (keyToRemove != null) {
                this.delegate.remove(keyToRemove);
            }
        }
        return this.delegate.put(url, bitmap);
    }

    @Override
    public void clear() {
        this.delegate.clear();
    }

    @Override
    public Collection<String> keys() {
        return this.delegate.keys();
    }
}
