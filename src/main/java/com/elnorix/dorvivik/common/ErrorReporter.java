/*
 * Forwards a named event and its string attributes to the analytics agent with ContextHolder's
 * context, so ContextHolder.init must have run first.
 */
package com.elnorix.dorvivik.common;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Sends an event with its attributes to analytics.
 */
public class ErrorReporter {

    public static void report(String event, Map<String, String> map) {
        MobclickAgent.onEvent(ContextHolder.getContext(), event, map);
    }
}
