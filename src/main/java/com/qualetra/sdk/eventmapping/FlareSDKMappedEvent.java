/*
 * Immutable pair of the renamed event and its payload; the payload map is the caller's own object,
 * not a copy.
 */
package com.qualetra.sdk.eventmapping;

import java.util.Map;

/** An event under the platform's name, with the game's payload. */
public class FlareSDKMappedEvent {
    private final String name;
    private final Map<String, Object> payload;

    public FlareSDKMappedEvent(String name, Map<String, Object> payload) {
        this.name = name;
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }
}
