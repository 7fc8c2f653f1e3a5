package com.elnorix.dorvivik.fragment;

/**
 * Callbacks of the notification organizer: the clear button was pressed, and the clearing is done.
 */
public interface ScanListener {
        void onClearFinished();
        void onClearRequested();
    }
