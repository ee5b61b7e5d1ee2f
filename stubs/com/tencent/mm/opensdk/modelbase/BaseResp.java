/*
 * Stand-in for the WeChat open SDK (not served as a jar): an answer of the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String openId;
    public String transaction;

    public abstract int getType();
}
