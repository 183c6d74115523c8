/*
 * Bridges FlareSDK to the Facebook SDK through FacebookSdkFacade. initialize rejects a missing,
 * empty or placeholder app id or display name, then configures and starts the SDK, sets logging
 * behaviors and builds the event mapping. Each created activity may activate the app, creates a
 * logger and reads an app link target from its intent. Each resume also fetches deferred app link
 * data, and target URIs from either path are parsed into user attributes for the provider. Events
 * are mapped, renamed to Facebook constants and logged with string values; purchases are logged
 * with item count and content id. Both are skipped while the facade reports no events logger.
 */
package com.qualetra.sdk.facebookplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.applinks.AppLinkData;
import com.qualetra.sdk.FlareSDKDeeplinkParser;
import com.qualetra.sdk.FlareSDKPlugin;
import com.qualetra.sdk.FlareSDKUtil;
import com.qualetra.sdk.IFlareSDKEventPlugin;
import com.qualetra.sdk.IFlareSDKOptionalPlugin;
import com.qualetra.sdk.IFlareSDKPurchasePlugin;
import com.qualetra.sdk.IFlareSDKUserAttributesProvider;
import com.qualetra.sdk.eventmapping.FlareSDKEventMap;
import com.qualetra.sdk.eventmapping.FlareSDKMappedEvent;
import com.qualetra.sdk.eventmapping.UnmappedEventException;
import com.qualetra.sdk.util.Logger;
import com.qualetra.sdk.util.LoggerInstance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Map;

