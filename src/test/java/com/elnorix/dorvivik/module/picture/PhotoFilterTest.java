/*
 * Checks PhotoFilter.findDuplicates against a fake media store. Files are written under the app's
 * external files directory and registered in FakeMediaProvider as images, or as a video, and then
 * the names and sizes of the result are compared. The expected result keeps only images that still
 * exist on disk and share their exact bytes with at least one other image; getName is expected to
 * give the full path, and the list runs a1, a2, c1, c2, c3.
 */
package com.elnorix.dorvivik.module.picture;

import android.net.Uri;
import android.provider.MediaStore;

import com.elnorix.dorvivik.FakeMediaProvider;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.bean.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhotoFilterTest {

    private FakeMediaProvider store;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        store = FakeMediaProvider.register();
    }

    @Test
    public void onlyPhotosWithAByteIdenticalPhotoCount() throws Exception {
        File a1 = photo("a1.jpg", "hello");
        File a2 = photo("a2.jpg", "hello");
        photo("b.jpg", "hellp");          // same length, other bytes
        photo("single.jpg", "only one");
        // Four images share these bytes, but one file is deleted below: that entry must be left
        // out, while the other three still form a group.
        File c1 = photo("c1.jpg", "triplets");
        File c2 = photo("c2.jpg", "triplets");
        photo("gone.jpg", "triplets").delete();  // in the store, not on disk
        File c3 = photo("c3.jpg", "triplets");
        // a video with the same bytes is no photo
        store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, write("a.mp4", "hello"), 0);

        List<String> names = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        for (FileInfo info : PhotoFilter.findDuplicates()) {
            names.add(info.getName());
            sizes.add(info.getSize());
        }

        assertEquals(Arrays.asList(a1.getPath(), a2.getPath(), c1.getPath(), c2.getPath(),
                c3.getPath()), names);
        // Sizes are the byte counts of the UTF-8 content: hello is 5 bytes, triplets is 8.
        assertEquals(Arrays.asList(5L, 5L, 8L, 8L, 8L), sizes);
    }

    /**
     * Writes the file, then lists it under the external images URI so PhotoFilter sees it as a
     * photo.
     */
    private File photo(String name, String content) throws IOException {
        File file = write(name, content);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        store.add(images, file, 0);
        return file;
    }

    private static File write(String name, String content) throws IOException {
        // Files.write creates or overwrites the file, so reusing a name within a test would
        // replace the earlier content.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
