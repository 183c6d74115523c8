/*
 * Logs through a tag bound at construction, so callers pass only the message; it adds a debug
 * level that the static logger lacks.
 */
package com.qualetra.sdk.util;

import android.util.Log;

/** A log with its tag fixed, written to android.util.Log. */
public class LoggerInstance {
    private final String tag;

    public LoggerInstance(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }
}
