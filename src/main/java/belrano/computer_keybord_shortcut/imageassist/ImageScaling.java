package belrano.computer_keybord_shortcut.imageassist;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * The loader's scale types the app uses.
 */
public enum ImageScaling {
    EXACTLY(ImageScaleType.EXACTLY);

    public final ImageScaleType type;

    ImageScaling(ImageScaleType type) {
        this.type = type;
    }
}
