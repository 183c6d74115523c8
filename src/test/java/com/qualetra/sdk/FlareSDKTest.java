/*
 * Checks the SDK end to end under Robolectric, using the instance that the manifest's application
 * built in onCreate. It covers which plugins are kept and in what order, how calls fan out to a
 * recording plugin, and what the incubation variant forwards. It also covers how event maps rename
 * or reject events, and when a config flag counts as enabled.
 */
package com.qualetra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qualetra.sdk.appsflyerplugin.AppsFlyerPlugin;
import com.qualetra.sdk.crashplugin.CrashPlugin;
import com.qualetra.sdk.eventmapping.FlareSDKEventMap;
import com.qualetra.sdk.facebookplugin.FacebookPlugin;
import com.qualetra.sdk.eventmapping.FlareSDKMappedEvent;
import com.qualetra.sdk.eventmapping.UnmappedEventException;
import com.qualetra.sdk.userattributesplugin.UserAttributesPlugin;
import com.unity3d.player.UnityPlayerActivity;

import games.wellplayed.apocalypse.android.ApocalypseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlareSDKTest {
    /**
     * Robolectric creates a fresh application for each test, so plugins registered in one test do
     * not carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the application's onCreate, which runs before each test.
     */
    private final FlareSDK sdk = ApocalypseApplication.getSDK();

    /**
     * Class list of the kept plugins in registration order, so assertions check both membership
     * and order.
     */
    private List<Class<?>> keptClasses() {
        List<Class<?>> kept = new ArrayList<>();
        for (FlareSDKPlugin plugin : Plugins.all(sdk)) {
            kept.add(plugin.getClass());
        }
        return kept;
    }

    @Test
    public void registersConfiguredPluginsAndKeepsOnlyThoseThatInitialise() {
        // With the test build's config, all four built-in plugins initialise, the user attributes
        // plugin first.
        assertEquals(List.of(UserAttributesPlugin.class, CrashPlugin.class, AppsFlyerPlugin.class, FacebookPlugin.class), keptClasses());

        Plugins.Recorder declining = new Plugins.Recorder(app, false);
        // A plugin whose initialize returns false is asked once and then dropped.
        assertFalse(sdk.registerPlugin(declining));
        Plugins.OptionalRecorder unconfigured = new Plugins.OptionalRecorder(app);
        assertFalse(sdk.registerPlugin(unconfigured));
        // Empty: the optional plugin has no enabled section, so initialize is never called.
        assertEquals(List.of(), unconfigured.calls);

        Plugins.Recorder game = new Plugins.Recorder(app, true);
        assertTrue(sdk.registerPlugin(game));
        assertEquals(List.of(UserAttributesPlugin.class, CrashPlugin.class, AppsFlyerPlugin.class, FacebookPlugin.class, Plugins.Recorder.class), keptClasses());
        // Plugins registered after the user attributes plugin receive that same instance as their
        // provider.
        assertSame(Plugins.of(sdk, UserAttributesPlugin.class), game.provider);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // initialize got null because the recorder has no section; the new activity's creation
        // reaches it through the lifecycle callbacks.
        assertEquals(List.of("initialize null", "created UnityPlayerActivity"), game.calls);
    }

    @Test
    public void forwardsEventsPurchasesAndUserToPlugins() {
        Plugins.Recorder game = new Plugins.Recorder(app, true);
        sdk.registerPlugin(game);
        sdk.trackEvent("level_up", Map.of("level", 3));
        sdk.trackPurchase(0.99, "EUR", "gems", 2);
        sdk.setPlatformUser("u1", "secret");
        // Each call arrives once and in call order; 0.99 prints through Double.toString.
        assertEquals(List.of("initialize null", "event level_up {level=3}", "purchase 0.99 EUR gems 2", "user u1 secret"),
                game.calls);
    }

    @Test
    public void incubationSdkForwardsGameUserAndReceiptsButNotPurchases() {
        FlareIncubationSDK incubation = new FlareIncubationSDK(app, "key");
        Plugins.Recorder game = new Plugins.Recorder(app, true);
        incubation.registerPlugin(game);
        incubation.setGameUserId("g7");
        incubation.validateReceipt("receipt", "gems", "t1");
        incubation.trackPurchase(0.99, "EUR", "gems", 2);
        // The incubation SDK passes the game user and the receipt on, but the purchase never
        // reaches the recorder.
        assertEquals(List.of("initialize null", "game user g7", "receipt receipt gems t1"), game.calls);
    }

    @Test
    public void eventMapRenamesMappedEventsAndRejectsOthers() throws Exception {
        Map<String, Object> payload = Map.of("level", 3);
        FlareSDKMappedEvent mapped = new FlareSDKEventMap(Map.of("level_up", "af_level_achieved"))
                .getMappedEvent("level_up", payload);
        assertEquals("af_level_achieved", mapped.getName());
        // Same object: the mapped event keeps the caller's payload, not a copy.
        assertSame(payload, mapped.getPayload());

        assertThrows(UnmappedEventException.class,
                () -> new FlareSDKEventMap(Map.of("level_up", "x")).getMappedEvent("quit", payload));
        // A null section maps nothing, so even a known name throws.
        assertThrows(UnmappedEventException.class, () -> new FlareSDKEventMap(null).getMappedEvent("level_up", payload));
    }

    @Test
    public void pluginIsEnabledOnlyByBooleanTrue() {
        FlareSDKConfig config = new FlareSDKConfig(Map.of(
                "On", Map.of("enabled", true),
                "Text", Map.of("enabled", "true"),
                "Unset", Collections.emptyMap()));
        assertTrue(config.isPluginEnabled("On"));
        // The string "true" is not Boolean true, so this plugin counts as disabled.
        assertFalse(config.isPluginEnabled("Text"));
        assertFalse(config.isPluginEnabled("Unset"));
        assertFalse(config.isPluginEnabled("Missing"));
    }
}
