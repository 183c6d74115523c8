/*
 * Gives tests package access to the SDK's kept plugins and a way to swap a plugin's private facade
 * field. Recorder stands in for a game's own plugin: it implements every plugin interface and
 * appends one readable string per call to calls, so a test can compare the whole sequence in one
 * assertion.
 */
package com.qualetra.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test access to the SDK's kept plugins, and a plugin that records what reaches it. */
public final class Plugins {
    private Plugins() {
    }

    public static <T> T of(FlareSDK sdk, Class<T> type) {
        // Returns the first kept plugin of the type in registration order, or null when none
        // matches.
        for (FlareSDKPlugin plugin : sdk.availablePlugins) {
            if (type.isInstance(plugin)) {
                return type.cast(plugin);
            }
        }
        return null;
    }

    public static List<FlareSDKPlugin> all(FlareSDK sdk) {
        // The SDK's live list itself, not a copy.
        return sdk.availablePlugins;
    }

    /** Puts a recording facade in place of the plugin's own. */
    public static void replaceFacade(FlareSDKPlugin plugin, String field, Object facade) throws Exception {
        // getDeclaredField looks only at the plugin's own class, so the field must be declared
        // there and named exactly; otherwise it throws NoSuchFieldException.
        java.lang.reflect.Field f = plugin.getClass().getDeclaredField(field);
        // Lifts access checks so that a private field can be written.
        f.setAccessible(true);
        f.set(plugin, facade);
    }

    /** A game's own plugin; initialize answers as told. */
    public static class Recorder extends FlareSDKPlugin implements IFlareSDKEventPlugin, IFlareSDKPurchasePlugin,
            IFlareSDKPlatformUserIdProviderPlugin, IFlareSDKReceiptValidationPlugin {
        public final List<String> calls = new ArrayList<>();
        /**
         * Whatever the SDK handed over at registration, possibly null.
         */
        public IFlareSDKUserAttributesProvider provider;
        private final boolean initializes;

        public Recorder(Application application, boolean initializes) {
            super(application);
            this.initializes = initializes;
        }

        @Override
        public boolean initialize(Map<String, Object> config, boolean isStagingEnvironment) {
            // Records the section as text, so "initialize null" means there was no section.
            calls.add("initialize " + config);
            // Decides whether the SDK keeps this plugin.
            return initializes;
        }

        @Override
        public void setUserAttributesProvider(IFlareSDKUserAttributesProvider userAttributesProvider) {
            provider = userAttributesProvider;
        }

        @Override
        public void onActivityCreated(android.app.Activity activity, android.os.Bundle savedInstanceState) {
            calls.add("created " + activity.getClass().getSimpleName());
        }

        @Override
        public void trackEvent(String eventName, Map<String, Object> payload) {
            calls.add("event " + eventName + " " + payload);
        }

        @Override
        public void trackPurchase(double totalPrice, String currencyCode, String productName, int amount) {
            calls.add("purchase " + totalPrice + " " + currencyCode + " " + productName + " " + amount);
        }

        @Override
        public void setPlatformUser(String platformUserId, String platformUserPassword) {
            calls.add("user " + platformUserId + " " + platformUserPassword);
        }

        @Override
        public void setGameUserId(String gameUserId) {
            calls.add("game user " + gameUserId);
        }

        @Override
        public void validateReceipt(String receipt, String productId, String transactionId) {
            calls.add("receipt " + receipt + " " + productId + " " + transactionId);
        }
    }

    /** Optional, and flaresdk.json has no section for it. */
    public static class OptionalRecorder extends Recorder implements IFlareSDKOptionalPlugin {
        /**
         * Always initialises when asked, so an empty call list can only mean the SDK skipped it as
         * disabled.
         */
        public OptionalRecorder(Application application) {
            super(application, true);
        }
    }
}
