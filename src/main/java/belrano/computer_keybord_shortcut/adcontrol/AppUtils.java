/*
 * Static helpers over one private preferences file, plus package info, a stored device id, a
 * network check, HTTP client setup and date arithmetic. Every getter and putter opens the same
 * file through prefs, so a key written by one helper is readable by any other. Writes use apply,
 * which saves to disk in the background but updates the in-memory values at once, so a read right
 * after a write sees the new value. The parsing and package helpers catch any exception, log it
 * through Logger and return a fallback instead of throwing.
 */
package belrano.computer_keybord_shortcut.adcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import com.loopj.android.http.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Preferences, package, network and date helpers shared by the screens and AdPolicy. All
 * preferences live in one private SharedPreferences file, so they survive restarts.
 */
public class AppUtils {
    /**
     * Changing this name makes every helper start from an empty file, leaving values stored under
     * the old name unread.
     */
    private static final String PREFS_NAME = "app_data";

    /**
     * Opened on each call; Android caches SharedPreferences instances by name, so repeated lookups
     * are cheap.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongPref(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLongPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every key, device_id and USER_AGENT included, so the next getDeviceId call generates
     * a new id.
     */
    public static void clearPreferences(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.logException(e);
            // Any failure, such as an unknown package name, yields 0, which callers cannot tell
            // apart from a real code of 0.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    /**
     * The id is made once and kept under "device_id".
     */
    public static String getDeviceId(Context context) {
        // The empty default also means the id has not been made yet.
        String deviceId = getStringPref(context, "device_id", "");
        if (deviceId.length() == 0) {
            // The random UUID is stored at once, so later calls return the same value until the
            // preferences are cleared.
            deviceId = UUID.randomUUID().toString();
            putStringPref(context, "device_id", deviceId);
        }
        return deviceId;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; in that case no network is reported.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Sends the user agent that MyApplication stored under "USER_AGENT".
     */
    public static void configureClient(Context context, AsyncHttpClient client) {
        String userAgent = getStringPref(context, "USER_AGENT", "");
        // An empty value means nothing was stored, and the client keeps its default agent.
        if (userAgent.length() != 0) {
            client.setUserAgent(userAgent);
        }
    }

    public static String getContextName(Context context) {
        // For an activity class named SplashActivity this gives "SplashActivity"; an anonymous
        // class gives an empty string.
        return context.getClass().getSimpleName();
    }

    public static String joinList(ArrayList<String> list) {
        // Both null and an empty list give ""; a list of a and b gives "a,b".
        return list == null ? "" : android.text.TextUtils.join(",", list);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, and the cast truncates: 10 dp at density 2.75 gives
        // 27.5, stored as 27.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns to - from, both read as longs; 0 when either cannot be read.
     */
    public static long parseLongDifference(String from, String to) {
        try {
            // For "100" and "250" the result is 150; a null or non-numeric string throws and so
            // gives 0.
            return Long.parseLong(to) - Long.parseLong(from);
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        }
    }

    public static String formatTimestamp(long timestamp, String pattern) {
        // Locale.US keeps digits and month names fixed whatever the device locale; the device's
        // default time zone is used.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timestamp));
    }

    /**
     * Rewrites a date from one pattern to another; the input is returned when it cannot be read.
     */
    public static String reformatDate(String date, String fromPattern, String toPattern) {
        try {
            // Both formatters use the device's default time zone, so the time is not shifted
            // between parsing and formatting.
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (Exception e) {
            Logger.logException(e);
            return date;
        }
    }

    /**
     * Whole days from one yyyy-MM-dd date to a later one; 0 when either cannot be read.
     */
    public static int daysBetween(String fromDate, String toDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // In UTC every day is exactly 24 hours, so there are no 23- or 25-hour daylight-saving
            // days and the difference between two midnights is an exact multiple of DAY_IN_MILLIS.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The division truncates toward zero, and a toDate earlier than fromDate gives a
            // negative count, for example -1 for the day before.
            return (int) ((format.parse(toDate).getTime() - format.parse(fromDate).getTime()) / DateUtils.DAY_IN_MILLIS);
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        }
    }
}
