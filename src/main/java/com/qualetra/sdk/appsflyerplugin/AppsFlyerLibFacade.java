/*
 * Wraps the AppsFlyerLib singleton in an instance with no state of its own, whose methods each
 * pass their arguments unchanged to AppsFlyerLib.getInstance(). AppsFlyerPlugin holds one instance
 * in a field and makes all of its AppsFlyer calls through it.
 */
package com.qualetra.sdk.appsflyerplugin;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AppsFlyerLibFacade {
    public void setDebugLog(boolean debugLog) {
        AppsFlyerLib.getInstance().setDebugLog(debugLog);
    }

    public void setCustomerIdAndTrack(String platformUserId, Context applicationContext) {
        AppsFlyerLib.getInstance().setCustomerIdAndTrack(platformUserId, applicationContext);
    }

    public void trackEvent(Context context, String name, Map<String, Object> customDataMap) {
        AppsFlyerLib.getInstance().trackEvent(context, name, customDataMap);
    }

    public void waitForCustomerUserId(boolean wait) {
        AppsFlyerLib.getInstance().waitForCustomerUserId(wait);
    }

    /**
     * The listener given here receives the attribution callbacks, and AppsFlyerPlugin passes
     * itself.
     */
    public void init(String devKey, AppsFlyerConversionListener appsFlyerPlugin, Context application) {
        AppsFlyerLib.getInstance().init(devKey, appsFlyerPlugin, application);
    }

    public void sendDeepLinkData(Activity activity) {
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
    }

    /**
     * Removes the listener registered by init. AppsFlyerPlugin calls this once its last live
     * activity is destroyed.
     */
    public void unregisterConversionListener() {
        AppsFlyerLib.getInstance().unregisterConversionListener();
    }
}
