/*
 * Reads the current battery status: registering a null receiver for the sticky
 * ACTION_BATTERY_CHANGED broadcast returns its last Intent without subscribing to later ones. The
 * result is null when no such broadcast has been sent.
 */
package com.elnorix.dorvivik.clearlib.usage;

import android.content.Intent;
import android.content.IntentFilter;

import com.elnorix.dorvivik.clearlib.util.AppContextProvider;

public class BatteryIntents {
  public static Intent getBatteryIntent() {
    IntentFilter filter =
        new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    return AppContextProvider.getContext().registerReceiver(null, filter);
  }
}
