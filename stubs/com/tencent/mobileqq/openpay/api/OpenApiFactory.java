/*
 * Stand-in for the QQ wallet open API (not served as a jar) and for the QQ app behind it, a plain
 * billing stand-in: a pay request is answered at once by opening the request's callbackScheme URI
 * in the calling app, as "not paid" (retCode -2) unless a test's own call to setPayResultForTest
 * says otherwise.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    private static final String EXTRA_RET_CODE = "_mqqpay_baseresp_retcode";
    private static final String EXTRA_RET_MSG = "_mqqpay_baseresp_retmsg";
    private static final String EXTRA_SERIAL = "_mqqpay_payresp_serialnumber";
    private static volatile int sRetCode = -2;

    /** For tests only: the retCode that the stand-in QQ app answers to a pay request. */
    public static void setPayResultForTest(int retCode) {
        sRetCode = retCode;
    }

    public static IOpenApi getInstance(final Context context, String appId) {
        return new IOpenApi() {
            public boolean isMobileQQInstalled() {
                return true;
            }

            public boolean isMobileQQSupportApi(String api) {
                return "pay".equals(api);
            }

            public boolean execApi(PayApi api) {
                Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(api.callbackScheme + "://pay"));
                answer.setPackage(context.getPackageName());
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_RET_CODE, sRetCode);
                answer.putExtra(EXTRA_RET_MSG, sRetCode == 0 ? "" : "not paid");
                answer.putExtra(EXTRA_SERIAL, api.serialNumber);
                context.startActivity(answer);
                return true;
            }

            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra(EXTRA_RET_CODE)) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.apiName = "pay";
                response.retCode = intent.getIntExtra(EXTRA_RET_CODE, -2);
                response.retMsg = intent.getStringExtra(EXTRA_RET_MSG);
                response.serialNumber = intent.getStringExtra(EXTRA_SERIAL);
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
