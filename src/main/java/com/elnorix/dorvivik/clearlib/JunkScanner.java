package com.elnorix.dorvivik.clearlib;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.MediaStore;

import com.elnorix.dorvivik.clearlib.database.JunkDatabase;
import com.elnorix.dorvivik.clearlib.filter.LargeFileFilter;
import com.elnorix.dorvivik.clearlib.filter.NonEmptyFileFilter;
import com.elnorix.dorvivik.clearlib.model.JunkFile;
import com.elnorix.dorvivik.clearlib.model.JunkGroup;
import com.elnorix.dorvivik.clearlib.util.AppInfoUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the five kinds of junk, one scan per kind, each returning a group under the name the
 * cleaner and the screens switch on. The scans may run at the same time on different threads.
 * Every found item is reported to the listener with its size, and every folder or file looked at
 * with its path.
 *
 * Ad and residual folders come from the junk database (vcjunk.db): table ad_folder (name, path)
 * and table residual_folder (package_name, app_name, path), paths relative to external storage.
 */
public class JunkScanner {

  /**
   * Media files of at least this many bytes count as big files.
   */
  private static final long BIG_FILE_SIZE = 10L * 1024 * 1024;

  private static JunkScanner instance;

  private ProgressListener listener;
  private final FileFilter nonEmptyFilter = new NonEmptyFileFilter();
  private final FileFilter largeFileFilter = new LargeFileFilter();

  private JunkScanner() {
  }

  public static JunkScanner getInstance() {
    if (instance == null) {
      synchronized (JunkScanner.class) {
        if (instance == null) {
          instance = new JunkScanner();
        }
      }
    }
    return instance;
  }

  public void setListener(ProgressListener listener) {
    this.listener = listener;
  }

  /**
   * Ad folders listed in the junk database that exist; rows with one name make one item. All
   * items start checked.
   */
  public JunkGroup scanAds() {
    File root = Environment.getExternalStorageDirectory();
    Map<String, JunkFile> items = new LinkedHashMap<>();
    for (String[] row : queryDatabase("SELECT name, path FROM ad_folder")) {
      File folder = new File(root, row[1]);
      publishStatus(folder.getAbsolutePath());
      if (!folder.exists()) {
        continue;
      }

      JunkFile junkFile = items.get(row[0]);
      if (junkFile == null) {
        junkFile = newJunkFile(row[0], true);
        items.put(row[0], junkFile);
      }
      addFolder(junkFile, folder);
    }
    return createGroup("ad", new ArrayList<>(items.values()));
  }

  /**
   * The external cache folder (Android/data/<package>/cache) of each installed package, where it
   * holds at least one byte. All items start checked.
   */
  public JunkGroup scanAppCache() {
    File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
    List<JunkFile> files = new ArrayList<>();
    for (ApplicationInfo app : ClearLib.context.getPackageManager().getInstalledApplications(0)) {
      File cacheDir = new File(dataDir, app.packageName + "/cache");
      publishStatus(cacheDir.getAbsolutePath());
      long size = folderSize(cacheDir);
      if (size > 0) {
        JunkFile junkFile = newJunkFile(AppInfoUtils.getAppLabel(app.packageName), true);
        junkFile.setPackageName(app.packageName);
        junkFile.getFileList().add(cacheDir);
        junkFile.setCacheSize(size);
        files.add(junkFile);
        publishSize(size);
      }
    }
    return createGroup("app_cache", files);
  }

  /**
   * Folders the junk database ties to a package that is not installed, one item per package
   * with each of its folders that exists. All items start checked.
   */
  public JunkGroup scanResidual() {
    File root = Environment.getExternalStorageDirectory();
    Map<String, JunkFile> items = new LinkedHashMap<>();
    Map<String, Boolean> installed = new HashMap<>();
    for (String[] row : queryDatabase("SELECT package_name, app_name, path FROM residual_folder")) {
      String packageName = row[0];
      File folder = new File(root, row[2]);
      publishStatus(folder.getAbsolutePath());
      if (!installed.containsKey(packageName)) {
        installed.put(packageName, AppInfoUtils.isPackageInstalled(packageName));
      }
      if (installed.get(packageName) || !folder.exists()) {
        continue;
      }

      JunkFile junkFile = items.get(packageName);
      if (junkFile == null) {
        junkFile = newJunkFile(row[1], true);
        junkFile.setPackageName(packageName);
        items.put(packageName, junkFile);
      }
      addFolder(junkFile, folder);
    }
    return createGroup("redisual", new ArrayList<>(items.values()));
  }

