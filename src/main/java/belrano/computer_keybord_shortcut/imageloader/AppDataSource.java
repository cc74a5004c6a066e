package belrano.computer_keybord_shortcut.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import belrano.computer_keybord_shortcut.imageerror.LoadFailure;
import belrano.computer_keybord_shortcut.imagelistener.ImageLoadListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The app's one image loader, over the library's ImageLoader singleton.
 */
public class AppDataSource {

    private static final AppDataSource INSTANCE = new AppDataSource();

    private final ImageLoader loader = ImageLoader.getInstance();

    private AppDataSource() {
    }

    public static AppDataSource getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoaderConfig config) {
        loader.init(config.configuration);
    }

    /**
     * Loads url into imageView, passing the loader's callbacks on to listener.
     */
    public void displayImage(String url, ImageView imageView, final ImageLoadListener listener) {
        loader.displayImage(url, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new LoadFailure(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }

    /** Empties the memory cache. */
    public void clearPrimaryData() {
        loader.clearMemoryCache();
    }

    /** Deletes the disk cache's files. */
    public void clearSecondaryData() {
        loader.clearDiskCache();
    }

    /** Cancels running and queued loads, so none refills the cleared caches; the next display restarts the loader. */
    public void clearTertiaryData() {
        loader.stop();
    }
}
