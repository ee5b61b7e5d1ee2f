/*
 * Gathers hardware identifiers through reflection for DeviceId: SIM-related telephony IDs and a
 * serial built from Build fields. getTelephonyIds asks the telephony service for getImei, getMeid
 * and getDeviceId for each slot and without a slot, and hands every answer to addMID, which sorts
 * it by length into the IMEI or MEID list and skips duplicates. Because all calls go through the
 * shared ClassAccessor, a missing method or a call that throws, such as a permission denial,
 * yields null and is silently skipped.
 */
package cn.dradaria.upgrade.deviceid;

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

    static void getTelephonyIds(Context ctxt, ArrayList<String> imeis, ArrayList<String> meids) {
        if (ctxt != null) {
            Class<?> kTM = TelephonyManager.class;
            Object tm = ctxt.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Defaults to one slot when getPhoneCount is missing or reports less than one; a
                // count of 2 queries slots 0 and 1.
                int nSlots = 1;
                Integer oi = sCA.invokeMethod(kTM, tm, "getPhoneCount", null, null);
                if (oi != null) {
                    nSlots = oi.intValue();
                    if (nSlots < 1) {
                        nSlots = 1;
                    }
                }

                int i;

                for (i = 0; i < nSlots; ++i) {
                    String imei = sCA.invokeMethod(kTM, tm, "getImei", int.class, i);
                    addMID(imei, imeis, meids);
                }
                String imei = sCA.invokeMethod(kTM, tm, "getImei", null, null);
                addMID(imei, imeis, meids);

                for (i = 0; i < nSlots; ++i) {
                    String meid = sCA.invokeMethod(kTM, tm, "getMeid", int.class, i);
                    addMID(meid, imeis, meids);
                }
                String meid = sCA.invokeMethod(kTM, tm, "getMeid", null, null);
                addMID(meid, imeis, meids);

                for (i = 0; i < nSlots; ++i) {
                    String did = sCA.invokeMethod(kTM, tm, "getDeviceId", int.class, i);
                    addMID(did, imeis, meids);
                }
                String did = sCA.invokeMethod(kTM, tm, "getDeviceId", null, null);
                addMID(did, imeis, meids);

                // Sorting makes the list order independent of slot order; the lists may already
                // hold entries added by the caller.
                if (imeis != null && imeis.size() > 1) {
                    Collections.sort(imeis);
                }
                if (meids != null && meids.size() > 1) {
                    Collections.sort(meids);
                }
            }
        }
    }

    static String getSerial() {
        String sn = null;

        Class<?> kBuild = Build.class;
        String mfr = sCA.getFieldValue(kBuild, kBuild, "MANUFACTURER");

        String model = sCA.getFieldValue(kBuild, kBuild, "MODEL");

        String id = sCA.invokeMethod(kBuild, kBuild, "getSerial", null, null);

        // Fall back to the system property when Build.getSerial() yields nothing
        if (TextUtils.isEmpty(id)) {
            Class<?> kSystemProperties = sCA.loadClass("android.os.SystemProperties");
            id = sCA.invokeMethod(kSystemProperties, kSystemProperties, "get", String.class,
                    "ro.serialno");
        }

        // All three parts must be non-empty; for manufacturer X, model Y and serial 123 the result
        // is XY123, otherwise null is returned.
        if (!TextUtils.isEmpty(mfr) && !TextUtils.isEmpty(model) && !TextUtils.isEmpty(id)) {
            sn = mfr + model + id;
        }

        return sn;
    }

    private static void addMID(String mid, ArrayList<String> imeis, ArrayList<String> meids) {
        // Empty and all-zero IDs are never recorded.
        if (!TextUtils.isEmpty(mid) && !IdCodecer.allZeros(mid)) {
            // A length of 15 goes to the IMEI list; 14, 18, 19, 8 and 11 go to the MEID list; any
            // other length is logged and dropped.
            switch (mid.length()) {
                case 15:
                    if (imeis != null && !imeis.contains(mid)) {
                        imeis.add(mid);
                    }
                    break;

                case 14:
                case 18:
                case 19:
                    if (meids != null && !meids.contains(mid)) {
                        meids.add(mid);
                    }
                    break;

                case 8:
                case 11:
                    if (meids != null && !meids.contains(mid)) {
                        meids.add(mid);
                    }
                    break;

                default:
                    Log.w(TAG, "invalid mobile id format " + mid);
                    break;
            }
        }
    }
}
