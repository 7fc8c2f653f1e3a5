/*
 * Describes one file entry: path, name, date, byte size, a formatted size string, a selected flag
 * and extra text. The size string is derived only inside setSize, so it matches the byte count
 * whenever size goes through that setter or the four-argument constructor. Equality and hashing
 * use only name and path.
 */
package com.elnorix.dorvivik.bean;

import com.elnorix.dorvivik.util.SizeFormatter;

import java.util.Objects;

public class FileInfo {

    /**
     * 文件的路径
     */
    private String path;

    /**
     * 文件名
     */
    private String name;

    /**
     * 文件修改的时间
     */
    private String date;

    /**
     * 文件大小 字节数
     */
    private long size;

    /**
     * 文件大小字符串
     */
    private String sizeStr;

    /**
     * 是否被选中
     */
    private boolean selected;

    /**
     * 额外数据
     */
    private String extra;


    public FileInfo() {

    }

    /**
     * Routes size through setSize so that sizeStr is filled as well; path stays null with this
     * constructor.
     */
    public FileInfo(String name, long size, String date, String extra) {
        this.name = name;
        setSize(size);
        this.date = date;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    /**
     * Each call recomputes sizeStr with SizeFormatter, so the number and its display text always
     * change together.
     */
    public void setSize(long size) {
        this.size = size;
        this.sizeStr = SizeFormatter.formatSize(size);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getSize() {
        return size;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Two entries with the same name and path are equal even when size, date or selection differ;
     * a null field on both sides counts as equal, because Objects.equals treats two nulls as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FileInfo)) return false;
        FileInfo other = (FileInfo) obj;
        return Objects.equals(getName(), other.getName()) && Objects.equals(getPath(), other.getPath());
    }

    /**
     * Hashes the same two fields that equals compares, so hash-based sets and maps stay consistent
     * with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getName(), getPath());
    }
}
