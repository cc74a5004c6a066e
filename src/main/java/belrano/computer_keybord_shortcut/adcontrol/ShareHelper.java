package belrano.computer_keybord_shortcut.adcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import belrano.computer_keybord_shortcut.R;

/**
 * Opens store pages, links, feedback mail and the share sheet, with the account values that
 * AdPolicy.applyResponseData stores.
 */
public class ShareHelper {
    /**
     * Encoded fallback base read by AdSettings2.getFallbackBase; its content is not known.
     */
    public static byte[] encodedBytes = new byte[]{};

    public static String getPrivacyPolicyUrl(Context context) {
        return AppUtils.getStringPref(context, "account_privacy_policy", "");
    }

    public static String getShortUrl(Context context) {
        return AppUtils.getStringPref(context, "account_short_url", "");
    }

    /**
     * Starts the installed app, or opens its store page when it is not installed.
     */
    public static void openApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            openPlayStore(activity, packageName);
        }
    }

    public static void openPlayStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            openUrl(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppUtils.getStringPref(activity, "account_email", "")));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " - " + activity.getString(R.string.label_feedback));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.label_feedback)));
    }

    /**
     * Shares the app's short link, after the given text when there is one.
     */
    public static void shareApp(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, (text.length() == 0 ? "" : text + "\n") + getShortUrl(activity));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.label_share)));
    }
}