public class FacebookPlugin
        extends FlareSDKPlugin
        implements IFlareSDKEventPlugin, IFlareSDKPurchasePlugin, IFlareSDKOptionalPlugin, AppLinkData.CompletionHandler {
    private static final String LOGGING_BEHAVIOR = "loggingBehavior";
    private static final String LOGGING_BEHAVIOR_ENABLED = "debugLog";
    private static final String LOG_TAG = "FacebookPlugin";
    private static final LoggerInstance LOG = new LoggerInstance(LOG_TAG);
    private static final String userAttributesPatternKey = "userAttributesPattern";
    private static final String PLACEHOLDER_APP_ID = "$facebookAppId";
    private static final String PLACEHOLDER_DISPLAY_NAME = "$facebookDisplayName";

    private String facebookAppId;
    /**
     * From the optional suppressLifecycleEvents flag. When set, onActivityCreated skips
     * activateApp but still creates the logger.
     */
    private boolean suppressLifecycleEvents;
    /**
     * Set through setUserAttributesProvider. Both deep link paths call it without a null check, so
     * it must be set before a target URI arrives.
     */
    private IFlareSDKUserAttributesProvider userAttributesProvider;
    private FlareSDKEventMap eventMapping;
    private FacebookSdkFacade facebookSdkFacade = new FacebookSdkFacade();

    public FacebookPlugin(Application application) {
        super(application);
    }

    /**
     * Initializes the facebook plugin.
     */
    @Override
    public boolean initialize(Map<String, Object> flareSdkConfigValues, boolean isPreboot) {
        // Both values are cast to String, and a missing or empty one makes initialize return false
        // before the SDK is touched.
        facebookAppId = (String) flareSdkConfigValues.get("facebookAppId");
        String displayName = (String) flareSdkConfigValues.get("displayName");

        if (facebookAppId == null || "".equals(facebookAppId) || displayName == null || "".equals(displayName)) {
            LOG.warn("facebookAppId or displayName missing, aborting.");
            return false;
        }

        // Values still equal to the $facebookAppId or $facebookDisplayName placeholders pass the
        // empty check above, so they are rejected here.
        if (PLACEHOLDER_APP_ID.equals(facebookAppId) || PLACEHOLDER_DISPLAY_NAME.equals(displayName)) {
            LOG.warn("Not initializing FacebookPlugin, config values \"facebookAppId\" or \"displayName\" missing in flaresdk.json!");
            return false;
        }

        suppressLifecycleEvents = FlareSDKUtil.isOptionalConfigFlagSet(flareSdkConfigValues, "suppressLifecycleEvents");

        facebookSdkFacade.setApplicationId(facebookAppId);
        facebookSdkFacade.setApplicationName(displayName);
        facebookSdkFacade.sdkInitialize(application.getApplicationContext());
        setFBLoggingBehaviors(flareSdkConfigValues);
        // Built only after the SDK is started. trackEvent uses it to rename and reshape events,
        // and an unmapped event is dropped.
        this.eventMapping = new FlareSDKEventMap((Map) flareSdkConfigValues.get("events"));

        return true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Deferred link data is requested on every resume, and the result arrives in
        // onDeferredAppLinkDataFetched with this plugin as handler.
        facebookSdkFacade.fetchDeferredAppLinkData(activity, facebookAppId, this);
        // Create and resume both read the activity's current intent.
        getFBTargetURL(activity, activity.getIntent());
    }

    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        // A null result, or one without a target URI, leaves user attributes unchanged.
        if (appLinkData == null) {
            return;
        }
        Uri targetUri = appLinkData.getTargetUri();
        if (targetUri == null) {
            return;
        }
        userAttributesProvider.updateUserAttributes(FlareSDKDeeplinkParser.getInstance().extractUserAttributesFromDeeplink(targetUri));
    }

    private void setFBLoggingBehaviors(Map<String, Object> flareSdkConfigValues) {
        // Debug mode follows the debugLog flag. Existing behaviors are always cleared, so only
        // configured ones remain, and with the flag off none are added.
        boolean isEnabledInConfig = FlareSDKUtil.isOptionalConfigFlagSet(flareSdkConfigValues, LOGGING_BEHAVIOR_ENABLED);
        facebookSdkFacade.setIsDebugEnabled(isEnabledInConfig);
        facebookSdkFacade.clearLoggingBehaviors();
        if (!isEnabledInConfig) {
            return;
        }
        // Read only when debugLog is set. The entry must then be a list of strings, since a
        // missing one throws on size().
        ArrayList<String> logBehaviors = (ArrayList<String>) flareSdkConfigValues.get(LOGGING_BEHAVIOR);
        for (int i = 0; i < logBehaviors.size(); i++) {
            try {
                // A name the facade rejects is logged and skipped, so the rest of the list is
                // still applied.
                facebookSdkFacade.addLoggingBehavior(logBehaviors.get(i));
            } catch (Exception e) {
                Logger.error(LOG_TAG, "The provided config value(" + logBehaviors.get(i) + ") for Facebook logging behavior could not be parsed.");
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!suppressLifecycleEvents) {
            facebookSdkFacade.activateApp(application, facebookAppId);
        }
        // newLogger is called on every create, whether or not lifecycle events are suppressed.
        facebookSdkFacade.newLogger(application, facebookAppId);
        getFBTargetURL(activity, activity.getIntent());
    }

    /**
     * Reads the target URL from the inbound intent and, if there is one, passes the user attributes
     * extracted from it to the user attributes provider.
     *
     * @param currentActivity The context used to parse the Intent.
     * @param intent          The Intent to be parsed.
     */
    private void getFBTargetURL(Context currentActivity, Intent intent) {
        Uri targetUrlFromInboundIntent = facebookSdkFacade.getTargetUrlFromInboundIntent(currentActivity, intent);
        if (targetUrlFromInboundIntent == null) {
            return;
        }
        userAttributesProvider.updateUserAttributes(FlareSDKDeeplinkParser.getInstance().extractUserAttributesFromDeeplink(targetUrlFromInboundIntent));
    }

    /**
     * Maps the event through the configured event mapping, translates the FBSDK constant names into
     * Facebook event names and logs the event with its payload values as strings.
     *
     * @param eventName The name of the event to be tracked.
     * @param payload   A series of name-value pairs.
     */
    @Override
    public void trackEvent(String eventName, Map<String, Object> payload) {
        // Checked before mapping, so nothing is mapped when there is no logger to send to.
        if (!facebookSdkFacade.hasAppEventsLogger()) {
            LOG.warn("eventsLogger not initialized, skipping event");
            return;
        }

        FlareSDKMappedEvent mappedEvent;
        Map<String, Object> mappedPayload;
        try {
            mappedEvent = eventMapping.getMappedEvent(eventName, payload);
            // eventName is reassigned only after mapping succeeds, so the warning below shows the
            // original name.
            eventName = mappedEvent.getName();
            mappedPayload = mappedEvent.getPayload();
        } catch (UnmappedEventException unmappedEventException) {
            LOG.warn(String.format("Event %s is not mapped in configuration", eventName));
            return;
        }

        // Example: a mapped name of FBSDKAppEventNameRated is logged as
        // AppEventsConstants.EVENT_NAME_RATED. Any unlisted name, having no default branch, is
        // logged unchanged.
        switch (eventName) {
            case "FBSDKAppEventNameViewedContent":
                eventName = AppEventsConstants.EVENT_NAME_VIEWED_CONTENT;
                break;
            case "FBSDKAppEventNameAchievedLevel":
                eventName = AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL;
                break;
            case "FBSDKAppEventNameAddedPaymentInfo":
                eventName = AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO;
                break;
            case "FBSDKAppEventNameAddedToCart":
                eventName = AppEventsConstants.EVENT_NAME_ADDED_TO_CART;
                break;
            case "FBSDKAppEventNameAddedToWishlist":
                eventName = AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST;
                break;
            case "FBSDKAppEventNameCompletedRegistration":
                eventName = AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION;
                break;
            case "FBSDKAppEventNameCompletedTutorial":
                eventName = AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL;
                break;
            case "FBSDKAppEventNameInitiatedCheckout":
                eventName = AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT;
                break;
            case "FBSDKAppEventNameRated":
                eventName = AppEventsConstants.EVENT_NAME_RATED;
                break;
            case "FBSDKAppEventNameSearched":
                eventName = AppEventsConstants.EVENT_NAME_SEARCHED;
                break;
            case "FBSDKAppEventNameSpentCredits":
                eventName = AppEventsConstants.EVENT_NAME_SPENT_CREDITS;
                break;
            case "FBSDKAppEventNameUnlockedAchievement":
                eventName = AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT;
                break;
        }

        Bundle fbSdkBundle = new Bundle();
        // Each value becomes a string through String.valueOf, so 3 becomes "3" and a null value
        // becomes "null". A null payload gives an empty bundle.
        if (mappedPayload != null) {
            for (Map.Entry<String, Object> entry : mappedPayload.entrySet()) {
                fbSdkBundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        facebookSdkFacade.logEvent(eventName, fbSdkBundle);
    }

    /**
     * @param totalPrice   the price of the items purchased
     * @param currencyCode an ISO 4217 currency code
     * @param productName  the content id of the item that was bought
     * @param amount       the number of items that were bought
     */
    @Override
    public void trackPurchase(double totalPrice, String currencyCode, String productName, int amount) {
        if (!facebookSdkFacade.hasAppEventsLogger()) {
            LOG.warn("eventsLogger not initialized, skipping purchase");
            return;
        }

        Bundle params = new Bundle();
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, amount);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productName);
        // BigDecimal.valueOf takes the double's shortest decimal form, so 4.99 stays 4.99.
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217 and
        // NullPointerException for null.
        facebookSdkFacade.logPurchase(BigDecimal.valueOf(totalPrice), Currency.getInstance(currencyCode), params);
    }

    @Override
    public void setUserAttributesProvider(IFlareSDKUserAttributesProvider userAttributesProvider) {
        this.userAttributesProvider = userAttributesProvider;
    }

    /**
     * Left empty: this plugin passes no platform user id to Facebook.
     */
    @Override
    public void setPlatformUser(String platformUserId, String platformUserPassword) {
    }
}
