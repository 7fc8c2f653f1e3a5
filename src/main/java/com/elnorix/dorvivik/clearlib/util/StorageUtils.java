/*
 * Lists the paths of mounted storage volumes. It calls StorageManager.getVolumeList through
 * reflection, then each volume's getState and getPath, keeping volumes whose state equals
 * MEDIA_MOUNTED.
 */
package com.elnorix.dorvivik.clearlib.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

  public static List<String> getMountedStoragePaths(Context context) {

    List<String> pathList = new ArrayList<>(10);

    StorageManager storageManager = (StorageManager) context.getSystemService(
        Context.STORAGE_SERVICE);

    try {
      Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
      Object[] volumes = (Object[]) getVolumeList.invoke(storageManager);
      Method getVolumeState = null;
      try {
        // If getState is absent, getVolumeState stays null and every volume is treated as mounted.
        getVolumeState = volumes[0].getClass().getMethod("getState");
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
      // Both methods are looked up on the first volume's class and reused for every volume. An
      // empty volume array throws here, which yields an empty list.
      Method getPath = volumes[0].getClass().getMethod("getPath");

      String path;
      for (Object volume : volumes) {
        if (getVolumeState == null || getVolumeState.invoke(volume).equals(
            Environment.MEDIA_MOUNTED)) {
          path = (String) getPath.invoke(volume);
          pathList.add(path);
        }
      }

    } catch (Exception e) {
      // Any reflection failure returns the paths collected so far, so the list can be partial.
      return pathList;
    }

    return pathList;
  }
}
