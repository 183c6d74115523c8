/*
 * Holds the one SDK in a static field that the game's scripts reach through getSDK.
 */
package games.wellplayed.apocalypse.android;

import android.app.Application;

import com.qualetra.sdk.FlareSDK;
import com.qualetra.sdk.useragreement.UserAgreement;

/** The app's start, named in the manifest: creates the SDK and checks the user
 * agreement before the first activity. */
public class ApocalypseApplication extends Application {
    private static FlareSDK sdk;

    /** The SDK, for the game's scripts. */
    public static FlareSDK getSDK() {
        // Null before onCreate runs.
        return sdk;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK is built before the agreement check, so its plugins are already registered for
        // the first activity.
        sdk = new FlareSDK(this, getString(R.string.flare_app_key));
        UserAgreement.checkUserAgreement(this);
    }
}
