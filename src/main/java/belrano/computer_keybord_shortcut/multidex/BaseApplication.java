package belrano.computer_keybord_shortcut.multidex;

import android.app.Application;

/**
 * The app's Application base; subclasses install multidex themselves (MultiDexHelper).
 */
public class BaseApplication extends Application {
}
