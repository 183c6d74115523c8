/*
 * Checks under Robolectric what the Facebook plugin sends to the Facebook SDK, with its facade
 * replaced by a recorder that turns each call into one line of the sent list. Events and purchases
 * go through the running SDK's trackEvent and trackPurchase, and the whole list is then compared,
 * so order, count and parameter text all matter. Activities are built to show how sending depends
 * on an activity having started. An inbound app-link intent shows the plugin passing link data on
 * to the user-attributes plugin.
 */
package com.qualetra.sdk.facebookplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.qualetra.sdk.FlareSDK;
import com.qualetra.sdk.FlareSDKConfigReader;
import com.qualetra.sdk.Plugins;
import com.qualetra.sdk.userattributesplugin.UserAttributesPlugin;
import com.unity3d.player.UnityPlayerActivity;

import games.wellplayed.apocalypse.android.ApocalypseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FacebookPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FlareSDK sdk = ApocalypseApplication.getSDK();
    /**
     * Filled in the order of the facade calls. JUnit makes a new instance for each test method, so
     * every test starts with an empty list.
     */
    private final List<String> sent = new ArrayList<>();

    /**
     * A TreeMap sorts the keys, so the recorded text does not depend on the order the Bundle
     * returns them in, e.g. {fb_content_id=..., fb_num_items=...}.
     */
    private static Map<String, Object> contents(Bundle bundle) {
        Map<String, Object> map = new TreeMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map;
    }

    @Before
    public void recordWhatIsLogged() throws Exception {
        // Before each test, swaps the plugin's private facebookSdkFacade for the recorder, so no
        // call reaches the Facebook SDK.
        Plugins.replaceFacade(Plugins.of(sdk, FacebookPlugin.class), "facebookSdkFacade", new FacebookSdkFacade() {
            @Override
            public void logEvent(String eventName, Bundle parameters) {
                sent.add(eventName + " " + contents(parameters));
            }

            @Override
            public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
                sent.add("purchase " + purchaseAmount + " " + currency + " " + contents(parameters));
            }
        });
    }

    @Test
    public void declinesPlaceholderIds() {
        Map<String, Object> section = new HashMap<>(FlareSDKConfigReader.getFlareSDKConfig(app, false).configForPlugin("FacebookPlugin"));
        // An id left as the literal "$facebookAppId" text must make initialize return false.
        section.put("facebookAppId", "$facebookAppId");
        assertFalse(new FacebookPlugin(app).initialize(section, false));
    }

    @Test
    public void eventsWaitForFirstActivityThenGoTranslatedWithStringValues() {
        // No activity exists yet. The expected list holds a single level_up, so this call must
        // never reach the facade, not even after the activity below is set up.
        sdk.trackEvent("level_up", Map.of("level", 3));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        sdk.trackEvent("level_up", Map.of("level", 3));
        // A name the plugin has no Facebook event for sends nothing.
        sdk.trackEvent("not_mapped", Map.of());
        assertEquals(List.of("fb_mobile_level_achieved {level=3}"), sent);
    }

    @Test
    public void logsPurchaseWithItemsAndContentId() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // new BigDecimal(9.99) would print as a long binary expansion, so the expected "9.99"
        // means the amount goes through its decimal string form. The quantity 2 arrives as
        // fb_num_items and the product as fb_content_id.
        sdk.trackPurchase(9.99, "EUR", "gems_100", 2);
        assertEquals(List.of("purchase 9.99 EUR {fb_content_id=gems_100, fb_num_items=2}"), sent);
    }

    @Test
    public void inboundAppLinkAttributesReachUserAttributes() {
        Bundle appLinkData = new Bundle();
        appLinkData.putString("target_url", "https://apocalypse.example/open?campaign=spring");
        // The link data rides in the al_applink_data extra. The campaign=spring query of its
        // target_url must come out as the campaign attribute.
        Intent inbound = new Intent(app, UnityPlayerActivity.class).putExtra("al_applink_data", appLinkData);
        Robolectric.buildActivity(UnityPlayerActivity.class, inbound).setup();
        assertEquals("spring", Plugins.of(sdk, UserAttributesPlugin.class).getTrackingUserAttributes().get("campaign"));
    }
}
