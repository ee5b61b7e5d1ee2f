/*
 * Collects the SDK's shared constants in one interface: preference file names and keys, default
 * key material, time limits, server hosts and paths, response codes, and bit masks for report
 * policy and switches. Policy and Switch values are each a single bit (0x01 to 0x40), so several
 * can be combined in one int and tested with a bitwise AND; for example, 0x02 | 0x08 = 0x0A. Time
 * limits mix units. DEFAULT_INTERVAL_SECONDS (21,600) and DATABASE_EXPIRED_SECONDS (345,600) are
 * in seconds, while AUDIT_MIN_INTERVAL, FETCH_MIN_TIME, the timeouts and RETRY_DELAY are in
 * milliseconds, so callers must convert before comparing them.
 */
package com.dradaria.reyun.utils;

import com.dradaria.reyun.sdk.ReYunSDK;

/**
 * Interface fields are implicitly public static final, so any class can read them without an
 * instance. TAG is computed from a class name when the interface initializes, so unlike the
 * literals it is not a compile-time constant.
 */
public interface ReYunConst {
    // 日志TAG
    String TAG = ReYunSDK.class.getSimpleName();
    // 存储数据key-value存储的preference文件名
    String REYUN_STORE_PREFERENCE = "ry";
    /**
     * A second preference file name, distinct from REYUN_STORE_PREFERENCE, so values saved under
     * it go to a separate file.
     */
    String REYUN_STORE_DS_PREFERENCE = "ds";
    // SDK名称
    String SDK_NAME = "nubia.reyun";
    // SDK版本
    String SDK_VERSION = "1.4.6_1222";
    // NUBIA 统计 API 1.0.2
    String NUBIA_API_VERSION = "V1.0.2";
    // 默认加密公钥的版本号
    int STR_AES_KEY_DEFAULT_VERSION = 1;
    // 默认加密公钥文本
    String STR_AES_KEY_DEFAULT = "MIGfMA0GCSaILGt4QIVDKIQAV8TOEGESwZRZxGFC7j3PItuuetVvKR2uPqPqeTOxL2GMJWejjxigQ3ZCVVyAc+PXw9jDmNTtPDQHmYKU65pAR6aNBvWfk9EI+qqoy5ve5HnjolMgsYmmu3vfuyLREoFA2FTV8pxDqGAP42t81fwQO0tcdXPPxifa5+19YeTYOojPA3nIhRrckiq+AoKBPVQN";
    // 从服务器更新的公钥数据的版本号
    String KEY_AES_PUBVER = "pubver";
    // 从服务器更新的公钥数据
    String KEY_AES_PUBKEY  = "pubpsw";
    // 持久化存储的偏好设置编码版本
    String encryptVersion = "1.0";
    /**
     * Kept as an int, unlike the string encryptVersion above, so it is compared numerically rather
     * than textually.
     */
    int STR_AES_TRAFFIC_VERSION_CODE = 30;
    // 是否启用数据加密
    boolean IS_DATA_ENCRYPT = false;

    // 会话开始时间
    String KEY_SESSION_START_TIME = "sst";
    // 记录已安装的标志
    String KEY_ALREADY_INSTALLED = "ai";
    // 本机生成的UUID
    String KEY_UUID = "uuid";
    // 服务器下发的上报策略
    String KEY_POLICY = "p";
    // 服务器下发的上报策略
    String KEY_POLICY_TIME = "p_time";
    /**
     * Shares the p_ prefix with KEY_POLICY and KEY_POLICY_TIME, keeping the policy-related keys
     * distinct from the short keys used elsewhere.
     */
    String KEY_POLICY_COUNT = "p_count";
    // 累计跟踪数
    String KEY_TRACK_COUNT = "tc";
    // 本地最后一个页面的恢复时间
    String KEY_RESUME_TIME = "rt";

    /**
     * Counterpart to KEY_RESUME_TIME. SESSION_END_LIMIT below is in milliseconds: 30_000 means 30
     * seconds.
     */
    String KEY_PAUSE_TIME = "pt";
    // 会话结束的时间间隔30s
    long SESSION_END_LIMIT = 30_000;

    // 黑白名单
    String STR_SWITCH = "switch";
    // 最后一次同步时间
    String STR_AUDIT_TIME = "audit_time";

    // 上一条数据的结束时间
    String STR_END_TIME = "end_time";
    // 本条数据的启动时间
    String STR_START_TIME = "start_time";
    // 页面停留时长
    String STR_DURATION = "duration";
    // 应用所在session
    String STR_SESSION = "session";

    // 上一次获取的时间
    String STR_FETCH_TIME = "fetch_time";

