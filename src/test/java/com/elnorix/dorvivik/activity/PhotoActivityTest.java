/*
 * Robolectric tests for the duplicate-photo screen, built on VideoActivityTest's static helpers.
 * setUp installs a fresh FakeMediaProvider and grants storage. Each test writes real files and
 * registers them in the store, then drives PhotoActivity through its fragments with show() and
 * waitFor(). The first test checks that only photos with an identical copy are listed, that a row
 * opens a viewer, and that deleting the checked copy removes it from both disk and store. The
 * second test checks the empty state when no photo has a copy.
 */
package com.elnorix.dorvivik.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.FakeMediaProvider;
import com.elnorix.dorvivik.fragment.AdCompleteFragment;
import com.elnorix.dorvivik.fragment.EmptyStateFragment;
import com.elnorix.dorvivik.fragment.MediaListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static com.elnorix.dorvivik.TestApps.text;
import static com.elnorix.dorvivik.activity.VideoActivityTest.grantStorage;
import static com.elnorix.dorvivik.activity.VideoActivityTest.row;
import static com.elnorix.dorvivik.activity.VideoActivityTest.setUpStore;
import static com.elnorix.dorvivik.activity.VideoActivityTest.show;
import static com.elnorix.dorvivik.activity.VideoActivityTest.waitFor;
import static com.elnorix.dorvivik.activity.VideoActivityTest.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    private Application app;
    private FakeMediaProvider store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setUpStore resets the process, pauses the Choreographer and registers a fresh fake
        // store.
        store = setUpStore();
        // Without these permissions the activity shows its no-permission page instead of scanning,
        // as VideoActivityTest checks.
        grantStorage(app);
    }

    @Test
    public void listsDuplicatePhotosAndDeletesTheCheckedCopy() throws Exception {
        File original = writeFile(app, "a.jpg", 2048);
        File copy = new File(original.getParent(), "copy.jpg");
        // copy.jpg gets the same bytes as a.jpg, so these two are the pair the list below must
        // show; other.jpg is expected to stay out.
        Files.copy(original.toPath(), copy.toPath());
        File other = writeFile(app, "other.jpg", 2048);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        store.add(images, original, 0);
        Uri copyUri = store.add(images, copy, 0);
        store.add(images, other, 0);

        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class);
        List<String> shown = show(controller);
        PhotoActivity activity = controller.get();
        View list = waitFor(activity, MediaListFragment.class).getView();
        // Two rows, the original and its copy; other.jpg is not listed.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.mediaRecycler)).getAdapter().getItemCount());
        assertEquals("2 photos", text(list, R.id.tvCount));
        // The two listed files are 2 × 2048 = 4096 bytes, i.e. 4.0 KB; the value view holds only
        // the number, and the unit is in a separate view.
        assertEquals("4.0", text(list, R.id.tvSizeVaule));
        // Row 1 is the copy, as the viewer intent's data asserted below confirms.
        View copyRow = row(list, 1);
        assertEquals("2.0KB", text(copyRow, R.id.tv_size));

        copyRow.performClick();
        // The shadow records the intent the row click started, so the test can inspect it without
        // another activity running.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(copyUri, viewer.getData());
        assertEquals("image/*", viewer.getType());

        copyRow.findViewById(R.id.chbPicture).performClick();
        // Checking the copy's box puts its 2048 bytes, shown as 2.0KB, into the delete button
        // label.
        assertEquals("Delete 2.0KB", text(list, R.id.btnDelete));
        list.findViewById(R.id.btnDelete).performClick();
        // The delete runs on a worker; waitFor pumps the looper until the completion fragment is
        // showing and laid out.
        AdCompleteFragment done = waitFor(activity, AdCompleteFragment.class);

        assertFalse(copy.exists());
        assertTrue(original.exists() && other.exists());
        // The copy's store row is gone too, not just its file.
        assertEquals(Arrays.asList(original.getPath(), other.getPath()), store.paths());
        // The lifecycle callbacks registered by show() saw each screen's view created in this
        // order.
        assertEquals(Arrays.asList("MediaScanFragment", "MediaListFragment", "DeletingFragment",
                "AdCompleteFragment"), shown);
        // the follow-up card is the battery saver one
        assertNotNull(done.getView().findViewWithTag("com.elnorix.dorvivik.key_auto_low_power_enabled"));
    }

    @Test
    public void showsEmptyStateWhenNoPhotoHasACopy() throws Exception {
        // Two photos of equal size but with no registered copy; the screen is expected to find no
        // duplicates and end on its empty state.
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, writeFile(app, "a.jpg", 2048), 0);
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, writeFile(app, "other.jpg", 2048), 0);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        EmptyStateFragment empty = waitFor(activity, EmptyStateFragment.class);
        // The description comes from the duplicate-photos string resource.
        assertEquals(app.getString(R.string.empty_duplicate_photos),
                text(empty.getView(), R.id.tv_empty_description));
    }
}
