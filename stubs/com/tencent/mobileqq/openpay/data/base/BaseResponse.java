/*
 * Stand-in for the QQ wallet open API (not served as a jar): an answer of the QQ app.
 */
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public int retCode;
    public String retMsg;
    public String apiName;
    public int apiMark;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
