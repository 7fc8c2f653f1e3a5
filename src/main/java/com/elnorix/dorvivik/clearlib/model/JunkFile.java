/*
 * Mutable record for one junk entry: its package, display name, size, selection state, icon and
 * backing files, plus id, extension, version and type values. Callers fill it through setters and
 * read it through getters, and no value is checked.
 */
package com.elnorix.dorvivik.clearlib.model;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.List;

public class JunkFile {

  private String packageName;

  private String fileName; /* 文件名 */

  private long cacheSize; /* 文件大小 */
  private boolean checked; /* 是否选中 */
  private Drawable icon; /* APP图标 */
  private int id;
  /**
   * The list given to setFileList is stored as is and returned by getFileList, so changes made
   * through either reference are shared.
   */
  private List<File> fileList;
  private String ext;
  private String version;
  /**
   * Only set and printed by toString; there is no getter.
   */
  private int versionCode;
  private int type;

  public String getVersion() {
    // Only version is null-guarded; getFileName, getExt and getPackageName can return null.
    return version == null ? "" : version;
  }

  public void setVersionCode(int versionCode) {
    this.versionCode = versionCode;
  }

  public void setCacheSize(long cacheSize) {
    this.cacheSize = cacheSize;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setFileList(List<File> fileList) {
    this.fileList = fileList;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setExt(String ext) {
    this.ext = ext;
  }

  public String getFileName() {
    return fileName;
  }

  public long getCacheSize() {
    return cacheSize;
  }

  public boolean isChecked() {
    return checked;
  }

  public Drawable getIcon() {
    return icon;
  }

  public List<File> getFileList() {
    return fileList;
  }

  public String getExt() {
    return ext;
  }

  @Override
  public String toString() {
    // Includes the icon's and every listed File's own toString, so output grows with the file
    // count.
    return "JunkFile{" +
        "packageName='" + packageName + '\'' +
        ", fileName='" + fileName + '\'' +
        ", cacheSize=" + cacheSize +
        ", isChecked=" + checked +
        ", icon=" + icon +
        ", id=" + id +
        ", fileList=" + fileList +
        ", ext='" + ext + '\'' +
        ", version='" + version + '\'' +
        ", versionCode=" + versionCode +
        ", type=" + type +
        '}';
  }
}
