/*
 * Runs CpuCoolerActivity end to end with the Choreographer paused, so its endless animations
 * advance only when the test moves the main-looper clock. The test checks that start records the
 * last-cool time and that the temperature label is filled or hidden depending on whether this
 * machine has readable thermal zones. It then steps the clock in 100 ms frames through the scan,
 * cooldown and result fragments, and checks the result page's hint and single card.
 */
package com.elnorix.dorvivik.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.clearlib.model.CpuTemperatureResult;
import com.elnorix.dorvivik.clearlib.temperature.CpuTemperatureReader;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.fragment.AdCompleteFragment;
import com.elnorix.dorvivik.fragment.CpuCoolerCooldownFragment;
import com.elnorix.dorvivik.fragment.CpuCoolerScanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolerActivityTest {

    @Before
    public void setUp() {
        // The reset comes before the Choreographer is paused, so each test begins with fresh state
        // and paused frames.
        TestApps.resetProcessState();
        // endless animations: frames run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void scanShowsTheTemperatureThenCoolsDownThenShowsTheResult() {
        long before = System.currentTimeMillis();
        // The scan reads this machine's thermal zones; where none can be read the label hides.
        List<CpuTemperatureResult> reading = CpuTemperatureReader.read().toList().blockingGet();

        CpuCoolerActivity activity = Robolectric.buildActivity(CpuCoolerActivity.class).setup().get();
        // Start writes the current time under this key, so it must be no earlier than the time
        // taken just before.
        assertTrue(Prefs.getInstance().getLong("key_last_cpu_cool") >= before);
        TextView temp = activity.findViewById(R.id.tv_cpu_cooler_temp);
        // Waits until the label is hidden (no reading) or holds text (a reading arrived).
        TestApps.waitUntil(16, () -> temp.getVisibility() == View.INVISIBLE || temp.length() > 0);
        if (reading.isEmpty()) {
            assertEquals(View.INVISIBLE, temp.getVisibility());
        } else {
            // Whole degrees Celsius, as the reader gives them (the value itself may move meanwhile).
            assertTrue(temp.getText().toString().matches("\\d+\\.0\u00b0C"));
        }

        // Each step is 5 s, counted from when the step's view is shown.
        advance(4900);
        // Trace: scan is shown from t = 0; at 4,900 ms it is still shown.
        assertTrue(shown(activity) instanceof CpuCoolerScanFragment);
        advance(500);
        // At 5,400 ms the cooldown step has taken over, shown at about 5,000 ms.
        assertTrue(shown(activity) instanceof CpuCoolerCooldownFragment);
        advance(4500);
        // At 9,900 ms, about 4,900 ms into cooldown, it is still running.
        assertTrue(shown(activity) instanceof CpuCoolerCooldownFragment);
        advance(1000);
        // At 10,900 ms cooldown's 5 s has passed and the result page is shown.
        assertTrue(shown(activity) instanceof AdCompleteFragment);

        assertEquals(activity.getString(R.string.cpu_cooled),
                ((TextView) activity.findViewById(R.id.tvHint)).getText().toString());
        ViewGroup cards = activity.findViewById(R.id.llFunctionContainer);
        // Exactly one card, the auto-clean one, is offered after cooling.
        assertEquals(1, cards.getChildCount());
        assertEquals("com.elnorix.dorvivik.key_auto_clean_enabled", cards.getChildAt(0).getTag());
    }

    /** Moves the clock on in 100 ms frames. */
    private static void advance(int ms) {
        // Integer division drops any remainder: 4,900 gives 49 frames, and anything under 100
        // moves the clock not at all.
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Fragment shown(CpuCoolerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }
}
