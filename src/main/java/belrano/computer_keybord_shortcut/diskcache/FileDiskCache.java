package belrano.computer_keybord_shortcut.diskcache;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

/**
 * The loader's unlimited disk cache in one folder.
 */
public class FileDiskCache extends UnlimitedDiskCache {

    public FileDiskCache(File cacheDir) {
        super(cacheDir);
    }
}
