package com.android.objects;

import belrano.computer_keybord_shortcut.m3.c;

/**
 * Entry in the related-apps list; not Serializable, unlike the other models here.
 */
public class MoreAppData {

    @c("app_icon_url")
    public String app_icon_url;

    @c("app_name")
    public String app_name;

    @c("banner_url")
    public String banner_url;

    @c("package_name")
    public String package_name;


}
