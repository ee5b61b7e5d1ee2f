package cn.dradaria.paycomponent.network;

import cn.dradaria.paycomponent.constant.BuildConfig;

import com.dradaria.reyun.sdk.ReYunSDK;

/**
 * Addresses of the pay server and the analytics keys. The setting "pay.server" (a Java system
 * property) points every address at another pay server.
 */
public class Urls {
    private static final String PAY_HOST = "https://pay.example";

    private static String host() {
        // The property value is used as given; a trailing slash in it gives a double slash before
        // the path.
        return System.getProperty("pay.server", PAY_HOST);
    }

    /** True in the development and test flavours. */
    public static boolean isDebug() {
        // Every flavour other than FORMAL counts as debug.
        return BuildConfig.CONFIG != BuildConfig.Builder.FORMAL;
    }

    public static ReYunSDK.Environment getReyunEnv() {
        // Debug builds report to the analytics Test environment, and all others to Release.
        return isDebug() ? ReYunSDK.Environment.Test : ReYunSDK.Environment.Release;
    }

    public static String getReyunAppKey() {
        // Each key getter uses the same flavour check as getReyunEnv, so the keys and the
        // environment always match.
        return isDebug() ? "YOUR_DEBUG_REYUN_APP_KEY" : "YOUR_REYUN_APP_KEY";
    }

    public static String getReyunAPPID() {
        return isDebug() ? "YOUR_DEBUG_REYUN_APP_ID" : "YOUR_REYUN_APP_ID";
    }

    /** The binary order protocol (act.BaseAct). */
    public static String getsBackendUrl() {
        return host() + "/pay/backend";
    }

    public static String getsBackendUrlV2() {
        return host() + "/pay/v2/backend";
    }

    public static String getCheckPayChannelUrl() {
        return host() + "/pay/checkPayChannel";
    }

    public static String getWhetherPayLimitUrl() {
        return host() + "/pay/whetherPayLimit";
    }

    public static String getFindCouponNewUrl() {
        return host() + "/coupon/findCouponNew";
    }

    public static String getCalculateActualFeeUrl() {
        return host() + "/coupon/calculateActualFee";
    }

    public static String getUnbindCouponUrl() {
        return host() + "/coupon/unbindCoupon";
    }

    public static String getGradeRights() {
        return host() + "/member/gradeRights";
    }

    public static String getWithHoldingContract() {
        return host() + "/withholding/contract";
    }

    public static String getWithHoldingUncontract() {
        return host() + "/withholding/uncontract";
    }

    public static String getQueryContract() {
        return host() + "/withholding/queryContract";
    }

    public static String getUserAgreemtent() {
        return host() + "/static/user_agreement.html";
    }

    public static String getPrivacyUrl() {
        return host() + "/static/privacy.html";
    }
}
