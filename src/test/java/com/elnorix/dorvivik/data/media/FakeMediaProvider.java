package com.elnorix.dorvivik.data.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the "media" provider, which Robolectric lacks: one in-memory table of files.
 * external/video/media and external/images/media see the rows of their media type,
 * external/file sees all; a trailing id picks one row. A selection may be null or
 * "column=?"; anything else fails, so a new kind of query shows up in the tests.
 */
public class FakeMediaProvider extends ContentProvider {

    private static final String[] COLUMNS = {FileColumns._ID, FileColumns.DATA,
            FileColumns.DISPLAY_NAME, FileColumns.SIZE, FileColumns.DATE_MODIFIED,
            FileColumns.MEDIA_TYPE, MediaStore.Video.Media.DURATION};

    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    public static FakeMediaProvider register() {
        return Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Registers file in collection (a video or images URI) as a media scan would. */
    public Uri add(Uri collection, File file, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(FileColumns.DATA, file.getPath());
        values.put(FileColumns.DISPLAY_NAME, file.getName());
        values.put(FileColumns.SIZE, file.length());
        values.put(FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        return insert(collection, values);
    }

    /** The paths the store holds, in its order. */
    public synchronized List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (ContentValues row : rows) {
            paths.add(row.getAsString(FileColumns.DATA));
        }
        return paths;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : select(uri, selection, selectionArgs)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(FileColumns._ID, id);
        row.put(FileColumns.MEDIA_TYPE, mediaType(uri));
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> gone = select(uri, selection, selectionArgs);
        rows.removeAll(gone);
        return gone.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private List<ContentValues> select(Uri uri, String selection, String[] args) {
        Integer type = mediaType(uri);
        String last = uri.getLastPathSegment();
        Long id = last.matches("\\d+") ? Long.valueOf(last) : null;
        String column = null;
        if (selection != null) {
            if (!selection.matches("\\s*\\w+\\s*=\\s*\\?\\s*")) {
                throw new IllegalArgumentException("selection not supported: " + selection);
            }
            column = selection.substring(0, selection.indexOf('=')).trim();
        }
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            if (type != null && !type.equals(row.getAsInteger(FileColumns.MEDIA_TYPE))) continue;
            if (id != null && !id.equals(row.getAsLong(FileColumns._ID))) continue;
            if (column != null && !args[0].equals(row.getAsString(column))) continue;
            found.add(row);
        }
        return found;
    }

    private static Integer mediaType(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 2 || !"external".equals(path.get(0))) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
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
