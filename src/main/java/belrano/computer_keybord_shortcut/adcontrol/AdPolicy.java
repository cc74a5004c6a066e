/*
 * Keeps an ad-serving policy in preference storage, reached through AppUtils, and answers which ad
 * source a screen should use. applyResponseData parses the cached server reply and stores flags,
 * ids and one mode value per ad format. applyMetaData then writes defaults and overlays the nested
 * meta_data JSON with cooldowns, alternation ratios and per-screen allow lists, so it must run
 * after applyResponseData to see fresh meta_data. Each get*AdType method chains gates and returns
 * 4 for the getAdmob*Id side, 5 for the getAdManager*Id side, or 0 (-1 in two cases). Loading
 * counters, a direct-ad counter and per-network error counters live alongside; the increment*Error
 * methods rewrite a format's mode once failures reach max_ad_error_count, which changes later
 * get*AdType answers.
 */
package belrano.computer_keybord_shortcut.adcontrol;

import android.content.Context;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import belrano.computer_keybord_shortcut.ads.AdSettings2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Every member is static and all state lives in preferences, so each call re-reads storage and
 * nothing is cached in the class between calls apart from TAG.
 */
public class AdPolicy {

    /**
     * Log tag for every Logger call in this class; it is public and not final, so an assignment
     * from elsewhere changes the tag of all these logs.
     */
    public static String TAG = "LocalBaseActivity";

    /**
     * Sets the banner loading counter back to 1, the same value getIntPref falls back to when the
     * key is missing, so the alternation in getBannerAdType restarts: with banner_ad_percentage 2,
     * count 1 gives 1 % 2 = 1 and the next pick is the getAdManagerBannerId side (5).
     */
    public static void resetBannerAdLoadingCount(Context context)
    {
        AppUtils.putIntPref(context, "banner_ad_loading_generate_count",1);
    }

    /**
     * Puts the direct-ad counter at 0, so canShowDirectAd returns false until
     * incrementDirectAdCounter has raised it to direct_position. With direct_position 3, three
     * increments are needed; with direct_position 0 the gate stays open right after the reset.
     */
    public static void resetDirectAdCounter(Context context)
    {
        try
        {
            AppUtils.putIntPref(context, "rotate_ad_direct_counter",0);

            // Both values are read back only for the debug lines below; they do not feed any
            // decision here.
            int rotate_ad_direct_counter = AppUtils.getIntPref(context, "rotate_ad_direct_counter",0);

            int direct_position = AppUtils.getIntPref(context, "direct_position",0);

            Logger.logDebug(TAG,"*********** resetDirectAdCounter *********");
            Logger.logDebug(TAG,"rotate_ad_direct_counter:"+rotate_ad_direct_counter);
            Logger.logDebug(TAG,"direct_position:"+direct_position);
            Logger.logDebug(TAG,"*********** resetDirectAdCounter *********");
        }
        catch (Exception e)
        {
            // A storage failure is printed and swallowed, so the caller cannot tell whether the
            // counter was reset.
            e.printStackTrace();
        }
    }

    /**
     * Restarts the interstitial alternation at count 1; getInterstitialAdType and
     * getInterstitialAdTypeTimed both read this counter, so the reset affects both pickers.
     */
    public static void resetInterstitialAdLoadingCount(Context context)
    {
        AppUtils.putIntPref(context, "interstitial_ad_loading_generate_count",1);
    }

    /**
     * Restarts at 1 the counter read by getNativeAdType and also by getSquareBannerAdType, so
     * resetting it moves both formats back to the start of their shared alternation.
     */
    public static void resetNativeAdvanceAdLoadingCount(Context context)
    {
        AppUtils.putIntPref(context, "native_advance_ad_loading_generate_count",1);
    }

    /**
     * Restarts at 1 the counter used for the network alternation in getRewardedVideoAdType.
     */
    public static void resetRewardVideoAdLoadingCount(Context context)
    {
        AppUtils.putIntPref(context, "reward_video_ad_loading_generate_count",1);
    }

