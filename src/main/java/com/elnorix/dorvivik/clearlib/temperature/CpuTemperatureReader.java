/*
 * Finds a CPU temperature by listing the thermal_zone[n] directories under /sys/class/thermal,
 * trying them in numeric order and returning the first reading above 0 °C. The blocking file work
 * is wrapped in an Observable built with create, so nothing is read until subscribe, and each
 * subscriber starts a fresh scan. The package-private read(File) and toCelsius take the directory
 * and the raw text as arguments instead of fixed paths.
 */
package com.elnorix.dorvivik.clearlib.temperature;

import com.elnorix.dorvivik.clearlib.model.CpuTemperatureResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;

/**
 * Reads the CPU temperature from the kernel's thermal zones, /sys/class/thermal/thermal_zone[n]/temp.
 */
public class CpuTemperatureReader {

    /**
     * matches() needs the whole name to fit, so thermal_zone3 gives 3, while names such as
     * cooling_device0 are ignored.
     */
    private static final Pattern ZONE = Pattern.compile("thermal_zone(\\d+)");

    private CpuTemperatureReader() {
    }

    /**
     * Emits one result, the first zone (lowest number first) whose temp file holds a temperature
     * above 0 °C, then completes; completes without a result when no zone can be read. The read
     * runs when subscribed, on the subscriber's scheduler.
     */
    public static Observable<CpuTemperatureResult> read() {
        return read(new File("/sys/class/thermal"));
    }

    static Observable<CpuTemperatureResult> read(File thermalDir) {
        return Observable.create(emitter -> {
            CpuTemperatureResult result = readFirst(thermalDir);
            if (result != null) {
                emitter.onNext(result);
            }
            emitter.onComplete();
        });
    }

    private static CpuTemperatureResult readFirst(File thermalDir) {
        File[] files = thermalDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable; the Observable then
        // completes without emitting.
        if (files == null) {
            return null;
        }
        List<Integer> zones = new ArrayList<>();
        for (File file : files) {
            Matcher matcher = ZONE.matcher(file.getName());
            if (matcher.matches()) {
                zones.add(Integer.parseInt(matcher.group(1)));
            }
        }
        // The zone numbers are sorted as integers rather than as names, so thermal_zone10 comes
        // after thermal_zone2; listFiles promises no order.
        Collections.sort(zones);
        for (int zone : zones) {
            File tempFile = new File(thermalDir, "thermal_zone" + zone + "/temp");
            try {
                int temp = toCelsius(readLine(tempFile));
                // A zero or negative reading is passed over, and the next zone is tried.
                if (temp > 0) {
                    return new CpuTemperatureResult(tempFile.getAbsolutePath(), temp);
                }
            } catch (IOException | NumberFormatException e) {
                // This zone cannot be read; try the next one.
            }
        }
        return null;
    }

    /**
     * Most kernels write millidegrees ("45000" is 45 °C); some write whole degrees ("45").
     * Readings of 1000 and above are taken as millidegrees.
     */
    static int toCelsius(String value) {
        double raw = Double.parseDouble(value.trim());
        // Worked: "45000" gives 45.0, "-5000" gives -5.0, and "45" stays 45.0; any reading below
        // 1000 in absolute value is kept as it is.
        if (Math.abs(raw) >= 1000) {
            raw = raw / 1000;
        }
        // Math.round rounds halves up, so "45500" becomes 45.5 and then 46.
        return (int) Math.round(raw);
    }

    private static String readLine(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line = reader.readLine();
            // Only the first line is read; an empty file becomes an IOException, so readFirst
            // moves on to the next zone.
            if (line == null) {
                throw new IOException("empty " + file);
            }
            return line;
        } finally {
            reader.close();
        }
    }
}
