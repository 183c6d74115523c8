/*
 * Collects device, app and install details into one attribute map, lets callers merge more
 * attributes directly or from a deeplink, and passes each merged batch to a listener. initialize
 * must succeed first, since it reads the app's version name; postInitialization then builds the
 * default attributes from that name and the platform, adds CPU core count and total memory when
 * they can be read, and merges them. getTrackingUserAttributes records a hash of the map each time
 * it hands the map out, and hasNewTrackingUserAttributes compares the current hash with that
 * record to tell whether anything changed since.
 */
package com.qualetra.sdk.userattributesplugin;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.qualetra.sdk.FlareSDKDeeplinkParser;
import com.qualetra.sdk.FlareSDKPlugin;
import com.qualetra.sdk.FlareSDKUtil;
import com.qualetra.sdk.IFlareSDKUserAttributesProvider;
import com.qualetra.sdk.time.CalendarProvider;
import com.qualetra.sdk.util.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Gathers user attributes which can be used for tracking purposes
 */
public class UserAttributesPlugin extends FlareSDKPlugin implements IFlareSDKUserAttributesProvider {
    private static final String LOG_TAG = "UserAttributesPlugin";

    /**
     * Keys under which the default attributes are stored in the attribute map.
     */
    public static class Attributes {

        public final static String INSTALL_SOURCE = "install_source";
        public final static String DEVICE_ARCHITECTURE = "device_architecture";
        public final static String DEVICE_CPU_CORES = "device_cpu_cores";
        public final static String DEVICE_MEMORY_KB = "device_memory_kb";
        public final static String DEVICE_MODEL = "device_model";
        public final static String DEVICE_PLATFORM = "device_platform";
        public final static String DEVICE_PLATFORM_VERSION = "device_platform_version";
        public final static String CLIENT_VERSION = "client_version";
        public final static String FLARESDK_VERSION = "flaresdk_version";
        public final static String PUSH_NOTIFICATIONS_ENABLED = "push_notifications_enabled";
        public final static String UTC_OFFSET = "utc_offset";
    }

    private String appVersion;
    private UserAttributesListener listener;
    /**
     * Accumulated attributes: later updates overwrite values under the same key, and nothing here
     * removes a key.
     */
    private Map<String, Object> userAttributes = new HashMap<>();
    /**
     * Hash of userAttributes taken at the last getTrackingUserAttributes call; it holds 0 until
     * the first call.
     */
    private int userAttributesHash;

    public UserAttributesPlugin(Application application) {
        super(application);
    }

