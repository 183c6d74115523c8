/*
 * Small helpers that plugins share for reading config flags and fingerprinting maps.
 */
package com.qualetra.sdk;

import java.util.Map;

public class FlareSDKUtil {
    /** True only when the config holds Boolean true under the key; a missing config gives false. */
    public static boolean isOptionalConfigFlagSet(Map<String, Object> config, String key) {
        return config != null && Boolean.TRUE.equals(config.get(key));
    }

    /** A hash of the map's keys and values: equal contents give equal hashes. */
    public static int getHashFromMap(Map<String, Object> map) {
        // Map.hashCode sums the entry hashes, so key order does not matter and an empty map gives
        // 0.
        return map.hashCode();
    }
}
