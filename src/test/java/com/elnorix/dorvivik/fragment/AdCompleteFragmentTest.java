/*
 * Tests the result screen shown after a feature finishes: its hint, its tick animation and the
 * single card that leads on to the next feature. The first test drives the CPU cooler from start
 * to end. The second puts the result fragment straight into a battery saver host for each source
 * tag and follows its one card. Clicking a card must start the target activity with the expected
 * source string and finish the host.
 */
package com.elnorix.dorvivik.fragment;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.activity.BatterySaverActivity;
import com.elnorix.dorvivik.activity.BoostActivity;
import com.elnorix.dorvivik.activity.CleanActivity;
import com.elnorix.dorvivik.activity.CpuCoolerActivity;
import com.elnorix.dorvivik.activity.NotificationOrganizerActivity;
import com.elnorix.dorvivik.activity.PhotoActivity;
import com.elnorix.dorvivik.activity.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdCompleteFragmentTest {

    @Before
    public void setUp() {
        TestApps.resetProcessState();
    }

    @Test
    public void resultShowsHintTickAndCardThatOpensNextFeature() {
        // The CPU cooler runs its scan and cooldown (5 s each), then shows the result.
        CpuCoolerActivity activity = Robolectric.buildActivity(CpuCoolerActivity.class).setup().get();
        // Each 6-second idle covers one 5-second phase: the first covers the scan, the second the
        // cooldown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(shown instanceof AdCompleteFragment);

        assertEquals(activity.getString(R.string.cpu_cooled),
                ((TextView) activity.findViewById(R.id.tvHint)).getText().toString());
        LottieAnimationView tick = activity.findViewById(R.id.lottie_animation_view);
        // A loaded composition and a speed of 3 show that the tick animation was set up, not just
        // inflated.
        assertNotNull(tick.getComposition());
        assertEquals(3f, tick.getSpeed(), 0f);

        ViewGroup cards = activity.findViewById(R.id.llFunctionContainer);
        assertEquals(1, cards.getChildCount());
        cards.getChildAt(0).performClick();
        // The CPU cooler's result leads to the cleaner.
        TestApps.assertStarted(activity, CleanActivity.class, "result_block_clean");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachSourceChainsToOneCard() {
        assertChain(CleanActivity.TAG, BoostActivity.class, "result_block_boost");
        // Each source maps to exactly one next feature, and the seven known sources form a loop:
        // clean, boost, notification cleaner, video, similar photo, battery saver, CPU cooler,
        // then clean again.
        assertChain(BoostActivity.TAG, NotificationOrganizerActivity.class, "result_block_notification_cleaner");
        assertChain(CpuCoolerActivity.TAG, CleanActivity.class, "result_block_clean");
        assertChain(BatterySaverActivity.TAG, CpuCoolerActivity.class, "result_block_cpu_cooler");
        assertChain("VideoActivity", PhotoActivity.class, "result_block_similar_photo");
        assertChain(NotificationOrganizerActivity.TAG, VideoActivity.class, "result_block_video");
        assertChain("PhotoActivity", BatterySaverActivity.class, "result_block_battery_saver");
        // An unknown source gets no card at all.
        assertChain("unknown", null, null);
    }

    /**
     * Shows the result for source in a host with the toolbar the battery saver source recolours,
     * then clicks its one card (if any).
     */
    private static void assertChain(String source, Class<? extends Activity> target, String startedSource) {
        // A fresh host for each call keeps cards and started activities from earlier sources from
        // carrying over.
        BatterySaverActivity host = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, AdCompleteFragment.newInstance(source))
                .commitNow();
        ViewGroup cards = host.findViewById(R.id.llFunctionContainer);
        if (target == null) {
            // The source is the failure message, so a broken mapping names its source.
            assertEquals(source, 0, cards.getChildCount());
            return;
        }
        assertEquals(source, 1, cards.getChildCount());
        // Drops activities started while the host was being set up, so assertStarted sees only the
        // card's start.
        shadowOf(host).clearNextStartedActivities();
        cards.getChildAt(0).performClick();
        TestApps.assertStarted(host, target, startedSource);
        assertTrue(host.isFinishing());
    }
}
