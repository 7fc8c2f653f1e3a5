/*
 * Accepts only regular files holding at least one byte, rejecting directories.
 */
package com.elnorix.dorvivik.clearlib.filter;

import java.io.File;
import java.io.FileFilter;

public class NonEmptyFileFilter implements FileFilter {
  @Override
  public boolean accept(File file) {
    return file.isFile() && file.length() > 0;
  }
}
