/*
 * Declares the calls the game makes on the SDK, from event and purchase tracking to user identity
 * and receipt checks.
 */
package com.qualetra.sdk;

import java.util.Map;

/** The calls that the game makes on the SDK. */
public interface IFlareSDK {
    void trackEvent(String eventName, Map<String, Object> payload);

    void trackPurchase(double price, String currencyCode, String productId, int quantity);

    void setPlatformUser(String platformUserId, String platformUserPassword);

    void setGameUserId(String gameUserId);

    void validateReceipt(String receipt, String productId, String transactionId);
}
