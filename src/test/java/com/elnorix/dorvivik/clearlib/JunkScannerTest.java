/*
 * Robolectric tests for JunkScanner's scans. Each test writes files of set sizes under external
 * storage with write() and installs or removes packages through the shadow package manager. It
 * then runs one scan and checks each returned JunkGroup item with assertItem(). The first test
 * covers ad folders, leftover folders of uninstalled apps and caches of installed packages. The
 * second test covers APKs and big files found through a FakeMediaProvider.
 */
package com.elnorix.dorvivik.clearlib;

import android.content.pm.PackageInfo;
import android.os.Environment;

import com.elnorix.dorvivik.FakeMediaProvider;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.clearlib.model.JunkFile;
import com.elnorix.dorvivik.clearlib.model.JunkGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JunkScannerTest {

    /**
     * A shared instance across tests; setUp resets process state before each one.
     */
    private final JunkScanner scanner = JunkScanner.getInstance();
    private final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    @Before
    public void setUp() {
        TestApps.resetProcessState();
    }

    @Test
    public void foldersCountByTheJunkDatabaseAndInstalledApps() throws Exception {
        // Two getParentFile() steps give .adcache itself, which the ad item is expected to point
        // at, not the file.
        File ad = write(".adcache/img/a.dat", 100).getParentFile().getParentFile();
        // A zero-length file adds nothing, so the ad cache item stays at 100 bytes.
        write(".adcache/empty.dat", 0);
        File adDownload = write("ad_download/b.dat", 200).getParentFile();
        File weChat = write("tencent/MicroMsg/c.dat", 300).getParentFile();
        // These 400 bytes must not appear in the residual group, because QQ is installed below.
        write("tencent/MobileQQ/d.dat", 400);
        File cache = write("Android/data/com.dorvivik.app/cache/e.tmp", 250).getParentFile();
        // com.example.gone is not installed, so its cache is expected to be left out of the cache
        // group.
        write("Android/data/com.example.gone/cache/f.tmp", 50);
        // QQ is installed but its cache holds only an empty file, so it is left out as empty.
        write("Android/data/com.tencent.mobileqq/cache/empty.tmp", 0);
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // A PackageInfo with only packageName is enough for QQ to count as installed in both the
        // residual and the cache scans.
        packages.installPackage(qq);

        // Ad folders of the database that exist (splash_ad does not), with their files' sizes.
        JunkGroup ads = scanner.scanAds();
        assertEquals(2, ads.getFiles().size());
        assertItem(ads, 0, "Ad cache", 100, true, ad);
        assertItem(ads, 1, "Ad downloads", 200, true, adDownload);

        // Folders of the database's apps that are not installed: WeChat's, not installed QQ's.
        JunkGroup residual = scanner.scanResidual();
        assertEquals(1, residual.getFiles().size());
        assertItem(residual, 0, "WeChat", 300, true, weChat);

        // Non-empty caches of installed packages only.
        JunkGroup caches = scanner.scanAppCache();
        assertEquals(1, caches.getFiles().size());
        // The app under test is installed in Robolectric, so its non-empty cache is the one
        // listed.
        assertEquals("com.dorvivik.app", caches.getFiles().get(0).getPackageName());
        assertItem(caches, 0, caches.getFiles().get(0).getFileName(), 250, true, cache);
    }

    @Test
    public void mediaStoreApksAndFilesOfTenMegabytesCount() throws Exception {
        FakeMediaProvider media = FakeMediaProvider.register();
        File apk = write("Download/app.apk", 0);
        // Copying the app's own package file gives a valid APK whose package is installed, which
        // yields type 0.
        Files.copy(new File(RuntimeEnvironment.getApplication().getPackageCodePath()).toPath(),
                apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        media.add(apk);
        File broken = write("Download/broken.apk", 50);
        media.add(broken);
        // empty.apk is expected to be dropped, leaving two APK items.
        media.add(write("Download/empty.apk", 0));
        // 10 << 20 = 10,485,760 bytes, exactly 10 MB; clip.mp4 is one byte smaller and is
        // excluded, so the limit is inclusive.
        File big = write("Movies/film.mp4", 10 << 20);
        media.add(big);
        media.add(write("Movies/clip.mp4", (10 << 20) - 1));

        // Non-empty APKs. Type 0: its package is installed (checked); 2: damaged (checked).
        JunkGroup apks = scanner.scanApkFiles();
        assertEquals(2, apks.getFiles().size());
        assertItem(apks, 1, "broken.apk", 50, true, broken);
        assertEquals(2, apks.getFiles().get(1).getType());
        assertEquals(0, apks.getFiles().get(0).getType());
        assertItem(apks, 0, apks.getFiles().get(0).getFileName(), apk.length(), true, apk);
        // Type 1: not installed, kept unchecked.
        packages.deletePackage("com.dorvivik.app");
        apks = scanner.scanApkFiles();
        assertEquals(1, apks.getFiles().get(0).getType());
        assertFalse(apks.getFiles().get(0).isChecked());

        // Non-APK files of at least 10 MB: the user's own, so unchecked.
        JunkGroup bigFiles = scanner.scanBigFiles();
        assertEquals(1, bigFiles.getFiles().size());
        assertItem(bigFiles, 0, "film.mp4", 10 << 20, false, big);
    }

    private static void assertItem(JunkGroup group, int i, String name, long size, boolean checked, File path) {
        JunkFile item = group.getFiles().get(i);
        assertEquals(name, item.getFileName());
        assertEquals(size, item.getCacheSize());
        assertEquals(checked, item.isChecked());
        assertEquals(Collections.singletonList(path), item.getFileList());
    }

    static File write(String path, long size) throws IOException {
        // Paths are relative to the external storage root; setLength gives the exact size without
        // writing any data.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }
}
