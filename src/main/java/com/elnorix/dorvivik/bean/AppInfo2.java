package com.elnorix.dorvivik.bean;

import android.graphics.drawable.Drawable;

/**
 * App entry that defaults to a process count of 1 and selected true, so new entries start
 * selected. Getters return null for any field never set.
 */
public class AppInfo2 {
    /**
     * 应用ICON
     */
    private Drawable icon;

    /**
     * 应用名称
     */
    private String label;

    /**
     * 包名
     */
    private String packageName;

    /**
     * 大小
     */
    private long size;

    /**
     * 进程数
     */
    private int processCount = 1;

    /**
     * 是否已被选中
     */
    private boolean selected = true;

    public String getPackageName() {
        return packageName;
    }

    public void setProcessCount(int processCount) {
        this.processCount = processCount;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public long getSize() {
        return size;
    }

    public int getProcessCount() {
        return processCount;
    }

    public boolean isSelected() {
        return selected;
    }

}