    /**
     * Copies the cached server reply stored under last_responce_data into separate preference
     * keys. Nothing is written unless the JSON parses to a non-null object whose statuscode is 1.
     * Any exception, including malformed JSON rejected by Gson, is logged and leaves all earlier
     * keys as they were.
     */
    public static void applyResponseData(Context context)
    {
        try
        {
            // An empty string, stored or the default, skips all work, so before any reply has been
            // cached this method changes nothing.
            String Response = AppUtils.getStringPref(context, "last_responce_data","");

            if (Response != null) {
                if (Response.length() > 0) {
                    Type type = new TypeToken<ResponseApp>() {
                    }.getType();
                    // fromJson returns null for a JSON null literal, which the check below
                    // catches; text that is not valid JSON throws instead and lands in the catch.
                    ResponseApp responseApp = new Gson().fromJson(Response, type);

                    if(responseApp != null)
                    {
                        if(responseApp.statuscode==1)
                        {
                            // Integer flags become booleans with exactly 1 meaning true; 0, 2 or
                            // any other number stores false.
                            AppUtils.putBooleanPref(context, "rotate_data",responseApp.rotate_data == 1);

                            AppUtils.putBooleanPref(context, "direct_add",responseApp.direct_add == 1);

                            AppUtils.putBooleanPref(context, "show_progress",responseApp.show_progress == 1);

                            AppUtils.putBooleanPref(context, "direct_add_progress",responseApp.direct_add_progress == 1);

                            // Each string is written only when present, so a reply that omits a
                            // field keeps the value from an earlier reply rather than clearing it.
                            if(responseApp.account_short_url != null)
                            AppUtils.putStringPref(context, "account_short_url",responseApp.account_short_url);

                            if(responseApp.account_name != null)
                            AppUtils.putStringPref(context, "account_name",responseApp.account_name);

                            if(responseApp.account_email != null)
                            AppUtils.putStringPref(context, "account_email",responseApp.account_email);

                            if(responseApp.account_privacy_policy != null)
                            AppUtils.putStringPref(context, "account_privacy_policy",responseApp.account_privacy_policy);

                            if(responseApp.token != null)
                            AppUtils.putStringPref(context, "token",responseApp.token);

                            // Reply ids go to the admob_* keys; applyMetaData may later overwrite
                            // these same keys with ids from meta_data.
                            if(responseApp.google_banner_id != null)
                            AppUtils.putStringPref(context, "admob_banner_id",responseApp.google_banner_id);

                            if(responseApp.google_interstitial_id != null)
                            AppUtils.putStringPref(context, "admob_interstitial_id",responseApp.google_interstitial_id);

                            if(responseApp.google_native_advance_id != null)
                            AppUtils.putStringPref(context, "admob_native_advance_id",responseApp.google_native_advance_id);

                            if(responseApp.google_reward_video_id != null)
                            AppUtils.putStringPref(context, "admob_reward_video_id",responseApp.google_reward_video_id);

                            if(responseApp.google_app_open_id != null)
                            AppUtils.putStringPref(context, "admob_app_open_id",responseApp.google_app_open_id);

                            if(responseApp.google_square_banner_id != null)
                            AppUtils.putStringPref(context, "admob_square_banner_id",responseApp.google_square_banner_id);

                            // The single add_data mode is fanned out to one key per format. From
                            // then on each format's key changes on its own: an increment*Error
                            // method rewrites only its format's key, so banner_add_data can drop
                            // from 7 to 4 while interstitial_add_data stays 7 until the next call
                            // here resets them all.
                            AppUtils.putIntPref(context, "add_data",responseApp.add_data);

                            AppUtils.putIntPref(context, "banner_add_data",responseApp.add_data);

                            AppUtils.putIntPref(context, "interstitial_add_data",responseApp.add_data);

                            AppUtils.putIntPref(context, "native_add_data",responseApp.add_data);

                            AppUtils.putIntPref(context, "reward_video_add_data",responseApp.add_data);

                            AppUtils.putIntPref(context, "app_open_add_data",responseApp.add_data);

                            // direct_position is the threshold that canShowDirectAd compares
                            // rotate_ad_direct_counter against.
                            AppUtils.putIntPref(context, "direct_position",responseApp.direct_position);

                            // The nested meta_data string is stored raw and parsed later by
                            // applyMetaData; a reply without meta_data keeps the previously stored
                            // one.
                            if(responseApp.meta_data != null)
                            {
                                AppUtils.putStringPref(context, "meta_data", responseApp.meta_data);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Writes defaults for every cooldown, ratio, allow list and alternation flag, then overlays
     * values from the stored meta_data JSON. The defaults sit outside the try, so if meta_data is
     * empty or fails to parse the app runs with percentage 2, zero intervals and no screen
     * restrictions. The *_add_data mode keys and direct_position are not touched here.
     */
    public static void applyMetaData(Context context)
    {
        // Empty allow lists mean canShowAd lets every screen through until the JSON supplies a
        // non-empty list.
        AppUtils.putStringPref(context, "ad_display_google_banner_activity_data","");
        AppUtils.putStringPref(context, "ad_display_interstitial_activity_data","");
        AppUtils.putStringPref(context, "ad_display_google_native_advance_activity_data","");
        AppUtils.putStringPref(context, "ad_display_google_app_open_activity_data","");

        // Clearing these flags means that, unless the JSON turns them back on, each mode-7 pick
        // returns 5 without looking at the loading counts.
        AppUtils.putBooleanPref(context, "check_previous_load_interstitial_add_data",false);
        AppUtils.putBooleanPref(context, "check_previous_load_banner_add_data",false);

        AppUtils.putBooleanPref(context, "check_previous_load_native_advance_add_data",false);
        AppUtils.putBooleanPref(context, "check_previous_load_reward_video_add_data",false);
        AppUtils.putBooleanPref(context, "check_previous_load_app_open_add_data",false);

        // 2 is the default modulus for the get*AdType alternation; it only matters when the
        // matching check_previous_load flag is true.
        AppUtils.putIntPref(context, "interstitial_ad_percentage",2);
        AppUtils.putIntPref(context, "banner_ad_percentage",2);

        AppUtils.putIntPref(context, "native_advance_ad_percentage",2);
        AppUtils.putIntPref(context, "reward_video_ad_percentage",2);
        AppUtils.putIntPref(context, "app_open_ad_percentage",2);

        // A zero interval disables the time gates in canShowAdImpression and
        // canShowAppOpenImpression.
        AppUtils.putLongPref(context, "impressions_interval",0L);
        AppUtils.putLongPref(context, "open_ad_impressions_interval",0L);

        // Stamped with the current time so that, when rotate_data turns out false below, the first
        // gated ad waits one full interval after this call.
        AppUtils.putLongPref(context, "previous_load_add_timemills",System.currentTimeMillis());
        AppUtils.putLongPref(context, "open_ad_previous_load_time_mills",System.currentTimeMillis());

        AppUtils.putLongPref(context, "rewarded_video_ad_impressions_interval",0L);

        AppUtils.putBooleanPref(context, "check_google_rewarded_video_ad",false);
        AppUtils.putBooleanPref(context, "check_google_app_open_ad",false);
        // Default written before parsing; 3600000 is one hour in milliseconds, the unit the other
        // interval keys here are compared in.
        AppUtils.putLongPref(context, "last_update_data_interval",3600000L);

        // meta_data is whatever applyResponseData last stored; an empty value skips the overlay
        // and keeps the defaults above.
        String Response = AppUtils.getStringPref(context, "meta_data","");

        if (Response != null)
        {
            if (Response.length() > 0)
            {
                try
                {
                    Type type = new TypeToken<MetaDataCategory>() {
                    }.getType();

                    MetaDataCategory responseData = new Gson().fromJson(Response, type);

                    if (responseData != null)
                    {
                        if (responseData.ad_display_google_banner_activity_data != null)
                        {
                            // A present but empty list is ignored, leaving the empty default, so
                            // an empty list from the server also allows every screen.
                            if (!responseData.ad_display_google_banner_activity_data.isEmpty())
                            {
                                // The list is joined into one string by AppUtils.joinList and
                                // stored; canShowAd later tests it as a substring, not element by
                                // element.
                                AppUtils.putStringPref(context, "ad_display_google_banner_activity_data", AppUtils.joinList(responseData.ad_display_google_banner_activity_data));

                                Logger.logDebug(TAG,"setAddIdsDataResponse ad_display_google_banner_activity_data>>"+ AppUtils.getStringPref(context, "ad_display_google_banner_activity_data",""));
                            }
                        }

                        if (responseData.ad_display_google_interstitial_activity_data != null)
                        {
                            if (!responseData.ad_display_google_interstitial_activity_data.isEmpty())
                            {
                                AppUtils.putStringPref(context, "ad_display_interstitial_activity_data", AppUtils.joinList(responseData.ad_display_google_interstitial_activity_data));

                                Logger.logDebug(TAG,"setAddIdsDataResponse ad_display_interstitial_activity_data>>"+ AppUtils.getStringPref(context, "ad_display_interstitial_activity_data",""));
                            }
                        }

                        if (responseData.ad_display_google_native_advance_activity_data != null)
                        {
                            if (!responseData.ad_display_google_native_advance_activity_data.isEmpty())
                            {
                                AppUtils.putStringPref(context, "ad_display_google_native_advance_activity_data", AppUtils.joinList(responseData.ad_display_google_native_advance_activity_data));

                                Logger.logDebug(TAG,"setAddIdsDataResponse ad_display_google_native_advance_activity_data>>"+ AppUtils.getStringPref(context, "ad_display_google_native_advance_activity_data",""));
                            }
                        }

                        if (responseData.ad_display_google_app_open_activity_data != null)
                        {
                            if (!responseData.ad_display_google_app_open_activity_data.isEmpty())
                            {
                                AppUtils.putStringPref(context, "ad_display_google_app_open_activity_data", AppUtils.joinList(responseData.ad_display_google_app_open_activity_data));

                                Logger.logDebug(TAG,"setAddIdsDataResponse ad_display_google_app_open_activity_data>>"+ AppUtils.getStringPref(context, "ad_display_google_app_open_activity_data",""));
                            }
                        }

                        // The interval is stored first and read back on the following lines, so
                        // the backdating below uses the new value.
                        AppUtils.putLongPref(context, "impressions_interval",responseData.impressions_interval);

                        // With rotate_data on, the last-load time is backdated by exactly one
                        // interval so canShowAdImpression passes at once: interval 30000 and
                        // current time T store T - 30000, elapsed is 30000, which is not below
                        // 30000. getBooleanPref falls back to true if rotate_data was never
                        // written.
                        if(AppUtils.getBooleanPref(context, "rotate_data",true))
                        {
                            AppUtils.putLongPref(context, "previous_load_add_timemills",System.currentTimeMillis()-AppUtils.getLongPref(context, "impressions_interval",0L));

                            // Setting the counter equal to direct_position makes canShowDirectAd
                            // (counter >= position) pass immediately as well.
                            AppUtils.putIntPref(context, "rotate_ad_direct_counter",AppUtils.getIntPref(context, "direct_position",0));
                        }

                        AppUtils.putLongPref(context, "open_ad_impressions_interval",responseData.open_ad_impressions_interval);

                        // Same backdating for the app-open cooldown read by
                        // canShowAppOpenImpression.
                        if(AppUtils.getBooleanPref(context, "rotate_data",true))
                        AppUtils.putLongPref(context, "open_ad_previous_load_time_mills",System.currentTimeMillis()-AppUtils.getLongPref(context, "open_ad_impressions_interval",0L));

                        AppUtils.putLongPref(context, "rewarded_video_ad_impressions_interval",responseData.rewarded_video_ad_impressions_interval);

                        // Backdates the timestamp read by canShowRewardVideoImpression. This key
                        // gets no default above, so with rotate_data off it keeps whatever value
                        // it already had.
                        if(AppUtils.getBooleanPref(context, "rotate_data",true))
                        AppUtils.putLongPref(context, "rewarded_video_ad_previous_load_add_timemills",System.currentTimeMillis()-AppUtils.getLongPref(context, "rewarded_video_ad_impressions_interval",0L));

                        // Like the other integer flags, only the value 1 turns these on.
                        AppUtils.putBooleanPref(context, "check_google_rewarded_video_ad",responseData.check_google_rewarded_video_ad == 1);
                        AppUtils.putBooleanPref(context, "check_google_app_open_ad",responseData.check_google_app_open_ad == 1);

                        AppUtils.putIntPref(context, "clear_data_count",responseData.clear_data_count);
                        AppUtils.putLongPref(context, "last_update_data_interval",responseData.last_update_data_interval);

                        AppUtils.putBooleanPref(context, "check_for_verify_installer_id",responseData.check_for_verify_installer_id == 1);

                        AppUtils.putBooleanPref(context, "check_facebook_mediation",responseData.check_facebook_mediation == 1);

                        // The server's direct_ad_error_count becomes the one threshold that every
                        // increment*Error method compares against. With 0, which is also their
                        // fallback, the first failure already triggers the source switch.
                        AppUtils.putIntPref(context, "max_ad_error_count",responseData.direct_ad_error_count);

                        // These flags switch on the count % percentage alternation in mode 7;
                        // while false the mode-7 branch with both ids returns 5.
                        AppUtils.putBooleanPref(context, "check_previous_load_interstitial_add_data",responseData.check_previous_load_interstitial_add_data == 1);
                        AppUtils.putBooleanPref(context, "check_previous_load_banner_add_data",responseData.check_previous_load_banner_add_data == 1);

                        AppUtils.putBooleanPref(context, "check_previous_load_native_advance_add_data",responseData.check_previous_load_native_advance_add_data == 1);
                        AppUtils.putBooleanPref(context, "check_previous_load_reward_video_add_data",responseData.check_previous_load_reward_video_add_data == 1);
                        AppUtils.putBooleanPref(context, "check_previous_load_app_open_add_data",responseData.check_previous_load_app_open_add_data == 1);

                        // Percentages are used as moduli as received; 1 makes every count
                        // divisible, so the alternation always picks 4, and with 3 the pattern
                        // over counts 1, 2, 3 is 5, 5, 4.
                        AppUtils.putIntPref(context, "interstitial_ad_percentage",responseData.interstitial_ad_percentage);
                        AppUtils.putIntPref(context, "banner_ad_percentage",responseData.banner_ad_percentage);

                        AppUtils.putIntPref(context, "native_advance_ad_percentage",responseData.native_advance_ad_percentage);
                        AppUtils.putIntPref(context, "reward_video_ad_percentage",responseData.reward_video_ad_percentage);
                        AppUtils.putIntPref(context, "app_open_ad_percentage",responseData.app_open_ad_percentage);

                        // Ids from meta_data are written after those from applyResponseData, so
                        // for the same format the meta_data id wins; a null field keeps the stored
                        // id.
                        if (responseData.admob_banner_id != null)
                        {
                            AppUtils.putStringPref(context, "admob_banner_id", responseData.admob_banner_id);
                        }

                        if (responseData.admob_interstitial_id != null)
                        {
                            AppUtils.putStringPref(context, "admob_interstitial_id", responseData.admob_interstitial_id);
                        }

                        if (responseData.admob_native_advance_id != null)
                        {
                            AppUtils.putStringPref(context, "admob_native_advance_id", responseData.admob_native_advance_id);
                        }

                        if (responseData.admob_reward_video_id != null)
                        {
                            AppUtils.putStringPref(context, "admob_reward_video_id", responseData.admob_reward_video_id);
                        }

                        if (responseData.admob_app_open_id != null)
                        {
                            AppUtils.putStringPref(context, "admob_app_open_id", responseData.admob_app_open_id);
                        }

                        if (responseData.admob_square_banner_id != null)
                        {
                            AppUtils.putStringPref(context, "admob_square_banner_id", responseData.admob_square_banner_id);
                        }

                        // The ad_manager_* keys are filled only from meta_data; applyResponseData
                        // writes the admob_* keys alone.
                        if (responseData.ad_manager_banner_id != null)
                        {
                            AppUtils.putStringPref(context, "ad_manager_banner_id", responseData.ad_manager_banner_id);
                        }

                        if (responseData.ad_manager_interstitial_id != null)
                        {
                            AppUtils.putStringPref(context, "ad_manager_interstitial_id", responseData.ad_manager_interstitial_id);
                        }

                        if (responseData.ad_manager_native_advance_id != null)
                        {
                            AppUtils.putStringPref(context, "ad_manager_native_advance_id", responseData.ad_manager_native_advance_id);
                        }

                        if (responseData.ad_manager_reward_video_id != null)
                        {
                            AppUtils.putStringPref(context, "ad_manager_reward_video_id", responseData.ad_manager_reward_video_id);
                        }

                        if (responseData.ad_manager_app_open_id != null)
                        {
                            AppUtils.putStringPref(context, "ad_manager_app_open_id", responseData.ad_manager_app_open_id);
                        }

                        if (responseData.ad_manager_square_banner_id != null)
                        {
                            AppUtils.putStringPref(context, "ad_manager_square_banner_id", responseData.ad_manager_square_banner_id);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Parse errors are printed and dropped; fields written before the failing step
                    // stay on top of the defaults.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the source for an app-open ad: 5 for the getAdManagerAppOpenId side, 4 for the
     * getAdmobAppOpenId side, 0 for none. Gates run in order and a failing one ends in return 0: a
     * non-zero app_open_add_data, network, the app-open cooldown, then the screen allow list. Mode
     * 7 alternates or falls back to whichever id exists; modes 4 and 5 need their own id; any
     * other mode value returns 0.
     */
    public static int getAppOpenAdType(Context context)
    {
        Logger.logDebug(TAG,"whichAppOpenAdd :app_open_add_data:"+ AppUtils.getIntPref(context, "app_open_add_data", 0));

        // The mode is read again for each comparison below instead of once, so every branch sees
        // the stored value.
        if(AppUtils.getIntPref(context, "app_open_add_data", 0) != 0)
        {
            if(AppUtils.isNetworkAvailable(context) )
            {
                if(canShowAppOpenImpression(context))
                {
                    if(canShowAd(context,"ad_display_google_app_open_activity_data"))
                    {
                        if (AppUtils.getIntPref(context, "app_open_add_data", 0) == 7)
                        {
                            // Alternation is only possible when both ids are non-empty; otherwise
                            // the branches below settle on the one id that exists.
                            if(new AdSettings2().getAdmobAppOpenId(context).length() != 0 && new AdSettings2().getAdManagerAppOpenId(context).length() != 0)
                            {
                                if(AppUtils.getBooleanPref(context, "check_previous_load_app_open_add_data",false))
                                {
                                    int app_open_ad_loading_generate_count = AppUtils.getIntPref(context, "app_open_ad_loading_generate_count",1);;
                                    int temp_app_open_ad_percentage = AppUtils.getIntPref(context, "app_open_ad_percentage",2);

                                    Logger.logInfo(TAG,"whichAppOpenAdd::app_open_ad_loading_generate_count>>"+app_open_ad_loading_generate_count);
                                    Logger.logInfo(TAG,"whichAppOpenAdd::app_open_ad_percentage>>"+temp_app_open_ad_percentage);

                                    // With percentage 2, counts 1, 3, 5 give 5 and counts 2, 4
                                    // give 4; incrementAppOpenLoadingCount moves the count between
                                    // calls, and with percentage 1 every count gives 4.
                                    if (app_open_ad_loading_generate_count % temp_app_open_ad_percentage != 0)
                                    {
                                        return 5;
                                    }
                                    else
                                    {
                                        return 4;
                                    }
                                }
                                else
                                {
                                    // Alternation off: mode 7 with both ids always answers 5.
                                    return 5;
                                }
                            }
                            else if(new AdSettings2().getAdManagerAppOpenId(context).length() != 0)
                            {
                                return 5;
                            }
                            else if(new AdSettings2().getAdmobAppOpenId(context).length() != 0)
                            {
                                return 4;
                            }
                            else
                            {
                                return 0;
                            }
                        }
                        else if (AppUtils.getIntPref(context, "app_open_add_data", 0) == 5)
                        {
                            if(new AdSettings2().getAdManagerAppOpenId(context).length() != 0)
                            {
                                return 5;
                            }
                        }
                        else  if (AppUtils.getIntPref(context, "app_open_add_data", 0) == 4)
                        {
                            if(new AdSettings2().getAdmobAppOpenId(context).length() != 0)
                            {
                                return 4;
                            }
                        }
                    }
                }
            }
        }
        // Reached when a gate fails, when the mode is not 7, 5 or 4, or when a single-source mode
        // lacks its id.
        return 0;
    }

    /**
     * Banner counterpart of getAppOpenAdType, keyed on banner_add_data, the banner ids and the
     * banner counter and percentage. The time gate is canShowRewardVideoImpression, the
     * rewarded-video cooldown, rather than a banner-specific one.
     */
    public static int getBannerAdType(Context context)
    {
        Logger.logDebug(TAG,"whichBannerAdd :banner_add_data:"+ AppUtils.getIntPref(context, "banner_add_data", 0));

        if(AppUtils.getIntPref(context, "banner_add_data", 0) != 0)
        {
            if(AppUtils.isNetworkAvailable(context) )
            {
                // Calling this gate may rewrite rewarded_video_ad_impressions_interval_temp and
                // the rewarded-video timestamp, so a banner check alone can shrink or clear that
                // cooldown.
                if(canShowRewardVideoImpression(context))
                {
                    if(canShowAd(context,"ad_display_google_banner_activity_data"))
                    {
                        if (AppUtils.getIntPref(context, "banner_add_data", 0) == 7)
                        {
                            if(new AdSettings2().getAdmobBannerId(context).length() != 0 && new AdSettings2().getAdManagerBannerId(context).length() != 0)
                            {
                                if(AppUtils.getBooleanPref(context, "check_previous_load_banner_add_data",false))
                                {
                                    int banner_ad_loading_generate_count = AppUtils.getIntPref(context, "banner_ad_loading_generate_count",1);;
                                    int temp_banner_ad_percentage = AppUtils.getIntPref(context, "banner_ad_percentage",2);

                                    Logger.logInfo(TAG,"whichBannerAdd::banner_ad_loading_generate_count>>"+banner_ad_loading_generate_count);
                                    Logger.logInfo(TAG,"whichBannerAdd::banner_ad_percentage>>"+temp_banner_ad_percentage);

                                    // Example: banner_ad_percentage 2 and count 4 gives 4 % 2 = 0,
                                    // so 4; after incrementBannerLoadingCount the count is 5, 5 %
                                    // 2 = 1, so 5.
                                    if (banner_ad_loading_generate_count % temp_banner_ad_percentage != 0)
                                    {
                                        return 5;
                                    }
                                    else
                                    {
                                        return 4;
                                    }
                                }
                                else
                                {
                                    return 5;
                                }
                            }
                            else if(new AdSettings2().getAdManagerBannerId(context).length() != 0)
                            {
                                return 5;
                            }
                            else if(new AdSettings2().getAdmobBannerId(context).length() != 0)
                            {
                                return 4;
                            }
                            else
                            {
                                return 0;
                            }
                        }
                        else if (AppUtils.getIntPref(context, "banner_add_data", 0) == 5)
                        {
                            if(new AdSettings2().getAdManagerBannerId(context).length() != 0)
                            {
                                return 5;
                            }
                        }
                        else  if (AppUtils.getIntPref(context, "banner_add_data", 0) == 4)
                        {
                            if(new AdSettings2().getAdmobBannerId(context).length() != 0)
                            {
                                return 4;
                            }
                        }
                    }
                }
            }
        }

        // Fallback for a failed gate or a mode without a usable id.
        return 0;
    }

    /**
     * Interstitial source choice with two more gates than the banner path: canShowDirectAd, which
     * needs the direct counter to reach direct_position, and canLoadInterstitialImpression, which
     * opens 5000 ms before the full impressions_interval. The answer follows the same mode rules,
     * 4, 5 or 0.
     */
    public static int getInterstitialAdType(Context context)
    {
        if(AppUtils.getIntPref(context, "interstitial_add_data", 0) != 0)
        {
            if(AppUtils.isNetworkAvailable(context))
            {
                if(canShowRewardVideoImpression(context))
            {
                if(canShowAd(context,"ad_display_interstitial_activity_data"))
                {
                    // Every gate must pass; the first failure ends in return 0, so a later gate is
                    // skipped along with its logging, while an earlier gate such as
                    // canShowRewardVideoImpression may already have rewritten its keys.
                    if (canShowDirectAd(context))
                    {
                        // Uses the early-load check; getInterstitialAdTypeTimed is the variant
                        // that waits the full interval through canShowAdImpression.
                        if (canLoadInterstitialImpression(context))
                        {
                            if (AppUtils.getIntPref(context, "interstitial_add_data", 0) == 7)
                            {
                                if(new AdSettings2().getAdmobInterstitialId(context).length() != 0 && new AdSettings2().getAdManagerInterstitialId(context).length() != 0)
                                {
                                    if(AppUtils.getBooleanPref(context, "check_previous_load_interstitial_add_data",false))
                                    {
                                        int interstitial_ad_loading_generate_count = AppUtils.getIntPref(context, "interstitial_ad_loading_generate_count",1);;
                                        int temp_interstitial_ad_percentage = AppUtils.getIntPref(context, "interstitial_ad_percentage",2);

                                        Logger.logInfo(TAG,"whichInterstitialAdd::interstitial_ad_loading_generate_count>>"+interstitial_ad_loading_generate_count);
                                        Logger.logInfo(TAG,"whichInterstitialAdd::interstitial_ad_percentage>>"+temp_interstitial_ad_percentage);

                                        // Example: interstitial count 1 with percentage 2 gives 1
                                        // % 2 = 1, so 5; count 2 gives 0, so 4.
                                        if (interstitial_ad_loading_generate_count % temp_interstitial_ad_percentage != 0)
                                        {
                                            return 5;
                                        }
                                        else
                                        {
                                            return 4;
                                        }
                                    }
                                    else
                                    {
                                        return 5;
                                    }
                                }
                                else if(new AdSettings2().getAdManagerInterstitialId(context).length() != 0)
                                {
                                    return 5;
                                }
                                else if(new AdSettings2().getAdmobInterstitialId(context).length() != 0)
                                {
                                    return 4;
                                }
                                else
                                {
                                    return 0;
                                }
                            }
                            else if (AppUtils.getIntPref(context, "interstitial_add_data", 0) == 5)
                            {
                                if(new AdSettings2().getAdManagerInterstitialId(context).length() != 0)
                                {
                                    return 5;
                                }
                            }
                            else  if (AppUtils.getIntPref(context, "interstitial_add_data", 0) == 4)
                            {
                                if(new AdSettings2().getAdmobInterstitialId(context).length() != 0)
                                {
                                    return 4;
                                }
                            }
                        }
                    }
                }
            }
            }
        }
        // Fallback for a failed gate or a mode without a usable id.
        return 0;
    }

    /**
     * Native advance source choice keyed on native_add_data and the native advance ids, with the
     * same gates as the banner path. Unlike app open, banner, interstitial and rewarded video,
     * mode 7 with neither id returns -1 rather than 0, so a caller can tell that case apart from a
     * closed gate.
     */
    public static int getNativeAdType(Context context)
    {
        if(AppUtils.getIntPref(context, "native_add_data", 0) != 0)
        {
            if(AppUtils.isNetworkAvailable(context))
            {
                if(canShowRewardVideoImpression(context))
                {
                    if(canShowAd(context,"ad_display_google_native_advance_activity_data"))
                    {
                        if (AppUtils.getIntPref(context, "native_add_data", 0) == 7)
                        {
                            if(new AdSettings2().getAdmobNativeAdvanceId(context).length() != 0 && new AdSettings2().getAdManagerNativeAdvanceId(context).length() != 0)
                            {
                                if(AppUtils.getBooleanPref(context, "check_previous_load_native_advance_add_data",false))
                                {
                                    int native_advance_ad_loading_generate_count = AppUtils.getIntPref(context, "native_advance_ad_loading_generate_count",1);;
                                    int temp_native_advance_ad_percentage = AppUtils.getIntPref(context, "native_advance_ad_percentage",2);

                                    Logger.logInfo(TAG,"whichNativeAdvanceAdd::native_advance_ad_loading_generate_count>>"+native_advance_ad_loading_generate_count);
                                    Logger.logInfo(TAG,"whichNativeAdvanceAdd::native_advance_ad_percentage>>"+temp_native_advance_ad_percentage);

                                    // Example: percentage 3 gives 5 for counts 1 and 2 and 4 for
                                    // count 3; this counter is shared with getSquareBannerAdType.
                                    if (native_advance_ad_loading_generate_count % temp_native_advance_ad_percentage != 0)
                                    {
                                        return 5;
                                    }
                                    else
                                    {
                                        return 4;
                                    }
                                }
                                else
                                {
                                    return 5;
                                }
                            }
                            else if(new AdSettings2().getAdManagerNativeAdvanceId(context).length() != 0)
                            {
                                return 5;
                            }
                            else if(new AdSettings2().getAdmobNativeAdvanceId(context).length() != 0)
                            {
                                return 4;
                            }
                            else
                            {
                                // -1 arises only here: mode 7 with both native advance ids empty.
                                return -1;
                            }
                        }
                        else if (AppUtils.getIntPref(context, "native_add_data", 0) == 5)
                        {
                            if(new AdSettings2().getAdManagerNativeAdvanceId(context).length() != 0)
                            {
                                return 5;
                            }
                        }
                        else  if (AppUtils.getIntPref(context, "native_add_data", 0) == 4)
                        {
                            if(new AdSettings2().getAdmobNativeAdvanceId(context).length() != 0)
                            {
                                return 4;
                            }
                        }
                    }
                }
            }
        }
        // Fallback for a failed gate or a mode 4 or 5 whose id is empty.
        return 0;
    }

    /**
     * Rewarded-video source choice. Only a non-zero reward_video_add_data and network are checked,
     * with no cooldown, screen allow list or direct gate, so it can answer 4 or 5 while
     * canShowRewardVideoImpression would still be false.
     */
    public static int getRewardedVideoAdType(Context context)
    {
        Logger.logDebug(TAG,"whichRewardedVideoAdd :reward_video_add_data:"+ AppUtils.getIntPref(context, "reward_video_add_data", 0));

        if(AppUtils.getIntPref(context, "reward_video_add_data", 0) != 0)
        {
            if(AppUtils.isNetworkAvailable(context))
            {
                if(AppUtils.getIntPref(context, "reward_video_add_data", 0) == 7)
                {
                    if(new AdSettings2().getAdmobRewardVideoId(context).length() != 0 && new AdSettings2().getAdManagerRewardVideoId(context).length() != 0)
                    {
                        if(AppUtils.getBooleanPref(context, "check_previous_load_reward_video_add_data",false))
                        {
                            int reward_video_ad_loading_generate_count = AppUtils.getIntPref(context, "reward_video_ad_loading_generate_count",1);;
                            int temp_reward_video_ad_percentage = AppUtils.getIntPref(context, "reward_video_ad_percentage",2);

                            Logger.logInfo(TAG,"whichRewardedVideoAdd::reward_video_ad_loading_generate_count>>"+reward_video_ad_loading_generate_count);
                            Logger.logInfo(TAG,"whichRewardedVideoAdd::reward_video_ad_percentage>>"+temp_reward_video_ad_percentage);

                            // Example: reward_video_ad_percentage 2 and count 3 gives 3 % 2 = 1,
                            // so 5; incrementRewardVideoLoadingCount makes it 4, 4 % 2 = 0, so 4.
                            if (reward_video_ad_loading_generate_count % temp_reward_video_ad_percentage != 0)
                            {
                                return 5;
                            }
                            else
                            {
                                return 4;
                            }
                        }
                        else
                        {
                            return 5;
                        }
                    }
                    else if(new AdSettings2().getAdManagerRewardVideoId(context).length() != 0)
                    {
                        return 5;
                    }
                    else if(new AdSettings2().getAdmobRewardVideoId(context).length() != 0)
                    {
                        return 4;
                    }
                    else
                    {
                        return 0;
                    }
                }
                else if (AppUtils.getIntPref(context, "reward_video_add_data", 0) == 5)
                {
                    if(new AdSettings2().getAdManagerRewardVideoId(context).length() != 0)
                    {
                        return 5;
                    }
                }
                else  if (AppUtils.getIntPref(context, "reward_video_add_data", 0) == 4)
                {
                    if(new AdSettings2().getAdmobRewardVideoId(context).length() != 0)
                    {
                        return 4;
                    }
                }
            }
        }
        // Fallback for no mode, no network, or a single-source mode whose id is empty.
        return 0;
    }

    /**
     * Square-banner source choice that reuses the native settings throughout: native_add_data as
     * the mode, the native allow list, native_advance_ad_loading_generate_count and
     * native_advance_ad_percentage. Native and square-banner picks therefore share one alternation
     * and one fallback state; only the ids differ, coming from getAdmobSquareBannerId and
     * getAdManagerSquareBannerId.
     */
    public static int getSquareBannerAdType(Context context)
    {
        if(AppUtils.getIntPref(context, "native_add_data", 0) != 0)
        {
            if(AppUtils.isNetworkAvailable(context))
            {
                if(canShowRewardVideoImpression(context))
                {
                    if(canShowAd(context,"ad_display_google_native_advance_activity_data"))
                    {
                        if (AppUtils.getIntPref(context, "native_add_data", 0) == 7)
                        {
                            if(new AdSettings2().getAdmobSquareBannerId(context).length() != 0 && new AdSettings2().getAdManagerSquareBannerId(context).length() != 0)
                            {
                                if(AppUtils.getBooleanPref(context, "check_previous_load_native_advance_add_data",false))
                                {
                                    // incrementNativeAdvanceLoadingCount also moves this
                                    // alternation; there is no separate square-banner counter.
                                    int square_banner_ad_loading_generate_count = AppUtils.getIntPref(context, "native_advance_ad_loading_generate_count",1);
                                    int temp_square_banner_ad_percentage = AppUtils.getIntPref(context, "native_advance_ad_percentage",2);

                                    Logger.logInfo(TAG,"whichSquareBannerAdd"+"::square_banner_ad_loading_generate_count>>"+square_banner_ad_loading_generate_count);
                                    Logger.logInfo(TAG,"whichSquareBannerAdd"+"::square_banner_ad_percentage>>"+temp_square_banner_ad_percentage);

                                    if (square_banner_ad_loading_generate_count % temp_square_banner_ad_percentage != 0)
                                    {
                                        return 5;
                                    }
                                    else
                                    {
                                        return 4;
                                    }
                                }
                                else
                                {
                                    return 5;
                                }
                            }
                            else if(new AdSettings2().getAdManagerSquareBannerId(context).length() != 0)
                            {
                                return 5;
                            }
                            else if(new AdSettings2().getAdmobSquareBannerId(context).length() != 0)
                            {
                                return 4;
                            }
                            else
                            {
                                // -1 when mode 7 has both square banner ids empty, as in
                                // getNativeAdType.
                                return -1;
                            }
                        }
                        else if (AppUtils.getIntPref(context, "native_add_data", 0) == 5)
                        {
                            if(new AdSettings2().getAdManagerSquareBannerId(context).length() != 0)
                            {
                                return 5;
                            }
                        }
                        else  if (AppUtils.getIntPref(context, "native_add_data", 0) == 4)
                        {
                            if(new AdSettings2().getAdmobSquareBannerId(context).length() != 0)
                            {
                                return 4;
                            }
                        }
                    }
                }
            }
        }
        // Fallback for a failed gate or a mode 4 or 5 whose square banner id is empty.
        return 0;
    }

    /**
     * Full-interval time gate: true unless impressions_interval is non-zero and fewer milliseconds
     * than that have passed since previous_load_add_timemills. Example: interval 30000, last load
     * at 100000, current time 120000 gives 20000 < 30000, so false; at 130000 the gap equals the
     * interval and the gate opens. It only reads; nothing here moves the timestamp.
     */
    public static boolean canShowAdImpression(Context context)
    {
        long previous_load_time = AppUtils.getLongPref(context, "previous_load_add_timemills",0L);
        long set_ad_impressions_interval = AppUtils.getLongPref(context, "impressions_interval",0L);

        Logger.logDebug(TAG,"*********** canAdImpressionsInterval *********");
        Logger.logDebug(TAG,"previous_ad_impressions_interval:"+previous_load_time);
        Logger.logDebug(TAG,"set_ad_impressions_interval:"+set_ad_impressions_interval);
        Logger.logDebug(TAG,"difference:"+(System.currentTimeMillis()-previous_load_time));

        boolean can_ad_impression = true;

        // An interval of 0, which applyMetaData writes as default, turns the gate off.
        if (set_ad_impressions_interval != 0)
        {
            if (System.currentTimeMillis() - previous_load_time < set_ad_impressions_interval)
            {
                can_ad_impression = false;
            }
        }

        Logger.logDebug(TAG,"can_ad_impression:"+can_ad_impression);
        Logger.logDebug(TAG,"*********** canAdImpressionsInterval *********");

        return  can_ad_impression;
    }

    /**
     * Rewarded-video cooldown with a carried-over remainder.
     * rewarded_video_ad_impressions_interval_temp holds a remaining wait measured from
     * rewarded_video_ad_previous_load_add_timemills. When that remainder differs from the base
     * interval and a full base interval has passed, the stored remainder shrinks by one interval
     * and the stored start moves forward by one. The decision further down still uses the values
     * read on entry.
     */
    public static boolean canShowRewardVideoImpression(Context context)
    {
        long previous_load_time = AppUtils.getLongPref(context, "rewarded_video_ad_previous_load_add_timemills",0L);
        long remaining_interval = AppUtils.getLongPref(context, "rewarded_video_ad_impressions_interval_temp",0L);
        long actual_interval = AppUtils.getLongPref(context, "rewarded_video_ad_impressions_interval",0L);

        Logger.logDebug(TAG,"*********** canAdRewardVideoImpressionsInterval *********");
        Logger.logDebug(TAG,"rewarded_video_ad_previous_load_add_timemills:"+previous_load_time);
        Logger.logDebug(TAG,"rewarded_video_ad_impressions_interval_temp:"+remaining_interval);
        Logger.logDebug(TAG,"rewarded video difference:"+(System.currentTimeMillis()-previous_load_time));

        boolean can_reward_impression = true;

        if(remaining_interval != 0)
        {
            // Example with base 30000: start 1000, remainder 90000, current time 41000. Elapsed
            // 40000 is at least 30000, so storage becomes remainder 60000 and start 31000, yet the
            // check below compares 40000 with 90000 and returns false. A call at 50000 then sees
            // 19000 elapsed, shifts nothing, and 19000 < 60000 keeps it false.
            if(remaining_interval != actual_interval)
            {
                if (System.currentTimeMillis() - previous_load_time >= actual_interval)
                {
                    AppUtils.putLongPref(context,"rewarded_video_ad_impressions_interval_temp",remaining_interval-actual_interval);
                    AppUtils.putLongPref(context,"rewarded_video_ad_previous_load_add_timemills",previous_load_time+actual_interval);

                    Logger.logDebug(TAG,"REWARDED_VIDEO_AD_IMPRESSIONS_INTERVAL:"+AppUtils.getLongPref(context, "rewarded_video_ad_impressions_interval",0L));
                    Logger.logDebug(TAG,"REWARDED_VIDEO_AD_IMPRESSIONS_INTERVAL_TEMP:"+AppUtils.getLongPref(context, "rewarded_video_ad_impressions_interval_temp",0L));
                    Logger.logDebug(TAG,"REWARDED_VIDEO_AD_PREVIOUS_LOAD_ADD_TIMEMILLIS:"+AppUtils.getLongPref(context, "rewarded_video_ad_previous_load_add_timemills",0L));
                }
            }
        }

        // Blocked only while a non-zero remainder has not yet elapsed from the start read on
        // entry; with no remainder stored this is always true.
        if (remaining_interval != 0 && System.currentTimeMillis() - previous_load_time < remaining_interval)
        {
            can_reward_impression = false;
        }
        else
        {
            // Clearing runs whenever the call is allowed, including when the remainder was already
            // 0; it also overwrites a remainder reduced just above once elapsed time reached the
            // entry remainder, so later calls pass until a new remainder is stored.
            AppUtils.putLongPref(context,"rewarded_video_ad_impressions_interval_temp",0L);
        }

        Logger.logDebug(TAG,"can_reward_impression:"+can_reward_impression);
        Logger.logDebug(TAG,"*********** canAdRewardVideoImpressionsInterval *********");

        return can_reward_impression;
    }

    /**
     * Early-load variant of canShowAdImpression over the same two keys, with impressions_interval
     * minus 5000 ms as the wait. Example: interval 30000 and 26000 ms elapsed gives 26000 < 25000
     * false, so loading is allowed 4000 ms before canShowAdImpression would pass. An interval
     * below 5000 gives a negative threshold, which any non-negative elapsed time clears.
     */
    public static boolean canLoadInterstitialImpression(Context context)
    {
        boolean can_ad_impression = true;

        long previous_load_time = AppUtils.getLongPref(context, "previous_load_add_timemills",0L);
        long set_ad_impressions_interval = AppUtils.getLongPref(context, "impressions_interval",0L);

        Logger.logDebug(TAG,"*********** canLoadAdImpressionsInterval *********");
        Logger.logDebug(TAG,"Interstitial previous_ad_impressions_interval:"+previous_load_time);
        // The logged value is the reduced threshold, not the stored interval.
        Logger.logDebug(TAG,"Interstitial set_ad_impressions_interval:"+(set_ad_impressions_interval-5000L));
        Logger.logDebug(TAG,"Interstitial difference:"+(System.currentTimeMillis()-previous_load_time));

        if (set_ad_impressions_interval != 0)
        {
            if (System.currentTimeMillis() - previous_load_time < (set_ad_impressions_interval-5000L))
            {
                can_ad_impression = false;
            }
        }

        Logger.logDebug(TAG,"can_ad_impression:"+can_ad_impression);
        Logger.logDebug(TAG,"*********** canLoadAdImpressionsInterval *********");

        return can_ad_impression;
    }

    /**
     * App-open time gate with the same rule as canShowAdImpression, over
     * open_ad_previous_load_time_mills and open_ad_impressions_interval; an interval of 0 disables
     * it. It only reads storage.
     */
    public static boolean canShowAppOpenImpression(Context context)
    {
        boolean can_open_ad_impression = true;

        long previous_open_ad_load_time = AppUtils.getLongPref(context, "open_ad_previous_load_time_mills",0L);
        long set_open_ad_impressions_interval = AppUtils.getLongPref(context, "open_ad_impressions_interval",0L);

        Logger.logDebug(TAG,"*********** AppOpenAd canOpenAdImpressionsInterval *********");
        Logger.logDebug(TAG,"AppOpenAd previous_open_ad_impressions_interval:"+previous_open_ad_load_time);
        Logger.logDebug(TAG,"AppOpenAd set_open_ad_impressions_interval:"+set_open_ad_impressions_interval);
        Logger.logDebug(TAG,"AppOpenAd difference:"+(System.currentTimeMillis()-previous_open_ad_load_time));

        if (set_open_ad_impressions_interval != 0)
        {
            if (System.currentTimeMillis() - previous_open_ad_load_time < set_open_ad_impressions_interval)
            {
                can_open_ad_impression = false;
            }
        }

        Logger.logDebug(TAG,"AppOpenAd can_open_ad_impression:"+can_open_ad_impression);
        Logger.logDebug(TAG,"*********** AppOpenAd canOpenAdImpressionsInterval *********");

        return  can_open_ad_impression;
    }

    /**
     * Screen allow-list test. The argument is a preference key, not a list; its stored value is
     * the joinList output written by applyMetaData. An empty stored value allows every screen;
     * otherwise the name returned by AppUtils.getContextName must occur inside that string. Any
     * exception, such as a null name passed to contains, yields false.
     */
    public static boolean canShowAd(Context context, String ad_display_activity_data)
    {
        try
        {
            String activity_name = AppUtils.getContextName(context);

            String temp_ad_display_activity_data = AppUtils.getStringPref(context, ad_display_activity_data,"");

            Logger.logDebug(TAG,"*********** canShowAd *********");
            Logger.logDebug(TAG,"canShowAd activity_name:"+activity_name);
            Logger.logDebug(TAG,"canShowAd ad_display_activity_data:"+temp_ad_display_activity_data);

            if(temp_ad_display_activity_data.length() != 0)
            {
                // A substring test: a name that is part of a longer listed name also matches, so a
                // name Main would pass against a stored list holding MainActivity.
                if(temp_ad_display_activity_data.contains(activity_name))
                {
                    Logger.logDebug(TAG,"*********** canShowAd *********");
                    return true;
                }
                else
                {
                    Logger.logDebug(TAG,"*********** canShowAd *********");
                    return false;
                }
            }
            else
            {
                Logger.logDebug(TAG,"*********** canShowAd *********");
                return true;
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
            Logger.logDebug(TAG,"*********** canShowAd *********");
            return false;
        }
    }

    /**
     * Direct-ad gate used by the two interstitial pickers: true once rotate_ad_direct_counter has
     * reached direct_position. Example: position 3 after resetDirectAdCounter gives 0 >= 3, false;
     * after three incrementDirectAdCounter calls 3 >= 3 is true. Nothing here changes the counter.
     */
    public static boolean canShowDirectAd(Context context)
    {
        int rotate_ad_direct_counter = AppUtils.getIntPref(context, "rotate_ad_direct_counter",0);

        int direct_position = AppUtils.getIntPref(context, "direct_position",0);

        Logger.logDebug(TAG,"*********** canShowDirectAd *********");
        Logger.logDebug(TAG,"rotate_ad_direct_counter:"+rotate_ad_direct_counter);
        Logger.logDebug(TAG,"direct_position:"+direct_position);
        Logger.logDebug(TAG,"*********** canShowDirectAd *********");

        return rotate_ad_direct_counter >= direct_position;
    }

    /**
     * Reports whether the cached reply offers a newer build: statuscode 1, update_app 1 or 2, and
     * current_version_code greater than AppUtils.getVersionCode. Example: 12 against installed 11
     * is true; equal codes are false. Any other update_app value, an empty cache or a parse error
     * returns false.
     */
    public static boolean isUpdateAvailable(Context context)
    {
        boolean check_updates = false;

        try
        {
            String Response = AppUtils.getStringPref(context, "last_responce_data","");

            if (Response != null) {
                if (Response.length() > 0) {
                    Type type = new TypeToken<ResponseApp>() {
                    }.getType();
                    ResponseApp responseApp = new Gson().fromJson(Response, type);

                    if(responseApp != null)
                    {
                        if(responseApp.statuscode == 1)
                        {
                            if(responseApp.update_app == 1 || responseApp.update_app == 2)
                            {
                                if(responseApp.current_version_code > AppUtils.getVersionCode(context))
                                {
                                    check_updates = true;
                                }
                                else
                                {
                                    check_updates = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

        return check_updates;
    }

    /**
     * Builds a list from the cached reply's moreAppDataArrayList, leaving out entries whose
     * package_name equals this app's package. Each call parses the cache again and returns a new
     * list; on an empty cache, another status, a missing or empty list, or any exception the
     * result is empty, never null.
     */
    public static ArrayList<MoreAppData> getMoreAppList(Context context)
    {
        ArrayList<MoreAppData> moreAppDataArrayList = new ArrayList<>();

        try
        {
            String Response = AppUtils.getStringPref(context, "last_responce_data","");

            if (Response != null) {
                if (Response.length() > 0) {
                    Type type = new TypeToken<ResponseApp>() {
                    }.getType();
                    ResponseApp responseApp = new Gson().fromJson(Response, type);

                    if(responseApp != null)
                    {
                        if(responseApp.statuscode == 1)
                        {
                            if(responseApp.moreAppDataArrayList != null)
                            {
                                if(!responseApp.moreAppDataArrayList.isEmpty())
                                {
                                    String packageName = context.getPackageName();

                                    for(int index=0;index<responseApp.moreAppDataArrayList.size();index++)
                                    {
                                        // packageName.equals(null) is false, so entries with no
                                        // package_name are kept.
                                        if(!packageName.equals(responseApp.moreAppDataArrayList.get(index).package_name))
                                        {
                                            moreAppDataArrayList.add(responseApp.moreAppDataArrayList.get(index));
                                        }
                                    }

                                    // The resulting order is random and can differ between calls.
                                    Collections.shuffle(moreAppDataArrayList);
                                    Collections.shuffle(moreAppDataArrayList);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

        return moreAppDataArrayList;
    }

    /**
     * Counts an app-open failure on the getAdManagerAppOpenId side. Once the count reaches
     * max_ad_error_count, mode 7 with a getAdmobAppOpenId value switches to 4 alone, with
     * percentage 1 and alternation off, and the counter restarts at 0. In every other case the
     * mode becomes 0, so getAppOpenAdType returns 0 until app_open_add_data is written again, as
     * applyResponseData does.
     */
    public static void incrementAppOpenAdManagerError(Context context)
    {
        int app_open_ad_manager_error_count = AppUtils.getIntPref(context, "app_open_ad_ad_manager_error_count",0);
        app_open_ad_manager_error_count++;
        AppUtils.putIntPref(context, "app_open_ad_ad_manager_error_count", app_open_ad_manager_error_count);

        Logger.logDebug(TAG,"*********** AppOpen incrementAdManagerAppOpenAdError AdError *********");
        Logger.logDebug(TAG,"AppOpen incrementAdManagerAppOpenAdError AdError app_open_add_data:"+AppUtils.getIntPref(context, "app_open_add_data",0));
        Logger.logDebug(TAG,"AppOpen incrementAdManagerAppOpenAdError AdError APP_OPEN_AD_FACEBOOK_ERROR_COUNT:"+AppUtils.getIntPref(context, "app_open_ad_ad_manager_error_count",0));

        // With the default max of 0 the first failure already meets the threshold. With max 3,
        // failures one and two only count and the third changes the mode.
        if(AppUtils.getIntPref(context, "app_open_ad_ad_manager_error_count",0) >= AppUtils.getIntPref(context, "max_ad_error_count",0))
        {
            Logger.logDebug(TAG,"AppOpen incrementAdManagerAppOpenAdError AdError Facebook AppOpenAd Max Error Occurs");

            if(AppUtils.getIntPref(context, "app_open_add_data",0) == 7)
            {
                if(new AdSettings2().getAdmobAppOpenId(context).length() != 0)
                {
                    AppUtils.putIntPref(context, "app_open_add_data",4);
                    // Percentage 1 makes count % 1 always 0, so any later pass through the mode-7
                    // alternation would pick 4.
                    AppUtils.putIntPref(context, "app_open_ad_percentage",1);
                    AppUtils.putBooleanPref(context, "check_previous_load_app_open_add_data",false);

                    AppUtils.putIntPref(context, "app_open_ad_ad_manager_error_count",0);
                }
                else
                {
                    AppUtils.putIntPref(context, "app_open_add_data",0);
                }
            }
            else if(AppUtils.getIntPref(context, "app_open_add_data",0) == 5)
            {
                AppUtils.putIntPref(context, "app_open_add_data",0);
            }
            else
            {
                AppUtils.putIntPref(context, "app_open_add_data",0);
            }
        }

        Logger.logDebug(TAG,"AppOpen incrementAdManagerAppOpenAdError AdError app_open_add_data:"+AppUtils.getIntPref(context, "app_open_add_data",0));
        Logger.logDebug(TAG,"*********** AppOpen incrementAdManagerAppOpenAdError AdError *********");
    }

    /**
     * Banner counterpart of incrementAppOpenAdManagerError over banner_ad_ad_manager_error_count
     * and banner_add_data. On reaching max_ad_error_count, mode 7 with a getAdmobBannerId value
     * falls back to 4; otherwise the mode becomes 0. The counter restarts at 0 only on the
     * fallback to 4; resetAdErrorCounts also clears it.
     */
    public static void incrementBannerAdManagerError(Context context)
    {
        int banner_ad_admanager_error_count = AppUtils.getIntPref(context, "banner_ad_ad_manager_error_count",0);
        banner_ad_admanager_error_count++;
        AppUtils.putIntPref(context, "banner_ad_ad_manager_error_count", banner_ad_admanager_error_count);

        Logger.logDebug(TAG,"*********** Banner incrementAdManagerBanner AdError *********");
        Logger.logDebug(TAG,"Banner incrementAdManagerBanner AdError banner_add_data:"+AppUtils.getIntPref(context, "banner_add_data",0));
        Logger.logDebug(TAG,"Banner incrementAdManagerBanner AdError BANNER_AD_ADMANAGER_ERROR_COUNT:"+AppUtils.getIntPref(context, "banner_ad_ad_manager_error_count",0));

        if(AppUtils.getIntPref(context, "banner_ad_ad_manager_error_count",0) >= AppUtils.getIntPref(context, "max_ad_error_count",0))
        {
            Logger.logDebug(TAG,"Banner incrementAdManagerBanner AdError Facebook BannerAd Max Error Occurs");

            if(AppUtils.getIntPref(context, "banner_add_data",0) == 7)
            {
                if(new AdSettings2().getAdmobBannerId(context).length() != 0)
                {
                    AppUtils.putIntPref(context, "banner_add_data",4);
                    // After this, getBannerAdType sees mode 4 and returns 4 while the id exists,
                    // no longer consulting the banner count.
                    AppUtils.putIntPref(context, "banner_ad_percentage",1);
                    AppUtils.putBooleanPref(context, "check_previous_load_banner_add_data",false);

                    AppUtils.putIntPref(context, "banner_ad_ad_manager_error_count",0);
                }
                else
                {
                    AppUtils.putIntPref(context, "banner_add_data",0);
                }
            }
            else if(AppUtils.getIntPref(context, "banner_add_data",0) == 5)
            {
                AppUtils.putIntPref(context, "banner_add_data",0);
            }
            else
            {
                AppUtils.putIntPref(context, "banner_add_data",0);
            }
        }

        Logger.logDebug(TAG,"Banner incrementAdManagerBanner AdError banner_add_data:"+AppUtils.getIntPref(context, "banner_add_data",0));
        Logger.logDebug(TAG,"*********** Banner incrementAdManagerBanner AdError *********");
    }

    /**
     * Interstitial counterpart over interstitial_ad_manager_error_count. Because
     * getInterstitialAdType and getInterstitialAdTypeTimed both read interstitial_add_data, the
     * switch to 4 or 0 affects both pickers.
     */
    public static void incrementInterstitialAdManagerError(Context context)
    {
        int interstitial_ad_admanager_error_count = AppUtils.getIntPref(context, "interstitial_ad_manager_error_count",0);
        interstitial_ad_admanager_error_count++;
        AppUtils.putIntPref(context, "interstitial_ad_manager_error_count", interstitial_ad_admanager_error_count);

        Logger.logDebug(TAG,"*********** Interstitial incrementAdManagerInterstitial AdError *********");
        Logger.logDebug(TAG,"Interstitial incrementAdManagerInterstitial AdError interstitial_add_data:"+AppUtils.getIntPref(context, "interstitial_add_data",0));
        Logger.logDebug(TAG,"Interstitial incrementAdManagerInterstitial AdError DIRECT_AD_ADMANAGER_ERROR_COUNT:"+AppUtils.getIntPref(context, "interstitial_ad_manager_error_count",0));

        // Failures compare against the same shared max_ad_error_count as every other format and
        // network.
        if(AppUtils.getIntPref(context, "interstitial_ad_manager_error_count",0) >= AppUtils.getIntPref(context, "max_ad_error_count",0))
        {
            Logger.logDebug(TAG,"Interstitial incrementAdManagerInterstitial AdError Facebook DirectAd Max Error Occurs");

            if(AppUtils.getIntPref(context, "interstitial_add_data",0) == 7)
            {
                if(new AdSettings2().getAdmobInterstitialId(context).length() != 0)
                {
                    AppUtils.putIntPref(context, "interstitial_add_data",4);
                    AppUtils.putIntPref(context, "interstitial_ad_percentage",1);
                    AppUtils.putBooleanPref(context, "check_previous_load_interstitial_add_data",false);

                    AppUtils.putIntPref(context, "interstitial_ad_manager_error_count",0);
                }
                else
                {
                    AppUtils.putIntPref(context, "interstitial_add_data",0);
                }
            }
            else if(AppUtils.getIntPref(context, "interstitial_add_data",0) == 5)
            {
                AppUtils.putIntPref(context, "interstitial_add_data",0);
            }
            else
            {
                AppUtils.putIntPref(context, "interstitial_add_data",0);
            }
        }

        Logger.logDebug(TAG,"Interstitial incrementAdManagerInterstitial AdError interstitial_add_data:"+AppUtils.getIntPref(context, "interstitial_add_data",0));
        Logger.logDebug(TAG,"*********** Interstitial incrementAdManagerInterstitial AdError *********");
    }

    /**
     * Native advance counterpart over native_advance_ad_manager_error_count. native_add_data is
     * also the mode getSquareBannerAdType reads, so enough native failures change square-banner
     * picks too, even though the fallback test looks only at getAdmobNativeAdvanceId.
     */
    public static void incrementNativeAdvanceAdManagerError(Context context)
    {
        int native_advance_ad_admanager_error_count = AppUtils.getIntPref(context, "native_advance_ad_manager_error_count",0);
        native_advance_ad_admanager_error_count++;
        AppUtils.putIntPref(context, "native_advance_ad_manager_error_count", native_advance_ad_admanager_error_count);

        Logger.logDebug(TAG,"*********** NativeAdvance incrementAdManagerNativeAdvanceAdError AdError *********");
        Logger.logDebug(TAG,"NativeAdvance incrementAdManagerNativeAdvanceAdError AdError native_add_data:"+AppUtils.getIntPref(context, "native_add_data",0));
        Logger.logDebug(TAG,"NativeAdvance incrementAdManagerNativeAdvanceAdError AdError NATIVE_AD_ADMANAGER_ERROR_COUNT:"+AppUtils.getIntPref(context, "native_advance_ad_manager_error_count",0));

        if(AppUtils.getIntPref(context, "native_advance_ad_manager_error_count",0) >= AppUtils.getIntPref(context, "max_ad_error_count",0))
        {
            Logger.logDebug(TAG,"NativeAdvance incrementAdManagerNativeAdvanceAdError AdError Facebook NativeAdvanceAd Max Error Occurs");

            if(AppUtils.getIntPref(context, "native_add_data",0) == 7)
            {
                // If the native advance id exists but the square banner id does not,
                // getSquareBannerAdType will return 0 in the new mode 4.
                if(new AdSettings2().getAdmobNativeAdvanceId(context).length() != 0)
                {
                    AppUtils.putIntPref(context, "native_add_data",4);
                    AppUtils.putIntPref(context, "native_advance_ad_percentage",1);
                    AppUtils.putBooleanPref(context, "check_previous_load_native_advance_add_data",false);

                    AppUtils.putIntPref(context, "native_advance_ad_manager_error_count",0);
                }
                else
                {
                    AppUtils.putIntPref(context, "native_add_data",0);
                }
            }
            else if(AppUtils.getIntPref(context, "native_add_data",0) == 5)
            {
                AppUtils.putIntPref(context, "native_add_data",0);
            }
            else
            {
                AppUtils.putIntPref(context, "native_add_data",0);
            }
        }

        Logger.logDebug(TAG,"NativeAdvance incrementAdManagerNativeAdvanceAdError AdError native_add_data:"+AppUtils.getIntPref(context, "native_add_data",0));
        Logger.logDebug(TAG,"*********** NativeAdvance incrementAdManagerNativeAdvanceAdError AdError *********");
    }

    /**
     * Rewarded-video version of the AdManager-side failure handling, with the same fallback rules.
     */
    public static void incrementRewardedVideoAdManagerError(Context context)
    {
        // Counts failures in reward_video_ad_ad_manager_error_count; reaching max_ad_error_count
        // in mode 7 with a getAdmobRewardVideoId value makes getRewardedVideoAdType answer 4 from
        // then on.
        int reward_video_ad_admanager_error_count = AppUtils.getIntPref(context, "reward_video_ad_ad_manager_error_count",0);
        reward_video_ad_admanager_error_count++;
        AppUtils.putIntPref(context, "reward_video_ad_ad_manager_error_count", reward_video_ad_admanager_error_count);

        Logger.logDebug(TAG,"RewardedVideo incrementAdManagerRewardedVideoAdError AdError REWARD_VIDEO_AD_ADMANAGER_ERROR_COUNT:"+reward_video_ad_admanager_error_count);

        // The threshold is the same shared max_ad_error_count; a value of 0 makes the first
        // failure switch the mode.
        if(AppUtils.getIntPref(context, "reward_video_ad_ad_manager_error_count",0) >= AppUtils.getIntPref(context, "max_ad_error_count",0))
        {
            if(AppUtils.getIntPref(context, "reward_video_add_data",0) == 7)
            {
                if(new AdSettings2().getAdmobRewardVideoId(context).length() != 0)
                {
                    AppUtils.putIntPref(context, "reward_video_add_data",4);
                    AppUtils.putIntPref(context, "reward_video_ad_percentage",1);
                    AppUtils.putBooleanPref(context, "check_previous_load_reward_video_add_data",false);

                    AppUtils.putIntPref(context, "reward_video_ad_ad_manager_error_count",0);
                }
                else
                {
                    AppUtils.putIntPref(context, "reward_video_add_data",0);
                }
            }
            else
            {
                AppUtils.putIntPref(context, "reward_video_add_data",0);
            }
        }

        Logger.logDebug(TAG,"RewardedVideo incrementAdManagerRewardedVideoAdError AdError reward_video_add_data:"+AppUtils.getIntPref(context, "reward_video_add_data",0));
    }

    /**
     * Mirror of incrementBannerAdManagerError for failures on the getAdmobBannerId side: mode 7
     * falls back to 5 when a getAdManagerBannerId value exists, otherwise to 0. The two networks
     * use separate counter keys, so failures on one side never count toward the other.
     */
    public static void incrementBannerAdMobError(Context context)
    {
        int banner_ad_admob_error_count = AppUtils.getIntPref(context, "banner_ad_admob_error_count",0);
        banner_ad_admob_error_count++;
        AppUtils.putIntPref(context, "banner_ad_admob_error_count", banner_ad_admob_error_count);

        Logger.logDebug(TAG,"*********** Banner incrementAdMobBanner AdError *********");
        Logger.logDebug(TAG,"Banner incrementAdMobBanner AdError banner_add_data:"+AppUtils.getIntPref(context, "banner_add_data",0));
        Logger.logDebug(TAG,"Banner incrementAdMobBanner AdError BANNER_AD_ADMOB_ERROR_COUNT:"+AppUtils.getIntPref(context, "banner_ad_admob_error_count",0));

        // Example with max 2: two failures in mode 7 with both ids set switch banner_add_data to 5
        // and zero this counter; the Ad Manager counter keeps its own value.
        if(AppUtils.getIntPref(context, "banner_ad_admob_error_count",0) >= AppUtils.getIntPref(context, "max_ad_error_count",0))
        {
            Logger.logDebug(TAG,"Banner incrementAdMobBanner AdError Google BannerAd Max Error Occurs");

            if(AppUtils.getIntPref(context, "banner_add_data",0) == 7)
            {
                if(new AdSettings2().getAdManagerBannerId(context).length() != 0)
                {
                    AppUtils.putIntPref(context, "banner_add_data",5);
                    AppUtils.putIntPref(context, "banner_ad_percentage",1);
                    AppUtils.putBooleanPref(context, "check_previous_load_banner_add_data",false);

                    AppUtils.putIntPref(context, "banner_ad_admob_error_count",0);
                }
                else
                {
                    AppUtils.putIntPref(context, "banner_add_data",0);
                }
            }
            else if(AppUtils.getIntPref(context, "banner_add_data",0) == 4)
            {
                AppUtils.putIntPref(context, "banner_add_data",0);
            }
            else
            {
                AppUtils.putIntPref(context, "banner_add_data",0);
            }
        }

        Logger.logDebug(TAG,"Banner incrementAdMobBanner AdError banner_add_data:"+AppUtils.getIntPref(context, "banner_add_data",0));
        Logger.logDebug(TAG,"*********** Banner incrementAdMobBanner AdError *********");
    }

    /**
     * Interstitial mirror for failures on the getAdmobInterstitialId side: mode 7 falls back to 5
     * with percentage 1 and alternation off when a getAdManagerInterstitialId value exists,
     * otherwise the mode becomes 0; both interstitial pickers follow the new mode.
     */
    public static void incrementInterstitialAdMobError(Context context)
    {
        int interstitial_ad_admob_error_count = AppUtils.getIntPref(context, "interstitial_ad_admob_error_count",0);
        interstitial_ad_admob_error_count++;
        AppUtils.putIntPref(context, "interstitial_ad_admob_error_count", interstitial_ad_admob_error_count);

        Logger.logDebug(TAG,"*********** Interstitial incrementAdMobInterstitial AdError *********");
        Logger.logDebug(TAG,"Interstitial incrementAdMobInterstitial AdError interstitial_add_data:"+AppUtils.getIntPref(context, "interstitial_add_data",0));
        Logger.logDebug(TAG,"Interstitial incrementAdMobInterstitial AdError DIRECT_AD_ADMOB_ERROR_COUNT:"+AppUtils.getIntPref(context, "interstitial_ad_admob_error_count",0));

        // The counter restarts only on the switch to 5; on the switch to 0 it stays at or above
        // the threshold.
        if(AppUtils.getIntPref(context, "interstitial_ad_admob_error_count",0) >= AppUtils.getIntPref(context, "max_ad_error_count",0))
        {
            Logger.logDebug(TAG,"Interstitial incrementAdMobInterstitial AdError Google DirectAd Max Error Occurs");

            if(AppUtils.getIntPref(context, "interstitial_add_data",0) == 7)
            {
                if(new AdSettings2().getAdManagerInterstitialId(context).length() != 0)
                {
                    AppUtils.putIntPref(context, "interstitial_add_data",5);
                    AppUtils.putIntPref(context, "interstitial_ad_percentage",1);
                    AppUtils.putBooleanPref(context, "check_previous_load_interstitial_add_data",false);

                    AppUtils.putIntPref(context, "interstitial_ad_admob_error_count",0);
                }
                else
                {
                    AppUtils.putIntPref(context, "interstitial_add_data",0);
                }
            }
            else if(AppUtils.getIntPref(context, "interstitial_add_data",0) == 4)
            {
                AppUtils.putIntPref(context, "interstitial_add_data",0);
            }
            else
            {
                AppUtils.putIntPref(context, "interstitial_add_data",0);
            }
        }

        Logger.logDebug(TAG,"Interstitial incrementAdMobInterstitial AdError interstitial_add_data:"+AppUtils.getIntPref(context, "interstitial_add_data",0));
        Logger.logDebug(TAG,"*********** Interstitial incrementAdMobInterstitial AdError *********");
    }

    /**
     * Native advance mirror for failures on the getAdmobNativeAdvanceId side. The new
     * native_add_data also drives getSquareBannerAdType, so a switch to 5 makes square-banner
     * picks depend on getAdManagerSquareBannerId alone.
     */
    public static void incrementNativeAdvanceAdMobError(Context context)
    {
        int native_advance_ad_admob_error_count = AppUtils.getIntPref(context, "native_advance_ad_admob_error_count",0);
        native_advance_ad_admob_error_count++;
        AppUtils.putIntPref(context, "native_advance_ad_admob_error_count", native_advance_ad_admob_error_count);

        Logger.logDebug(TAG,"*********** NativeAdvance incrementAdMobNativeAdvanceAdError AdError *********");
        Logger.logDebug(TAG,"NativeAdvance incrementAdMobNativeAdvanceAdError AdError native_add_data:"+AppUtils.getIntPref(context, "native_add_data",0));
        Logger.logDebug(TAG,"NativeAdvance incrementAdMobNativeAdvanceAdError AdError NATIVE_AD_ADMOB_ERROR_COUNT:"+AppUtils.getIntPref(context, "native_advance_ad_admob_error_count",0));

        if(AppUtils.getIntPref(context, "native_advance_ad_admob_error_count",0) >= AppUtils.getIntPref(context, "max_ad_error_count",0))
        {
            Logger.logDebug(TAG,"NativeAdvance incrementAdMobNativeAdvanceAdError AdError Google NativeAdvanceAd Max Error Occurs");

            if(AppUtils.getIntPref(context, "native_add_data",0) == 7)
            {
                if(new AdSettings2().getAdManagerNativeAdvanceId(context).length() != 0)
                {
                    AppUtils.putIntPref(context, "native_add_data",5);
                    AppUtils.putIntPref(context, "native_advance_ad_percentage",1);
                    AppUtils.putBooleanPref(context, "check_previous_load_native_advance_add_data",false);

                    AppUtils.putIntPref(context, "native_advance_ad_admob_error_count",0);
                }
                else
                {
                    AppUtils.putIntPref(context, "native_add_data",0);
                }
            }
            else if(AppUtils.getIntPref(context, "native_add_data",0) == 4)
            {
                AppUtils.putIntPref(context, "native_add_data",0);
            }
            else
            {
                AppUtils.putIntPref(context, "native_add_data",0);
            }
        }

        Logger.logDebug(TAG,"NativeAdvance incrementAdMobNativeAdvanceAdError AdError native_add_data:"+AppUtils.getIntPref(context, "native_add_data",0));
        Logger.logDebug(TAG,"*********** NativeAdvance incrementAdMobNativeAdvanceAdError AdError *********");
    }

    /**
     * App-open mirror for failures on the getAdmobAppOpenId side: mode 7 falls back to 5 when a
     * getAdManagerAppOpenId value exists, otherwise the mode becomes 0 and getAppOpenAdType
     * returns 0.
     */
    public static void incrementAppOpenAdMobError(Context context)
    {
        int app_open_ad_admob_error_count = AppUtils.getIntPref(context, "app_open_ad_admob_error_count",0);
        app_open_ad_admob_error_count++;
        AppUtils.putIntPref(context, "app_open_ad_admob_error_count", app_open_ad_admob_error_count);

        Logger.logDebug(TAG,"*********** AppOpen incrementAdmobAppOpen AdError *********");
        Logger.logDebug(TAG,"AppOpen incrementAdmobAppOpen AdError app_open_add_data:"+AppUtils.getIntPref(context, "app_open_add_data",0));
        Logger.logDebug(TAG,"AppOpen incrementAdmobAppOpen AdError APP_OPEN_AD_GOOGLE_ERROR_COUNT:"+AppUtils.getIntPref(context, "app_open_ad_admob_error_count",0));

        // resetAdErrorCounts does not clear this counter or the app-open Ad Manager one.
        if(AppUtils.getIntPref(context, "app_open_ad_admob_error_count",0) >= AppUtils.getIntPref(context, "max_ad_error_count",0))
        {
            Logger.logDebug(TAG,"AppOpen incrementAdmobAppOpen AdError Admob AppOpenAd Max Error Occurs");

            if(AppUtils.getIntPref(context, "app_open_add_data",0) == 7)
            {
                if(new AdSettings2().getAdManagerAppOpenId(context).length() != 0)
                {
                    AppUtils.putIntPref(context, "app_open_add_data",5);
                    AppUtils.putIntPref(context, "app_open_ad_percentage",1);
                    AppUtils.putBooleanPref(context, "check_previous_load_app_open_add_data",false);

                    AppUtils.putIntPref(context, "app_open_ad_admob_error_count",0);
                }
                else
                {
                    AppUtils.putIntPref(context, "app_open_add_data",0);
                }
            }
            else if(AppUtils.getIntPref(context, "app_open_add_data",0) == 4)
            {
                AppUtils.putIntPref(context, "app_open_add_data",0);
            }
            else
            {
                AppUtils.putIntPref(context, "app_open_add_data",0);
            }
        }

        Logger.logDebug(TAG,"AppOpen incrementAdmobAppOpen AdError app_open_add_data:"+AppUtils.getIntPref(context, "app_open_add_data",0));
        Logger.logDebug(TAG,"*********** AppOpen incrementAdmobAppOpen AdError *********");
    }

    /**
     * Rewarded-video mirror for failures on the getAdmobRewardVideoId side: mode 7 falls back to 5
     * when a getAdManagerRewardVideoId value exists, otherwise the mode becomes 0, which
     * getRewardedVideoAdType then turns into 0 for every call.
     */
    public static void incrementRewardedVideoAdMobError(Context context)
    {
        int reward_video_ad_admob_error_count = AppUtils.getIntPref(context, "reward_video_ad_admob_error_count",0);
        reward_video_ad_admob_error_count++;
        AppUtils.putIntPref(context, "reward_video_ad_admob_error_count", reward_video_ad_admob_error_count);

        Logger.logDebug(TAG,"*********** RewardedVideo incrementAdmobRewardedVideoAdError AdError *********");
        Logger.logDebug(TAG,"RewardedVideo incrementAdmobRewardedVideoAdError AdError reward_video_add_data:"+AppUtils.getIntPref(context, "reward_video_add_data",0));
        Logger.logDebug(TAG,"RewardedVideo incrementAdmobRewardedVideoAdError AdError NATIVE_BANNER_AD_GOOGLE_ERROR_COUNT:"+AppUtils.getIntPref(context, "reward_video_ad_admob_error_count",0));

        // As in every handler, the comparison is >=, so a counter left above the threshold
        // triggers again on each further failure.
        if(AppUtils.getIntPref(context, "reward_video_ad_admob_error_count",0) >= AppUtils.getIntPref(context, "max_ad_error_count",0))
        {
            Logger.logDebug(TAG,"RewardedVideo incrementAdmobRewardedVideoAdError AdError Google RewardedVideoAd Max Error Occurs");

            if(AppUtils.getIntPref(context, "reward_video_add_data",0) == 7)
            {
                if(new AdSettings2().getAdManagerRewardVideoId(context).length() != 0)
                {
                    AppUtils.putIntPref(context, "reward_video_add_data",5);
                    AppUtils.putIntPref(context, "reward_video_ad_percentage",1);
                    AppUtils.putBooleanPref(context, "check_previous_load_reward_video_add_data",false);

                    AppUtils.putIntPref(context, "reward_video_ad_admob_error_count",0);
                }
                else
                {
                    AppUtils.putIntPref(context, "reward_video_add_data",0);
                }
            }
            else if(AppUtils.getIntPref(context, "reward_video_add_data",0) == 4)
            {
                AppUtils.putIntPref(context, "reward_video_add_data",0);
            }
            else
            {
                AppUtils.putIntPref(context, "reward_video_add_data",0);
            }
        }

        Logger.logDebug(TAG,"RewardedVideo incrementAdmobRewardedVideoAdError AdError reward_video_add_data:"+AppUtils.getIntPref(context, "reward_video_add_data",0));
        Logger.logDebug(TAG,"*********** RewardedVideo incrementAdmobRewardedVideoAdError AdError *********");
    }

    /**
     * Advances the app-open alternation count read by getAppOpenAdType; from the default 1 the
     * first call stores 2, turning a percentage-2 pick from 5 into 4.
     */
    public static void incrementAppOpenLoadingCount(Context context)
    {
        int app_open_ad_loading_generate_count = AppUtils.getIntPref(context, "app_open_ad_loading_generate_count",1);
        app_open_ad_loading_generate_count++;
        AppUtils.putIntPref(context, "app_open_ad_loading_generate_count",app_open_ad_loading_generate_count);
    }

    /**
     * Advances the banner alternation count; with percentage 2 each call flips the next
     * getBannerAdType answer between 5 and 4 while mode 7, both ids and the flag hold.
     */
    public static void incrementBannerLoadingCount(Context context)
    {
        int banner_ad_loading_generate_count = AppUtils.getIntPref(context, "banner_ad_loading_generate_count",1);
        banner_ad_loading_generate_count++;
        AppUtils.putIntPref(context, "banner_ad_loading_generate_count",banner_ad_loading_generate_count);
    }


    /**
     * Raises the direct-ad counter by one; canShowDirectAd opens once it reaches direct_position,
     * and nothing here caps it there.
     */
    public static void incrementDirectAdCounter(Context context)
    {
        int rotate_ad_direct_counter = AppUtils.getIntPref(context, "rotate_ad_direct_counter",0);
        rotate_ad_direct_counter++;
        AppUtils.putIntPref(context, "rotate_ad_direct_counter",rotate_ad_direct_counter);

        // Read back only for the debug lines below.
        rotate_ad_direct_counter = AppUtils.getIntPref(context, "rotate_ad_direct_counter",0);

        int direct_position = AppUtils.getIntPref(context, "direct_position",0);

        Logger.logDebug(TAG,"*********** incrementDirectAdCounter *********");
        Logger.logDebug(TAG,"rotate_ad_direct_counter:"+rotate_ad_direct_counter);
        Logger.logDebug(TAG,"direct_position:"+direct_position);
        Logger.logDebug(TAG,"*********** incrementDirectAdCounter *********");
    }

    /**
     * Advances the count shared by getInterstitialAdType and getInterstitialAdTypeTimed.
     */
    public static void incrementInterstitialLoadingCount(Context context)
    {
        int interstitial_ad_loading_generate_count = AppUtils.getIntPref(context, "interstitial_ad_loading_generate_count",1);
        interstitial_ad_loading_generate_count++;
        AppUtils.putIntPref(context, "interstitial_ad_loading_generate_count",interstitial_ad_loading_generate_count);
    }

    /**
     * Advances the count shared by getNativeAdType and getSquareBannerAdType, so loading either
     * format moves the other's alternation.
     */
    public static void incrementNativeAdvanceLoadingCount(Context context)
    {
        int native_advance_ad_loading_generate_count = AppUtils.getIntPref(context, "native_advance_ad_loading_generate_count",1);
        native_advance_ad_loading_generate_count++;
        AppUtils.putIntPref(context, "native_advance_ad_loading_generate_count",native_advance_ad_loading_generate_count);
    }

    /**
     * Advances the rewarded-video alternation count read by getRewardedVideoAdType.
     */
    public static void incrementRewardVideoLoadingCount(Context context)
    {
        int reward_video_ad_loading_generate_count = AppUtils.getIntPref(context, "reward_video_ad_loading_generate_count",1);
        reward_video_ad_loading_generate_count++;
        AppUtils.putIntPref(context, "reward_video_ad_loading_generate_count",reward_video_ad_loading_generate_count);
    }

    /**
     * Interstitial picker that waits the full interval: the same as getInterstitialAdType except
     * that canShowAdImpression replaces canLoadInterstitialImpression. It returns 0 during the
     * last 5000 ms that the loading variant already allows; with interval 30000 and 27000 ms
     * elapsed this answers 0 while getInterstitialAdType goes on to pick a source.
     */
    public static int getInterstitialAdTypeTimed(Context context)
    {
        if(AppUtils.getIntPref(context, "interstitial_add_data", 0) != 0)
        {
            if(AppUtils.isNetworkAvailable(context) )
            {
                if(canShowRewardVideoImpression(context))
                {
                    if(canShowAd(context,"ad_display_interstitial_activity_data"))
                    {
                        if(canShowDirectAd(context))
                        {
                            // Full-interval check over previous_load_add_timemills; applyMetaData
                            // backdates that key when rotate_data is on, so this passes right
                            // after a data refresh.
                            if(canShowAdImpression(context))
                            {
                                if (AppUtils.getIntPref(context, "interstitial_add_data", 0) == 7)
                                {
                                    if(new AdSettings2().getAdmobInterstitialId(context).length() != 0 && new AdSettings2().getAdManagerInterstitialId(context).length() != 0)
                                    {
                                        if(AppUtils.getBooleanPref(context, "check_previous_load_interstitial_add_data",false))
                                        {
                                            int interstitial_ad_loading_generate_count = AppUtils.getIntPref(context, "interstitial_ad_loading_generate_count",1);;
                                            int temp_interstitial_ad_percentage = AppUtils.getIntPref(context, "interstitial_ad_percentage",2);

                                            Logger.logInfo(TAG,"whichInterstitialAdd::interstitial_ad_loading_generate_count>>"+interstitial_ad_loading_generate_count);
                                            Logger.logInfo(TAG,"whichInterstitialAdd::interstitial_ad_percentage>>"+temp_interstitial_ad_percentage);

                                            // Same alternation as the other picker, over the same
                                            // counter, so both pickers agree for a given count.
                                            if (interstitial_ad_loading_generate_count % temp_interstitial_ad_percentage != 0)
                                            {
                                                return 5;
                                            }
                                            else
                                            {
                                                return 4;
                                            }
                                        }
                                        else
                                        {
                                            return 5;
                                        }
                                    }
                                    else if(new AdSettings2().getAdManagerInterstitialId(context).length() != 0)
                                    {
                                        return 5;
                                    }
                                    else if(new AdSettings2().getAdmobInterstitialId(context).length() != 0)
                                    {
                                        return 4;
                                    }
                                    else
                                    {
                                        return 0;
                                    }
                                }
                                else if (AppUtils.getIntPref(context, "interstitial_add_data", 0) == 5)
                                {
                                    if(new AdSettings2().getAdManagerInterstitialId(context).length() != 0)
                                    {
                                        return 5;
                                    }
                                }
                                else  if (AppUtils.getIntPref(context, "interstitial_add_data", 0) == 4)
                                {
                                    if(new AdSettings2().getAdmobInterstitialId(context).length() != 0)
                                    {
                                        return 4;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Fallback for a failed gate or a mode without a usable id.
        return 0;
    }

    /**
     * Zeros both network error counters for interstitial, native advance, banner and rewarded
     * video, so each needs max_ad_error_count fresh failures before switching again. The app-open
     * counters and the *_add_data modes are left as they are, so a format already moved to 4, 5 or
     * 0 stays there.
     */
    public static void resetAdErrorCounts(Context context)
    {
        AppUtils.putIntPref(context, "interstitial_ad_manager_error_count",0);
        AppUtils.putIntPref(context, "interstitial_ad_admob_error_count",0);

        AppUtils.putIntPref(context, "native_advance_ad_manager_error_count",0);
        AppUtils.putIntPref(context, "native_advance_ad_admob_error_count",0);

        AppUtils.putIntPref(context, "banner_ad_ad_manager_error_count",0);
        AppUtils.putIntPref(context, "banner_ad_admob_error_count",0);

        AppUtils.putIntPref(context, "reward_video_ad_ad_manager_error_count",0);
        AppUtils.putIntPref(context, "reward_video_ad_admob_error_count",0);
    }

    /**
     * Restarts the app-open alternation at count 1, the same value getIntPref returns when the key
     * is missing.
     */
    public static void resetAppOpenLoadingCount(Context context)
    {
        AppUtils.putIntPref(context, "app_open_ad_loading_generate_count",1);
    }
}
