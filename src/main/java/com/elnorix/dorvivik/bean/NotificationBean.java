/*
 * Stores one received notification as a LitePal record with its package, title, content, receive
 * timestamp and a handled flag held as an int. The key, tag and PendingIntent fields are marked
 * @Column(ignore = true), so they exist only on the in-memory object and are not written to the
 * table. Each String getter returns an empty string instead of null.
 */
package com.elnorix.dorvivik.bean;

import android.app.PendingIntent;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class NotificationBean extends LitePalSupport {

    private int id;
    /**
     * 包名
     */
    private String packageName;
    /**
     * title
     */
    private String title;
    /**
     * 消息主体
     */
    private String content;

    /**
     *  消息接收的时间戳
     */
    private long when;
    /**
     * 是否已处理
     */
    private int checked;

    /**
     * extra key
     */
    @Column(ignore = true)
    private String key;
    /**
     * extra tag
     */
    @Column(ignore = true)
    private String tag;

    /**
     * A PendingIntent cannot be kept as a column, so LitePal ignores this field, and it is null on
     * objects loaded from the database.
     */
    @Column(ignore = true)
    private PendingIntent pendingIntent;

    public int getChecked() {
        return checked;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key == null ? "" : key;
    }

    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public String getTag() {
        return tag == null ? "" : tag;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public long getWhen() {
        return when;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWhen(long when) {
        this.when = when;
    }

    /**
     * Prints the raw fields, so unset strings appear as null here even though their getters return
     * empty strings.
     */
    @Override
    public String toString() {
        return "NotificationBean{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", when=" + when +
                ", checked=" + checked +
                ", key='" + key + '\'' +
                ", tag='" + tag + '\'' +
                ", pendingIntent=" + pendingIntent +
                '}';
    }
}
