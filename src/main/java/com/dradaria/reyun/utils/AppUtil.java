/*
 * Collects device, system, network and locale facts for reporting through independent static
 * getters. The getters read Build fields, Android system services, hidden system properties by
 * reflection, or /proc/cpuinfo. Most return the string "unKnow" when a value is empty or reading
 * fails, and they swallow the exception; getTelNo, getResolution, getDeviceBoard and isCharging
 * depart from that pattern. A few getters chain: getMacAddress picks a reader by API level, getIp
 * picks a source through isWifi, getCountry falls back from the SIM to the locale, and
 * isAppInstall rests on getPackageInfo.
 */
package com.dradaria.reyun.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtil {

    /**
     * Build.ID is returned as is, with no fallback for an empty value.
     */
    public static String getBuildId() {
        return Build.ID;
    }

    public static String getTelNo(Context context) {
        // Starts as an empty string rather than "unKnow". A failure such as a missing permission
        // returns "", while success returns whatever getLine1Number gives, which may itself be
        // null or empty.
        String telno = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telno = tm.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return telno;
    }

    public static String getMacHighM() {
        String macAddress = "unKnow";
        StringBuilder buf = new StringBuilder();
        NetworkInterface networkInterface = null;
        try {
            // If no interface is named wlan0, getByName yields null and the next line throws. That
            // exception, and any other, ends in "unKnow", as does a null hardware address.
            networkInterface = NetworkInterface.getByName("wlan0");
            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null) return macAddress;
            for (byte b : addr) {
                // %02X on a byte always gives two upper-case hex digits, even for negative bytes.
                // For example, the bytes {0x02, 0xAB} become "02:AB:" before the trailing colon is
                // cut off.
                buf.append(String.format("%02X:", b));
            }
            // For an empty address array the trim is skipped and the method returns an empty
            // string rather than "unKnow".
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            macAddress = buf.toString();
        } catch (Exception e) {
            return macAddress;
        }
        return macAddress;
    }

    /** @see AppUtil#getMacAddress(Context, boolean) */
    public static String getMacAddress(Context context) {
        return getMacAddress(context, true);
    }

    /**
     * 获取MAC地址
     *
     * @param context 上下文
     * @return 获取失败:"unKnow"
     */
    public static String getMacAddress(Context context, boolean isUseSimple) {
        // Passing false skips every hardware read and always answers "unKnow".
        if (!isUseSimple){
            return "unKnow";
        }else {
            // From API 23 upward the address is read from the network interface; API 22 and below
            // use WifiManager.
            if (Build.VERSION.SDK_INT > 22) {
                return getMacHighM();
            } else {
                return getMacLowM(context);
            }
        }
    }

    public static String getMacLowM(Context context) {
        String macAddress = "unKnow";
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // The service is taken from the application context. A null WifiInfo, a null or empty
            // address, or any exception leaves the result as "unKnow".
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                macAddress = info.getMacAddress();
            }
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = "unKnow";
            }
        } catch (Exception e) {
        }
        return macAddress;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceManufature() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static long getDeviceManutime() {
        // Build.TIME is the build time in milliseconds since the epoch.
        return Build.TIME;
    }

    public static String getOs() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUiVersion() {
        String version = "unKnow";
        try {
            // Calls the hidden static SystemProperties.get(key, default) by reflection, so the
            // class object passed as receiver is ignored. "unKnow" is returned both as the default
            // for an absent property and when reflection fails.
            Class<?> mClass = Class.forName("android.os.SystemProperties");
            Method method = mClass.getDeclaredMethod("get", String.class, String.class);
            version = (String) method.invoke(mClass, "ro.build.rom.id", "unKnow");
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        } catch (Exception e) {
        }
        return version;
    }

    public static String getRomVersion() {
        String version = "unKnow";
        try {
            // Same reflective lookup as getUiVersion, with a different property key. The method is
            // looked up again on every call, with nothing cached.
            Class<?> mClass = Class.forName("android.os.SystemProperties");
            Method method = mClass.getDeclaredMethod("get", String.class, String.class);
            version = (String) method.invoke(mClass, "ro.build.rom.internal.id", "unKnow");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return version;
    }

    public static String getDeviceInternal() {
        String version = "unKnow";
        try {
            // Third property read on the same pattern, with the same "unKnow" default and failure
            // handling as getRomVersion.
            Class<?> mClass = Class.forName("android.os.SystemProperties");
            Method method = mClass.getDeclaredMethod("get", String.class, String.class);
            version = (String) method.invoke(mClass, "ro.build.internal.id", "unKnow");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * nubia
     * 本机是否加入用户体验计划
     * true:加入计划（读取失败时也返回true）
     */
    public static boolean getNubiaUserExperiencePlan(Context context) {
        boolean state = true;
        try {
            Class<?> myclass = Class.forName("android.provider.Settings$System");
            // Reflects the Settings.System.getInt(ContentResolver, String) overload, which has no
            // default and throws when the key is absent. That error arrives wrapped in
            // InvocationTargetException and leaves state at true.
            Method method = myclass.getDeclaredMethod("getInt", ContentResolver.class, String.class);
            int result = (Integer) method.invoke(myclass, context.getContentResolver(), "user_experience_plan");
            // Any nonzero value counts as joined, not just 1.
            state = result == 0 ? false : true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return state;
    }

    public static int[] getResolution(Context context) {
        // After the swap below, index 0 holds the shorter side and index 1 the longer. Both stay 0
        // if the reflective getSize call fails.
        int[] wh = new int[2];
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Below API 13 the deprecated getWidth and getHeight are used. Later versions call
        // Display.getSize by reflection, which fills a Point.
        if (Build.VERSION.SDK_INT < 13) {
            wh[0] = display.getWidth();
            wh[1] = display.getHeight();
        } else {
            try {
                Method method = display.getClass().getMethod("getSize", Point.class);
                Point outSize = new Point();
                method.invoke(display, outSize);
                wh[0] = outSize.x;
                wh[1] = outSize.y;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Makes the result independent of orientation: a landscape reading of 1920x1080 becomes
        // {1080, 1920}, the same as portrait.
        if (wh[0] > wh[1]) {
            int temp = wh[0];
            wh[0] = wh[1];
            wh[1] = temp;
        }
        return wh;
    }

    public static String getCpu() {
        String arch = "unKnow";
        BufferedReader br = null;
        try {
            // Reads only the first line of /proc/cpuinfo and keeps the text after the first colon
            // and its following whitespace. The split limit of 2 keeps any later colons inside the
            // value.
            br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            // An empty file (readLine returns null) or a first line without that separator throws.
            // The generic catch handles it and leaves "unKnow".
            arch = br.readLine().split(":\\s+", 2)[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reader is closed after the catch blocks rather than in a finally. Every caught
        // exception still reaches this close.
        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return arch;
    }

    public static String getDeviceBoard() {
        String board = "unKnow";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            // Stops at the first line starting with "Hardware" and returns its value. If no such
            // line exists, the result stays "unKnow".
            while ((line = br.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    board = line.split(":\\s+", 2)[1];
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return board;
    }

    public static String getCountry(Context context) {
        String country = getCountrySim(context);
        // Falls back to the default locale's country only when the SIM gives nothing. An empty
        // locale country is also mapped to "unKnow".
        if ("unKnow".equals(country)) {
            country = Locale.getDefault().getCountry();
            if (TextUtils.isEmpty(country)) {
                country = "unKnow";
            }
        }
        return country;
    }

    private static String getCountrySim(Context context) {
        String countryCode = "unKnow";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // A null telephony service throws here, and the catch keeps "unKnow". getCountry then
            // reads that value as the signal to try the locale.
            countryCode = tm.getSimCountryIso();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "unKnow";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryCode;
    }

    public static String getIp(Context context) {
        String ip = "unKnow";
        // isWifi answers true when it cannot tell, so having no active network or a failed lookup
        // both send this method down the Wi-Fi path.
        if (isWifi(context)) {
            ip = getIpFromWifi(context);
        } else {
            ip = getIpFromNetworkInterface();
        }
        return ip;
    }

    private static boolean isWifi(Context context) {
        // Starts as true and becomes false only for an active mobile network. Any other network
        // type keeps true, as do a null manager, no active network, or an exception.
        boolean isWifi = true;
        try {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (null == conManager) {
                isWifi = true;// 默认
            } else {
                NetworkInfo info = conManager.getActiveNetworkInfo();
                if (info != null) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        isWifi = true;
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        isWifi = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWifi;
    }

    @SuppressWarnings("deprecation")
    private static String getIpFromWifi(Context context) {
        String ip = "unKnow";
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                // WifiInfo packs the IPv4 address into an int with the first octet in the low
                // byte. int2Ip unpacks it in that order.
                int i_ip = info.getIpAddress();
                ip = int2Ip(i_ip);
            }
        } catch (Exception e) {
        }
        return ip;
    }

    private static String int2Ip(int i_ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(i_ip & 0xFF).append(".");
        sb.append(i_ip >> 8 & 0xFF).append(".");
        sb.append(i_ip >> 16 & 0xFF).append(".");
        sb.append(i_ip >> 24 & 0xFF);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static String getIpFromNetworkInterface() {
        String LocalIpAddress = "unKnow";
        try {
            // Walks every interface and every address, overwriting the result each time. So the
            // last non-loopback IPv4 address seen wins, not the first. IPv6 addresses are skipped.
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        LocalIpAddress = inetAddress.getHostAddress()
                                .toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return LocalIpAddress;
    }

    public static int getTimeZone() {
        // The value 8 is returned only if the lookup throws.
        int timeZone = 8;
        try {
            // getRawOffset is in milliseconds and ignores daylight saving. Integer division
            // truncates toward zero, so +05:30 gives 5 and -03:30 gives -3.
            timeZone = TimeZone.getDefault().getRawOffset() / 3600000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeZone;
    }

    public static String getLanguage() {
        String language = "unKnow";
        try {
            language = Locale.getDefault().getLanguage();
            if (TextUtils.isEmpty(language)) {
                language = "unKnow";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }

    /**
     * Maps a mobile subtype to a generation label; Wi-Fi gives "WIFI". A null manager, no active
     * network, another network type, or an unlisted subtype all give "unKnow".
     */
    public static String getSubAccessType(Context context) {
        String subaccessType = "unKnow";
        try {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (null == conManager) {
                subaccessType = "unKnow";
            } else {
                NetworkInfo info = conManager.getActiveNetworkInfo();
                if (info != null) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        subaccessType = "WIFI";
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        int type = info.getSubtype();
                        switch (type) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                subaccessType = "2G";
                                break;

                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                subaccessType = "3G";
                                break;

                            // Only LTE is labelled 4G. Any subtype not listed here falls through
                            // to the default and gives "unKnow".
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                subaccessType = "4G";
                                break;

                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            default:
                                subaccessType = "unKnow";
                                break;
                        }
                    } else {
                        subaccessType = "unKnow";
                    }
                } else {
                    subaccessType = "unKnow";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subaccessType;
    }

    public static String getCarrier(Context context) {
        String carrier = "unKnow";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getApplicationContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            // getSimOperator returns the SIM's MCC and MNC as one string of digits. An empty value
            // or a failed lookup gives "unKnow".
            carrier = tm.getSimOperator();
            if (TextUtils.isEmpty(carrier)) {
                carrier = "unKnow";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carrier;
    }

    /**
     * Uses the same network checks as getSubAccessType, but names the exact radio technology
     * instead of a generation. Note that 1xRTT is reported as "RTT".
     */
    public static String getAccessType(Context context) {
        String accessType = "unKnow";
        try {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (null == conManager) {
                accessType = "unKnow";
            } else {
                NetworkInfo info = conManager.getActiveNetworkInfo();
                if (info != null) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        accessType = "WIFI";
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        int type = info.getSubtype();
                        switch (type) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                accessType = "GPRS";
                                break;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                accessType = "CDMA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                accessType = "EDGE";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                accessType = "EVDO_0";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                accessType = "EVDO_B";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                accessType = "EVDO_A";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                accessType = "UMTS";
                                break;
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                accessType = "RTT";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                accessType = "HSDPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                accessType = "HSUPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                accessType = "IDEN";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                accessType = "LTE";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                accessType = "unKnow";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                accessType = "HSPAP";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                accessType = "EHRPD";
                                break;
                            // An unlisted subtype leaves the initial "unKnow" in place without
                            // setting it explicitly.
                            default:
                                break;
                        }
                    } else {
                        accessType = "unKnow";
                    }
                } else {
                    accessType = "unKnow";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessType;
    }

    private static PackageInfo getPackageInfo(Context ctx, String pkgName) {
        PackageInfo pi = null;
        try {
            // Any failure, including the NameNotFoundException for a package that is not
            // installed, is caught and gives null. isAppInstall relies on that null.
            pi = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public static boolean isNubiaRom(Context context) {
        // The result is true exactly when the package "cn.dradaria.accounts" is installed.
        return isAppInstall(context, "cn.dradaria.accounts");
    }

    public static boolean isAppInstall(Context context, String pkgName) {
        return getPackageInfo(context, pkgName) != null;
    }

    public static boolean isScreenOn(Context context) {
        boolean isOn = false;
        try {
            // Any failure, such as a null PowerManager, counts as the screen being off.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isOn = pm.isScreenOn();
        } catch (Exception e) {
            isOn = false;
            e.printStackTrace();
        }
        return isOn;
    }

    public static boolean isCharging(Context context) {
        IntentFilter ifilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and only
        // returns the last sticky battery intent.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Both charging and full count as charging. A missing status extra reads as -1 and gives
        // false.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        return isCharging;
    }

}
