/*
 * Checks under Robolectric how the Zendesk bridge sets up the Zendesk singleton, and which support
 * screens it opens with which ticket form. Before each test the game activity is created, and
 * started screens are popped from that activity's shadow, so the bridge must start them from it.
 * The request form travels as UiConfig extras. form() flattens a request builder into the form id
 * followed by id=value pairs, for comparison with expectedForm.
 */
package com.qualetra.zendesk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import zendesk.commonui.UiConfig;
import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

@RunWith(RobolectricTestRunner.class)
public class ZendeskBridgeTest {
    /**
     * JUnit builds a new test instance for each method, so every test gets its own bridge.
     */
    private final ZendeskBridge bridge = new ZendeskBridge();
    private Activity game;

    @Before
    public void runGame() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).create().get();
    }

    /** The started screen, checked to be of the given type. */
    private Intent started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The ticket form id, then each custom field as id=value. */
    private static List<String> form(UiConfig config) {
        // The cast fails unless the config is a RequestActivity builder; this is how the tests
        // assert that it is a request form.
        RequestActivity.Builder request = (RequestActivity.Builder) config;
        List<String> form = new ArrayList<>(List.of(String.valueOf(request.getTicketFormId())));
        for (CustomField field : request.getCustomFields()) {
            form.add(field.getId() + "=" + field.getValue());
        }
        return form;
    }

    private static List<String> expectedForm(String category) {
        // The ids and the Type and android values are the same in every form. flare-1, user-1,
        // game-1 and Pixel come from the test calls, so only the category field differs, and it is
        // empty unless a category is passed.
        return List.of("360000299553", "28517592=Type", "25238599=flare-1", "25597895=user-1", "360009582793=game-1",
                "360016721614=Pixel", "25237779=" + category, "25237809=android");
    }

    private static UiConfig onlyConfig(Intent intent) {
        List<?> configs = (List<?>) intent.getSerializableExtra(UiConfig.EXTRA_UI_CONFIGS);
        assertEquals(1, configs.size());
        return (UiConfig) configs.get(0);
    }

    @Test
    public void initializeWithoutGameActivityDoesNothing() {
        // With no current Unity activity, the bridge must not set anything.
        UnityPlayer.currentActivity = null;
        bridge.initialize("https://nobody.zendesk.com", "app", "client", "nobody", "key");
        JwtIdentity identity = Zendesk.INSTANCE.getIdentity();
        // Zendesk.INSTANCE is a process-wide singleton that may still hold an identity from
        // another test. So this only checks that nobody:key was not set, and it allows for no
        // identity at all.
        assertNotEquals("nobody:key", identity == null ? null : identity.getJwtUserIdentifier());
    }

    @Test
    public void initializeSetsJwtIdentityOfSubjectAndKey() {
        bridge.initialize("https://apocalypse.zendesk.com", "app", "client", "abc", "k1");
        assertEquals("https://apocalypse.zendesk.com", Zendesk.INSTANCE.getZendeskUrl());
        // The JWT user identifier is the subject and the key joined by a colon.
        assertEquals("abc:k1", Zendesk.INSTANCE.getIdentity().getJwtUserIdentifier());
    }

    @Test
    public void helpCenterOpensForCategoryWithRequestForm() {
        bridge.showHelpCenterWithCategoryId(42L, "flare-1", "game-1", "user-1", "Pixel");
        Intent intent = started(HelpCenterActivity.class);
        // The category id arrives as a one-element long array.
        assertArrayEquals(new long[]{42L}, intent.getLongArrayExtra(HelpCenterActivity.EXTRA_CATEGORY_IDS));
        assertEquals(expectedForm(""), form(onlyConfig(intent)));
    }

    @Test
    public void requestOpensWithCallersCategory() {
        bridge.showRequest("billing", "flare-1", "game-1", "user-1", "Pixel");
        // The help centre and the request list get a one-item list; the request screen gets the
        // builder itself as the UiConfig extra.
        UiConfig config = (UiConfig) started(RequestActivity.class).getSerializableExtra(UiConfig.EXTRA_UI_CONFIGS);
        // The caller's category fills the category field; the other two screens leave it empty.
        assertEquals(expectedForm("billing"), form(config));
    }

    @Test
    public void requestListOpensWithRequestForm() {
        bridge.showRequestList("flare-1", "game-1", "user-1", "Pixel");
        assertEquals(expectedForm(""), form(onlyConfig(started(RequestListActivity.class))));
    }
}
