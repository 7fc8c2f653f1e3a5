/*
 * Result of a page check: a numeric code and a message. ScheduleManager uses code 1 when the page
 * passes and code 2 when its config is empty.
 */
package com.elnorix.dorvivik.bean;

public class PageResult {

    /**
     * code: 1,满足展示条件
     *       2,空配置
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "PageResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
