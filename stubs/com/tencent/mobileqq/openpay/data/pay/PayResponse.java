/*
 * Stand-in for the QQ wallet open API (not served as a jar): the answer to a pay request.
 */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String serialNumber;
    public String payTime;
    public String spData;
    public String totalFee;
    public String transactionId;
    public boolean payByWeChat;

    public boolean isPayByWeChat() {
        return payByWeChat;
    }
}
