/*
 * Stand-in for the lib7z library (not served for this code): unpacks a 7z archive from the app's
 * assets into a directory through commons-compress's SevenZFile, reporting to an IExtractCallback.
 */
package com.hzy.lib7z;

import android.content.res.AssetManager;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Z7Extractor {

    /** Error code passed to onError when the asset cannot be read or unpacked. */
    public static final int ERROR_EXTRACT = 1;

    public static void extractAsset(AssetManager assets, String assetName, String outDir,
            IExtractCallback callback) {
        callback.onStart();
        try {
            byte[] archive = readAsset(assets, assetName);
            try (SevenZFile sevenZ = SevenZFile.builder()
                    .setSeekableByteChannel(new SeekableInMemoryByteChannel(archive)).get()) {
                int fileCount = 0;
                for (SevenZArchiveEntry entry : sevenZ.getEntries()) {
                    if (!entry.isDirectory()) {
                        fileCount++;
                    }
                }
                callback.onGetFileNum(fileCount);

                byte[] buffer = new byte[8192];
                SevenZArchiveEntry entry;
                while ((entry = sevenZ.getNextEntry()) != null) {
                    File target = new File(outDir, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    File parent = target.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    callback.onProgress(entry.getName(), entry.getSize());
                    try (OutputStream out = new FileOutputStream(target)) {
                        int read;
                        while ((read = sevenZ.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            }
        } catch (IOException e) {
            callback.onError(ERROR_EXTRACT, e.toString());
            return;
        }
        callback.onSucceed();
    }

    private static byte[] readAsset(AssetManager assets, String assetName) throws IOException {
        try (InputStream in = assets.open(assetName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        }
    }
}
