/*
 * Replaces StorageStatsManager.queryStatsForUid so app sizes in tests come from CODE_BYTES, a
 * uid-keyed map that tests fill before the activity asks and clear in setUp.
 */
package com.elnorix.dorvivik.activity;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Test-only: Robolectric's StorageStatsManager answers per package, not per uid as
 * StorageUtils.getAppStorageSize asks; this answers by uid with the code bytes a test sets.
 */
@Implements(StorageStatsManager.class)
public class AppSizeStatsShadow extends ShadowStorageStatsManager {

    /**
     * Static and shared by every test in the JVM, so each test must clear it.
     */
    static final Map<Integer, Long> CODE_BYTES = new HashMap<>();

    @Implementation
    protected StorageStats queryStatsForUid(UUID storageUuid, int uid) {
        StorageStats stats = new StorageStats();
        // A uid missing from the map gives null, and unboxing it into the long codeBytes throws
        // NullPointerException.
        stats.codeBytes = CODE_BYTES.get(uid);
        return stats;
    }
}
