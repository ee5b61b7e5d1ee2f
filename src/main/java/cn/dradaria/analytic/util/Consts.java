/*
 * Holds shared constants and a few mutable static settings used across the analytics code. These
 * include preference keys, package and service names, network type labels, send status codes, and
 * the slice protocol used by CommonInfoFactory when splitting large data. The fields whose names
 * start with "s" are not final and can be reassigned at run time, so their initial values are only
 * defaults.
 */
package cn.dradaria.analytic.util;

public class Consts {
    
    // 错误报告截取长度
    public static final int CRASH_INFO_MAX_LENGTH = 3000;
    public static final String EVENT_KEY = "Event";
    public static final String CRASH_KEY = "Crash";
    public static final String SESSION_KEY = "Session";
    public static final String UPDATE_APK_PATH = "update_apk_path";
    public static final int    MAX_NUM_PER_SEND = 6000;
    public static final String USER_EXPERIENCE_PLAN = "user_experience_plan";
    // notification event name
    public static final String METHOD_ONRESUME = "onResume";
    public static final String METHOD_ONPAUSE = "onPause";

    public static final String NUBIA_TRAFFIC_CONTROL_APP_NAME = "cn.dradaria.trafficcontrol";
    public static final String NUBIA_TRAFFIC_CONTROL_SERVICE_NAME = "cn.dradaria.trafficcontrol.service.TrafficControlService";
    public static final String NUBIA_PUSH_APP_NAME = "cn.dradaria.neopush";
    public static final String ZTE_PUSH_APP_NAME = "com.zte.neopush";
    public static final String ANDROID = "Android";
    public static final String DEFAULT_COUNTRY_CODE = "CN";
    public static final String DEFAULT_LANGUAGE_CODE = "zh";
    public static final int DEFAULT_TIME_ZONE = 8;
    // 用户账号信息
    public static final String NUBIA_ACCOUNT_APP_NAME = "cn.dradaria.accounts";
    public static final String NUBIA_ACCOUNT_TYPE = "com.ztemt";
    public static final String NUBIA_ACCOUNT_FIELD_USER_ID = "userId";
    public static final String NUBIA_ACCOUNT_FIELD_USER_NAME = "username";
    public static final String NUBIA_ACCOUNT_FIELD_NICK_NAME = "nickname";
    public static final String NUBIA_ACCOUNT_FIELD_MOBILE = "mobile";
    // 网络类型
    public static final String UN_KNOWN = "unKnow";
    public static final String NETWORK_TYPE_WIFI = "WIFI";
    public static final String NETWORK_TYPE_2G = "2G";
    public static final String NETWORK_TYPE_3G = "3G";
    public static final String NETWORK_TYPE_4G = "4G";
    public static final String GPRS = "GPRS";
    public static final String EDGE = "EDGE";
    public static final String UMTS = "UMTS";
    public static final String CDMA = "CDMA";
    public static final String EVDO_0 = "EVDO_0";
    public static final String EVDO_A = "EVDO_A";
    public static final String EVDO_B = "EVDO_B";
    public static final String IDEN = "IDEN";
    public static final String EHRPD = "EHRPD";
    public static final String HSPA = "HSPA";
    public static final String HSDPA = "HSDPA";
    public static final String HSUPA = "HSUPA";
    public static final String HSPAP = "HSPAP";
    public static final String RTT = "RTT";
    public static final String LTE = "LTE";

    public static final long UN_KNOWN_DEVICE_MANUTIME = 0;
    public static final int UN_KNOWN_RESOLUTION = 0;

    // 页面统计事件
    public final static String NUBIA_CATEGORY = "nubia_category";
    public final static String NUBIA_CATEGORY_DEFAULT = "nubia_category_default";
    public final static String NUBIA_EVENTID= "nubia_eventid";

    // 数据发送状态
    public final static int SEND_STATUS_SENDING = 0;
    public final static int SEND_STATUS_SEND_COMPLETED = 1;
    public final static int SEND_STATUS_SEND_UNSEND = 2;

    // 下发默认策略状态
    public static final int DEFAULT_SEND_STRATEGY_ID = 0;
    public static final String PREF_KEY_STRATEGY_TYPE = "pref_key_strategy_type";
    public static final String PREF_KEY_SWITCH_EVENTS= "pref_key_switch_events";
    /**
     * Returned by SharedPreferEditor.getLastSendAppVersionCode when no version code has been
     * saved.
     */
    public static final int DEFAULT_APP_VERSION_CODE = 1;

    public static final int BATCH_SIZE = 10;

    // 连接服务的限制时间，10分钟
    public static int sUnBindServiceTimeout = 10 * 60 * 1000;
    // 连接服务超时时间
    public static int sConnectServiceTimeout = 20 * 1000;

    // 服务通信类型
    public static final int NO_SLICE = 0; // 不进行分块发送
    public static final int SLICE = 1; // 进行分块发送
    /**
     * This size is measured in String characters through length() and substring, not in bytes.
     */
    public static final int BIG_DATA_SLICE_SIZE = 2048; // 数据块大小
    // 分块数据通信标记
    public static final int REMOTE_RESPONSE_START = 1; // 开始分块发送
    public static final int REMOTE_RESPONSE_SUCCESS = 2; // 结束分块发送
    /**
     * These mark a slice's position. FIRST_SLICE has the same value as NO_SLICE, and MIDDLE_SLICE
     * the same as SLICE, so a value means something only together with the field it was read from.
     */
    public static final int FIRST_SLICE = 0; // 第一次分块发送
    public static final int MIDDLE_SLICE = 1; // 中间分块发送
    public static final int LAST_SLICE = 2; // 最后一次分块发送

    public static final int APP_MAX_NUM_PER_DAY = 3000;

    public static final int SESSION_DATA_INVALID_PERIOD = 1440;

    public static int sDataUploadPeriod = 360;
    public static int sUrgentDataUploadPeriod = 10;
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    public static int sStopServiceTimeout = 5 * 60 * 1000;
    public static boolean sIsSdkVersionHigherThanDataUpload = false;
    
    public static final int NO_URGENT_DATA  = -1;
    public static final int URGENT_DATA    = 0;

    /**
     * Evaluates to 72.
     */
    public static final int MAX_DATA_STORE_IN_HOUR = 3 * 24;

    
}
