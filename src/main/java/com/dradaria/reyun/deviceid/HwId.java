/*
 * Gathers mobile ids from TelephonyManager and a serial string from Build or system properties.
 * Every call goes through ClassAccessor, so a method that is missing on the running API level
 * simply yields null. getTelephonyIds queries getImei, getMeid and getDeviceId once per slot and
 * once without a slot, and passes each value to addMID, which sorts it into the IMEI or MEID list
 * by length and drops duplicates and all-zero values. Both lists are sorted at the end.
 */
package com.dradaria.reyun.deviceid;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Interface methods wrapper for hardware reflection
 */
class HwId {
    private final static String TAG = "HwId";

    private static ClassAccessor sCA = new ClassAccessor();

    static void getTelephonyIds(Context context, ArrayList<String> imeis, ArrayList<String> meids) {
        if (context == null) {
            return;
        }

        Class<?> clTM = TelephonyManager.class;
        Object objTelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
        if(objTelephonyManager == null) {
            return;
        }

        int slots = 1;
        // A null result (the method is missing or failed) or a count of 1 or less leaves only slot
        // 0 queried. For example, a count of 2 queries slots 0 and 1.
        Integer i = sCA.invokeMethod(clTM, objTelephonyManager, "getPhoneCount", null, null);
        if (i != null && i > 1) slots = i;
        String mid;

        //Get IMEIs
        for (int slot = 0; slot < slots; slot++) {
            mid = sCA.invokeMethod(clTM, objTelephonyManager, "getImei", int.class, slot);
            addMID(mid, imeis, meids);
        }
        // The no-argument overload is also tried; if its value is already present, addMID's
        // contains check skips it.
        mid = sCA.invokeMethod(clTM, objTelephonyManager, "getImei", null, null);
        addMID(mid, imeis, meids);

        //Get MEIDs
        for (int slot = 0; slot < slots; slot++) {
            mid = sCA.invokeMethod(clTM, objTelephonyManager, "getMeid", int.class, slot);
            addMID(mid, imeis, meids);
        }
        mid = sCA.invokeMethod(clTM, objTelephonyManager, "getMeid", null, null);
        addMID(mid, imeis, meids);

        //Get device ids
        for (int slot = 0; slot < slots; slot++) {
            // getDeviceId values go through the same length-based routing, so each one lands in
            // the IMEI or MEID list by length.
            mid = sCA.invokeMethod(clTM, objTelephonyManager, "getDeviceId", int.class, slot);
            addMID(mid, imeis, meids);
        }
        mid = sCA.invokeMethod(clTM, objTelephonyManager, "getDeviceId", null, null);
        addMID(mid, imeis, meids);

        // Sorting makes the order independent of the query order, so index 0 stays the same across
        // runs for the same set of ids.
        if (imeis != null && imeis.size() > 1) {
            Collections.sort(imeis);
        }
        if (meids != null && meids.size() > 1) {
            Collections.sort(meids);
        }
    }

    static String getSerial() {
        String serial = null;

        Class<?> clBuild = Build.class;

        String manufacture = sCA.getFieldValue(clBuild, clBuild, "MANUFACTURER");
        String model = sCA.getFieldValue(clBuild, clBuild, "MODEL");
        String serialno;
        // Build.getSerial is static, so the Class is passed as the instance. If it returns null or
        // empty, the ro.serialno system property is read instead.
        serialno = sCA.invokeMethod(clBuild, clBuild, "getSerial", null, null);
        if(TextUtils.isEmpty(serialno))
        {
            Class<?> clSP = sCA.loadClass("android.os.SystemProperties");
            serialno = sCA.invokeMethod(clSP, clSP, "get", String.class, "ro.serialno");

        }
        // All three parts must be non-empty, otherwise null is returned. For example, "M" + "X1" +
        // "S9" gives "MX1S9".
        if (!TextUtils.isEmpty(manufacture) && !TextUtils.isEmpty(model) && !TextUtils.isEmpty(serialno)) {
            serial = manufacture + model + serialno;
        }

        return serial;
    }

    private static void addMID(String mid, ArrayList<String> imeis, ArrayList<String> meids) {
        if (!TextUtils.isEmpty(mid) && !IdCodecer.allZeros(mid)) {
            // The length decides the list: 15 characters go to imeis, while 8, 11, 14, 18 and 19
            // go to meids. Any other length is only logged. For example, a 14-character value is
            // added to meids.
            switch (mid.length()) {
                case 8:
                    //MEID
                    if (meids != null && !meids.contains(mid))meids.add(mid);
                    break;
                case 11:
                    if (meids != null && !meids.contains(mid))meids.add(mid);
                   break;
                case 14:
                    if (meids != null && !meids.contains(mid))meids.add(mid);
                   break;
                case 18:
                    if (meids != null && !meids.contains(mid))meids.add(mid);
                    break;
                case 19:
                    if (meids != null && !meids.contains(mid))meids.add(mid);
                    break;
                case 15:
                    //IMEI
                    if (imeis != null && !imeis.contains(mid))imeis.add(mid);
                    break;
                default:
                    Log.w(TAG, "invalid mobile id format " + mid);
            }
        }
    }
}
