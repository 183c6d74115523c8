/*
 * Static logging helpers, each mapping one level to the matching Log call with a tag the caller
 * gives.
 */
package com.qualetra.sdk.util;

import android.util.Log;

/** The SDK's log, written to android.util.Log. */
public class Logger {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * Passes the throwable so that its stack trace is logged.
     */
    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
