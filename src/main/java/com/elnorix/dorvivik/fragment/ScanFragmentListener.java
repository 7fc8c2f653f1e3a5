/*
 * Callbacks a host implements to hear when the CPU scan or cooldown ends.
 */
package com.elnorix.dorvivik.fragment;

public interface ScanFragmentListener {

    void onScanFinished();

    void onCooldownFinished();
}
