package belrano.computer_keybord_shortcut.imageloader;

import android.content.Context;

import belrano.computer_keybord_shortcut.diskcache.FileDiskCache;
import belrano.computer_keybord_shortcut.memory.BitmapCache;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The loader's ImageLoaderConfiguration, given to AppDataSource.init.
 */
public class ImageLoaderConfig {

    final ImageLoaderConfiguration configuration;

    private ImageLoaderConfig(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class ImageLoaderConfigBuilder {

        private final ImageLoaderConfiguration.Builder builder;

        public ImageLoaderConfigBuilder(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public ImageLoaderConfigBuilder threadPriority(int priority) {
            builder.threadPriority(priority);
            return this;
        }

        public ImageLoaderConfigBuilder denyCacheImageMultipleSizesInMemory() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public ImageLoaderConfigBuilder memoryCache(BitmapCache cache) {
            builder.memoryCache(cache);
            return this;
        }

        public ImageLoaderConfigBuilder diskCache(FileDiskCache cache) {
            builder.diskCache(cache);
            return this;
        }

        public ImageLoaderConfigBuilder defaultDisplayImageOptions(DisplayOptions options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(builder.build());
        }
    }
}
