/*
 * Checked, so every getMappedEvent caller must catch it or declare it.
 */
package com.qualetra.sdk.eventmapping;

/** The event name has no entry in the plugin's "events" section. */
public class UnmappedEventException extends Exception {
    public UnmappedEventException(String eventName) {
        super("Event not mapped: " + eventName);
    }
}
