/*
 * Stand-in for the QQ wallet open API (not served as a jar): receives the QQ app's answer.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
