package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.paycomponent.AppContext;

public class PayResultSender {
    public static void sendPayResult(String packageName,int result,String data){
        Intent intent = new Intent();
        intent.setAction("nubia.pay.broadcast.action");
        intent.putExtra("response_code",result);
        intent.putExtra("result",data);
        Logger.debug("SendPayResult", "send response_code:"+result+" result:"+data);
        Logger.debug("SendPayResult", "send package:"+packageName);
        if(!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        AppContext.getInstance().sendBroadcast(intent);
    }

}
