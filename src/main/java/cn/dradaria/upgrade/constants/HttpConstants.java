/*
 * Holds the request parameter names, header values, timeouts and server paths used by the upgrade
 * network calls, and builds full endpoint URLs from them. Each URL getter joins a path constant to
 * host(), which picks the test or release host from the process-wide debug flag and lets a system
 * property replace either one. debug(true) must be called before a getter for that URL to point at
 * the test host, since the choice is made anew on every call.
 */
package cn.dradaria.upgrade.constants;

/**
 * 升级网络相关常量
 */

public class HttpConstants {
    public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";    // 网络传输内容类型
    public static final String FILE_CONTENT_TYPE = "application/ausp";   // 文件类型
    public static final String PHONE_ROM = "rom";
    public static final String PHONE_TYPE = "mobile_type";
    public static final String PHONE_IMEI = "imei";
    public static final String PHONE_OAID = "oaid";
    public static final String PHONE_VAID = "vaid";
    public static final String PHONE_AAID = "aaid";
    public static final String UPGRADE_STATUS = "upgrade_status";
    public static final String UPGRADE_TYPE = "upgrade_type";
    public static final String MESSAGE_TRIGGER = "message_trigger";

    public static final String PACKAGE_NAME = "package_name";
    public static final String PACKAGE_VERSION_CODE = "version_code";
    public static final String PACKAGE_MD5 = "check_sum";

    public static final String FROM_VERSION_CODE = "from_version_code";
    public static final String FROM_VERSION_NAME = "from_version_name";
    /**
     * Shared by every caller in the process; false, the initial value, selects the release host.
     */
    private static boolean sDebug = false;

    public static void debug(boolean debug) {
        sDebug = debug;
    }

    /**
     * The settings "upgrade.domain.test" and "upgrade.domain" (each ending with "/") point the
     * test and the release host at another server.
     */
    private static String host() {
        // Properties are read on each call, so setting one affects the next URL built; with debug
        // off and no property set, getCheckVersionURL yields HTTP_DOMAI_RELEASE followed by
        // service/get_version.do.
        return sDebug ? System.getProperty("upgrade.domain.test", HTTP_DOMAIN_TEST)
                : System.getProperty("upgrade.domain", HTTP_DOMAI_RELEASE);
    }

    public static String getCheckVersionURL() {
        return host() + GETVERSION;
    }

    public static String getVersionURLWithConfig() {
        return host() + GET_VERSION_WITH_CONFIG;
    }

    public static String getReportURL() {
        return host() + GET_UPDATE_REPORT;
    }

    public static String getDownloadUrl() {
        return null;
    }

    /**
     * Both values are milliseconds: 15000 for the request timeout and 5000 for reading.
     */
    public static final int HTTP_TIME_OUT = 15 * 1000;                   // 网络请求超时时间
    public static final int HTTP_READ_TIME_OUT = 5 * 1000;              // 网络请求读取超时时间
    public static final String DEVICE_TYPE = "device";
    public static final String PACKAGE_UNIQUE_KEY = "unique_key";
    public static final String PATCH_VALUE = "patch_value";
    public static final String PACKAGE_SIGN = "apk_sign";
    public static final String UPGRADE_SERVICE_CONFIG = "upgrade_service_config";
    public static final String PACKAGE_PATCH_MD5 = "";

    public static final String HTTP_DOMAIN_TEST = "https://ausp-test.vendor.example/";

    public static final String HTTP_DOMAI_RELEASE = "https://ausp.server.vendor.example/";

    public static final String GETVERSION = "service/get_version.do";

    public static final String GET_VERSION_WITH_CONFIG = "service/get_version_with_config.do";

    public static final String GET_UPDATE_REPORT = "service/upgrade_report.do";

    public static final String MSG_REQUEST_LIST = "msg_request_list";
}
