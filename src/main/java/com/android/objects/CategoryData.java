/*
 * Gson model for one category: its id, name and image, plus the list of entries read from the
 * sub_data key.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryData implements Serializable {

    @SerializedName("category_id")
    public String category_id;

    @SerializedName("category_name")
    public String category_name;

    @SerializedName("category_image")
    public String category_image;

    /**
     * Starts as an empty list, and Gson keeps field initializers when a key is absent, so a
     * category without sub_data yields an empty list.
     */
    @SerializedName("sub_data")
    public ArrayList<CategoryDetails> categoryDetailsArrayList=new ArrayList<>();
}
