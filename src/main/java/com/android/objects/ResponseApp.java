package com.android.objects;

import belrano.computer_keybord_shortcut.m3.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Top-level app configuration response; several Java field names differ from their JSON keys, such
 * as msg into message and is_update into update_app.
 */
public class ResponseApp implements Serializable {


    @c("statuscode")
    public int statuscode;

    @c("msg")
    public String message;

    @c("token")
    public String token;

    @c("google_banner_id")
    public String google_banner_id;

    @c("google_square_banner_id")
    public String google_square_banner_id;

    @c("google_app_open_id")
    public String google_app_open_id;

    @c("google_reward_video_id")
    public String google_reward_video_id;

    @c("google_native_advance_id")
    public String google_native_advance_id;

    @c("google_interstitial_id")
    public String google_interstitial_id;

    @c("is_update")
    public int update_app;

    @c("current_app_version")
    public int current_version_code;

    @c("update_app_url")
    public String update_url;

    @c("account_name")
    public String account_name;

    @c("account_email")
    public String account_email;

    @c("account_short_url")
    public String account_short_url;

    @c("account_privacy_policy")
    public String account_privacy_policy;

    /**
     * meta_data arrives as a string rather than a nested object.
     */
    @c("meta_data")
    public String meta_data;

    @c("rotate_data")
    public int rotate_data= 0;

    @c("direct_add")
    public int direct_add= 0;

    @c("show_progress")
    public int show_progress= 0;

    @c("direct_add_progress")
    public int direct_add_progress= 0;

    /**
     * The JSON key ad_data maps to the field add_data.
     */
    @c("ad_data")
    public int add_data= 0;

    @c("direct_position")
    public int direct_position= 0;

    /**
     * Defaults to an empty list so a response without related still gives a usable list.
     */
    @c("related")
    public ArrayList<MoreAppData> moreAppDataArrayList= new ArrayList<>();

}
