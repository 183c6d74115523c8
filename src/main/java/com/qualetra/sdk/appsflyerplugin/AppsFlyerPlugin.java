/*
 * Connects the FlareSDK plugin lifecycle to AppsFlyer. initialize reads the dev key, debug flag
 * and event mapping from config. The first created activity tells AppsFlyer to wait for a customer
 * id and initializes it with this object as conversion listener. setPlatformUser then supplies
 * that id once, starts tracking and logs a login. Events and purchases are dropped until a user is
 * set, and a count of live activities unregisters the listener when the last one is destroyed so
 * the next create initializes again.
 */
package com.qualetra.sdk.appsflyerplugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerConversionListener;
import com.qualetra.sdk.FlareSDKPlugin;
import com.qualetra.sdk.FlareSDKUtil;
import com.qualetra.sdk.IFlareSDKEventPlugin;
import com.qualetra.sdk.IFlareSDKOptionalPlugin;
import com.qualetra.sdk.IFlareSDKPurchasePlugin;
import com.qualetra.sdk.eventmapping.FlareSDKEventMap;
import com.qualetra.sdk.eventmapping.FlareSDKMappedEvent;
import com.qualetra.sdk.eventmapping.UnmappedEventException;
import com.qualetra.sdk.util.LoggerInstance;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerPlugin
        extends FlareSDKPlugin
        implements IFlareSDKEventPlugin, IFlareSDKPurchasePlugin, IFlareSDKOptionalPlugin, AppsFlyerConversionListener {
    private static final String LOGGING_BEHAVIOR_ENABLED = "debugLog";
    private static final String LOG_TAG = "AppsFlyerPlugin";
    private static final LoggerInstance LOG = new LoggerInstance(LOG_TAG);
    private AppsFlyerLibFacade appsFlyerLibFacade = new AppsFlyerLibFacade();
    /**
     * Built in initialize from the config's events entry. trackEvent uses it to rename events and
     * reshape their payloads.
     */
    private FlareSDKEventMap eventMapping;
    private String devKey;
    /**
     * Set only once a non-empty user id has been handed over, and never cleared here. It gates
     * trackEvent and trackPurchase and turns later setPlatformUser calls into no-ops.
     */
    private boolean userInitialized;
    /**
     * True from the init done in onActivityCreated until the last live activity is destroyed.
     */
    private boolean appsFlyerInitialized;
    /**
     * Creates minus destroys, kept in step by onActivityCreated and onActivityDestroyed.
     */
    private int liveActivities;

    public AppsFlyerPlugin(Application application) {
        super(application);
    }

    @Override
    public boolean initialize(Map<String, Object> flareSdkConfigValues, boolean isPreboot) {
        // A missing or empty devKey makes initialize return false before the debug log or event
        // mapping is set up. A non-String value throws ClassCastException at this cast.
        devKey = (String) flareSdkConfigValues.get("devKey");
        if (devKey == null || "".equals(devKey)) {
            LOG.warn("devKey missing, aborting.");
            return false;
        }

        setLogSetting(FlareSDKUtil.isOptionalConfigFlagSet(flareSdkConfigValues, LOGGING_BEHAVIOR_ENABLED));
        eventMapping = new FlareSDKEventMap((Map) flareSdkConfigValues.get("events"));

        return true;
    }

    private void setLogSetting(boolean debugEnabled) {
        appsFlyerLibFacade.setDebugLog(debugEnabled);
    }

    /**
     * Sets the platform user id.
     */
    @Override
    public void setPlatformUser(String platformUserId, String platformUserPassword) {
        // Only the first valid id is used, so a later call with a different id is ignored.
        if (userInitialized) {
            LOG.info("Skip setPlatformUser, user already initialized.");
            return;
        }
        if (platformUserId == null || platformUserId.isEmpty()) {
            LOG.warn("platformUserId is empty or null, aborting.");
            return;
        }
        LOG.info("Set customer user id and start tracking.");
        appsFlyerLibFacade.setCustomerIdAndTrack(platformUserId, application.getApplicationContext());
        // The flag is set before af_login is sent, and that event carries no values.
        userInitialized = true;
        appsFlyerLibFacade.trackEvent(application, "af_login", null);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> payload) {
        // Events arriving before a user is set are dropped, not queued.
        if (!userInitialized) {
            return;
        }

        FlareSDKMappedEvent mappedEvent;
        try {
            // An unmapped name throws, and the event is then skipped with a warning instead of
            // being sent under its raw name.
            mappedEvent = eventMapping.getMappedEvent(eventName, payload);
        } catch (UnmappedEventException unmappedEventException) {
            LOG.warn(String.format("Event %s is not mapped in configuration.", eventName));
            return;
        }

        appsFlyerLibFacade.trackEvent(application, mappedEvent.getName(), mappedEvent.getPayload());
    }

    @Override
    public void trackPurchase(double totalPrice, String currencyCode, String productName, int amount) {
        if (!userInitialized) {
            return;
        }
        // Example: trackPurchase(4.99, "EUR", "gems", 3) sends af_purchase with revenue 4.99,
        // content id gems, currency EUR and quantity 3 under AppsFlyer's parameter keys.
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.REVENUE, totalPrice);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, productName);
        eventValues.put(AFInAppEventParameterName.CURRENCY, currencyCode);
        eventValues.put(AFInAppEventParameterName.QUANTITY, amount);

        appsFlyerLibFacade.trackEvent(application, "af_purchase", eventValues);

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Counted before the early return, so each create is matched by the decrement in
        // onActivityDestroyed.
        liveActivities++;
        // This callback runs for every created activity. The flag makes sure init happens once
        // while activities live.
        // waitForCustomerUserId must come before init so that no tracking begins without an id.
        if (appsFlyerInitialized) {
            LOG.info("Skip initializeAppsFlyer, already initialized.");
            return;
        }

        LOG.info("Initialize AppsFlyer");
        appsFlyerLibFacade.waitForCustomerUserId(true);
        appsFlyerLibFacade.init(devKey, this, application);
        // Deep link data is sent only for the activity whose creation triggered initialization.
        appsFlyerLibFacade.sendDeepLinkData(activity);
        appsFlyerInitialized = true;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This runs for every destroyed activity. The listener stays while another activity lives;
        // once the last one is gone it is removed, and the next onActivityCreated registers it again.
        if (--liveActivities > 0) {
            return;
        }
        appsFlyerLibFacade.unregisterConversionListener();
        appsFlyerInitialized = false;
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> map) {
        // Install conversion data is only logged, not stored or forwarded.
        LOG.debug(String.format("onInstallConversionDataLoaded: %s", map.toString()));
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
        LOG.warn(String.format("onInstallConversionFailure: %s", errorMessage));
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
        LOG.debug(String.format("onAppOpenAttribution: %s", map.toString()));
        // Each app-open attribution is sent back as af_re_engage with no values. Unlike
        // trackEvent, this is not gated on userInitialized.
        appsFlyerLibFacade.trackEvent(application, "af_re_engage", null);
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        LOG.warn(String.format("onAttributionFailure: %s", errorMessage));
    }
}
