/*
 * Stand-in for UnionPay's pay screen, a plain billing stand-in: it closes at once with the extra
 * pay_result "fail" (not paid) unless a test's own call to setPayResultForTest says otherwise.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static volatile String sPayResult = "fail";

    /** For tests only: "success", "fail" or "cancel". */
    public static void setPayResultForTest(String payResult) {
        sPayResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", sPayResult));
        finish();
    }
}
