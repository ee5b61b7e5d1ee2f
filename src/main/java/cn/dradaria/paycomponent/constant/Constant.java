/*
 * Holds shared settings for the pay component: request action codes, message field names, network
 * timeouts, key material, per-app identifiers, QQ wallet parameter names and report event names.
 * Most entries are compile-time constants. A few are plain mutable statics (timeouts, desKey,
 * languageFlag, RSA_MODEL_HEX, the WX and QQ values), so any code can reassign them at runtime and
 * every reader then sees the new value.
 */
package cn.dradaria.paycomponent.constant;

public class Constant {

    public static final String PAY_BROADCAST_ACTION = "nubia.pay.broadcast.action";
    public static final String charset = "utf-8";
    public static final short VERSION = 1;
    /**
     * The ACT_ codes are shorts, so callers that pass them where an int is expected get them
     * widened without a cast.
     */
    public static final short ACT_GET_CHANNELS = 1;
    public static final short ACT_PAY = 2;
    public static final short ACT_VERIFY_ORDER = 3;
    public static final int DATA_TYPE_0 = 0;
    public static final int DATA_TYPE_1 = 1;
    public static final int DATA_TYPE_2 = 2;
    public static final int DATA_TYPE_3 = 3;
    public static final int DATA_TYPE_4 = 4;
    public static final String MESSAGE_RULES = "rules";
    public static final String MESSAGE_CONTENT = "content";
    public static final String MESSAGE_NAME = "name";
    public static final String MESSAGE_DATA = "data";
    /**
     * Both timeouts can be changed at runtime because neither is final; the numbers carry no unit
     * in this class.
     */
    public static int sConnectTimeout = 15000;
    public static int sReadTimeout = 20000;
    /**
     * Starts as null; nothing in this class sets it.
     */
    public static byte[] desKey = null;
    public static byte languageFlag = 0;
    public static final String IN_RSA_MODEL_HEX = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDrmav30i8/RSX1+uxrOtVXa368s6tuY1aG" +
            "166qqdVdYwEEt2zqWiidl/G9m8XBP321NvuWpgtiPB+rTd18PtUKeG1GT2O8lA27GrJFHgGWiqk30C4AGS9GXk7lED3d/gcnjWrUG2jY4JutqdAVm1HB" +
            "7Y5sV50ZrAuCwhcvvZpXsQIDAQAB";
    /**
     * Starts out pointing at IN_RSA_MODEL_HEX but is reassignable, unlike OUT_RSA_MODEL_HEX. At
     * present both literals have identical text.
     */
    public static String RSA_MODEL_HEX = IN_RSA_MODEL_HEX;
    public static final String RSA_PUB_KEY_HEX = "10001";
    public static final String OUT_RSA_MODEL_HEX = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDrmav30i8/RSX1+uxrOtVXa368s6tuY1aG" +
            "166qqdVdYwEEt2zqWiidl/G9m8XBP321NvuWpgtiPB+rTd18PtUKeG1GT2O8lA27GrJFHgGWiqk30C4AGS9GXk7lED3d/gcnjWrUG2jY4JutqdAVm1HB" +
            "7Y5sV50ZrAuCwhcvvZpXsQIDAQAB";

    public static final String CLOUD_APP_ID = "YOUR_CLOUD_APP_ID";
    public static final String CLOUD_APP_DEV_ID = "YOUR_CLOUD_APP_DEV_ID";

    public static final String THEME_APP_ID = "YOUR_THEME_APP_ID";
    public static final String THEME_APP_DEV_ID = "YOUR_THEME_APP_DEV_ID";

    public static final String READ_APP_ID = "YOUR_READ_APP_ID";
    public static final String READ_APP_DEV_ID = "YOUR_READ_APP_DEV_ID";

    public static String WX_APPID = "YOUR_WX_APPID";
    public static String QQ_APPID = "YOUR_QQ_APPID";
    /**
     * Built once, when the class initialises, from QQ_APPID's value at that time. Reassigning
     * QQ_APPID later leaves this scheme unchanged, so it must be reassigned as well, for example
     * to "qwallet" plus the new id.
     */
    public static String QQ_SCHEME = "qwallet" + QQ_APPID;
    public static String QQ_SERIAL_NUMBER = "serialNumber";
    public static String QQ_TOKEN_ID = "tokenId";
    public static String QQ_PUB_ACC = "pubAcc";
    public static String QQ_PUB_ACC_HINT = "pubAccHint";
    public static String QQ_NONCE = "nonce";
    public static String QQ_TIME_STAMP  = "timeStamp";
    public static String QQ_BARGAINOR_ID = "bargainorId";
    public static String QQ_SIG = "sig";
    public static String QQ_SIG_TYPE = "sigType";


    /**
     * Fields declared in an interface are implicitly public static final, so these event names are
     * compile-time constants.
     */
    public interface ReportEvent {
        String PAY_MAIN_CANNEL = "pay_main_cancel";
        String PAY_CHANNEL_CANNEL = "pay_channel_cancel";
        String PAY_CANCEL_POP_SHOW = "pay_cancel_pop_show";
        String PAY_CANCEL_POP_CONTINUE = "pay_cancel_pop_continue";

        String PAY_RESULT_OK_APP = "pay_result_ok_app";
        String PAY_RESULTMSG_ERROR = "pay_resultMsg_error";

        String PAY_CHANNEL_COMMIT_APP = "pay_channel_commit_app"; //支付渠道确认
        String PAY_ORDER_COUNT = "pay_order_count";//订单量统计
    }


}
