/*
 * Turns a deep link's query string into user attributes through one shared, stateless instance.
 */
package com.qualetra.sdk;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FlareSDKDeeplinkParser {
    private static final FlareSDKDeeplinkParser INSTANCE = new FlareSDKDeeplinkParser();

    public static FlareSDKDeeplinkParser getInstance() {
        return INSTANCE;
    }

    /** Each query parameter of the link becomes an attribute; a link without any gives an empty map. */
    public Map<String, Object> extractUserAttributesFromDeeplink(Uri deeplink) {
        Map<String, Object> attributes = new HashMap<>();
        for (String name : deeplink.getQueryParameterNames()) {
            // Values are decoded strings, and a name repeated in the query keeps only its first
            // value, e.g. ?a=1&a=2 gives a mapped to "1".
            attributes.put(name, deeplink.getQueryParameter(name));
        }
        return attributes;
    }
}
