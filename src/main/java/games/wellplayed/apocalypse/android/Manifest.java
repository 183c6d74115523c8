/*
 * Exposes one app-scoped permission name as a compile-time string constant.
 */
package games.wellplayed.apocalypse.android;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "games.wellplayed.apocalypse.android.permission.C2D_MESSAGE";
    }
}
