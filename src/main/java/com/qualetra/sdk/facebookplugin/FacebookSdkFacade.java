/*
 * Wraps the static Facebook SDK, AppEventsLogger, app link and Bolts calls behind instance
 * methods, which a subclass can override one by one. Logging needs newLogger first: logEvent and
 * logPurchase use the stored logger, and hasAppEventsLogger tells whether it exists.
 */
package com.qualetra.sdk.facebookplugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;

import java.math.BigDecimal;
import java.util.Currency;

import bolts.AppLinks;

/**
 * Thin pass-through to the Facebook SDK. Its only state is the events logger of the last
 * newLogger call.
 */
public class FacebookSdkFacade {
    /**
     * Null until newLogger runs; each newLogger call replaces it.
     */
    private AppEventsLogger appEventsLogger;

    public void setApplicationId(String applicationId) {
        FacebookSdk.setApplicationId(applicationId);
    }

    public void setApplicationName(String applicationName) {
        FacebookSdk.setApplicationName(applicationName);
    }

    @SuppressWarnings("deprecation")
    public void sdkInitialize(Context applicationContext) {
        FacebookSdk.sdkInitialize(applicationContext);
    }

    public void setIsDebugEnabled(boolean enabled) {
        FacebookSdk.setIsDebugEnabled(enabled);
    }

    public void clearLoggingBehaviors() {
        FacebookSdk.clearLoggingBehaviors();
    }

    /** @throws IllegalArgumentException for a name that is no LoggingBehavior */
    public void addLoggingBehavior(String behavior) {
        // valueOf matches the enum constant's exact name, so case matters.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.valueOf(behavior));
    }

    public void activateApp(Application application, String applicationId) {
        AppEventsLogger.activateApp(application, applicationId);
    }

    public void newLogger(Context context, String applicationId) {
        // The context and app id are fixed into the logger when it is created.
        appEventsLogger = AppEventsLogger.newLogger(context, applicationId);
    }

    public boolean hasAppEventsLogger() {
        return appEventsLogger != null;
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Throws NullPointerException if newLogger has not run.
        appEventsLogger.logEvent(eventName, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        appEventsLogger.logPurchase(purchaseAmount, currency, parameters);
    }

    /**
     * The Facebook SDK calls the handler back when the lookup ends, not within this call.
     */
    public void fetchDeferredAppLinkData(Context context, String applicationId, AppLinkData.CompletionHandler handler) {
        AppLinkData.fetchDeferredAppLinkData(context, applicationId, handler);
    }

    public Uri getTargetUrlFromInboundIntent(Context context, Intent intent) {
        // Returns null when the intent carries no app link target.
        return AppLinks.getTargetUrlFromInboundIntent(context, intent);
    }
}
