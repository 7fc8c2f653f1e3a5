/*
 * Keeps a single in-memory SQLite table of file rows behind the media authority, so code under
 * test can insert, query and delete through a ContentResolver as it would against MediaStore.
 * Every insert stamps the row's media_type from the collection URI it came in on. Every query and
 * delete goes through where(), which ANDs the caller's selection with that type and with any
 * trailing numeric id. register() must run first so that onCreate has built the table. add() and
 * paths() let a test seed and inspect the rows directly, and updates are refused.
 */
package com.elnorix.dorvivik;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the "media" provider, which Robolectric lacks: one in-memory SQLite table of
 * files, queried and deleted with the caller's own selection. external/video/media and
 * external/images/media see the rows of their media type, external/file sees all; a trailing id
 * picks one row.
 */
public class FakeMediaProvider extends ContentProvider {

    /**
     * Opened in onCreate and held for the provider's lifetime; it is null until register() has
     * run, so add, paths and query all need that first.
     */
    private SQLiteDatabase db;

    public static FakeMediaProvider register() {
        // setupContentProvider builds the provider, calls onCreate and registers it under
        // MediaStore.AUTHORITY, so resolver calls on media URIs land here.
        return Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Registers file in MediaStore.Files as a media scan would. */
    public void add(File file) {
        add(MediaStore.Files.getContentUri("external"), file, 0);
    }

    /** Registers file in collection (a files, video or images URI) as a media scan would. */
    public Uri add(Uri collection, File file, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(FileColumns.DATA, file.getPath());
        values.put(FileColumns.DISPLAY_NAME, file.getName());
        values.put(FileColumns.SIZE, file.length());
        // lastModified is in milliseconds but date_modified holds seconds: 1500 ms is stored as 1.
        values.put(FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // Every row gets a duration, including plain files; add(File) passes 0.
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        return insert(collection, values);
    }

    /** The paths the store holds, in its order. */
    public List<String> paths() {
        List<String> paths = new ArrayList<>();
        // Ordered by _id, the row id each insert is given, so paths come back in that order rather
        // than in SQLite's scan order.
        try (Cursor c = db.query("files", new String[]{FileColumns.DATA}, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lives only as long as this provider object.
        db = SQLiteDatabase.create(null);
        // The column names match the MediaStore constants used in add and mediaType, so callers'
        // projections and selections resolve against this one table.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " _size INTEGER, date_modified INTEGER, media_type INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A null projection returns every column; group and having are never applied.
        return db.query("files", projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copied so that the media_type put below does not change the caller's ContentValues.
        ContentValues row = new ContentValues(values);
        // For a file URI mediaType returns null, so the row stores a NULL media_type and is never
        // seen through the video or images collections.
        row.put(FileColumns.MEDIA_TYPE, mediaType(uri));
        // The new row id is appended to the URI the caller used; db.insert returns -1 on failure,
        // which would give a URI ending in -1.
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The caller's selection, narrowed to the URI's media type and trailing id. */
    private static String where(Uri uri, String selection) {
        // "1" is an always-true SQL term, so a null selection still leaves a valid WHERE clause to
        // extend. The parentheses keep an OR in the caller's selection from escaping the added
        // terms: "_size>0 OR _size<0" on external/file/7 becomes "(_size>0 OR _size<0) AND _id=7".
        String where = selection == null ? "1" : "(" + selection + ")";
        Integer type = mediaType(uri);
        if (type != null) {
            where += " AND media_type=" + type;
        }
        // For external/video/media the last segment is "media", which fails the digit test, so the
        // whole collection is matched.
        String last = uri.getLastPathSegment();
        // Only a segment made entirely of digits is taken as a row id and appended.
        if (last.matches("\\d+")) {
            where += " AND _id=" + last;
        }
        return where;
    }

    private static Integer mediaType(Uri uri) {
        List<String> path = uri.getPathSegments();
        // A URI that is not under external, such as one under internal, or one with a single
        // segment throws rather than reaching the table.
        if (path.size() < 2 || !"external".equals(path.get(0))) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        // Only the second segment is read, so external/video/media and any other path beginning
        // external/video both map to video rows.
        switch (path.get(1)) {
            case "video":
                return FileColumns.MEDIA_TYPE_VIDEO;
            case "images":
                return FileColumns.MEDIA_TYPE_IMAGE;
            case "file":
                return null;
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }
}
