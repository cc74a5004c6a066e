package belrano.computer_keybord_shortcut.imagelistener;

import android.graphics.Bitmap;
import android.view.View;

import belrano.computer_keybord_shortcut.imageerror.LoadFailure;

/**
 * Progress of one displayImage call; AppDataSource passes on the loader's callbacks.
 */
public interface ImageLoadListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, LoadFailure failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
