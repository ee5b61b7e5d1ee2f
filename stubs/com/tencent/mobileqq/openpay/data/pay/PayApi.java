/*
 * Stand-in for the QQ wallet open API (not served as a jar): a pay request.
 */
package com.tencent.mobileqq.openpay.data.pay;

import android.text.TextUtils;

public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    /**
     * True when every field that the QQ app needs is given.
     */
    public boolean checkParams() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(serialNumber) && !TextUtils.isEmpty(callbackScheme)
                && !TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(nonce) && timeStamp > 0
                && !TextUtils.isEmpty(bargainorId) && !TextUtils.isEmpty(sig) && !TextUtils.isEmpty(sigType);
    }

    @Override
    public String toString() {
        return "PayApi{appId=" + appId + ", serialNumber=" + serialNumber + ", callbackScheme=" + callbackScheme
                + ", tokenId=" + tokenId + ", bargainorId=" + bargainorId + "}";
    }
}
