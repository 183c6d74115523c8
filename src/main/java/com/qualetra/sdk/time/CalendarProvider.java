/*
 * Wraps Calendar.getInstance to give the current moment as a Date.
 */
package com.qualetra.sdk.time;

import java.util.Calendar;
import java.util.Date;

public class CalendarProvider {
    /** The current time. */
    public static Date now() {
        return Calendar.getInstance().getTime();
    }
}
