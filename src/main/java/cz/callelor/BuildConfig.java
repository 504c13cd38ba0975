package cz.callelor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cz.callelor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "neniEmulator";
  public static final int VERSION_CODE = 106;
  public static final String VERSION_NAME = "3.77";
  public static final String serverInfo = "https://server.example/cloud/infoo/comm.php";
  public static final int debug = 0;
  public static final int emulator = 0;
}
