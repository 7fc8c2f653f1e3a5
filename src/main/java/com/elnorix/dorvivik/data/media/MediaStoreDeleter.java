/*
 * Works with the external MediaStore. queryVideos turns each video row into a VideoInfo,
 * deleteFromStore drops the row for a file path, and open resolves a path to a content URI before
 * sending a view intent. Rows are matched on the DATA column, so a path must be given exactly as
 * the store holds it. queryVideos uses ContextHolder's context, while the other calls take a
 * context as an argument.
 */
package com.elnorix.dorvivik.data.media;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnorix.dorvivik.bean.VideoInfo;
import com.elnorix.dorvivik.common.ContextHolder;
import com.elnorix.dorvivik.common.DateFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads videos from MediaStore, removes media entries by file path and opens a media file in a
 * viewer.
 */
public class MediaStoreDeleter {

    /**
     * Every video row of the external store, in the store's order. A store that gives no cursor
     * gives an empty list.
     */
    public static List<VideoInfo> queryVideos() {
        List<VideoInfo> videos = new ArrayList<>();
        // Only these five columns are read; getColumnIndexOrThrow throws when the store lacks one,
        // rather than reading the wrong column.
        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_MODIFIED
        };
        Cursor cursor = ContextHolder.getContext().getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            return videos;
        }
        try {
            while (cursor.moveToNext()) {
                VideoInfo video = new VideoInfo();
                video.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                video.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                video.setVideoSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                video.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                // DATE_MODIFIED is in seconds.
                video.setDate(DateFormatter.formatDate(
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)) * 1000L));
                videos.add(video);
            }
        } finally {
            // Closing in finally frees the cursor even when a column lookup throws partway through
            // the loop.
            cursor.close();
        }
        return videos;
    }

    /**
     * Removes the store's entry for the file at path, whatever its media type; the file itself is
     * left alone.
     */
    public static int deleteFromStore(Context context, String path) {
        // The path must equal the DATA value exactly; the return value is the number of rows
        // removed, 0 when no row matched.
        return context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{path});
    }

    /**
     * Opens the video at path in a viewer, through its content URI where the store holds it.
     */
    public static void open(Context context, String path) {
        open(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, "video/*");
    }

    /**
     * Opens the file at path, of the given collection and type, in a viewer.
     */
    public static void open(Context context, Uri collection, String path, String type) {
        // The resolved URI is paired with the given MIME type, and the read grant lets the viewer
        // open a content URI without holding storage permission itself.
        Uri uri = findContentUri(context, collection, path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // startActivity throws when no app can handle the type; the exception is printed and
            // the call returns without further notice.
            context.startActivity(intent);
        } catch (Exception e) {
            // No viewer for the file.
            e.printStackTrace();
        }
    }

    /**
     * The content URI of the row whose file is path, or a file URI when the store has none.
     */
    private static Uri findContentUri(Context context, Uri collection, String path) {
        Cursor cursor = context.getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{path}, null);
        if (cursor != null) {
            try {
                // When several rows share the path, only the first is used; its _ID in column 0 is
                // appended to the collection URI.
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(collection, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        // Reached both when no row matched and when the query gave no cursor.
        return Uri.fromFile(new File(path));
    }
}
