/*
 * Mutable process-wide settings for the payment component: network timeouts, key material slots,
 * app identifiers copied from Constant, and the string keys that name payment parameters.
 */
package unnamed;

import cn.dradaria.paycomponent.constant.Constant;

public class PayConfig {
    public static int connectTimeout = 15000;
    public static int readTimeout = 20000;

    /**
     * keyBytes starts as null, so any reader must handle null until it is assigned.
     */
    public static byte[] keyBytes = null;
    public static byte keyFlag = (byte) 0;
    public static String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDrmav30i8/RSX1+uxrOtVXa368s6tuY1aG166qqdVdYwEEt2zqWiidl/G9m8XBP321NvuWpgtiPB+rTd18PtUKeG1GT2O8lA27GrJFHgGWiqk30C4AGS9GXk7lED3d/gcnjWrUG2jY4JutqdAVm1HB7Y5sV50ZrAuCwhcvvZpXsQIDAQAB";

    /**
     * These are copied once during class initialization; later assignments elsewhere do not flow
     * back into Constant.
     */
    public static String wxAppId = Constant.WX_APPID;
    public static String qqAppId = Constant.QQ_APPID;
    public static String qWalletScheme = Constant.QQ_SCHEME;

    public static String serialNumberKey = "serialNumber";
    public static String tokenIdKey = "tokenId";
    public static String pubAccKey = "pubAcc";
    public static String pubAccHintKey = "pubAccHint";
    public static String nonceKey = "nonce";
    public static String timeStampKey = "timeStamp";
    public static String bargainorIdKey = "bargainorId";
    public static String sigKey = "sig";
    public static String sigTypeKey = "sigType";
}
