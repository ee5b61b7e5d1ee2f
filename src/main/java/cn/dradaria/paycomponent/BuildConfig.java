package cn.dradaria.paycomponent;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "cn.dradaria.paycomponent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "formal";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "1.6.0.05061";
}
