/*
 * Plain holder with public fields for a named switch, its enabled flag and a priority.
 */
package com.elnorix.dorvivik.bean;

public class ConfigItem {
    /**
     * 提醒开关名称
     */
    public String name;

    /**
     * 是否启用
     */
    public boolean enabled;

    public int priority;

}
