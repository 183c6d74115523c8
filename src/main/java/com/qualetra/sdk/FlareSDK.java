/*
 * Builds the SDK when the app starts. It decides staging from the manifest and loads that build's
 * config. It then registers the user attributes plugin first and the crash, AppsFlyer and Facebook
 * plugins after it. Each kept plugin lands in availablePlugins in registration order, and the
 * tracking methods walk that list, handing a call only to plugins that implement the matching
 * interface. The user attributes plugin, once kept, becomes the provider that every plugin
 * registered after it receives.
 */
package com.qualetra.sdk;

import android.app.Application;

import com.qualetra.sdk.appsflyerplugin.AppsFlyerPlugin;
import com.qualetra.sdk.crashplugin.CrashPlugin;
import com.qualetra.sdk.facebookplugin.FacebookPlugin;
import com.qualetra.sdk.userattributesplugin.UserAttributesPlugin;
import com.qualetra.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads flaresdk.json, registers the SDK's plugins with their sections and forwards the game's
 * calls to the plugins that initialised.
 */
public class FlareSDK {
    private static final String LOG_TAG = "FlareSDK";

    /**
     * Kept plugins in registration order; protected so that code in this package, such as the test
     * helper, can read it.
     */
    protected final List<FlareSDKPlugin> availablePlugins = new ArrayList<>();
    private final Application application;
    private final boolean isStagingEnvironment;
    private final FlareSDKConfig config;
    /**
     * Null until the user attributes plugin is kept; it stays null if that plugin does not
     * initialise.
     */
    private IFlareSDKUserAttributesProvider userAttributesProvider;

    /**
     * @param application The current application.
     * @param appKey      The key of the application.
     */
    public FlareSDK(Application application, String appKey) {
        this.application = application;
        // Read before the config, because it picks which of the two asset files is loaded.
        isStagingEnvironment = FlareSDKStagingEnvironmentReader.isStagingEnvironment(application);
        config = FlareSDKConfigReader.getFlareSDKConfig(application, isStagingEnvironment);
        Logger.info(LOG_TAG, "Starting for app key " + appKey + (isStagingEnvironment ? " (staging)" : ""));

        UserAttributesPlugin userAttributesPlugin = new UserAttributesPlugin(application);
        // The provider is assigned only after registerPlugin returns, so this plugin itself is
        // handed null, and only plugins registered later get the provider.
        if (registerPlugin(userAttributesPlugin)) {
            userAttributesProvider = userAttributesPlugin;
            userAttributesPlugin.postInitialization();
        }
        registerPlugin(new CrashPlugin(application));
        registerPlugin(new AppsFlyerPlugin(application));
        registerPlugin(new FacebookPlugin(application));
    }

    /**
     * Registers a plugin under its simple class name; an optional plugin only when its section is
     * enabled. A plugin is kept when initialize, given its section, returns true: it then receives
     * every activity's lifecycle and the user attributes provider.
     *
     * @return whether the plugin was kept
     */
    public boolean registerPlugin(FlareSDKPlugin plugin) {
        String name = plugin.getClass().getSimpleName();
        // An optional plugin without an enabled section returns here before initialize is ever
        // called, so it never sees its config.
        if (plugin instanceof IFlareSDKOptionalPlugin && !config.isPluginEnabled(name)) {
            Logger.info(LOG_TAG, name + " is not enabled");
            return false;
        }
        // A plugin that is not optional is still initialised when it has no section, with a null
        // config.
        if (!plugin.initialize(config.configForPlugin(name), isStagingEnvironment)) {
            Logger.warn(LOG_TAG, name + " did not initialize");
            return false;
        }
        availablePlugins.add(plugin);
        // Lifecycle callbacks reach the plugin only for activity events after this point.
        application.registerActivityLifecycleCallbacks(plugin);
        plugin.setUserAttributesProvider(userAttributesProvider);
        return true;
    }

    public void trackEvent(String eventName, Map<String, Object> payload) {
        for (FlareSDKPlugin plugin : availablePlugins) {
            if (plugin instanceof IFlareSDKEventPlugin) {
                ((IFlareSDKEventPlugin) plugin).trackEvent(eventName, payload);
            }
        }
    }

    public void trackPurchase(double price, String currencyCode, String productId, int quantity) {
        for (FlareSDKPlugin plugin : availablePlugins) {
            if (plugin instanceof IFlareSDKPurchasePlugin) {
                ((IFlareSDKPurchasePlugin) plugin).trackPurchase(price, currencyCode, productId, quantity);
            }
        }
    }

    public void setPlatformUser(String platformUserId, String platformUserPassword) {
        for (FlareSDKPlugin plugin : availablePlugins) {
            // Every kept plugin gets this call; the base class ignores it unless a plugin
            // overrides it.
            plugin.setPlatformUser(platformUserId, platformUserPassword);
        }
    }
}
