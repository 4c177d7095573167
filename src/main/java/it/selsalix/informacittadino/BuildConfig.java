package it.selsalix.informacittadino;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.selsalix.informacittadino.dorgali";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dorgali";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "v1.4.10";
}
