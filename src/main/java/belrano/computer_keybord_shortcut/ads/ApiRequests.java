/*
 * Builds request URLs and the common parameter set for server calls. URLs join the decoded prefix
 * with a decoded tail, and the parameters pair decoded names with app, device and preference
 * values. Each method creates a fresh AdSettings2, so every call decodes its strings again.
 */
package belrano.computer_keybord_shortcut.ads;

import android.content.Context;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;
import belrano.computer_keybord_shortcut.adcontrol.Constants;
import belrano.computer_keybord_shortcut.adcontrol.Logger;

import com.loopj.android.http.RequestParams;

public class ApiRequests {
    public static String getBaseUrl() {
        AdSettings2 adConstants = new AdSettings2();
        return adConstants.getPrefix() + adConstants.getSuffix();
    }

    public static String getApiUrl() {
        AdSettings2 adConstants = new AdSettings2();
        return adConstants.getPrefix() + adConstants.getVersionPath();
    }

    public static String withBaseUrl(String subUrl) {
        AdSettings2 adConstants = new AdSettings2();
        // Absolute http or https URLs pass through unchanged; anything else, such as "x/y",
        // becomes prefix plus "x/y" with no separator inserted, so subUrl must carry any separator
        // it needs.
        if (subUrl.startsWith("https://") || subUrl.startsWith("http://")) {
            return subUrl;
        }
        return adConstants.getPrefix() + subUrl;
    }

    public static RequestParams buildRequestParams(Context context) {
        AdSettings2 adConstants = new AdSettings2();
        String userAgent = "";
        // If the app name lookup throws, the user agent stays an empty string and the parameters
        // are still built.
        try {
            userAgent = context.getString(R.string.app_name) + "(" + context.getPackageName() + ")";
        } catch (Exception e) {
            Logger.logException(e);
        }
        RequestParams params = new RequestParams();
        params.put(adConstants.getKeyM(), "35");
        params.put(adConstants.getKeyQ(), userAgent);
        params.put(adConstants.getKeyR(), AppUtils.getVersionName(context));
        params.put(adConstants.getKeyO(), AppUtils.getVersionCode(context));
        // Missing installer and token preferences are sent as empty strings rather than being left
        // out.
        params.put(adConstants.getKeyS(), AppUtils.getStringPref(context, Constants.installerKey, ""));
        params.put(adConstants.getKeyN(), AppUtils.getDeviceId(context));
        params.put(adConstants.getKeyP(), AppUtils.getStringPref(context, Constants.fcmTokenKey, ""));
        return params;
    }
}
