package com.elnorix.dorvivik.fragment;

/**
 * Callbacks for the end of a scan, either completed or cancelled.
 */
public interface ScanListener {
        void onScanComplete();
        void onScanCancelled();
    }
