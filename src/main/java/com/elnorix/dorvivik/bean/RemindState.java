/*
 * Keeps the on/off state of one reminder position as a LitePal row, with the position column
 * declared unique. Equality and hashing go only by position, so two states for the same position
 * are equal whatever their enable values are. isEnable is true only when enable equals
 * STATE_ENABLE, so any other value, not just 0, counts as off.
 */
package com.elnorix.dorvivik.bean;

import android.text.TextUtils;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 提醒开关状态的记录
 */
public class RemindState extends LitePalSupport {

    /**
     * app的开关状态
     */
    public static final int STATE_DISABLE = 0;
    public static final int STATE_ENABLE = 1;

    /**
     * 位置标识
     */
    @Column(unique = true)
    private String position;

    /**
     * 开关状态 0-禁用， 1-启用
     */
    private int enable;

    /**
     * 开关修改时间
     */
    private long modifyDate;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof RemindState) {
            RemindState other = (RemindState) o;
            return TextUtils.equals(this.getPosition(), other.getPosition());
        }
        return false;
    }

    public int getEnable() {
        return enable;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Requires a non-null position: getPosition().hashCode() throws NullPointerException when
     * position is null, while equals accepts null through TextUtils.equals.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + getPosition().hashCode();
        return result;
    }

    /**
     * Example: enable = 1 gives true; both 0 and 5 give false.
     */
    public boolean isEnable() {
        return enable == STATE_ENABLE;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "RemindState{" +
                "position='" + position + '\'' +
                ", enable=" + enable +
                ", modifyDate=" + modifyDate +
                '}';
    }


    /**
     * 更新数据
     */
    public void updateData() {
        // Updates the row whose id is this object's base id. LitePal assigns that id when the
        // object is saved or loaded, so call this only on such objects.
        update(this.getBaseObjId());
    }
}
