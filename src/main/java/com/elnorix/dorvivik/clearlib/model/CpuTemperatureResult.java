/*
 * Pairs a file path with an integer temperature, both fixed in the constructor.
 */
package com.elnorix.dorvivik.clearlib.model;

public class CpuTemperatureResult {

  private final String filePath;
  private final int temp;

  public CpuTemperatureResult(String filePath, int temp) {
    this.filePath = filePath;
    this.temp = temp;
  }

  public String getFilePath() {
    // A null path comes back as "", while toString still prints null.
    return filePath == null ? "" : filePath;
  }

  public int getTemp() {
    return temp;
  }

  @Override
  public String toString() {
    return "CpuTemperatureResult{" +
        "filePath='" + filePath + '\'' +
        ", temp=" + temp +
        '}';
  }
}
