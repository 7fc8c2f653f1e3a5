/*
 * Holds one row of a checkable app list: icon, name, description and a checked flag. The name and
 * description getters turn null into an empty string, so callers can show them without a null
 * check, but the icon getter can still return null.
 */
package com.elnorix.dorvivik.bean;

import android.graphics.drawable.Drawable;

public class AppItem {
    /**
     * 应用图标
     */
    private Drawable icon;

    /**
     * 应用名称
     */
    private String name;

    /**
     * 简介
     */
    private String description;

    /**
     * Starts false, so a new item is unchecked until setChecked(true) is called.
     */
    private boolean checked;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public boolean isChecked() {
        return checked;
    }


}
