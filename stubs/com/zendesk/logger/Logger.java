// Stand-in for the Zendesk support SDK (not served by any registry): only the members that this
// project calls, keeping what it is given.
package com.zendesk.logger;

public class Logger {
    /**
     * Stored, but nothing here logs.
     */
    private static boolean loggable;

    public static void setLoggable(boolean loggable) {
        Logger.loggable = loggable;
    }
}
