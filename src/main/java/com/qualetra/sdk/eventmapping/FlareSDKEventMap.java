/*
 * Renames game events for one platform and raises a checked exception for any event that the
 * section does not map.
 */
package com.qualetra.sdk.eventmapping;

import java.util.Collections;
import java.util.Map;

/** A plugin's "events" section: each game event name maps to the platform's event name. */
public class FlareSDKEventMap {
    private final Map<String, Object> events;

    /** @param events the section; null when the plugin has none, so that no event is mapped */
    public FlareSDKEventMap(Map<String, Object> events) {
        this.events = events != null ? events : Collections.emptyMap();
    }

    public FlareSDKMappedEvent getMappedEvent(String eventName, Map<String, Object> payload) throws UnmappedEventException {
        Object mappedName = events.get(eventName);
        // A missing entry or a non-string value, such as a number, counts as unmapped; e.g. with
        // level_up mapped to af_level_achieved, quit throws.
        if (!(mappedName instanceof String)) {
            throw new UnmappedEventException(eventName);
        }
        return new FlareSDKMappedEvent((String) mappedName, payload);
    }
}
