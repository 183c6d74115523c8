package games.wellplayed.apocalypse.android;

import android.app.Application;

/** The app's start, named in the manifest. */
public class ApocalypseApplication extends Application {
}
