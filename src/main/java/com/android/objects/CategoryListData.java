package com.android.objects;

import belrano.computer_keybord_shortcut.m3.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Top-level category response; data defaults to an empty list when the key is absent.
 */
public class CategoryListData implements Serializable {

    @c("statuscode")
    public int statuscode;

    @c("msg")
    public String msg;

    @c("data")
    public ArrayList<CategoryData> categoryDataArrayList=new ArrayList<>();

}
