/*
 * Sets up HockeyApp crash reporting and metrics. initialize reads appId and an optional log level
 * from config, restores the last user id from the plugin storage and registers metrics. Each
 * resume registers the crash manager with a listener that reports that user id, gives a UTC
 * timestamp as contact and uploads crashes automatically. setPlatformUser replaces the user id and
 * writes it to storage under crashUserId, so the next initialize restores it.
 */
package com.qualetra.sdk.crashplugin;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.qualetra.sdk.FlareSDKPlugin;
import com.qualetra.sdk.time.CalendarProvider;
import com.qualetra.sdk.util.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.metrics.MetricsManager;
import net.hockeyapp.android.utils.HockeyLog;

public class CrashPlugin extends FlareSDKPlugin {
    private static final String LOG_TAG = "CrashPlugin";
    private static final String LOG_LEVEL_CONFIG_KEY = "hockeyLogLevel";
    private static final String USER_ID_KEY = "crashUserId";
    private String appId;
    private String userId;

    private CrashManagerListener crashManagerListener = new CrashManagerListener() {
        @Override
        public String getContact() {
            // The contact field holds the current time formatted by df, not a contact address. df
            // is declared after this field but is only read when the listener is called.
            return df.format(CalendarProvider.now());
        }

        @Override
        public String getUserID() {
            return userId;
        }

        @Override
        public boolean shouldAutoUploadCrashes() {
            // Crashes are uploaded without asking the user.
            return true;
        }
    };
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    public CrashPlugin(Application application) {
        super(application);
    }

    @Override
    public boolean initialize(Map<String, Object> flareSdkConfigValues, boolean isPreboot) {
        if (flareSdkConfigValues == null || application == null) {
            return false;
        }
        // The pattern prints a literal Z, so the formatter has to be in UTC for that suffix to
        // hold. Before initialize runs it uses the default zone.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        appId = (String) flareSdkConfigValues.get("appId");
        if (appId == null || appId.isEmpty()) {
            Logger.warn(LOG_TAG, "appId is missing, aborting.");
            return false;
        }
        Logger.info(LOG_TAG, "Using appId: " + appId);
        // Null when no id has been stored yet, and getUserID then returns null until
        // setPlatformUser runs.
        userId = (String) storage.getCacheObjectForKey(USER_ID_KEY, String.class);
        setHockeyLogLevel(flareSdkConfigValues);
        MetricsManager.register(application, appId);
        return true;
    }

    private void setHockeyLogLevel(Map<String, Object> flareSdkConfigValues) {
        String logLevel = (String) flareSdkConfigValues.get(LOG_LEVEL_CONFIG_KEY);
        if (logLevel != null) {
            HockeyLog.setLogLevel(getLogLevelFromConfig(logLevel));
        }
    }

    private int getLogLevelFromConfig(String logLevel) {
        // Matching is case-sensitive. Example: "debug" gives Log.DEBUG, while any unlisted string
        // such as "info" or "Debug" falls through to Log.ERROR.
        switch (logLevel) {
            case "verbose":
                return Log.VERBOSE;
            case "debug":
                return Log.DEBUG;
            case "warning":
                return Log.WARN;
            default:
                return Log.ERROR;
        }
    }

    @Override
    public void setPlatformUser(String platformUserId, String platformUserPassword) {
        // An unchanged id skips the storage write. When the current id is null, any new id,
        // including null, is stored.
        if (this.userId != null && this.userId.equals(platformUserId)) {
            return;
        }
        this.userId = platformUserId;
        storage.setCacheObjectForKey(USER_ID_KEY, userId);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // register method is called every time the app resumes to register the application
        CrashManager.register(application, appId, this.crashManagerListener);
    }
}
