/*
 * Broadcasts a payment outcome to an app. The intent carries the response_code and result extras
 * under Constant.PAY_BROADCAST_ACTION and is sent through the AppContext singleton.
 */
package cn.dradaria.paycomponent.utils;

import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.paycomponent.AppContext;
import cn.dradaria.paycomponent.constant.Constant;

public class SendPayResult {
    public static void sendPayResultBroadcast(String packageName,int result,String data){
        Intent intent = new Intent();
        intent.setAction(Constant.PAY_BROADCAST_ACTION);
        intent.putExtra("response_code",result);
        intent.putExtra("result",data);
        PayLog.d("SendPayResult", "send response_code:"+result+" result:"+data);
        PayLog.d("SendPayResult", "send package:"+packageName);
        // An empty or null package leaves the intent without a target package, so any receiver
        // registered for the action can get it.
        if(!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        AppContext.getInstance().sendBroadcast(intent);
    }

}
