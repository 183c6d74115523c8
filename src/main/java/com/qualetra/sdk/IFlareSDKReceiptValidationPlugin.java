/*
 * Plugins opt in by implementing it; the base plugin has no such hook.
 */
package com.qualetra.sdk;

/** A plugin that validates purchase receipts. */
public interface IFlareSDKReceiptValidationPlugin {
    void validateReceipt(String receipt, String productId, String transactionId);
}
