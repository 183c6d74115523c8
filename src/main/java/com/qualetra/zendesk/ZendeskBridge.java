/*
 * Exposes methods called from Unity that set up the Zendesk support SDK and open its help center,
 * new-request and request-list screens on Unity's current activity. initialize must run before any
 * screen is shown: it initializes the core SDK, then Support on top of it, then sets a JWT
 * identity. Each show method builds the same custom ticket fields through getRequestCustomFields
 * and attaches them, with a fixed ticket form id, to a RequestActivity setup, so a ticket created
 * from any screen carries the player, game and device details.
 */
package com.qualetra.zendesk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.zendesk.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import zendesk.commonui.UiConfig;
import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/*
 * Bridges calls from Unity to the Zendesk support SDK on Android.
 */

public class ZendeskBridge {

    /**
     * Returns without setting anything up when Unity has no current activity.
     */
    public void initialize(String zendeskUrl, String applicationId, String oAuthClientId, String jwtIdentitySubject, String zendeskKey) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Log.w("ZendeskBridge", "Unity's current activity is null, cannot initialize ZendeskSDk");
            return;
        }

        Zendesk.INSTANCE.init(activity.getApplication(), zendeskUrl, applicationId, oAuthClientId);
        Logger.setLoggable(true);

        // Support is initialized with the already initialized Zendesk instance, so this must
        // follow the core init.
        Support.INSTANCE.init(Zendesk.INSTANCE);

        // The identity string joins subject and key with a colon, e.g. "abc" and "k1" give
        // "abc:k1".
        JwtIdentity jwtIdentity = new JwtIdentity(String.format("%s:%s", jwtIdentitySubject, zendeskKey));
        Zendesk.INSTANCE.setIdentity(jwtIdentity);
    }

    public void showHelpCenterWithCategoryId(long categoryId, String flareId, String gameId, String userId, String device) {
        // Config the list of requests/tickets
        List<CustomField> customFields = getRequestCustomFields(flareId, gameId, userId, "", device);
        Long requestForm = 360000299553L;
        // The request screen's setup is built here but not shown; passing it to the help center
        // makes a request opened from there use the same form and fields, with an empty category.
        UiConfig requestActivityConfig = RequestActivity.builder()
                .withTicketForm(requestForm,customFields)
                .config();
        HelpCenterActivity.builder()
                .withArticlesForCategoryIds(categoryId)
                .show(UnityPlayer.currentActivity, requestActivityConfig);
    }

    public void showRequest(String category, String flareId, String gameId, String userId, String device) {
        List<CustomField> customFields = getRequestCustomFields(flareId, gameId, userId, category, device);
        Long requestForm = 360000299553L;

        RequestActivity.builder()
                .withTicketForm(requestForm,customFields)
                .show(UnityPlayer.currentActivity);
    }

    public void showRequestList(String flareId, String gameId, String userId, String device) {
        // Config the list of requests/tickets
        List<CustomField> customFields = getRequestCustomFields(flareId, gameId, userId, "", device);
        Long requestForm = 360000299553L;
        // As with the help center, requests opened from the list use this form setup, again with
        // an empty category.
        UiConfig requestListActivityConfig = RequestActivity.builder()
                .withTicketForm(requestForm,customFields)
                .config();
        RequestListActivity.builder()
                .show(UnityPlayer.currentActivity, requestListActivityConfig);
    }

    @NonNull
    private List<CustomField> getRequestCustomFields(String flareId, String gameId, String userId, String category, String device) {
        List<CustomField> customFields = new ArrayList<>();
        customFields.add(new CustomField(28517592L, "Type"));
        customFields.add(new CustomField(25238599L, flareId));
        customFields.add(new CustomField(25597895L, userId));
        customFields.add(new CustomField(360009582793L, gameId));
        customFields.add(new CustomField(360016721614L, device));
        customFields.add(new CustomField(25237779L, category));
        customFields.add(new CustomField(25237809L, "android"));
        return customFields;
    }
}
