package gartevan.com.calvotra;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "gartevan.com.insraHome";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "insraHome";
  public static final int VERSION_CODE = 2019042503;
  public static final String VERSION_NAME = "1.1.2.9";
}
