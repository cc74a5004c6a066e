/*
 * Gson model for the app's main response. It holds a status, a token, six ad unit ids, update
 * details, account details, a meta_data string, int flags and a list of related apps.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseApp implements Serializable {


    @SerializedName("statuscode")
    public int statuscode;

    /**
     * Several fields use Java names that differ from their JSON keys. msg, is_update,
     * current_app_version, update_app_url, ad_data and related are read into message, update_app,
     * current_version_code, update_url, add_data and moreAppDataArrayList.
     */
    @SerializedName("msg")
    public String message;

    @SerializedName("token")
    public String token;

    @SerializedName("google_banner_id")
    public String google_banner_id;

    @SerializedName("google_square_banner_id")
    public String google_square_banner_id;

    @SerializedName("google_app_open_id")
    public String google_app_open_id;

    @SerializedName("google_reward_video_id")
    public String google_reward_video_id;

    @SerializedName("google_native_advance_id")
    public String google_native_advance_id;

    @SerializedName("google_interstitial_id")
    public String google_interstitial_id;

    @SerializedName("is_update")
    public int update_app;

    @SerializedName("current_app_version")
    public int current_version_code;

    @SerializedName("update_app_url")
    public String update_url;

    @SerializedName("account_name")
    public String account_name;

    @SerializedName("account_email")
    public String account_email;

    @SerializedName("account_short_url")
    public String account_short_url;

    @SerializedName("account_privacy_policy")
    public String account_privacy_policy;

    /**
     * Kept as raw text; nothing in this class parses it into an object.
     */
    @SerializedName("meta_data")
    public String meta_data;

    /**
     * The int flags default to 0 when absent, and the related list starts empty.
     */
    @SerializedName("rotate_data")
    public int rotate_data= 0;

    @SerializedName("direct_add")
    public int direct_add= 0;

    @SerializedName("show_progress")
    public int show_progress= 0;

    @SerializedName("direct_add_progress")
    public int direct_add_progress= 0;

    @SerializedName("ad_data")
    public int add_data= 0;

    @SerializedName("direct_position")
    public int direct_position= 0;

    @SerializedName("related")
    public ArrayList<MoreAppData> moreAppDataArrayList= new ArrayList<>();

}
