/*
 * Returns whatever ClearLib.context holds at the moment of the call, so other classes reach the
 * context through one accessor.
 */
package com.elnorix.dorvivik.clearlib.util;

import android.content.Context;

import com.elnorix.dorvivik.clearlib.ClearLib;

public class AppContextProvider {

  public static Context getContext(){
    return ClearLib.context;
  }
}