    // 最后一次上传数据的时间
    String STR_POST_BATCH_TIME = "post_batch_time";
    // 上下文
    String STR_CONTEXT = "context";
    // 电话号码
    String STR_PHONE = "phone";
    // 是否平板
    String STR_TABLET = "table";
    // 未知
    String STR_UNKNOWN = "unknown";

    // 读取电话权限
    int REQUEST_READ_PHONE_CODE = 0xABCDEF;
    // 间隔6小时1同步1次上报策略
    int DEFAULT_INTERVAL_SECONDS = 60 * 60 * 6;
    // 过期删除数据时间，数据仓库中超过该时间的数据将被删除，单位：秒，默认4天，即96小时
    int DATABASE_EXPIRED_SECONDS = 60 * 60 * 24 * 4;
    // 数据状态值：-1无，0正常，1发送中
    interface DataStatus {
        /**
         * Statuses are plain ints. NONE is negative so it can never equal NORMAL (0) or SENDING
         * (1).
         */
        int NONE = -1;
        int NORMAL = 0;
        int SENDING = 1;
    }

    // 域名
    interface Domain {
        /**
         * DEV and DEBUG hold the same host, so either build type reaches the same server. Only
         * RELEASE uses https.
         */
        String DEV = "http://10.206.19.187:8000";
        String DEBUG = "http://10.206.19.187:8000";
        String TEST = "http://api-data-test.vendor.example";
        String RELEASE = "https://api-data.vendor.example";
    }

    // API路径
    interface NubiaAPI {
        /**
         * Each path starts with a slash and has no host, so it is appended to one of the Domain
         * base values, none of which ends in a slash, to form a full URL.
         */
        String FETCH_TIME = "/stat/fetch_sys_time.do";
        String CHECK_WHITE = "/stat/check_white.do";
        String FETCH_POLICY = "/stat/fetch_report_policy.do";
        String UPLOAD_DATA = "/stat/upload_data.do";
    }

    /* 响应code码 */
    interface NubiaResponseCode {
        /** 请求成功 **/
        int SUCCESS = 0;
        /** 请求参数错误 **/
        int ERROR_PARAM = 1001;
        /** 更新时间出错 **/
        int ERROR_UP_TIME = 1002;
        /** 校验码错误 **/
        int ERROR_CHECK_SUM = 1003;
    }

    // 上报策略
    interface Policy {
        /** 是否在wifi下才上报数据，1，在wifi下才上报数据  0，任何网络都上传数据**/
        int ONLY_WIFI = 0x01;
        /** 是否有1条就立即上报，1，每条数据都是立即上报 0，数据先缓存  **/
        int UPLOAD_IMMEDIATELY = 0x02;
        /** 是否app启动就上报已存在的数据**/
        int UPLOAD_WHEN_STARTUP = 0x04;
        /** 是否按数据条数来上报，1，按数据条数触发上报  0，不按数据条数上报**/
        int UPLOAD_BATCH = 0x08;
        /** app退出的时候上报数据**/
        int UPLOAD_WHEN_QUIT = 0x20;
        /** 按时间间隔来上报**/
        int UPLOAD_INTERVAL = 0x10;
        /** debug模式**/
        int IS_DEBUG = 0x40;
    }

    // 开关
    interface Switch {
        /** 审核开关 **/
        int AUDIT = 0x08;
        /** 数据上传总开关(控制SDK) **/
        int SDK_UPLOAD = 0x02;
        /** 数据上传总开关(控制cc) **/
        int CC_UPLOAD = 0x04;
        /** 是否开启白名单 **/
        int WHITE_LIST = 0x01;
    }

    // 3小时检查一次白名单以及上报策略
    int AUDIT_MIN_INTERVAL = 3 * 60 * 60 * 1000;
    // 上一次上报的时间与当前时间的间隔必须大于60s, 防并发, 防瞎点
    int POST_BATCH_MIN_INTERVAL = 1000 * 60 * 1;
    // 数据库中允许存储的最大数据个数
    int MAX_TRACK_COUNT_ONE_DAY = 10_000;
    // 一次上报允许上报的最大数据个数
    int MAX_TRACK_COUNT_ONCE = 500;
    // 每隔24小时允许最小的获取时间间隔
    int FETCH_MIN_TIME = 1000 * 60 * 60 * 24;
    // 网络请求SOCKET连接超时时间
    int CONNECT_TIMEOUT = 30_000;
    // 网络请求SOCKET读取超时时间
    int READ_TIMEOUT = 30_000;

    // 本地缓存策略无网络时重连时长
    int RESEND_STARTUP_INTERVAL = 1000 * 30;
    /**
     * 重试的延迟间隔
     */
    long RETRY_DELAY = 5 * 60 * 1000L;
    /**
     * 重试次数
     */
    int RETRY_COUNT_LIMIT = 2;
}
