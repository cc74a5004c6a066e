/*
 * Gson model for the top-level category response: a status code, a msg string and the categories
 * under the data key.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryListData implements Serializable {

    @SerializedName("statuscode")
    public int statuscode;

    @SerializedName("msg")
    public String msg;

    /**
     * Stays an empty list when the JSON has no data key.
     */
    @SerializedName("data")
    public ArrayList<CategoryData> categoryDataArrayList=new ArrayList<>();

}
