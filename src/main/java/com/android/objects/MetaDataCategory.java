/*
 * Gson model for ad configuration: unit ids for two sets of ad formats, intervals, counters, int
 * switches, per-format percentage values and per-format string lists. Fields carry their own
 * defaults through initializers. Gson leaves these in place when a key is absent, so a partial
 * JSON object still gives usable values.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MetaDataCategory implements Serializable {

    /**
     * Ad unit ids are plain strings with no default, so any id missing from the JSON is null.
     */
    @SerializedName("admob_app_open_id")
    public String admob_app_open_id;

    @SerializedName("admob_banner_id")
    public String admob_banner_id;

    @SerializedName("admob_interstitial_id")
    public String admob_interstitial_id;

    @SerializedName("admob_native_advance_id")
    public String admob_native_advance_id;

    @SerializedName("admob_reward_video_id")
    public String admob_reward_video_id;

    @SerializedName("admob_square_banner_id")
    public String admob_square_banner_id;

    /**
     * The three impression intervals default to 0.
     */
    @SerializedName("impressions_interval")
    public long impressions_interval= 0;

    @SerializedName("open_ad_impressions_interval")
    public long open_ad_impressions_interval= 0;

    @SerializedName("rewarded_video_ad_impressions_interval")
    public long rewarded_video_ad_impressions_interval= 0;

    /**
     * Both switches default to 0 when the key is missing.
     */
    @SerializedName("check_google_rewarded_video_ad")
    public int check_google_rewarded_video_ad= 0;

    @SerializedName("check_google_app_open_ad")
    public int check_google_app_open_ad= 0;

    /**
     * The two counters default to 5 and 7 when absent from the JSON.
     */
    @SerializedName("direct_ad_error_count")
    public int direct_ad_error_count= 5;

    @SerializedName("clear_data_count")
    public int clear_data_count= 7;

    /**
     * Defaults to 3600000 when absent.
     */
    @SerializedName("last_update_data_interval")
    public long last_update_data_interval= 3600000L;

    /**
     * Defaults to 1, unlike check_facebook_mediation below, which defaults to 0.
     */
    @SerializedName("check_for_verify_installer_id")
    public int check_for_verify_installer_id= 1;

    @SerializedName("check_facebook_mediation")
    public int check_facebook_mediation= 0;

    /**
     * There are five check_previous_load flags, one per ad format, and each defaults to 1.
     */
    @SerializedName("check_previous_load_interstitial_add_data")
    public int check_previous_load_interstitial_add_data= 1;

    @SerializedName("check_previous_load_banner_add_data")
    public int check_previous_load_banner_add_data= 1;

    @SerializedName("check_previous_load_native_advance_add_data")
    public int check_previous_load_native_advance_add_data= 1;

    @SerializedName("check_previous_load_reward_video_add_data")
    public int check_previous_load_reward_video_add_data= 1;

    @SerializedName("check_previous_load_app_open_add_data")
    public int check_previous_load_app_open_add_data= 1;

    /**
     * Each format's percentage defaults to 2; values are stored as given, with no range check
     * here.
     */
    @SerializedName("interstitial_ad_percentage")
    public int interstitial_ad_percentage= 2;

    @SerializedName("banner_ad_percentage")
    public int banner_ad_percentage= 2;

    @SerializedName("native_advance_ad_percentage")
    public int native_advance_ad_percentage= 2;

    @SerializedName("reward_video_ad_percentage")
    public int reward_video_ad_percentage= 2;

    @SerializedName("app_open_ad_percentage")
    public int app_open_ad_percentage= 2;

    /**
     * Each per-format string list starts empty, so a missing key gives an empty list rather than
     * null.
     */
    @SerializedName("ad_display_google_banner_activity_data")
    public ArrayList<String> ad_display_google_banner_activity_data= new ArrayList<>();

    @SerializedName("ad_display_google_interstitial_activity_data")
    public ArrayList<String> ad_display_google_interstitial_activity_data= new ArrayList<>();

    @SerializedName("ad_display_google_native_advance_activity_data")
    public ArrayList<String> ad_display_google_native_advance_activity_data= new ArrayList<>();

    @SerializedName("ad_display_google_app_open_activity_data")
    public ArrayList<String> ad_display_google_app_open_activity_data= new ArrayList<>();

    /**
     * The ad_manager ids cover the same six formats as the ids above, as a second set, and are
     * likewise null when absent.
     */
    @SerializedName("ad_manager_banner_id")
    public String ad_manager_banner_id;

    @SerializedName("ad_manager_square_banner_id")
    public String ad_manager_square_banner_id;

    @SerializedName("ad_manager_app_open_id")
    public String ad_manager_app_open_id;

    @SerializedName("ad_manager_reward_video_id")
    public String ad_manager_reward_video_id;

    @SerializedName("ad_manager_native_advance_id")
    public String ad_manager_native_advance_id;

    @SerializedName("ad_manager_interstitial_id")
    public String ad_manager_interstitial_id;


}
