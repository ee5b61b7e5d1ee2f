/*
 * Lists the integer result codes the pay component reports. The codes fall into groups: general
 * results (-1, 0, small positives and even codes in the 100s), install and update markers (31, 41,
 * 51), SDK-defined codes (9999, init failures 1001–1010 and pay failures 2001–2013) and negative
 * install and pay-availability failures (-102 to -112). No two constants share a value, so a code
 * maps back to a single name. Because the values are compile-time constants, switch statements
 * over them compile directly.
 */
package cn.dradaria.paycomponent.constant;

public class  ErrorCode {

    public static final int CONNET_DATA_ERROR = -1;
    /**
     * SUCCESS (0) and DIRACT_SUCCESS (9999) are distinct values, so a check against only one of
     * them will not accept the other.
     */
    public static final int SUCCESS = 0;
    public static final int HEAD_DATA_ERROR = 1;
    public static final int SERVER_QUERY_ERROR = 3;
    public static final int DATA_ERROR = 7;
    public static final int CHECK_CODE_FAIL = 10;
    public static final int INVALID_ENCRYPT_TYPE = 12;
    public static final int INVALID_APPID = 13;
    public static final int SESSION_INVALID = 102;
    public static final int USER_CANCEL_PAY = 104;
    public static final int PAY_COMFIRM = 106;
    public static final int NET_ERROR = 110;
    public static final int MEMORY_ERROR = 114;
    /**
     * The constants are not in numeric order: PRAM_ERROR (112) sits after MEMORY_ERROR (114), and
     * REQUEST_TIME_OUT (122) after GET_CHANNEL_FAILED (126). Before adding a code, check every
     * value for a clash.
     */
    public static final int PRAM_ERROR = 112;
    public static final int CONNECT_ERROR = 116;
    public static final int INTERNAL_ERROR = 118;
    public static final int START_SILENT_INSTALL = 31;
    public static final int START_NORMAL_INSTALL = 41;
    public static final int START_FORCE_UPDATE = 51;
    public static final int NETWORK_FAIL = 120;
    public static final int GET_CHANNEL_FAILED = 126;
    public static final int REQUEST_TIME_OUT = 122;
    public static final int PACKAGE_INVALID = 124;
    public static final int PAY_SUCCESS_SIGN_FAIL = 128;

    //------------ sdk custom define --------------
    // init
    public static final int DIRACT_SUCCESS = 9999;
    public static final int INVALID_PUBLICKEY = 1001;
    public static final int INVALID_THREEDES_KEY = 1002;
    public static final int INVALID_APPKEY = 1003;
    public static final int APPID_EMPTY = 1004;
    public static final int TOKENID_EMPTY = 1005;
    public static final int PUBLICKEY_EMPTY = 1006;
    public static final int SIGN_EMPTY = 1007;
    public static final int APPKEY_EMPTY = 1008;
    public static final int INVALID_UID = 1009;
    public static final int REQUEST_FREQUEMCY = 1010;
    // pay
    public static final int CREATE_PAYORDER_FAIL = 2001;
    public static final int CP_ORDER_EMPTY = 2002;
    public static final int PAY_CHANNEL_EMPTY = 2003;
    public static final int AMOUT_EMPTY = 2004;
    public static final int CURRENCY_EMPTY = 2005;
    public static final int PRODUCT_NAME_EMPTY = 2006;
    public static final int PRODUCT_DES_EMPTY = 2007;
    public static final int PAY_AMOUT_ERROR = 2008;
    public static final int ORDER_SIGN_ERROR = 2009;
    public static final int PRODUCT_NUMBER_EMPTY = 2010;
    public static final int ORDER_DEALING = 2012;
    public static final int TIMESTAMP_EMPTY =2013;

    //----------安装失败错误码-------------
    public static final int INSTALL_FAILED = -110;
    public static final int PAY_RESULT_LOSE = -112;
    public static final int ASSETS_APK_READ_ERROR = -108;
    public static final int PAY_NOT_INSTALL = -106;
    public static final int ASSETS_EXIST_NULL = -104;
    public static final int PAY_INFO_NULL = -102;
}
