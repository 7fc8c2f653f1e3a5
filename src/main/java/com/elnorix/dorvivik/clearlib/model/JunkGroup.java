/*
 * A named group of JunkFile entries with a size and a type. Equality and hashing use only the
 * name, so two groups with the same name are equal whatever their files, size or type.
 */
package com.elnorix.dorvivik.clearlib.model;

import android.text.TextUtils;

import java.util.List;

public class JunkGroup {

  private String name;
  /**
   * Only written here; no getter reads it back.
   */
  private long size;
  private int type;

  private List<JunkFile> files;

  public String getName() {
    return name;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setFiles(List<JunkFile> files) {
    this.files = files;
  }

  public int getType() {
    return type;
  }

  public List<JunkFile> getFiles() {
    return files;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (getClass() != o.getClass()) return false;
    JunkGroup junkGroup = (JunkGroup) o;
    // TextUtils.equals also counts two null names as equal.
    return TextUtils.equals(getName(), junkGroup.getName());
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Built from the name alone to agree with equals, so same-named groups land on the same hash
    // key.
    result = 31 * result + getName().hashCode();
    return result;
  }
}
