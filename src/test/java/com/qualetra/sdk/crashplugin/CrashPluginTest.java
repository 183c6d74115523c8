/*
 * Checks under Robolectric what the crash plugin puts into its HockeyApp crash-manager listener
 * and what log level it gives HockeyLog. The listener is read from the plugin's private
 * crashManagerListener field by reflection. Each test either takes the plugin that the running SDK
 * already built or makes a new one from a copy of the CrashPlugin config section. A freshly built
 * plugin plays the next app launch, so anything it reports must have been kept outside the running
 * instance.
 */
package com.qualetra.sdk.crashplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.qualetra.sdk.FlareSDKConfigReader;
import com.qualetra.sdk.Plugins;

import games.wellplayed.apocalypse.android.ApocalypseApplication;

import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.utils.HockeyLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CrashPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reflection is needed because the field is private; getDeclaredField throws
     * NoSuchFieldException if the field is renamed, which fails every test here.
     */
    private static CrashManagerListener listener(CrashPlugin plugin) throws Exception {
        Field field = CrashPlugin.class.getDeclaredField("crashManagerListener");
        field.setAccessible(true);
        return (CrashManagerListener) field.get(plugin);
    }

    /**
     * A new HashMap, so a test can put keys into its section without changing the map that the
     * config reader returned.
     */
    private Map<String, Object> section() {
        return new HashMap<>(FlareSDKConfigReader.getFlareSDKConfig(app, false).configForPlugin("CrashPlugin"));
    }

    @Test
    public void platformUserReachesCrashReportsAndSurvivesNewLaunch() throws Exception {
        ApocalypseApplication.getSDK().setPlatformUser("player-1", "secret");
        CrashPlugin running = Plugins.of(ApocalypseApplication.getSDK(), CrashPlugin.class);
        assertEquals("player-1", listener(running).getUserID());

        // Nothing is set on this instance, so player-1 can only reach it from what setPlatformUser
        // stored through the first plugin.
        CrashPlugin nextLaunch = new CrashPlugin(app);
        assertTrue(nextLaunch.initialize(section(), false));
        assertEquals("player-1", listener(nextLaunch).getUserID());
    }

    @Test
    public void contactTimeIsUtcWhateverTheDeviceZone() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        try {
            // This zone is five hours ahead of UTC, so a stamp written in local time would parse
            // five hours off, far outside the five-second window below.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
            CrashPlugin plugin = new CrashPlugin(app);
            plugin.initialize(section(), false);
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The contact string must match the pattern exactly, with a literal Z; otherwise parse
            // throws ParseException, which fails the test.
            long contact = utc.parse(listener(plugin).getContact()).getTime();
            assertTrue(Math.abs(System.currentTimeMillis() - contact) < 5_000);
        } finally {
            // The default zone is JVM-wide, so it is put back even when an assertion fails;
            // otherwise later tests would run in GMT+05:00.
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void logLevelFollowsConfigExactlyElseError() {
        // Only the exact lower-case names map to their levels. "Debug" differs in case and "info"
        // is not accepted, so both fall back to Log.ERROR.
        Object[][] cases = {{"verbose", Log.VERBOSE}, {"debug", Log.DEBUG}, {"warning", Log.WARN},
                {"Debug", Log.ERROR}, {"info", Log.ERROR}};
        for (Object[] c : cases) {
            Map<String, Object> section = section();
            section.put("hockeyLogLevel", c[0]);
            new CrashPlugin(app).initialize(section, false);
            // The level name is the assertion message, so a failure shows which case broke.
            assertEquals((String) c[0], c[1], HockeyLog.getLogLevel());
        }
    }
}
