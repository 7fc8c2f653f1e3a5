/*
 * Builds DeviceInfoActivity against a faked battery broadcast, memory info and StatFs figures. It
 * then reads every section and its key/value rows from the nested RecyclerViews into an ordered
 * map. The assertions check the section order, build fields taken from Build and the display,
 * storage sums, the CPU row count and battery values converted from raw extras. A final rebind
 * checks that each row list keeps exactly one divider decoration.
 */
package com.elnorix.dorvivik.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.elnorix.dorvivik.TestApps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class DeviceInfoActivityTest {

    @Before
    public void setUp() {
        // The reset runs first, so the sticky broadcast and shadow settings below are what the
        // activity reads.
        TestApps.resetProcessState();
    }

    @Test
    public void showsDeviceStorageAndTheBatteryStateSet() {
        Context context = RuntimeEnvironment.getApplication();
        // Raw values convert as follows: level 150 of scale 200 is 75%, 4350 mV is 4.35V, and 305
        // tenths of a degree is 30.5°C.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_LEVEL, 150)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4350)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 305)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 × 1024 × 1024 bytes available, shown as "Free: 512MB".
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Internal storage adds the external volume to the data one; StatFs blocks are 4 KB.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are total, free and available blocks at 4 KB each. External storage is
        // 512K × 4 KB = 2 GB in total with 1 GB available; data is 1 GB with none available. That
        // gives 3.00GB total and 1.00GB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 512 * 1024, 256 * 1024, 256 * 1024);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 256 * 1024, 0, 0);

        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        // Runs work the activity posted during setup so the lists are bound before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView sections = activity.findViewById(R.id.rvDevice);
        // LinkedHashMap keeps on-screen order, which the section-order assertion depends on.
        Map<String, Map<String, String>> shown = new LinkedHashMap<>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            View section = sections.getChildAt(i);
            RecyclerView rows = section.findViewById(R.id.rvSub);
            Map<String, String> values = new LinkedHashMap<>();
            for (int j = 0; j < rows.getChildCount(); j++) {
                values.put(text(rows.getChildAt(j), R.id.item_device_info_sub_key),
                        text(rows.getChildAt(j), R.id.item_device_info_sub_value));
            }
            shown.put(text(section, R.id.item_device_info_root_title), values);
        }

        assertEquals(Arrays.asList("Basic info", "Storage", "CPU", "Battery"), Arrays.asList(shown.keySet().toArray()));
        Map<String, String> basic = shown.get("Basic info");
        assertEquals(Build.BRAND, basic.get("Brand"));
        assertEquals(Build.MODEL, basic.get("Model"));
        assertEquals(Build.VERSION.RELEASE, basic.get("Android version"));
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, basic.get("Resolution"));
        assertTrue(basic.get("Screen size").endsWith("inches"));

        Map<String, String> storage = shown.get("Storage");
        assertTrue(storage.get("RAM").endsWith("\nFree: 512MB"));
        assertEquals("Total: 3.00GB\nFree: 1.00GB", storage.get("Internal storage"));

        // Only the row count is fixed; CPU values come from the host.
        assertEquals(4, shown.get("CPU").size());

        Map<String, String> battery = shown.get("Battery");
        assertEquals("Good", battery.get("Health"));
        // Capacity depends on the environment, so only its unit is checked.
        assertTrue(battery.get("Capacity").endsWith(" mAh"));
        assertEquals("75%", battery.get("Level"));
        assertEquals("4.35V", battery.get("Voltage"));
        assertEquals("30.5°C", battery.get("Temperature"));
        assertEquals("Charging", battery.get("Status"));
        assertEquals("AC", battery.get("Power source"));

        // Rebinding the sections keeps one divider under each row.
        sections.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < sections.getChildCount(); i++) {
            RecyclerView rows = sections.getChildAt(i).findViewById(R.id.rvSub);
            assertEquals(1, rows.getItemDecorationCount());
        }
    }
}
