package belrano.computer_keybord_shortcut.adcontrol;

/**
 * Preference keys and request codes shared by the screens.
 */
public class Constants {
    public static final String fcmTokenKey = "fcm_token";
    public static final String installerKey = "installer";
    public static final String updateVersionPrefix = "update_version_";
    public static final int requestCode = 1001;
}
