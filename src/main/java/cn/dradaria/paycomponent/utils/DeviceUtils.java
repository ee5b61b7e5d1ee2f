package cn.dradaria.paycomponent.utils;

import android.content.Context;

import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.paycomponent.AppContext;
import cn.dradaria.paycomponent.utils.deviceId.DeviceId;

/**
 * Device facts sent with pay requests and events.
 */
public class DeviceUtils {

    public static String getDeviceModel() {
        return AppUtil.getDeviceModel();
    }

    public static String getNetWorkStatus(Context context) {
        return AppUtil.getAccessType(context);
    }

    /**
     * The device's VAID from the system id provider, or the locally kept one; no IMEI is read.
     */
    public static String getVaid() {
        DeviceId deviceId = new DeviceId("content://cn.dradaria.provider.deviceid.dataid/grndid?altoaid",
                DeviceId.POLICY_FORCE_UPDATE_REMOTE_RNDID | DeviceId.POLICY_DONT_COLLECT_MID);
        deviceId.refresh(AppContext.getContext(), true, false);
        return deviceId.getRemoteRNDID();
    }
}
