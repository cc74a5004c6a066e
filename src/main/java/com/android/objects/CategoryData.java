package com.android.objects;

import belrano.computer_keybord_shortcut.m3.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One category entry with its shortcut list; the list starts empty so a response without sub_data
 * still gives a usable list.
 */
public class CategoryData implements Serializable {

    @c("category_id")
    public String category_id;

    @c("category_name")
    public String category_name;

    @c("category_image")
    public String category_image;

    @c("sub_data")
    public ArrayList<CategoryDetails> categoryDetailsArrayList=new ArrayList<>();
}
