/*
 * findDuplicates works in three passes. queryPhotoPaths reads file paths from the MediaStore DATA
 * column, the files are bucketed by length, and each bucket of two or more is hashed with digestOf
 * and bucketed again by digest. Every file read happens on the calling thread. Opening a photo is
 * handed to MediaStoreDeleter.
 */
package com.elnorix.dorvivik.module.picture;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elnorix.dorvivik.bean.FileInfo;
import com.elnorix.dorvivik.common.ContextHolder;
import com.elnorix.dorvivik.common.DateFormatter;
import com.elnorix.dorvivik.data.media.MediaStoreDeleter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the photos in MediaStore that have a byte-identical copy, and opens a photo in a viewer.
 */
public class PhotoFilter {

    /**
     * The photos of the external store whose content another photo there repeats byte for byte,
     * each copy of a group listed, the copies of a group next to each other. Files are first
     * grouped by length; only files of the same length are hashed. Each FileInfo carries the
     * path as its name (and path) and the file's length as its size.
     */
    public static List<FileInfo> findDuplicates() {
        // LinkedHashMap keeps the buckets in the order each length was first seen from the cursor,
        // and that fixes the output order.
        Map<Long, List<File>> bySize = new LinkedHashMap<>();
        for (String path : queryPhotoPaths()) {
            File file = new File(path);
            // A row whose file is gone or is not a regular file is skipped, so stale store entries
            // are never hashed.
            if (!file.isFile()) {
                continue;
            }
            long length = file.length();
            List<File> group = bySize.get(length);
            if (group == null) {
                group = new ArrayList<>();
                bySize.put(length, group);
            }
            group.add(file);
        }

        List<FileInfo> duplicates = new ArrayList<>();
        for (Map.Entry<Long, List<File>> sizeGroup : bySize.entrySet()) {
            // A length shared by no other file cannot have a byte-identical copy, so that file is
            // never read; this keeps the pass cheap.
            if (sizeGroup.getValue().size() < 2) {
                continue;
            }
            Map<String, List<File>> byDigest = new LinkedHashMap<>();
            for (File file : sizeGroup.getValue()) {
                String digest = digestOf(file);
                // An unreadable file is dropped. If that leaves a digest with one file, that file
                // is not reported either.
                if (digest == null) {
                    continue;
                }
                List<File> group = byDigest.get(digest);
                if (group == null) {
                    group = new ArrayList<>();
                    byDigest.put(digest, group);
                }
                group.add(file);
            }
            // Example: A, B, C, D and E all have 2048 bytes, A and C share one digest, and B, D
            // and E share another. The result is A, C, B, D, E.
            for (List<File> group : byDigest.values()) {
                if (group.size() < 2) {
                    continue;
                }
                for (File file : group) {
                    // The path is used as the name and set again as the path. The size is the
                    // bucket's length, read when the files were grouped.
                    FileInfo info = new FileInfo(file.getPath(), sizeGroup.getKey(),
                            DateFormatter.formatDate(file.lastModified()), null);
                    info.setPath(file.getPath());
                    duplicates.add(info);
                }
            }
        }
        return duplicates;
    }

    /**
     * Opens the photo at path in a viewer, through its content URI where the store holds it.
     */
    public static void open(Context context, String path) {
        MediaStoreDeleter.open(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, "image/*");
    }

    private static List<String> queryPhotoPaths() {
        List<String> paths = new ArrayList<>();
        Cursor cursor = ContextHolder.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return paths;
        }
        try {
            while (cursor.moveToNext()) {
                // Rows with a null path are skipped.
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } finally {
            // finally closes the cursor even when reading a row throws.
            cursor.close();
        }
        return paths;
    }

    /**
     * The SHA-256 of the file's bytes in hex, or null when the file cannot be read.
     */
    private static String digestOf(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // SHA-256 is required on every Java platform, so the NoSuchAlgorithmException branch
            // is not expected to run.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Reading 8 KB at a time keeps memory use flat whatever the photo size. Only the bytes
            // actually read are fed to the digest.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps each byte's leading zero, so every digest is 64 hex characters and
                // equal content always gives an equal key.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