    @Override
    public boolean initialize(Map<String, Object> config, boolean isStagingEnvironment) {
        try {
            PackageInfo packageInfo = getApplication().getPackageManager().getPackageInfo(getApplication().getApplicationContext().getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(LOG_TAG, "cannot determine appVersion from application context");
        }

        if (appVersion == null || "".equals(appVersion)) {
            Logger.warn(LOG_TAG, "config param \"appVersion\" could not be determined");
            return false;
        }

        return true;
    }

    public void postInitialization() {
        Map<String, Object> defaultAttributes = new HashMap<>();

        defaultAttributes.put(UserAttributesPlugin.Attributes.CLIENT_VERSION, appVersion);
        defaultAttributes.put(UserAttributesPlugin.Attributes.INSTALL_SOURCE, getApplication().getPackageManager().getInstallerPackageName(getApplication().getPackageName()));
        defaultAttributes.put(UserAttributesPlugin.Attributes.DEVICE_MODEL, android.os.Build.MODEL);
        defaultAttributes.put(UserAttributesPlugin.Attributes.DEVICE_PLATFORM, "Android");
        // The first entry of SUPPORTED_ABIS is the device's preferred ABI.
        defaultAttributes.put(UserAttributesPlugin.Attributes.DEVICE_ARCHITECTURE, android.os.Build.SUPPORTED_ABIS[0]);
        defaultAttributes.put(UserAttributesPlugin.Attributes.DEVICE_PLATFORM_VERSION, android.os.Build.VERSION.RELEASE);
        defaultAttributes.put(UserAttributesPlugin.Attributes.UTC_OFFSET, getUtcOffsetInMinutes());
        defaultAttributes.put(UserAttributesPlugin.Attributes.FLARESDK_VERSION, "5.1.0");
        enrichHardwareInfo(defaultAttributes);
        updateUserAttributes(defaultAttributes);
    }

    /**
     * Each lookup has its own try, so a failure drops only that key and logs a warning while the
     * other is still added.
     */
    private void enrichHardwareInfo(Map<String, Object> defaultAttributes) {
        try {
            defaultAttributes.put(UserAttributesPlugin.Attributes.DEVICE_CPU_CORES, getDeviceCpuCores());
        } catch (Exception e1) {
            Logger.warn(LOG_TAG, "exception while determining cpu cores", e1);
        }

        try {
            defaultAttributes.put(UserAttributesPlugin.Attributes.DEVICE_MEMORY_KB, getDeviceMemory());
        } catch (Exception e1) {
            Logger.warn(LOG_TAG, "exception while determining memory", e1);
        }
    }

    @Override
    public void setListener(UserAttributesListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateUserAttributes(Map<String, Object> userAttributes) {
        // putAll merges into the stored map, but the listener receives only the batch passed in,
        // not the full map.
        this.userAttributes.putAll(userAttributes);
        if (listener != null) {
            listener.callback(userAttributes);
        }
    }

    @Override
    public void updateUserAttributesFromDeeplink(Uri deeplink) {
        Map<String, Object> userAttributes = FlareSDKDeeplinkParser.getInstance().extractUserAttributesFromDeeplink(deeplink);
        // A null or empty result skips the update, so the listener is never called with an empty
        // batch from here.
        if (userAttributes != null && userAttributes.size() > 0) {
            updateUserAttributes(userAttributes);
        }
    }

    public boolean hasNewTrackingUserAttributes() {
        return FlareSDKUtil.getHashFromMap(userAttributes) != userAttributesHash;
    }

    public Map<String, Object> getTrackingUserAttributes() {
        // Storing the hash here makes hasNewTrackingUserAttributes return false until the map
        // changes again; the returned map is the live field itself.
        userAttributesHash = FlareSDKUtil.getHashFromMap(userAttributes);
        return userAttributes;
    }

    private long getUtcOffsetInMinutes() {
        TimeZone tz = TimeZone.getDefault();
        // getOffset gives the offset in milliseconds at the current instant, daylight saving
        // included, and the conversion truncates to whole minutes, e.g. UTC+5:30 gives 330.
        return TimeUnit.MINUTES.convert(tz.getOffset(CalendarProvider.now().getTime()), TimeUnit.MILLISECONDS);
    }

    private int getDeviceCpuCores() throws IOException {
        // Counts entries named cpu followed by digits, e.g. cpu0 to cpu7 gives 8, while names such
        // as cpufreq or cpuidle fail the pattern.
        return new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a number
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }).length;
    }

    private int getDeviceMemory() throws IOException {
        Process p = Runtime.getRuntime().exec("cat /proc/meminfo");
        DataInputStream is = new DataInputStream(p.getInputStream());
        try {
            String readline = null;
            while ((readline = is.readLine()) != null) {
                if (readline.startsWith("MemTotal:")) {
                    // Example: "MemTotal:     3809036 kB" loses its label, spaces and unit to
                    // leave "3809036", giving 3809036; any other leftover character makes
                    // Integer.valueOf throw, which enrichHardwareInfo catches.
                    return Integer.valueOf(
                            readline.replace("MemTotal:", "")
                                    .replaceAll(" ", "")
                                    .replace("kB", ""));
                }
            }
        } finally {
            // Runs whether a value was returned, an exception was thrown or the end of output was
            // reached, so the stream and process are released in every case.
            is.close();
            p.destroy();
        }

        // Reached only when no line starts with MemTotal:; enrichHardwareInfo catches this and
        // leaves the memory key out.
        throw new UnsupportedOperationException("/proc/meminfo did not contain the necessary information");
    }
}
