package com.elnorix.dorvivik;

import android.app.Activity;
import android.content.Intent;

import com.elnorix.dorvivik.common.Prefs;

import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only helpers shared by the screen tests.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Each test gets a new Application while static fields live on; drop the Prefs singleton
     * opened on an earlier test's application, as a new process would.
     */
    public static void resetProcessState() {
        ReflectionHelpers.setStaticField(Prefs.class, "instance", null);
    }

    /**
     * Asserts that the last screen started from {@code from} is {@code target}, declared in the
     * manifest, with the given "source" extra (skipped when null); returns its intent.
     */
    public static Intent assertStarted(Activity from, Class<? extends Activity> target, String source) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + target.getSimpleName(), intent);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        assertNotNull(target.getSimpleName() + " not in the manifest",
                from.getPackageManager().resolveActivity(intent, 0));
        if (source != null) {
            assertEquals(source, intent.getStringExtra("source"));
        }
        return intent;
    }
}
