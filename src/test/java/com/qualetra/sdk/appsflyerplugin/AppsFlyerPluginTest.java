/*
 * Checks what the AppsFlyer plugin sends by swapping its facade for one that writes each call as a
 * string into sent. The tests pin down when events wait for a user, how purchases are labelled,
 * and when the library is started. They also cover how the conversion listener follows activities.
 */
package com.qualetra.sdk.appsflyerplugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.qualetra.sdk.FlareSDK;
import com.qualetra.sdk.Plugins;
import com.unity3d.player.UnityPlayerActivity;

import games.wellplayed.apocalypse.android.ApocalypseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerPluginTest {
    /**
     * A fresh SDK per test, so each test starts with no user set and no activity seen.
     */
    private final FlareSDK sdk = ApocalypseApplication.getSDK();
    /**
     * A new list per test, since JUnit builds a new instance for each test.
     */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void recordWhatReachesAppsFlyer() throws Exception {
        // Runs before each test so that no call in it reaches the real library.
        Plugins.replaceFacade(Plugins.of(sdk, AppsFlyerPlugin.class), "appsFlyerLibFacade", new AppsFlyerLibFacade() {
            @Override
            public void setCustomerIdAndTrack(String platformUserId, Context applicationContext) {
                sent.add("customer " + platformUserId);
            }

            @Override
            public void trackEvent(Context context, String name, Map<String, Object> customDataMap) {
                // A TreeMap sorts the keys so the text is stable, e.g. af_content_id comes before
                // af_revenue; a null map prints as null.
                sent.add(name + " " + (customDataMap == null ? null : new TreeMap<>(customDataMap)));
            }

            @Override
            public void waitForCustomerUserId(boolean wait) {
                sent.add("wait " + wait);
            }

            @Override
            public void init(String devKey, AppsFlyerConversionListener listener, Context application) {
                sent.add("init " + devKey);
            }

            @Override
            public void sendDeepLinkData(Activity activity) {
                sent.add("deep link data");
            }

            @Override
            public void unregisterConversionListener() {
                sent.add("unregister");
            }
        });
    }

    @Test
    public void eventsWaitForUserThenGoUnderMappedName() {
        sdk.trackEvent("level_up", Map.of("level", 3));
        sdk.setPlatformUser("player-1", "secret");
        sdk.setPlatformUser("player-2", "secret");
        sdk.trackEvent("level_up", Map.of("level", 4));
        sdk.trackEvent("not_mapped", Map.of());
        // The first event, sent before any user was set, is absent. The first user sends its id
        // and af_login, the second user sends nothing, and the unmapped event is dropped quietly.
        assertEquals(List.of("customer player-1", "af_login null", "af_level_achieved {level=4}"), sent);
    }

    @Test
    public void purchaseSendsItsFourFieldsOnceUserIsSet() {
        sdk.trackPurchase(0.99, "EUR", "gems_100", 1);
        sdk.setPlatformUser("player-1", "secret");
        // Clears what the user set-up sent, so only the purchase is checked.
        sent.clear();
        sdk.trackPurchase(0.99, "EUR", "gems_100", 2);
        // Price, currency, product and quantity map to af_revenue, af_currency, af_content_id and
        // af_quantity, and the recording facade lists them in sorted key order.
        assertEquals(List.of("af_purchase {af_content_id=gems_100, af_currency=EUR, af_quantity=2, af_revenue=0.99}"), sent);
    }

    @Test
    public void initialisesOnFirstCreatedActivityAndReEngagesOnAttribution() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Only the first activity starts the library; the second adds nothing.
        assertEquals(List.of("wait true", "init apocalypseDevKey0000", "deep link data"), sent);

        sent.clear();
        Plugins.of(sdk, AppsFlyerPlugin.class).onAppOpenAttribution(Map.of("campaign", "spring"));
        // An attribution callback sends an af_re_engage event with no payload.
        assertEquals(List.of("af_re_engage null"), sent);
    }

    @Test
    public void listenerStaysWhileAnActivityLivesAndReturnsWithTheNext() {
        ActivityController<UnityPlayerActivity> splash = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        sent.clear();
        splash.pause().stop().destroy();
        // Nothing is sent while another activity is still alive.
        assertEquals(List.of(), sent);

        game.pause().stop().destroy();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Destroying the last activity unregisters the listener, and the next activity starts the
        // library again.
        assertEquals(List.of("unregister", "wait true", "init apocalypseDevKey0000", "deep link data"), sent);
    }
}
