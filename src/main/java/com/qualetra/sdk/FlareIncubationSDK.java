package com.qualetra.sdk;

import android.app.Application;

import com.qualetra.sdk.util.Logger;

/**
 * Variant of {@link FlareSDK} that reuses the plugin registration and initialisation of the
 * base SDK but handles a few calls differently.
 */
public class FlareIncubationSDK extends FlareSDK implements IFlareSDK {
	private static final String LOG_TAG = "FlareIncubationSDK";

	/**
	 * Creates an instance of {@link FlareIncubationSDK}.
	 *
	 * @param application The current application.
	 * @param appKey      The key of the application.
	 */
	public FlareIncubationSDK(Application application, String appKey) {
		super(application, appKey);
	}


	@Override
	public void setGameUserId(String gameUserId) {
		Logger.info( LOG_TAG, "setGameUserId: " + gameUserId );
		// Forwards the id to every plugin implementing IFlareSDKPlatformUserIdProviderPlugin, in
		// iteration order, and skips all others; if none matches, the call only logs.
		for (FlareSDKPlugin plugin : availablePlugins) {
			if ( ! (plugin instanceof IFlareSDKPlatformUserIdProviderPlugin)) {
				continue;
			}
			IFlareSDKPlatformUserIdProviderPlugin platformUserIdProviderPlugin = (IFlareSDKPlatformUserIdProviderPlugin)plugin;
			platformUserIdProviderPlugin.setGameUserId(gameUserId);
		}
	}

	@Override
	public void validateReceipt(String receipt, String productId, String transactionId) {
		Logger.info( LOG_TAG, "validateReceipt: " + receipt + " " + productId + " " + transactionId );
		// Each receipt validation plugin receives the same three arguments unchanged, so with
		// several such plugins the receipt is validated once per plugin, and with none it is not
		// validated.
		for (FlareSDKPlugin plugin : availablePlugins) {
			if (!(plugin instanceof IFlareSDKReceiptValidationPlugin)) {
				continue;
			}
			IFlareSDKReceiptValidationPlugin receiptValidationPlugin = (IFlareSDKReceiptValidationPlugin) plugin;
			receiptValidationPlugin.validateReceipt(receipt,productId, transactionId);
		}
	}

	/** Purchases are not tracked by this SDK variant. */
	@Override
	public void trackPurchase(double price, String currencyCode, String productId, int quantity) {

	}
}
