/*
 * The SDK's trackPurchase loop passes its four arguments here unchanged and in order.
 */
package com.qualetra.sdk;

/** A plugin that receives every purchase tracked through the SDK. */
public interface IFlareSDKPurchasePlugin {
    void trackPurchase(double totalPrice, String currencyCode, String productName, int amount);
}
