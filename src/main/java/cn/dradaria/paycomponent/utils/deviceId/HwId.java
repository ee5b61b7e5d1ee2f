/*
 * Collects hardware identifiers through reflection via a shared `ClassAccessor`. `getTelephonyIds`
 * calls `TelephonyManager`'s id getters for each slot and without a slot, then routes each result
 * into the IMEI or MEID list by its length. `getSerial` combines manufacturer, model and a serial
 * number read from `Build` or system properties. Any failed reflective call yields null, which
 * `addMID` ignores.
 */
package cn.dradaria.paycomponent.utils.deviceId;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

class HwId {
    private static final String TAG = "HwId";
    private static ClassAccessor sCA = new ClassAccessor();

    static void getTelephonyIds(Context c, ArrayList<String> imeis, ArrayList<String> meids) {
        do {
            if(c == null) {
                break;
            }
            Class<?> kTM = TelephonyManager.class;
            Object tm = c.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm == null) {
                break;
            }

            // Defaults to one slot when `getPhoneCount` is unavailable or reports fewer than one.
            int nSlots = 1;
            Integer oi = sCA.invokeMethod(kTM, tm, "getPhoneCount", null, null);
            if(oi != null) {
                nSlots = oi.intValue();
                if(nSlots < 1) {
                    nSlots = 1;
                }
            }

            for(int i = 0; i < nSlots; i ++) {
                // The same id may come back from the slot, no-slot and `getDeviceId` variants.
                // `addMID` skips duplicates, so each value is kept once.
                String did = sCA.invokeMethod(kTM, tm, "getImei", int.class, i);
                addMID(did, imeis, meids);
            }
            String did = sCA.invokeMethod(kTM, tm, "getImei", null, null);
            addMID(did, imeis, meids);
            for(int i = 0; i < nSlots; i ++) {
                String meid = sCA.invokeMethod(kTM, tm, "getMeid", int.class, i);
                addMID(meid, imeis, meids);
            }

            String meid = sCA.invokeMethod(kTM, tm, "getMeid", null, null);
            addMID(meid, imeis, meids);
            for(int i = 0; i < nSlots; i ++) {
                did = sCA.invokeMethod(kTM, tm, "getDeviceId", int.class, i);
                addMID(did, imeis, meids);
            }
            did = sCA.invokeMethod(kTM, tm, "getDeviceId", null, null);
            addMID(did, imeis, meids);

            // The lists are appended to rather than cleared, so entries already present from the
            // cache or the provider remain before sorting.
            if(imeis != null && imeis.size() > 1) {
                Collections.sort(imeis);
            }
            if(meids != null && meids.size() > 1) {
                Collections.sort(meids);
            }
        } while(false);
    }

    static String getSerial(){
        String serial=null;
        Class<?> kBuild = Build.class;
        // All three values are read as static members by passing `Build.class` as both class and
        // target.
        String manufacturer = sCA.getFieldValue(kBuild, kBuild, "MANUFACTURER");
        String model = sCA.getFieldValue(kBuild, kBuild, "MODEL");
        String ser = sCA.invokeMethod(kBuild, kBuild, "getSerial", null, null);
        if(TextUtils.isEmpty(ser)) {
            // This is reached only when `getSerial` gave nothing. If `SystemProperties` cannot be
            // loaded, the class is null and the call returns null.
            Class<?> kSP = sCA.loadClass("android.os.SystemProperties");
            ser = sCA.invokeMethod(kSP, kSP, "get", String.class, "ro.serialno");
        }
        // Returns null unless all three parts are non-empty. Otherwise it concatenates them
        // without separators: manufacturer "M", model "X" and serial "1" give "MX1".
        if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(model) && !TextUtils.isEmpty(ser)) {
            serial = manufacturer + model + ser ;
        }
        return serial ;
    }

    private static void addMID(String did, ArrayList<String> imeis, ArrayList<String> meids) {
        // Empty or all-zero values are dropped before classification.
        if(TextUtils.isEmpty(did) || IdCodecer.allZeros(did)) {
            return;
        }
        // Routing depends only on length: 15 characters go to IMEIs; 8, 11, 14, 18 or 19 go to
        // MEIDs; any other length is logged and discarded.
        switch (did.length()) {
            case 8:
            case 11:
                if (meids != null && !meids.contains(did)) {
                    meids.add(did);
                }
                break;
            case 14:
            case 18:
            case 19:
                if (meids != null && !meids.contains(did)) {
                    meids.add(did);
                }
                break;
            case 15:
                if (imeis != null && !imeis.contains(did)) {
                    imeis.add(did);
                }
                break;
            default:
                Log.w(TAG, "invalid mobile id format " + did);
                break;
        }
    }

}
