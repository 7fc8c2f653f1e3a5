/*
 * Reports system memory in bytes: the total from the first line of /proc/meminfo, the available
 * amount from ActivityManager.MemoryInfo, and a used percentage combining the two.
 */
package com.elnorix.dorvivik.clearlib.util;

import android.app.ActivityManager;
import android.content.Context;

import com.elnorix.dorvivik.clearlib.ClearLib;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtils {

  /**
   * 返回已使用内存的百分比
   *
   * @return 百分比
   */
  public static int getUsedPercent() {
    long totalMemory = getTotalMemory();
    long availableMemory = getAvailableMemory();
    long memoryUsed = totalMemory - availableMemory;

    // Guards the division. For example, a total of 4,000,000,000 with 1,000,000,000 available
    // gives (3,000,000,000 × 100) / 4,000,000,000 = 75.
    if (totalMemory == 0) {
      return 0;
    }

    return (int)(memoryUsed * 100 / totalMemory);
  }

  /**
   * 返回总共的内存
   *
   * @return 字节数
   */
  public static long getTotalMemory() {
    long totalMemory = 0;

    try {
      FileReader fileReader = new FileReader("/proc/meminfo");
      BufferedReader reader = new BufferedReader(fileReader, 8192);

      // The first line looks like "MemTotal: 3874512 kB". Splitting on whitespace puts the kB
      // count in tokens[1], and 3874512 × 1024 gives 3,967,500,288 bytes.
      String[] tokens = reader.readLine().split("\\s+");
      totalMemory = Long.valueOf(tokens[1]).intValue() * 1024L;

      reader.close();
    } catch (IOException e) {
      // On a read failure the total stays 0, and getUsedPercent then returns 0.
      e.printStackTrace();
    }

    return totalMemory;

  }

  /**
   * 返回可用的内存
   *
   * @return 字节数
   */
  public static long getAvailableMemory() {
    ActivityManager activityManager = null;
    ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();

    try {
      activityManager = (ActivityManager)ClearLib.context.getSystemService(Context.ACTIVITY_SERVICE);
      activityManager.getMemoryInfo(outInfo);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // If the lookup threw, availMem keeps the fresh MemoryInfo's initial value of 0.
    return outInfo.availMem;
  }
}
