/*
 * Stand-in for the Alipay SDK's PayTask (not served as a jar), a plain billing stand-in: every
 * order is answered "not paid" (resultStatus 4000) unless a test's own call to
 * setResultStatusForTest says otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String sResultStatus = "4000";

    /** For tests only: the resultStatus that pay answers, such as "9000" (paid) or "6001" (cancelled). */
    public static void setResultStatusForTest(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = sResultStatus;
        return "resultStatus={" + status + "};memo={" + ("9000".equals(status) ? "" : "not paid")
                + "};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
    }
}
