/*
 * Holds two file roots, the cpu folder and the cpuinfo file. getInstance lazily builds one shared
 * instance on the real /sys and /proc paths and is synchronised, so only one is ever made. The
 * core-based getters go through listCores and readKhz, which turn an unreadable folder or file
 * into an empty array or -1, and each getter picks its own fallback. The display getters use
 * getRealMetrics of the default display.
 */
package com.elnorix.dorvivik.hardware.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.common.ContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Device facts for the device info screen: Build, the display metrics, /proc/cpuinfo and the
 * cpufreq files of each core. A text value that cannot be read comes back as the "unknown" text.
 */
public class DeviceSpecProvider {

    private static DeviceSpecProvider instance;

    private final File cpuDir;
    private final File cpuInfoFile;

    /**
     * Package-private, so outside this package getInstance is the only way to get a provider.
     */
    DeviceSpecProvider(File cpuDir, File cpuInfoFile) {
        this.cpuDir = cpuDir;
        this.cpuInfoFile = cpuInfoFile;
    }

    public static synchronized DeviceSpecProvider getInstance() {
        if (instance == null) {
            instance = new DeviceSpecProvider(new File("/sys/devices/system/cpu"), new File("/proc/cpuinfo"));
        }
        return instance;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    /**
     * The full display in pixels, width first, for example "1080x1920".
     */
    public String getResolution() {
        DisplayMetrics dm = getRealMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * The diagonal in inches from the pixel counts and the physical densities, for example
     * "5.0 inches".
     */
    public String getScreenSize() {
        DisplayMetrics dm = getRealMetrics();
        // A zero density would make the division infinite, so it returns the unknown text instead.
        if (dm.xdpi <= 0 || dm.ydpi <= 0) {
            return unknown();
        }
        // Dividing pixels by dots per inch on each axis gives inches. Example: 1080 px at 440 xdpi
        // is about 2.45 in and 1920 px at 440 ydpi about 4.36 in, which gives a diagonal of about
        // 5.0 in.
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        double inches = Math.sqrt(width * width + height * height);
        return getContext().getString(R.string.device_info_inch_unit, String.format(Locale.US, "%.1f", inches));
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, else its "model name" or "Processor" line.
     */
    public String getCpuModel() {
        String hardware = null;
        String modelName = null;
        String processor = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(cpuInfoFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                // Lines with nothing after the colon are skipped, so an empty Hardware line does
                // not block a later non-empty one.
                if (value.isEmpty()) {
                    continue;
                }
                // Only the first non-empty value of each key is kept; a key repeated later in the
                // file is ignored.
                if (hardware == null && key.equals("Hardware")) {
                    hardware = value;
                } else if (modelName == null && key.equals("model name")) {
                    modelName = value;
                } else if (processor == null && key.equals("Processor")) {
                    processor = value;
                }
            }
        } catch (IOException e) {
            // A read error part-way through returns the unknown text, even when a key was already
            // found.
            return unknown();
        }
        // The priority does not depend on file order: Hardware wins even if a model name line
        // comes before it.
        if (hardware != null) {
            return hardware;
        }
        if (modelName != null) {
            return modelName;
        }
        if (processor != null) {
            return processor;
        }
        return unknown();
    }

    /**
     * The number of cpuN folders, or the processors the runtime sees when there are none.
     */
    public int getCoreCount() {
        File[] cores = listCores();
        // An unreadable folder or one with no cpuN entries falls back to the runtime's processor
        // count.
        if (cores.length == 0) {
            return Runtime.getRuntime().availableProcessors();
        }
        return cores.length;
    }

    /**
     * The lowest cpuinfo_min_freq and the highest cpuinfo_max_freq over all cores, for example
     * "300 MHz - 2208 MHz".
     */
    public String getClockRange() {
        long min = Long.MAX_VALUE;
        long max = -1;
        for (File core : listCores()) {
            long coreMin = readKhz(new File(core, "cpufreq/cpuinfo_min_freq"));
            long coreMax = readKhz(new File(core, "cpufreq/cpuinfo_max_freq"));
            // Only positive minimums count, because readKhz gives -1 for an unreadable file. A -1
            // maximum never beats a real one.
            if (coreMin > 0 && coreMin < min) {
                min = coreMin;
            }
            if (coreMax > max) {
                max = coreMax;
            }
        }
        // The two bounds may come from different cores. If no core gives a readable value for
        // either bound, the result is the unknown text.
        if (max <= 0 || min == Long.MAX_VALUE) {
            return unknown();
        }
        return toMhz(min) + " - " + toMhz(max);
    }

    /**
     * The highest scaling_cur_freq over the cores whose file can be read, for example "1804 MHz".
     */
    public String getClockSpeed() {
        // Starting at -1 means a core whose file cannot be read never wins.
        long current = -1;
        for (File core : listCores()) {
            long freq = readKhz(new File(core, "cpufreq/scaling_cur_freq"));
            if (freq > current) {
                current = freq;
            }
        }
        if (current <= 0) {
            return unknown();
        }
        return toMhz(current);
    }

    private File[] listCores() {
        // The regex keeps cpu0, cpu1 and so on and drops other entries of the folder such as
        // cpufreq. listFiles returns null when the folder cannot be listed, which is mapped to an
        // empty array.
        File[] cores = cpuDir.listFiles(file -> file.isDirectory() && file.getName().matches("cpu[0-9]+"));
        return cores == null ? new File[0] : cores;
    }

    /**
     * The first line of a cpufreq file in kHz, or -1 when it cannot be read.
     */
    private static long readKhz(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            // An empty file gives -1. A line that is not a number throws NumberFormatException,
            // which is caught below.
            return line == null ? -1 : Long.parseLong(line.trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    private static String toMhz(long khz) {
        // Integer division truncates, so 1804800 kHz shows as "1804 MHz".
        return (khz / 1000) + " MHz";
    }

    private DisplayMetrics getRealMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics counts the whole display, including areas such as the navigation bar that
        // getMetrics leaves out.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    private String unknown() {
        return getContext().getString(R.string.device_info_unknown);
    }

    private static Context getContext() {
        return ContextHolder.getContext();
    }
}
