package com.elnorix.dorvivik.fragment;

/**
 * Reports a result text (a string resource id), or that the progress step is done.
 */
public interface OrganizerProgressCallback {

  void onResult(int resultText);

  void onProgressFinished();
}
