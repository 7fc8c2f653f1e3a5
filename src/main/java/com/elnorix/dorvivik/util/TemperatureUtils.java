/*
 * Converts Celsius to Fahrenheit with one decimal and a US dot separator; 37 gives 98.6.
 */
package com.elnorix.dorvivik.util;

import java.util.Locale;

public class TemperatureUtils {
    public static String formatFahrenheit(double centigrade) {
        return String.format(Locale.US, "%.1f", centigrade * 9 / 5.0 + 32);
    }
}
