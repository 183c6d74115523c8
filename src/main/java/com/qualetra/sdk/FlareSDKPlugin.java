/*
 * Base for every plugin: it keeps the application and a per-plugin storage, and gives no-op
 * defaults for the user, provider and lifecycle hooks, so a subclass overrides only what it needs.
 * The SDK calls initialize once, then setUserAttributesProvider, and then forwards every later
 * activity event.
 */
package com.qualetra.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;

/**
 * A plugin of the SDK. Once registered, it receives the lifecycle of every activity; the hooks do
 * nothing unless a plugin overrides them.
 */
public abstract class FlareSDKPlugin implements Application.ActivityLifecycleCallbacks {
    protected final Application application;
    /**
     * Each plugin has its own storage object, but all of them write to the same preferences file,
     * so keys must differ across plugins.
     */
    protected final FlareSDKStorage storage;

    public FlareSDKPlugin(Application application) {
        this.application = application;
        this.storage = new FlareSDKStorage(application);
    }

    public Application getApplication() {
        return application;
    }

    /**
     * @param config               the plugin's section of the config; null when there is none
     * @param isStagingEnvironment whether the app is a staging build
     * @return false when the plugin can't work; the SDK then leaves it out
     */
    public abstract boolean initialize(Map<String, Object> config, boolean isStagingEnvironment);

    public void setPlatformUser(String platformUserId, String platformUserPassword) {
    }

    /**
     * May receive null when the user attributes plugin was not kept.
     */
    public void setUserAttributesProvider(IFlareSDKUserAttributesProvider userAttributesProvider) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
