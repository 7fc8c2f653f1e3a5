/*
 * Host-side callback for a finished cleaning progress screen.
 */
package com.elnorix.dorvivik.fragment;

public interface ProgressCallback {
    void onFinish();

    void onCompleted(int resultText);
}
