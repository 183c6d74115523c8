package games.wellplayed.apocalypse.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "games.wellplayed.apocalypse.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10040004;
  public static final String VERSION_NAME = "40.4";
}
