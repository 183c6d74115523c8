/*
 * Checks under Robolectric the tracking user attributes gathered by the running SDK's plugin:
 * device values first, then values from deeplink queries, along with the flag that tells whether
 * there is anything new. Reading the attributes clears the flag. Only a deeplink that adds values
 * sets the flag again and calls the listener, so the order of reads and deeplinks in the tests
 * matters.
 */
package com.qualetra.sdk.userattributesplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.qualetra.sdk.Plugins;

import games.wellplayed.apocalypse.android.ApocalypseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserAttributesPluginTest {
    @Test
    public void gathersDeviceAttributesAndAddsDeeplinkOnes() {
        UserAttributesPlugin plugin = Plugins.of(ApocalypseApplication.getSDK(), UserAttributesPlugin.class);
        // True before the first read of this plugin's attributes.
        assertTrue(plugin.hasNewTrackingUserAttributes());
        Map<String, Object> attributes = plugin.getTrackingUserAttributes();
        assertEquals("40.4", attributes.get(UserAttributesPlugin.Attributes.CLIENT_VERSION));
        assertEquals("Android", attributes.get(UserAttributesPlugin.Attributes.DEVICE_PLATFORM));
        assertTrue((Integer) attributes.get(UserAttributesPlugin.Attributes.DEVICE_CPU_CORES) > 0);
        assertTrue((Integer) attributes.get(UserAttributesPlugin.Attributes.DEVICE_MEMORY_KB) > 0);
        assertTrue(attributes.containsKey(UserAttributesPlugin.Attributes.UTC_OFFSET));
        // The getTrackingUserAttributes call above cleared it.
        assertFalse(plugin.hasNewTrackingUserAttributes());

        List<Map<String, Object>> heard = new ArrayList<>();
        plugin.setListener(heard::add);
        // A deeplink with no query adds nothing: the listener is not called and the flag stays
        // clear.
        plugin.updateUserAttributesFromDeeplink(Uri.parse("apocalypse://open"));
        assertEquals(List.of(), heard);
        assertFalse(plugin.hasNewTrackingUserAttributes());

        plugin.updateUserAttributesFromDeeplink(Uri.parse("apocalypse://open?campaign=spring&ref=mail"));
        // The listener gets only the query pairs, not the whole attribute map.
        assertEquals(List.of(Map.of("campaign", "spring", "ref", "mail")), heard);
        assertTrue(plugin.hasNewTrackingUserAttributes());
        assertEquals("spring", plugin.getTrackingUserAttributes().get("campaign"));
        // Deeplink values are merged with the device ones; CLIENT_VERSION is still there after the
        // merge.
        assertEquals("40.4", plugin.getTrackingUserAttributes().get(UserAttributesPlugin.Attributes.CLIENT_VERSION));
    }

    @Test
    public void architectureIsTheProcessorsNotTheBoard() {
        // The board name and the ABI list are separate Build values. The architecture must be the
        // first supported ABI, arm64-v8a, whatever the board is.
        ShadowBuild.setBoard("sdm845");
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        UserAttributesPlugin plugin = Plugins.of(ApocalypseApplication.getSDK(), UserAttributesPlugin.class);
        // Gathers again, so the Build values set above are used.
        plugin.postInitialization();
        assertEquals("arm64-v8a", plugin.getTrackingUserAttributes().get(UserAttributesPlugin.Attributes.DEVICE_ARCHITECTURE));
    }
}
