/*
 * Forwards debug, info and error logs to android.util.Log, with every exception under one fixed
 * tag.
 */
package belrano.computer_keybord_shortcut.adcontrol;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class Logger {
    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logException(Throwable throwable) {
        // String.valueOf turns a null message into "null", and the stack trace is passed along
        // separately.
        Log.e("Logger", String.valueOf(throwable.getMessage()), throwable);
    }
}
