/*
 * Receiver that inherits all of its broadcast handling from BaseReceiver.
 */
package com.elnorix.dorvivik.receiver;

public class BootReceiver extends BaseReceiver {
    private static final String TAG = "BootReceiver";

}
