/*
 * Checks that each tile on the dashboard tab of MainActivity starts its screen with the right
 * source string. The test switches to the tab, lets the main looper settle and clears activities
 * started so far, then clicks the tiles in turn.
 */
package com.elnorix.dorvivik.fragment;

import android.os.Looper;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;
import com.elnorix.dorvivik.activity.AppManagerActivity;
import com.elnorix.dorvivik.activity.DeviceInfoActivity;
import com.elnorix.dorvivik.activity.MainActivity;
import com.elnorix.dorvivik.activity.NotificationOrganizerActivity;
import com.elnorix.dorvivik.activity.PhotoActivity;
import com.elnorix.dorvivik.activity.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeatureFragmentTest {

    @Before
    public void setUp() {
        TestApps.resetProcessState();
    }

    @Test
    public void featureTilesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_dashboard).performClick();
        // Lets the tab switch finish before clicking tiles that live on that tab.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears starts from launch and from the tab switch, so only tile clicks are checked.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        activity.findViewById(R.id.fvApp).performClick();
        TestApps.assertStarted(activity, AppManagerActivity.class, "advanced_app_manager");

        activity.findViewById(R.id.fvDevice).performClick();
        TestApps.assertStarted(activity, DeviceInfoActivity.class, "advanced_device");

        activity.findViewById(R.id.fvDp).performClick();
        TestApps.assertStarted(activity, PhotoActivity.class, "advanced_similar_photo");

        activity.findViewById(R.id.fvNotify).performClick();
        TestApps.assertStarted(activity, NotificationOrganizerActivity.class,
                "advanced_notification_cleaner");

        activity.findViewById(R.id.fvVideo).performClick();
        TestApps.assertStarted(activity, VideoActivity.class, "advanced_video");
    }
}
