package com.qualetra.sdk.useragreement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.qualetra.sdk.FlareSDKConfig;
import com.qualetra.sdk.FlareSDKConfigReader;
import com.qualetra.sdk.FlareSDKStagingEnvironmentReader;

import java.util.ArrayList;
import java.util.Map;

/**
 * All state is static, so the process has one agreement flow. checkUserAgreement must run before
 * the trigger callbacks, which read version, activity and application set there.
 */
public class UserAgreement {
    public static final String KEY_USER_AGREEMENT_ACCEPTED_VERSION = "AcceptedUserAgreementVersion";
    private static final String PLUGIN_NAME = "UserAgreementPlugin";
    public static final String LOG_TAG = "UserAgreement";
    private static Context context;

    private static Activity activity;
    private static int version;
    private static int acceptedVersion = -1;
    private static ArrayList<Activity> activityList;
    private static Application application;
    private static Activity agreementActivity;
    private static Application.ActivityLifecycleCallbacks lifeCycleCallbacks;

    /**
     * Activates the user Agreement plugin of the Flare SDK if enabled in the SDK config
     */
    public static void checkUserAgreement(Application application) {
        if (application == null) {
            return;
        }
        UserAgreement.application = application;
        UserAgreement.context = application;
        FlareSDKConfig config = FlareSDKConfigReader.getFlareSDKConfig(context, FlareSDKStagingEnvironmentReader.isStagingEnvironment(application));
        // Resetting to -1 makes checkAccepted read the stored value again on every call instead of
        // keeping an earlier result.
        acceptedVersion = -1;
        // When the plugin is disabled, version keeps its previous value and no lifecycle callbacks
        // are registered.
        if (!isUserAgreementEnabled(config)) {
            return;
        }
        version = getUserAgreementVersion(config);
        checkAccepted();
        // Callbacks are registered only while the stored version differs from the configured one.
        // They unregister themselves on the first resume after acceptance.
        if (!hasAccepted()) {
            registerLifeCycleEvents(application);
        }
    }

    /**
     * Check if the plugin 'UserAgreementPlugin' is enabled in the SDK config
     *
     * @param config FlareSDKConfig
     * @return true if plugin is enabled in the config
     */
    private static boolean isUserAgreementEnabled(FlareSDKConfig config) {
        return config.isPluginEnabled(UserAgreement.PLUGIN_NAME);
    }

    /**
     * Get user agreement version from SDK config
     *
     * @param config FlareSDKConfig
     * @return version number
     */
    private static int getUserAgreementVersion(FlareSDKConfig config) {
        Map<String, Object> userAgreementConfig;
        userAgreementConfig = config.configForPlugin(UserAgreement.PLUGIN_NAME);
        // A missing plugin section or a non-numeric "version" both give 0, and a stored -1 never
        // equals 0, so the agreement is still shown.
        if (userAgreementConfig == null) {
            return 0;
        }
        Object v = userAgreementConfig.get("version");
        // A parsed 2.0 becomes 2, while the string "2" gives 0.
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    /**
     * Whether the user has accepted the current user agreement version
     *
     * @return true if user has already accepted the current user agreement version
     */
    private static boolean hasAccepted() {
        // Exact equality: a stored 3 with config 4 is not accepted, and neither is a stored 5 with
        // config 4.
        return acceptedVersion == version;
    }

    /**
     * Read the current accepted version, retrieve from {@link android.content.SharedPreferences} if necessary
     */
    private static void checkAccepted() {
        // -1 means "not read yet" and is also the default when nothing is stored, so with no saved
        // value the preferences are read on each call.
        if (acceptedVersion == -1) {
            acceptedVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_USER_AGREEMENT_ACCEPTED_VERSION, -1);
        }
    }

    /**
     * Registers a new ActivityLifecycle event
     *
     * @param application Application
     */
    private static void registerLifeCycleEvents(Application application) {
        // One instance is reused so removeLifeCycleListener unregisters the same object that was
        // registered.
        if (lifeCycleCallbacks == null) {
            lifeCycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    handleActivityStarted(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                  handleActivityResumed(activity);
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
                    if (activityList != null && activityList.contains(activity)) {
                        activityList.remove(activity);
                    }
                }
            };
        }
        application.registerActivityLifecycleCallbacks(lifeCycleCallbacks);
    }

    /**
     * Adds the started activity to lifecycle activity list
     * @param activity Activity
     */
    private static void handleActivityStarted(Activity activity) {
        // Created on the first started activity, so it stays null until then.
        if(activityList == null) {
            activityList = new ArrayList<>();
        }
        // Every started activity is kept so triggerQuitCallback can finish all of them.
        if(!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * Creates the {@link UserAgreementActivity}
     * @param activity Activity
     */
    private static void handleActivityResumed(Activity activity) {
        // Acceptance is checked on resume, so the listener goes away on the first resume after
        // triggerAcceptCallback.
        if (hasAccepted()) {
            removeLifeCycleListener();
        } else {
            // Every other resumed activity relaunches the agreement screen, so the user cannot get
            // past it until accepting or quitting.
            if (!activity.getLocalClassName().equals(UserAgreementActivity.class.getName())) {
                UserAgreement.activity = activity;
                createDialogActivity(activity);
            } else {
                // Remembered so later launches reorder this instance to the front and accept can
                // finish it.
                agreementActivity = activity;
            }
        }
    }

    /**
     * Removes the ActivityLifecycle registration and lets go of the activities it kept
     */
    private static void removeLifeCycleListener() {
        if (application != null && lifeCycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifeCycleCallbacks);
        }
        activityList = null;
        agreementActivity = null;
    }

    /**
     * Creates the full screen activity {@link UserAgreementActivity}
     *
     * @param activity Activity
     */
    private static void createDialogActivity(Activity activity) {
        Intent intent = new Intent(activity, UserAgreementActivity.class);
        // Once an agreement screen exists, it is brought forward instead of a new one being
        // stacked. SINGLE_TOP avoids a duplicate when it is already on top.
        if (agreementActivity != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    /**
     * Sets the activity so we can trigger callbacks
     * @param activity Activity
     */
    public static void setActivity(Activity activity) {
        UserAgreement.activity = activity;
    }

    /**
     * Retrieves the reference for the activity instance
     * @return activity reference
     */
    public static Activity getActivity() {
        return activity;
    }

    /**
     * User accepted the user agreement
     */
    public static void triggerAcceptCallback() {
        // The in-memory value is set before the asynchronous apply(), so hasAccepted is already
        // true at the next resume. Raising the configured version shows the agreement again.
        acceptedVersion = version;
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit()
                .putInt(KEY_USER_AGREEMENT_ACCEPTED_VERSION, acceptedVersion)
                .apply();
        if (application != null) {
            // Finishing the agreement screen resumes the activity below it, and that resume
            // unregisters the callbacks.
            agreementActivity.finish();
        }
    }

    /**
     * User quit the user agreement
     */
    public static void triggerQuitCallback() {
        // Finishes every started activity not yet destroyed, then opens the home screen. NEW_TASK
        // is needed because the start goes through the application, not an activity.
        for(Activity activity: activityList) {
            activity.finish();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
