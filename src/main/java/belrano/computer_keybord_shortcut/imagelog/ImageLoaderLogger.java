package belrano.computer_keybord_shortcut.imagelog;

import com.nostra13.universalimageloader.utils.L;

/**
 * Switches the loader's own logging.
 */
public final class ImageLoaderLogger {

    private ImageLoaderLogger() {
    }

    public static void writeLogs(boolean write) {
        L.writeLogs(write);
    }

    public static void writeDebugLogs(boolean write) {
        L.writeDebugLogs(write);
    }
}
