package cn.dradaria.paycomponent.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.paycomponent.AppContext;
import cn.dradaria.upgrade.util.MD5Util;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers of the pay screens: click guard, version, amounts and request signing.
 */
public class CommonUtils {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long sLastClickTime;

    /**
     * True when called again within 500 ms of the previous call.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < FAST_CLICK_INTERVAL;
        sLastClickTime = now;
        return fast;
    }

    /**
     * True when this app may install packages without asking the user.
     */
    public static boolean isCanSilentInstall() {
        return AppContext.getContext().checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAppVersion(Context context) {
        return AppUtil.getVersionName(context);
    }

    /**
     * An amount without trailing zeros and dot: "5.00" gives "5", "5.50" gives "5.5".
     */
    public static String subZeroAndDot(String value) {
        if (value != null && value.indexOf('.') > 0) {
            value = value.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return value;
    }

    /**
     * A discount rate as the tenths shown on a coupon, with the given decimals: "0.85" gives "8.5".
     */
    public static String getCouponDiscount(String rate, int scale) {
        try {
            return subZeroAndDot(new BigDecimal(rate).multiply(BigDecimal.TEN)
                    .setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString());
        } catch (Exception e) {
            return rate;
        }
    }

    /**
     * The parameters as key=value joined by "&", in key order.
     */
    public static String sortParms(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * MD5 of the text as lower-case hex.
     */
    public static String getDigestSign(String text) {
        return MD5Util.encode(text);
    }
}
