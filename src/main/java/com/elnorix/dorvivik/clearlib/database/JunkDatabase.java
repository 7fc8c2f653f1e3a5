/*
 * Opens the SQLite database of junk definitions kept in the app's databases directory. When that
 * file is absent, it first unpacks the file from a 7z archive in the assets. open checks for the
 * file, calls extractDatabase when needed, and then opens it. Extraction writes into the database
 * file's parent directory and reports progress and errors only to the log. No error reaches the
 * caller, so open always goes on to openOrCreateDatabase, which creates an empty database if
 * nothing was extracted to that path.
 */
package com.elnorix.dorvivik.clearlib.database;

import android.database.sqlite.SQLiteDatabase;

import com.hzy.lib7z.IExtractCallback;
import com.hzy.lib7z.Z7Extractor;
import com.elnorix.dorvivik.clearlib.ClearLib;
import com.elnorix.dorvivik.clearlib.LibLog;

import java.io.File;

public class JunkDatabase {

    private static final String TAG = "a";
    /**
     * Resolved once, when the class is initialized, by calling getDatabasePath on
     * ClearLib.context, so that field has to be set before this class is first touched.
     */
    private static File dbFile = ClearLib.context.getDatabasePath("vcjunk.db");


    public static SQLiteDatabase open() {

        if (!fileExists(dbFile))
            extractDatabase();

        // A null cursor factory gives the default cursors.
        return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    private static boolean fileExists(final File file) {
        return file.exists();
    }


    public static void extractDatabase() {

        // The existence check comes before any directory is made, and extraction is skipped when
        // the file is already there, so a direct call never overwrites an existing database.
        boolean dbFileExists = fileExists(dbFile);
        try {
            final File dbDir = new File(dbFile.getParent());
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }

            if (!dbFileExists) {

                String to = dbFile.getParent();
                // The archive is unpacked into the database directory. open only finds the data if
                // an entry in the archive lands exactly at dbFile's path.
                Z7Extractor.extractAsset(ClearLib.context.getAssets(), "vcjunk.7z", to, new IExtractCallback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        LibLog.log("onError: errorCode=" + errorCode + ", message=" + message);
                    }

                    @Override
                    public void onGetFileNum(int fileCount) {
                        LibLog.log("onGetFileNum: fileNum=" + fileCount);
                    }

                    // Set in onStart and read in onSucceed to log the elapsed milliseconds.
                    long startTime;

                    @Override
                    public void onStart() {
                        LibLog.log("onStart: ");
                        startTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onProgress(String name, long size) {
                        LibLog.log("onProgress: name=" + name + ", size=" + size);
                    }

                    @Override
                    public void onSucceed() {
                        LibLog.log("onSucceed: cost=" + (System.currentTimeMillis() - startTime));
                    }
                });
            }

        } catch (Exception e) {
            LibLog.log(e.toString());
        }
    }
}
