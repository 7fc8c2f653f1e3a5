package com.elnorix.dorvivik.clearlib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test stand-in for the "media" provider: MediaStore.Files rows (_id, _data, _size) in an
 * in-memory table, queried and deleted with the caller's own selection.
 */
public class FakeMediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    public static FakeMediaProvider register() {
        return Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
    }

    /** Adds a row for the file as it is on disk and returns its _id. */
    public long add(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        return db.insert("files", null, values);
    }

    public boolean has(long id) {
        try (Cursor c = db.query("files", null, "_id=" + id, null, null, null, null)) {
            return c.getCount() == 1;
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, selection, args, null, null, order);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
