/*
 * Robolectric tests for the video cleaner screen, together with the static helpers
 * PhotoActivityTest reuses. setUpStore gives each test a fresh process and fake media store, and
 * grantStorage and writeFile prepare permissions and real files. show() attaches fragment
 * lifecycle callbacks right after create() so every fragment view is recorded. waitFor() pumps the
 * main looper while workers scan or delete. The tests cover the full scan, list, open and delete
 * path, a delete the store refuses, and the no-permission and empty pages.
 */
package com.elnorix.dorvivik.activity;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.FakeMediaProvider;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.fragment.AdCompleteFragment;
import com.elnorix.dorvivik.fragment.CleanNoPermissionFragment;
import com.elnorix.dorvivik.fragment.DeletingFragment;
import com.elnorix.dorvivik.fragment.EmptyStateFragment;
import com.elnorix.dorvivik.fragment.MediaListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elnorix.dorvivik.TestApps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * Each row's viewer intent is built on this content URI.
     */
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    private Application app;
    private FakeMediaProvider store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is not granted here, so the third test can first see the no-permission page.
        store = setUpStore();
    }

    /** A new process with an empty media store, its frames run only when the test moves the clock. */
    public static FakeMediaProvider setUpStore() {
        TestApps.resetProcessState();
        // the scan's looping animation would keep an unpaused Choreographer busy forever
        ShadowChoreographer.setPaused(true);
        return FakeMediaProvider.register();
    }

    @Test
    public void scansListsOpensAndDeletesCheckedVideo() throws Exception {
        grantStorage(app);
        File keep = writeFile(app, "keep.mp4", 3000);
        File gone = writeFile(app, "gone.mp4", 5000);
        // The third argument is the duration in milliseconds: 61_000 shows as "1:01" and 2_000 as
        // "0:02" below.
        store.add(VIDEOS, keep, 61_000);
        Uri goneUri = store.add(VIDEOS, gone, 2_000);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class);
        List<String> shown = show(controller);
        VideoActivity activity = controller.get();

        MediaListFragment list = waitFor(activity, MediaListFragment.class);
        View listView = list.getView();
        assertEquals("2 videos", text(listView, R.id.tvCount));
        // 3000 + 5000 = 8000 bytes, and 8000 / 1024 ≈ 7.81, shown as "7.8" with "KB" in its own
        // view.
        assertEquals("7.8", text(listView, R.id.tvSizeVaule));
        assertEquals("KB", text(listView, R.id.tvSizUnit));
        View row = row(listView, 1);
        // Row 1 is gone.mp4: 5000 / 1024 ≈ 4.88, shown as "4.9KB".
        assertEquals("4.9KB", text(row, R.id.tvSize));
        assertEquals("0:02", text(row, R.id.tvDuration));
        assertEquals("1:01", text(row(listView, 0), R.id.tvDuration));

        row.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer data is VIDEOS with the store row's id appended, the same id the store
        // returned for gone.mp4.
        assertEquals(ContentUris.withAppendedId(VIDEOS, ContentUris.parseId(goneUri)), viewer.getData());
        assertEquals("video/*", viewer.getType());

        // Only gone.mp4 is checked, so the delete must leave keep.mp4 on disk and in the store.
        row.findViewById(R.id.chbMedia).performClick();
        listView.findViewById(R.id.btnDelete).performClick();
        AdCompleteFragment done = waitFor(activity, AdCompleteFragment.class);

        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals(Arrays.asList(keep.getPath()), store.paths());
        assertEquals(Arrays.asList("MediaScanFragment", "MediaListFragment", "DeletingFragment",
                "AdCompleteFragment"), shown);
        // The completion fragment's hint shows the delete_success string.
        assertEquals(app.getString(R.string.delete_success), text(done.getView(), R.id.tvHint));
        // the follow-up card is the duplicate photos one
        assertNotNull(done.getView().findViewWithTag("com.elnorix.dorvivik.key_auto_photo_enabled"));
    }

    /** The media store refuses the delete: the prompt gives way to a new scan. */
    @Test
    public void failedDeleteScansAgain() throws Exception {
        grantStorage(app);
        // Replaces the store from setUp with a RefusingStore under the media authority, so every
        // delete throws.
        store = Robolectric.setupContentProvider(RefusingStore.class, MediaStore.AUTHORITY);
        store.add(VIDEOS, writeFile(app, "clip.mp4", 3000), 2_000);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class);
        List<String> shown = show(controller);
        View listView = waitFor(controller.get(), MediaListFragment.class).getView();

        row(listView, 0).findViewById(R.id.chbMedia).performClick();
        listView.findViewById(R.id.btnDelete).performClick();
        // The activity comes back to a list after the refused delete; the recorded names below
        // show it ran a new scan to get there.
        waitFor(controller.get(), MediaListFragment.class);
        assertEquals(Arrays.asList("MediaScanFragment", "MediaListFragment", "DeletingFragment",
                "MediaScanFragment", "MediaListFragment"), shown);
    }

    /**
     * A store whose delete always throws SecurityException, standing for rows the app does not
     * own.
     */
    public static class RefusingStore extends FakeMediaProvider {
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new SecurityException("not owned");
        }
    }

    @Test
    public void showsEmptyStateWithoutVideosAndNoPermissionPageWithoutPermission() throws Exception {
        // No permission is granted yet, and the no-permission page is expected to be in the
        // container right after setup, with no looper pumping.
        VideoActivity denied = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertTrue(current(denied) instanceof CleanNoPermissionFragment);

        grantStorage(app);
        // Permission is granted but the store is empty, so the scan must end in the empty state
        // with the empty_videos text.
        VideoActivity empty = Robolectric.buildActivity(VideoActivity.class).setup().get();
        EmptyStateFragment fragment = waitFor(empty, EmptyStateFragment.class);
        assertEquals(app.getString(R.string.empty_videos),
                text(fragment.getView(), R.id.tv_empty_description));
    }

    public static void grantStorage(Application app) {
        // Grants both storage permissions on the shadow application; the third test shows the
        // activity checks them before scanning.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static File writeFile(Application app, String name, int length) throws IOException {
        // Files go into the app's external files directory, so they really exist on disk for the
        // delete assertions.
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[length];
            // Every byte is the low byte of the name's hash code, so content depends only on name
            // and length.
            Arrays.fill(bytes, (byte) name.hashCode());
            out.write(bytes);
        }
        return file;
    }

    public static Fragment current(FragmentActivity activity) {
        // The fragment currently in fl_container, or null when none is attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Runs the main looper until the container shows a T and it is laid out; scans and deletes
     * run on workers.
     */
    public static <T extends Fragment> T waitFor(FragmentActivity activity, Class<T> type)
            throws InterruptedException {
        // Up to 300 rounds of 50 ms looper time plus a 50 ms real sleep, about 15 s of real
        // waiting, before failing with what is showing instead.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Fragment fragment = current(activity);
            // Requires the view as well as the type, because callers read from getView() right
            // away.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                // One more 50 ms of looper time lets the fragment's pending layout run, so the
                // RecyclerView rows exist before callers read them.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return type.cast(fragment);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + ", showing " + current(activity));
    }

    /** Sets the activity up as Robolectric's setup() does, noting each fragment shown. */
    public static List<String> show(ActivityController<? extends FragmentActivity> controller) {
        List<String> shown = new ArrayList<>();
        // Registered after create() but before start(), so the views created from start() on are
        // all recorded; false means fragments in child managers are not tracked.
        controller.create().get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
                                                      Bundle state) {
                        shown.add(f.getClass().getSimpleName());
                    }
                }, false);
        // The remaining steps setup() would run after create().
        controller.start().postCreate(null).resume().visible();
        return shown;
    }

    public static View row(View list, int position) {
        RecyclerView recycler = list.findViewById(R.id.mediaRecycler);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // would throw here; callers first wait with waitFor.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
