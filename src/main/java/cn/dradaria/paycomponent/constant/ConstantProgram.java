/*
 * Collects the string keys and values the pay component exchanges. These include the broadcast
 * action and extras for reporting a pay result, request-type markers, query-parameter tags for
 * direct channel selection, request parameter names and display-template values. All members are
 * compile-time constants, so callers can use them in switch labels. Each value is fixed text, so
 * renaming a constant is safe but changing its string alters the key that other code reads or
 * writes.
 */
package cn.dradaria.paycomponent.constant;

public class ConstantProgram {

    public static final String Reyun_CHANNEL_ID = "nubia";

    /**
     * ACTION_PAY_RESULT names the result action. PAY_RESULT, PAY_RESULT_MESSAGE and
     * PAY_RESULT_CODE are separate keys, so a reader of the result has to use these exact strings.
     */
    public static final String ACTION_PAY_RESULT = "pay_result_component";
    public static final String PAY_RESULT = "pay_result";
    public static final String PAY_RESULT_MESSAGE = "pay_result_msg";
    public static final String PAY_RESULT_CODE = "pay_result_code";
    public static final String PAY_DISPLAY_TEMPLATE = "display_template";
    public static final String NUBIA_GAME_CENTER = "NiuGameCenter";
    public static final String REQUEST_TYPE = "request_type";
    public static final String REQUEST_TYPE_CONTRACT = "request_type_contract";
    public static final String REQUEST_TYPE_UNCONTRACT = "request_type_unContract";
    public static final String REQUEST_TYPE_QUERY_CONTRACT = "request_type_query_unContract";
    public static final String DIRECT_PAY = "direct_pay";
    public static final String NUBIA_CHANNEL = "nubia_channel";

    // query parameter
    public static final String NO_CHOOSE_TAG = "noPayTag";
    /**
     * The tag values that follow are channel identifiers in mixed case, unlike the snake_case keys
     * around them. Comparing them with a different case will not match under equals.
     */
    public static final String DIRECT_PAY_CHANNEL_TAG = "pay_channel_tag_new";
    public static final String ORDER_ID = "cp_order_id";
    public static final String QQ_WALLET_TAG = "QqWalletPay";
    public static final String SUNING_WAP_TAG = "SuningWapPay";
    public static final String UNION_PAY_TAG = "UnionPay";
    public static final String WX_PHONE_PAY_TAG = "WeiXinAppPay";
    public static final String ALI_PHONE_PAY_TAG = "AliPhonePay";

    // request parameter
    public static final String PRODUCT_ID = "product_id";
    public static final String PRODUCT_NAME = "product_name";
    public static final String CP_ORDER = "cp_order";
    public static final String CP_APPID = "cp_appid";
    public static final String CHANNEL_DIS = "channel_dis";
    public static final String NUMBER = "number";
    public static final String PAY_CHANNEL = "pay_channel";
    public static final String APP_KEY = "app_key";
    public static final String NONCE = "nonce";
    public static final String PRICE = "price";
    public static final String PRODUCT_UNIT = "product_unit";
    public static final String AMOUNT = "amount";
    public static final String PRODUCT_DES = "product_des";
    public static final String DEVICE_ID = "device_id";
    public static final String APK_VERSION = "apk_version";
    public static final String SDK_VERSION = "sdk_version";
    public static final String APP_VERSION = "app_version";
    public static final String UID = "uid";
    public static final String TOKEN_ID = "token_id";
    public static final String NETWORK = "network";
    public static final String PHONE_TYPE  = "phone_type";
    public static final String SCREEN_ORIENT = "screen_orient";
    public static final String IMEI = "imei";
    public static final String APP_ID = "app_id";
    public static final String SIGN = "sign";
    public static final String MODEL = "model";


    /**
     * The display values are strings, not ints, so a caller has to compare them with equals. "1"
     * is portrait full screen, "2" is portrait pop-up and "3" is landscape, even though they are
     * declared in the order 3, 1, 2.
     */
    public interface PAY_DISPLAY_VALUE {
        //横屏
        String LANDSCAPE_POP = "3";
        //竖屏,全屏
        String PORTRAIT_FULL_SCREEN  = "1";
        //竖屏,pop
        String PORTRAIT_POP = "2";
    }


}
