/*
 * Checks under Robolectric that the user agreement screen is started over the game until the shown
 * version is accepted, and that quitting from it closes the app. Started screens are popped from
 * the application shadow one at a time, and UserAgreementActivity is then built from the popped
 * intent. The accepted version lives in the default shared preferences, which the tests read and
 * overwrite directly. Calling checkUserAgreement again plays a new app start.
 */
package com.qualetra.sdk.useragreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.qualetra.sdk.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Null when the app has started no activity since the last pop; this is how the tests assert
     * that the agreement stayed away.
     */
    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Fails unless the next started screen is the agreement, then builds the agreement from that
     * very intent so any extras it carries reach it.
     */
    private UserAgreementActivity openAgreement() {
        Intent agreement = shadowOf(app).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        return Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
    }

    @Test
    public void agreementCoversGameUntilAcceptedAndReturnsForAnotherVersion() {
        // Setting up the game activity is what starts the agreement screen.
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UserAgreementActivity agreement = openAgreement();
        agreement.findViewById(R.id.acceptButton).performClick();
        assertTrue(agreement.isFinishing());
        // The accepted version is stored as 1. The -1 default tells an absent key apart from any
        // stored version.
        assertEquals(1, preferences.getInt(UserAgreement.KEY_USER_AGREEMENT_ACCEPTED_VERSION, -1));
        // Back in the game after accepting, nothing may be started again.
        game.pause().resume();
        assertNull(nextStarted());

        UserAgreement.checkUserAgreement(app); // a new start
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertNull(nextStarted());

        // Storing 0, older than the version shown, makes the agreement due again.
        preferences.edit().putInt(UserAgreement.KEY_USER_AGREEMENT_ACCEPTED_VERSION, 0).commit();
        UserAgreement.checkUserAgreement(app);
        // This activity is created and finished but never started, so it must not use up the
        // pending agreement: the game resumed next must still get it.
        ActivityController<UnityPlayerActivity> finishedAtOnce = Robolectric.buildActivity(UnityPlayerActivity.class).create();
        finishedAtOnce.get().finish();
        finishedAtOnce.destroy(); // before any activity has started since the callbacks came back
        game.pause().resume();
        assertEquals(UserAgreementActivity.class.getName(), nextStarted());
    }

    @Test
    public void quitFinishesStartedActivitiesAndGoesHome() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UserAgreementActivity agreement = openAgreement();
        agreement.findViewById(R.id.quitButton).performClick();
        // Quit finishes every started activity, the game included, then starts the home-screen
        // intent.
        assertTrue(game.isFinishing());
        assertTrue(agreement.isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** A staging build reads flaresdk_staging.json, which has no agreement section. */
    @Test
    @Config(application = Application.class)
    public void withoutAgreementSectionNothingIsShown() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putBoolean("flareStaging", true);
        // Marks the app as a staging build through application meta-data, which the package
        // manager hands back.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        UserAgreement.checkUserAgreement(app);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertNull(nextStarted());
    }
}
