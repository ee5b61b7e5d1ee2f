/*
 * Builds the Android Bundles that describe requests. Each one carries a "type" string naming the
 * request and an "urgent" flag, and some also add the caller's package name, its version code, or
 * a payload. The three fetch builders always mark their request as not urgent. The createBundle
 * overloads let the caller choose urgency, and their short forms pass false.
 */
package cn.dradaria.analytic.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import cn.dradaria.trafficcontrol.bean.ReportInfoBean;

import java.util.ArrayList;

public class BundleFactory {
    
    public static Bundle decodeWhiteSheet(){
        Bundle data = new Bundle();
        data.putString("type", "fetchWhiteSheet");
        data.putBoolean("urgent", false);
        return data;
    }
    
    public static Bundle decodeServerTime(){
        Bundle data = new Bundle();
        data.putString("type", "fetchSystemTime");
        data.putBoolean("urgent", false);
        return data;
    }
    
    /**
     * The version code is stored as a String through String.valueOf, so the receiver must read it
     * with getString and not getInt.
     */
    public static Bundle decodeReportStrategy(Context context){
        Bundle data = new Bundle();
        data.putString("type", "fetchReportStrategy");
        data.putString("packageName", AppUtil.getPackageName(context));
        data.putString("versionCode", String.valueOf(AppUtil.getVersionCode(context)));
        data.putBoolean("urgent", false);
        return data;
    }

    /**
     * 创建请求数据的bundle
     * 
     * @param dataTag 数据标记
     */
    public static Bundle createBundle(Context context, Parcelable varient, String dataTag,
                                      boolean urgent) {
        // A payload is attached only when dataTag is "unFrequencyData", "bigData" or
        // "appInfoData", and it is stored under that same tag as its key. For example, "bigData"
        // makes getParcelable("bigData") return varient. Any other tag yields a bundle with type,
        // package name and urgency but no payload.
        Bundle data = new Bundle();
        data.putString("type", dataTag);
        data.putString("packageName", AppUtil.getPackageName(context));
        if ("unFrequencyData".equals(dataTag)) {
            data.putParcelable(dataTag, varient);
        }else if ("bigData".equals(dataTag)) {
            data.putParcelable(dataTag,varient);
        }else if ("appInfoData".equals(dataTag)) {
            data.putParcelable(dataTag, varient);
        }
        data.putBoolean("urgent", urgent);
        return data;
    }
    
    public static Bundle createBundle(Context context, Parcelable varient, String dataTag) {
        return createBundle(context, varient, dataTag, false);
    }
    
    public static Bundle createBundle(Context context, ArrayList<ReportInfoBean> eventContexts) {
        return createBundle(context, eventContexts, false);
    }

    public static Bundle createBundle(Context context, ArrayList<ReportInfoBean> eventContexts, boolean urgent) {
        Bundle data = new Bundle();
        // Unlike the Parcelable overloads, the batch bundle carries no package name. The list is
        // stored under the same string that is used as its type.
        data.putString("type", "reyunbatchData");
        data.putParcelableArrayList("reyunbatchData", eventContexts);
        data.putBoolean("urgent", urgent);
        return data;
    }

}
