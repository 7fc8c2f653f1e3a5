/*
 * Sends an event for the named feature through ErrorReporter with the single entry action=show.
 */
package com.elnorix.dorvivik.dispatch;

import com.elnorix.dorvivik.common.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

public class ActionReporter {

    public static void reportShow(String feature) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "show");
        ErrorReporter.report(feature, map);
    }
}
