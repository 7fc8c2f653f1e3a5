package com.elnorix.dorvivik.receiver;

/**
 * Inherits everything, including the "basereceiver" tag and the 15-second interval.
 */
public class BootReceiver extends Jb {
    private static final String TAG = "BootReceiver";

}
