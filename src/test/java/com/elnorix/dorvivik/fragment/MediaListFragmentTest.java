/*
 * Tests the selection logic of the media list inside VideoActivity, reusing the store, permission,
 * file and row helpers from VideoActivityTest. Three videos of known byte sizes are put into a
 * fake media store. The test toggles rows and the select-all box, then checks the total in the
 * delete button, the select-all state and whether delete is enabled. A second test builds the
 * fragment with no arguments, as after a system re-creation.
 */
package com.elnorix.dorvivik.fragment;

import android.app.Application;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.FakeMediaProvider;
import com.elnorix.dorvivik.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.elnorix.dorvivik.TestApps.text;
import static com.elnorix.dorvivik.activity.VideoActivityTest.grantStorage;
import static com.elnorix.dorvivik.activity.VideoActivityTest.row;
import static com.elnorix.dorvivik.activity.VideoActivityTest.setUpStore;
import static com.elnorix.dorvivik.activity.VideoActivityTest.waitFor;
import static com.elnorix.dorvivik.activity.VideoActivityTest.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaListFragmentTest {

    @Test
    public void itemChecksAndSelectAllKeepTheDeleteTotal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeMediaProvider store = setUpStore();
        grantStorage(app);
        // Each sum here gives a distinct label at 1024 bytes per KB.
        int[] sizes = {1000, 2500, 4000};
        for (int i = 0; i < sizes.length; i++) {
            store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    writeFile(app, "v" + i + ".mp4", sizes[i]), 1000);
        }
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        View list = waitFor(activity, MediaListFragment.class).getView();
        View delete = list.findViewById(R.id.btnDelete);
        CheckBox all = list.findViewById(R.id.chkAll);
        assertEquals("Delete 0B", text(list, R.id.btnDelete));

        check(list, 0);
        check(list, 1);
        // 1000 + 2500 = 3500 bytes, and 3500 / 1024 = 3.42, shown with one decimal as 3.4KB.
        assertEquals("Delete 3.4KB", text(list, R.id.btnDelete));
        // Two checked rows are enough for the select-all box to show checked.
        assertTrue(all.isChecked() && delete.isEnabled());
        check(list, 0);
        // Only 2500 bytes are left: 2500 / 1024 = 2.44, shown as 2.4KB.
        assertEquals("Delete 2.4KB", text(list, R.id.btnDelete));
        check(list, 1);
        assertEquals("Delete 0B", text(list, R.id.btnDelete));
        // With nothing checked, the select-all box clears and delete is disabled.
        assertFalse(all.isChecked() || delete.isEnabled());

        all.performClick();
        // Lets the list rebind its rows so their boxes show the select-all state before they are
        // read.
        relayout();
        // All three rows give 7500 bytes: 7500 / 1024 = 7.32, shown as 7.3KB.
        assertEquals("Delete 7.3KB", text(list, R.id.btnDelete));
        assertTrue(box(list, 0).isChecked() && box(list, 2).isChecked() && delete.isEnabled());
        check(list, 0);
        // Dropping the 1000-byte row leaves 6500 bytes, which is 6.35, shown as 6.3KB.
        assertEquals("Delete 6.3KB", text(list, R.id.btnDelete));
        // This click clears every row, including the two still checked.
        all.performClick();
        relayout();
        assertEquals("Delete 0B", text(list, R.id.btnDelete));
        assertFalse(box(list, 1).isChecked() || box(list, 2).isChecked() || delete.isEnabled());
    }

    @Test
    public void selectAllInAListTheSystemRecreatedSelectsNothing() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // As the system re-creates it: no list was handed in.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, new MediaListFragment()).commitNow();
        // fl_container holds the fragment's view, so it serves as the list root.
        View list = activity.findViewById(R.id.fl_container);
        // With no list handed in, select-all has nothing to pick and the total stays at zero.
        list.findViewById(R.id.chkAll).performClick();
        assertEquals("Delete 0B", text(list, R.id.btnDelete));
    }

    private static CheckBox box(View list, int position) {
        return row(list, position).findViewById(R.id.chbMedia);
    }

    private static void check(View list, int position) {
        box(list, position).performClick();
    }

    private static void relayout() {
        // 50 ms of main-looper time lets pending layout passes run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
