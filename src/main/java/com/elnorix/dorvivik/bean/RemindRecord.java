/*
 * Saves each shown reminder as a LitePal row, with the date string it was shown on, its position,
 * the hint text and a timestamp. The getters and setters pass values through unchanged, so a
 * string that was never set stays null. toString lists all four stored fields for logging.
 */
package com.elnorix.dorvivik.bean;

import org.litepal.crud.LitePalSupport;

/**
 * 提醒记录
 */
public class RemindRecord extends LitePalSupport {

    /**
     * 展示提醒的日期
     */
    private String date;

    /**
     * 位置
     */
    private String position;

    /**
     * 展示的提示语
     */
    private String hint;

    /**
     * 时间戳
     */
    private long showTime;


    public String getDate() {
        return date;
    }

    public String getHint() {
        return hint;
    }

    public String getPosition() {
        return position;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    @Override
    public String toString() {
        return "RemindRecord{" +
                "date='" + date + '\'' +
                ", position='" + position + '\'' +
                ", hint='" + hint + '\'' +
                ", showTime=" + showTime +
                '}';
    }

}
