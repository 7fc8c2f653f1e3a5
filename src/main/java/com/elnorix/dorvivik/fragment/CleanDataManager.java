package com.elnorix.dorvivik.fragment;

import com.elnorix.dorvivik.clearlib.model.BatteryUsage;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder that hands the items chosen for cleaning to the progress page.
 */
public class CleanDataManager {
    private static CleanDataManager instance;
    private List<BatteryUsage> cleanItems = new ArrayList<>();

    private CleanDataManager() {
    }

    /**
     * The instance is created on first call, inside a lock on the class.
     */
    public static CleanDataManager getInstance() {
        if (instance == null) {
            synchronized (CleanDataManager.class) {
                if (instance == null) {
                    instance = new CleanDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null, or the held list itself, keeps the previous items. Otherwise the held list is refilled
     * in place, so lists returned earlier by getCleanItems see the new contents.
     */
    public void setCleanItems(List<BatteryUsage> cleans) {
        if (cleans == null || cleans == cleanItems) {
            return;
        }

        this.cleanItems.clear();
        this.cleanItems.addAll(cleans);
    }

    public List<BatteryUsage> getCleanItems() {
        // Returns the held list itself, not a copy.
        return cleanItems == null ? new ArrayList<>() : cleanItems;
    }
}
