/*
 * Checks the CPU temperature reader against a temporary folder laid out like a thermal directory,
 * where each zone is a subfolder with an optional temp file. The helpers build zones and collect
 * everything the reader emits for the folder root. The tests cover how raw readings are scaled to
 * whole degrees Celsius and which single zone gets reported.
 */
package com.elnorix.dorvivik.clearlib.temperature;

import com.elnorix.dorvivik.clearlib.model.CpuTemperatureResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CpuTemperatureReaderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Creates the zone folder. A null temp leaves it without a temp file, which models a zone that
     * can't be read.
     */
    private void zone(String name, String temp) throws IOException {
        File zone = dir.newFolder(name);
        if (temp != null) {
            Files.write(new File(zone, "temp").toPath(), temp.getBytes(StandardCharsets.US_ASCII));
        }
    }

    private List<CpuTemperatureResult> read() {
        // Blocks until the reader's stream finishes and collects every emitted result, so an empty
        // list means nothing was emitted.
        return CpuTemperatureReader.read(dir.getRoot()).toList().blockingGet();
    }

    @Test
    public void readingsInMillidegreesOrDegreesAreScaledToWholeCelsius() {
        assertEquals(45, CpuTemperatureReader.toCelsius("45000\n"));
        // 44500 is 44.5 degrees and comes out as 45. " 38 " is a reading already in degrees, with
        // spaces around it, and is kept as 38.
        assertEquals(45, CpuTemperatureReader.toCelsius("44500"));
        assertEquals(38, CpuTemperatureReader.toCelsius(" 38 "));
        assertEquals(-5, CpuTemperatureReader.toCelsius("-5000"));
    }

    @Test
    public void firstReadableZoneAboveZeroWinsInNumericOrder() throws IOException {
        // By name, zone10 sorts before zone2, but by number it comes after zone4, so it must not
        // win. Zones 0 to 3 fail by being zero, unparsable, missing and negative.
        zone("thermal_zone10", "30000");
        zone("thermal_zone0", "0");
        zone("thermal_zone1", "n/a");
        zone("thermal_zone2", null);
        zone("thermal_zone3", "-4000");
        zone("thermal_zone4", "52300\n");
        // This folder is not a thermal zone, so its higher reading is ignored.
        zone("cooling_device0", "90000");

        List<CpuTemperatureResult> results = read();
        assertEquals(1, results.size());
        // 52300 millidegrees gives 52.
        assertEquals(52, results.get(0).getTemp());
        assertTrue(results.get(0).getFilePath().endsWith("thermal_zone4/temp"));
    }

    @Test
    public void nothingIsEmittedWhenNoZoneCanBeRead() throws IOException {
        assertTrue(CpuTemperatureReader.read(new File(dir.getRoot(), "missing")).toList().blockingGet().isEmpty());
        zone("thermal_zone0", "");
        zone("thermal_zone1", "0");
        assertTrue(read().isEmpty());
    }
}