  /**
   * APK files in the media store, each with its media store id. Type 0: its package is
   * installed; 1: not installed; 2: the file cannot be parsed (damaged). Installed and damaged
   * ones start checked; one not installed may still be wanted and starts unchecked.
   */
  public JunkGroup scanApkFiles() {
    List<JunkFile> files = new ArrayList<>();
    Cursor cursor = queryMedia(MediaStore.Files.FileColumns.DATA + " LIKE ?", new String[]{"%.apk"});
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          File file = new File(cursor.getString(1));
          publishStatus(file.getAbsolutePath());
          if (!nonEmptyFilter.accept(file)) {
            continue;
          }

          JunkFile junkFile = newJunkFile(file.getName(), true);
          junkFile.setId(cursor.getInt(0));
          junkFile.setExt("apk");
          junkFile.getFileList().add(file);
          junkFile.setCacheSize(file.length());

          PackageInfo info = AppInfoUtils.getArchiveInfo(file.getAbsolutePath());
          if (info == null || info.applicationInfo == null) {
            junkFile.setType(2);
          } else {
            info.applicationInfo.sourceDir = file.getAbsolutePath();
            info.applicationInfo.publicSourceDir = file.getAbsolutePath();
            AppInfoUtils.AppSnippet snippet =
                AppInfoUtils.getAppSnippet(ClearLib.context, info.applicationInfo, file);
            junkFile.setFileName(snippet.label.toString());
            junkFile.setIcon(snippet.icon);
            junkFile.setPackageName(info.packageName);
            junkFile.setVersion(info.versionName);
            junkFile.setVersionCode(info.versionCode);
            junkFile.setType(AppInfoUtils.isPackageInstalled(info.packageName) ? 0 : 1);
            junkFile.setChecked(junkFile.getType() == 0);
          }

          files.add(junkFile);
          publishSize(junkFile.getCacheSize());
        }
      } finally {
        cursor.close();
      }
    }
    return createGroup("apk", files);
  }

  /**
   * Media store files of at least BIG_FILE_SIZE bytes other than APKs, each with its media store
   * id. They are the user's own files, so all start unchecked.
   */
  public JunkGroup scanBigFiles() {
    List<JunkFile> files = new ArrayList<>();
    Cursor cursor = queryMedia(MediaStore.Files.FileColumns.SIZE + ">=? AND "
            + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?",
        new String[]{String.valueOf(BIG_FILE_SIZE), "%.apk"});
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          File file = new File(cursor.getString(1));
          publishStatus(file.getAbsolutePath());
          if (!largeFileFilter.accept(file)) {
            continue;
          }

          JunkFile junkFile = newJunkFile(file.getName(), false);
          junkFile.setId(cursor.getInt(0));
          int dot = file.getName().lastIndexOf('.');
          junkFile.setExt(dot < 0 ? "" : file.getName().substring(dot + 1));
          junkFile.getFileList().add(file);
          junkFile.setCacheSize(file.length());
          files.add(junkFile);
          publishSize(junkFile.getCacheSize());
        }
      } finally {
        cursor.close();
      }
    }
    return createGroup("big_file", files);
  }

  private JunkFile newJunkFile(String fileName, boolean checked) {
    JunkFile junkFile = new JunkFile();
    junkFile.setFileName(fileName);
    junkFile.setChecked(checked);
    junkFile.setFileList(new ArrayList<File>());
    return junkFile;
  }

  private void addFolder(JunkFile junkFile, File folder) {
    long size = folderSize(folder);
    junkFile.getFileList().add(folder);
    junkFile.setCacheSize(junkFile.getCacheSize() + size);
    publishSize(size);
  }

  private JunkGroup createGroup(String name, List<JunkFile> files) {
    long size = 0;
    for (JunkFile junkFile : files) {
      size += junkFile.getCacheSize();
    }

    JunkGroup group = new JunkGroup();
    group.setName(name);
    group.setFiles(files);
    group.setSize(size);
    return group;
  }

  /**
   * Sum of the non-empty files below the folder; 0 for a missing folder.
   */
  private long folderSize(File folder) {
    File[] children = folder.listFiles();
    if (children == null) {
      return 0;
    }

    long size = 0;
    for (File child : children) {
      if (child.isDirectory()) {
        publishStatus(child.getAbsolutePath());
        size += folderSize(child);
      } else if (nonEmptyFilter.accept(child)) {
        size += child.length();
      }
    }
    return size;
  }

  /**
   * Columns: 0 the row id, 1 the file path. Null when the media store cannot be asked.
   */
  private Cursor queryMedia(String selection, String[] selectionArgs) {
    ContentResolver resolver = ClearLib.context.getContentResolver();
    return resolver.query(MediaStore.Files.getContentUri("external"),
        new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA},
        selection, selectionArgs, null);
  }

  /**
   * Synchronized so that two scans never unpack or open the database at the same time.
   */
  private static synchronized List<String[]> queryDatabase(String sql) {
    List<String[]> rows = new ArrayList<>();
    SQLiteDatabase db = JunkDatabase.open();
    try {
      Cursor cursor = db.rawQuery(sql, null);
      try {
        while (cursor.moveToNext()) {
          String[] row = new String[cursor.getColumnCount()];
          for (int i = 0; i < row.length; i++) {
            row[i] = cursor.getString(i);
          }
          rows.add(row);
        }
      } finally {
        cursor.close();
      }
    } finally {
      db.close();
    }
    return rows;
  }

  private void publishSize(long size) {
    if (listener != null) {
      listener.onSizeUpdated(size);
    }
  }

  private void publishStatus(String path) {
    if (listener != null) {
      listener.onStatus(path);
    }
  }

  public interface ProgressListener {
    /**
     * The size of one item just found, not a running total.
     */
    void onSizeUpdated(long size);

    /**
     * The path being looked at.
     */
    void onStatus(String path);
  }
}
