/*
 * Supplies ad unit ids and request settings. Ad ids are read from string preferences under fixed
 * keys with an empty-string default, while server address parts and parameter names are rebuilt at
 * call time from byte arrays in EncodedStrings (and one in ShareHelper) by the private decode
 * step. Nothing is cached, so every getter repeats the decode on each call; only the prefix getter
 * can be redirected, through a system property.
 */
package belrano.computer_keybord_shortcut.ads;

import android.content.Context;

import belrano.computer_keybord_shortcut.adcontrol.AppUtils;
import belrano.computer_keybord_shortcut.adcontrol.Logger;
import belrano.computer_keybord_shortcut.adcontrol.ShareHelper;

public class AdSettings2 {
    // Reverses the fixed character shift applied to the encoded strings
    private String decode(String str) {
        try {
            // Works char by char: each char is lowered by 4 code units, so for example an input
            // 'e' becomes 'a'.
            char[] temp = new char[str.length()];
            for (int i = 0; i < str.length(); i++) {
                temp[i] = (char) (str.charAt(i) - 4);
            }
            return String.valueOf(temp);
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    public String getBaseName() {
        // The bytes are first turned into text with the platform default charset and only then
        // shifted.
        return decode(new String(EncodedStrings.encodedBaseName));
    }

    public String getFallbackBase() {
        // Uses an array held by ShareHelper instead of EncodedStrings, decoded the same way.
        return decode(new String(ShareHelper.encodedBytes));
    }

    public String getAdManagerAppOpenId(Context context) {
        // The third argument is the default, so an unset key yields an empty string here and in
        // each sibling id getter below.
        return AppUtils.getStringPref(context, "ad_manager_app_open_id", "");
    }

    public String getAdManagerBannerId(Context context) {
        return AppUtils.getStringPref(context, "ad_manager_banner_id", "");
    }

    public String getAdManagerInterstitialId(Context context) {
        return AppUtils.getStringPref(context, "ad_manager_interstitial_id", "");
    }

    public String getAdManagerNativeAdvanceId(Context context) {
        return AppUtils.getStringPref(context, "ad_manager_native_advance_id", "");
    }

    public String getAdManagerRewardVideoId(Context context) {
        return AppUtils.getStringPref(context, "ad_manager_reward_video_id", "");
    }

    public String getAdManagerSquareBannerId(Context context) {
        return AppUtils.getStringPref(context, "ad_manager_square_banner_id", "");
    }

    public String getAdmobAppOpenId(Context context) {
        return AppUtils.getStringPref(context, "admob_app_open_id", "");
    }

    public String getAdmobBannerId(Context context) {
        return AppUtils.getStringPref(context, "admob_banner_id", "");
    }

    public String getAdmobInterstitialId(Context context) {
        return AppUtils.getStringPref(context, "admob_interstitial_id", "");
    }

    public String getAdmobNativeAdvanceId(Context context) {
        return AppUtils.getStringPref(context, "admob_native_advance_id", "");
    }

    public String getAdmobRewardVideoId(Context context) {
        return AppUtils.getStringPref(context, "admob_reward_video_id", "");
    }

    public String getAdmobSquareBannerId(Context context) {
        return AppUtils.getStringPref(context, "admob_square_banner_id", "");
    }

    /**
     * Package-private getters that ApiRequests uses as request parameter names; each decodes its
     * own array anew per call.
     */
    String getKeyM() {
        return decode(new String(EncodedStrings.encodedKeyM));
    }

    String getKeyN() {
        return decode(new String(EncodedStrings.encodedKeyN));
    }

    String getKeyO() {
        return decode(new String(EncodedStrings.encodedKeyO));
    }

    String getKeyP() {
        return decode(new String(EncodedStrings.encodedKeyP));
    }

    String getKeyQ() {
        return decode(new String(EncodedStrings.encodedKeyQ));
    }

    String getKeyR() {
        return decode(new String(EncodedStrings.encodedKeyR));
    }

    String getKeyS() {
        return decode(new String(EncodedStrings.encodedKeyS));
    }

    String getSuffix() {
        return decode(new String(EncodedStrings.encodedSuffix));
    }

    String getVersionPath() {
        return decode(new String(EncodedStrings.encodedVersionPath));
    }

    String getPrefix() {
        // A run against a local stand-in server sets this property to that server's base URL.
        String localBase = System.getProperty("api.base.url");
        // An empty property counts as unset, so the encoded prefix is used both when the property
        // is absent and when it is blank.
        if (localBase != null && localBase.length() != 0) {
            return localBase;
        }
        return decode(new String(EncodedStrings.encodedPrefix));
    }

    /**
     * Same decode path as the package-private getters above, but visible outside the package.
     */
    public String getKeyW() {
        return decode(new String(EncodedStrings.encodedKeyW));
    }

    public String getKeyX() {
        return decode(new String(EncodedStrings.encodedKeyX));
    }

    public String getKeyY() {
        return decode(new String(EncodedStrings.encodedKeyY));
    }

    public String getKeyZ() {
        return decode(new String(EncodedStrings.encodedKeyZ));
    }
}
