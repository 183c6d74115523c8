/*
 * Marks a plugin that the SDK's trackEvent loop forwards events to.
 */
package com.qualetra.sdk;

import java.util.Map;

/** A plugin that receives every event tracked through the SDK. */
public interface IFlareSDKEventPlugin {
    void trackEvent(String eventName, Map<String, Object> payload);
}
