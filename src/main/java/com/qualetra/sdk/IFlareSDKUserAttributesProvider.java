/*
 * Contract for the attribute store: updates arrive as a map or as a deep link, and attributes
 * reach the code that set the listener through its callback.
 */
package com.qualetra.sdk;

import android.net.Uri;

import java.util.Map;

/** Keeps the user's attributes; the SDK hands it to every plugin. */
public interface IFlareSDKUserAttributesProvider {
    interface UserAttributesListener {
        void callback(Map<String, Object> userAttributes);
    }

    void setListener(UserAttributesListener listener);

    void updateUserAttributes(Map<String, Object> userAttributes);

    void updateUserAttributesFromDeeplink(Uri deeplink);
}
