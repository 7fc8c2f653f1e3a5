/*
 * Serializable holder for the result of an update check: a status code that starts at 0, and the
 * newest version name, which is null until set.
 */
package com.elnorix.dorvivik.bean;

import java.io.Serializable;

public class UpdateNewInfo implements Serializable {

    /**
     * 更新状态码，默认0
     */
    private int code = 0;

    /**
     * 最新版本名称
     */
    private String versionName;

    public int getCode() {
        return code;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
