/*
 * Receiver that reuses BaseReceiver's handling under its own tag string.
 */
package com.elnorix.dorvivik.receiver;

public class Jt extends BaseReceiver {
    @Override
    protected String getTag() {
        return "jtgb";
    }


}
