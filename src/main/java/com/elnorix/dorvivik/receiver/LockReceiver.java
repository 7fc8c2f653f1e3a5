/*
 * Receiver that reuses BaseReceiver's handling, supplying only its own tag.
 */
package com.elnorix.dorvivik.receiver;

public class LockReceiver extends BaseReceiver {

    @Override
    protected String getTag() {
        return "lockreceiver";
    }

}
