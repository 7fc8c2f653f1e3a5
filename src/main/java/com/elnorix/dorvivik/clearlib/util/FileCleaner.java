/*
 * Deletes single files or whole directory trees from storage, and each call returns whether
 * everything it was asked to remove is gone.
 */
package com.elnorix.dorvivik.clearlib.util;

import java.io.File;

/**
 * Deletes files and whole folders from storage.
 */
public class FileCleaner {

  public static boolean deleteFile(String path) {
    return deleteFile(new File(path));
  }

  /**
   * Only a regular file is deleted; a folder or a missing path is left alone and gives false.
   */
  public static boolean deleteFile(File file) {
    return file.isFile() && file.delete();
  }

  /**
   * Deletes the folder with everything below it. Gives false when the path is missing or some
   * entry could not be deleted.
   */
  public static boolean deleteDirectory(String path) {
    return deleteRecursively(new File(path));
  }

  private static boolean deleteRecursively(File file) {
    if (!file.exists()) {
      return false;
    }

    boolean deleted = true;
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      if (children != null) {
        for (File child : children) {
          // Every child is attempted even after one fails, and &= keeps any false, so the overall
          // result reports the failure.
          deleted &= deleteRecursively(child);
        }
      }
    }

    // delete() is called first, so the folder itself is still attempted after a child failed; a
    // folder left non-empty simply fails to delete.
    return file.delete() && deleted;
  }
}
