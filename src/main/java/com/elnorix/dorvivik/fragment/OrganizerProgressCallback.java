package com.elnorix.dorvivik.fragment;

/**
 * Reports how many items are selected and when the progress step is done.
 */
public interface OrganizerProgressCallback {

  void onItemSelected(int count);

  void onProgressFinished();
}
