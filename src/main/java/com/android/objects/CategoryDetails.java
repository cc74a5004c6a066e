/*
 * Gson model for one entry in a category's sub_data list, holding an id plus the shortcut and dec
 * text as the JSON gives them.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryDetails implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("shortcut")
    public String shortcut;

    @SerializedName("dec")
    public String dec;

}
