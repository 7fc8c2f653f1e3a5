/*
 * Checks formatFahrenheit: C × 9/5 + 32 with one decimal kept, so 37 gives 98.6 and 45 gives
 * 113.0.
 */
package com.elnorix.dorvivik.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TemperatureUtilsTest {

    @Test
    public void celsiusIsShownInFahrenheitWithOneDecimal() {
        assertEquals("98.6", TemperatureUtils.formatFahrenheit(37));
        assertEquals("113.0", TemperatureUtils.formatFahrenheit(45));
    }
}
