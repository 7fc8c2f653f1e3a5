/*
 * Checks how MainActivity hands off external page requests and how the junk-detected screen
 * behaves. A helper starts MainActivity with a "pageName" extra plus one other extra and returns
 * the activity it started next. Tests then drive JunkDectedActivity's clean button, overflow menu
 * and close button, expecting each to finish the screen.
 */
package com.elnorix.dorvivik.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JunkDectedActivityTest {

    @Before
    public void setUp() {
        TestApps.resetProcessState();
    }

    private static Intent startedByMain(String pageName, String key, String value) {
        // MainActivity is given a "pageName" extra plus one key/value extra; the intent it starts
        // next is returned, or null if it started none.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("pageName", pageName).putExtra(key, value);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainActivityRedirectsToJunkScreenWhoseCleanOpensCleanActivity() {
        // Naming the junk screen as the page makes MainActivity forward to it and copy the hint
        // extra across.
        Intent redirect = startedByMain(JunkDectedActivity.class.getName(), "hint", "Junk found");
        assertEquals(JunkDectedActivity.class.getName(), redirect.getComponent().getClassName());
        assertEquals("Junk found", redirect.getStringExtra("hint"));

        JunkDectedActivity junk = Robolectric.buildActivity(JunkDectedActivity.class, redirect).setup().get();
        junk.findViewById(R.id.btnClean).performClick();
        Intent clean = shadowOf(junk).getNextStartedActivity();
        assertEquals(CleanActivity.class.getName(), clean.getComponent().getClassName());
        // The clean screen is opened with source "remind_clean", and the junk screen finishes
        // straight after.
        assertEquals("remind_clean", clean.getStringExtra("source"));
        assertTrue(junk.isFinishing());
    }

    @Test
    public void redirectBrowserOpensUrlAndJunkScreenMenuAndCloseFinishIt() {
        // The "redirectBrowser" page turns the url extra into an ACTION_VIEW intent for that
        // address.
        Intent browser = startedByMain("redirectBrowser", "url", "https://example.com/offer");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/offer"), browser.getData());

        JunkDectedActivity junk = Robolectric.buildActivity(JunkDectedActivity.class).setup().get();
        junk.findViewById(R.id.fl_more).performClick();
        // Clicking the overflow button shows a popup, which is fetched from the application
        // shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tv_enable).performClick();
        // Clicking the popup's item both dismisses the popup and finishes the screen.
        assertFalse(menu.isShowing());
        assertTrue(junk.isFinishing());

        // A new instance is built because the previous one is already finishing.
        junk = Robolectric.buildActivity(JunkDectedActivity.class).setup().get();
        junk.findViewById(R.id.imgClose).performClick();
        assertTrue(junk.isFinishing());
    }
}
