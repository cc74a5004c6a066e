/*
 * Gson model for one related app: icon URL, name, banner URL and package name, each left null when
 * its key is missing.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

public class MoreAppData {

    @SerializedName("app_icon_url")
    public String app_icon_url;

    @SerializedName("app_name")
    public String app_name;

    @SerializedName("banner_url")
    public String banner_url;

    @SerializedName("package_name")
    public String package_name;


}
