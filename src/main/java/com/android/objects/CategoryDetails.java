package com.android.objects;

import belrano.computer_keybord_shortcut.m3.c;

import java.io.Serializable;

/**
 * One shortcut row within a category, mapped from the id, shortcut and dec keys.
 */
public class CategoryDetails implements Serializable {

    @c("id")
    public String id;

    @c("shortcut")
    public String shortcut;

    @c("dec")
    public String dec;

}
