/*
 * Serializable pair of values for a page: how many times it has been shown and the interval
 * between showings. Both start at 0.
 */
package com.elnorix.dorvivik.bean;

import java.io.Serializable;

public class PSwitch implements Serializable {

    /**
     * 页面展示的次数
     */
    private int count;

    /**
     * 页面展示的间隔
     */
    private int diff;

    public int getCount() {
        return count;
    }

    public int getDiff() {
        return diff;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }

}
