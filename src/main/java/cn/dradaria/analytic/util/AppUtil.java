/*
 * Collects device, network, app and account facts for an analytics SDK through static helpers.
 * Most helpers fall back to the string "unKnow" (or to 0, "", false or null) when a source is
 * missing or throws, and they log what they find through NeoLog. Several helpers build on others:
 * getDeviceId joins getImei and getBuildId, getMacAddress picks one of two readers by API level,
 * and getIp picks Wi-Fi or an interface scan through isWifi. The only mutable shared state is
 * sSendBy, which getSendBy fills from package checks and then reuses. Reflection reaches hidden
 * system property and settings methods, and the checked failures it catches leave each method's
 * default in place.
 */
package cn.dradaria.analytic.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import cn.dradaria.analytic.sdk.NubiaConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtil {
	/**
	 * Channel codes returned by getSendBy; a sSendBy of 0 means no channel has been decided yet.
	 */
	public static final int SEND_BY_TRAFFIC = 1;
	public static final int SEND_BY_PUSH = 2;
	public static final int SEND_BY_WARE = 3;
	public static final int SEND_BY_ZTE = 4;

	/**
	 * Cached result of getSendBy; it stays 0 until one of the checks succeeds, so a failed lookup
	 * is retried on the next call.
	 */
	private static int sSendBy = 0;

	/**
	 * Joins the phone identifier (or its Android ID fallback) to Build.ID with an underscore;
	 * getImei runs twice, once for the log line and once for the returned value.
	 */
	public static String getDeviceId(Context ctx) {
		NeoLog.i("getDeviceId:" + getImei(ctx) + "_" + getBuildId());
		return getImei(ctx) + "_" + getBuildId();
	}

	/**
	 * Reads the userId user-data entry of the first account of a fixed type; with no such account,
	 * or on any exception, the result stays "unKnow".
	 */
	public static String getNubiaId(Context ctx) {
		String nubiaId = "unKnow";
		AccountManager am = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
		try {
			Account[] accounts = am.getAccountsByType("com.ztemt");
			if (null != accounts && accounts.length > 0) {
				Account account = accounts[0];
				nubiaId = am.getUserData(account, "userId");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		NeoLog.i("nubiaId:" + nubiaId);
		return nubiaId;
	}

	/**
	 * getMacAddress uses this on API levels above 22: it formats the hardware address of the wlan0
	 * interface as upper-case hex pairs joined by colons, e.g. bytes 0x02,0x00,0xAB give
	 * "02:00:AB" once the trailing colon is dropped.
	 */
	public static String getMacHighM() {
		StringBuilder buf = new StringBuilder();
		try {
			// If no wlan0 interface exists, ni is null and the resulting NullPointerException is
			// caught below, giving "unKnow".
			NetworkInterface ni = NetworkInterface.getByName("wlan0");
			byte[] mac = ni.getHardwareAddress();
			if (mac == null) {
				return "unKnow";
			}
			for (byte b : mac) {
				// Formatter prints a negative Byte as unsigned, so (byte)0xAB appears as AB rather
				// than a sign-extended value.
				buf.append(String.format("%02X:", b));
			}
			if (buf.length() > 0) {
				buf.deleteCharAt(buf.length() - 1);
			}
		} catch (Exception ex) {
			NeoLog.e("getMacHighM  " + ex.toString());
			return "unKnow";
		}

		NeoLog.i("getMacHighM:" + buf.toString());
		return buf.toString();
	}

	public static String getBuildId() {
		return Build.ID;
	}

	/**
	 * Tries the telephony device ID first; a null, empty or shorter-than-14-character value fails
	 * isImeiValid and is replaced with the Android ID, which is also what callers get when the
	 * telephony call throws.
	 */
	public static String getImei(Context ctx) {
		String imei = null;
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			imei = mTelephonyMgr.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isImeiValid(imei)) {
			imei = getAndroidId(ctx);
		}
		return imei;
	}

	public static String getAndroidId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		NeoLog.i("getAndroidId:" + id);
		return id;
	}

	private static boolean isImeiValid(String imei) {
		if (TextUtils.isEmpty(imei) || imei.length() < 14) {
			return false;
		}
		return true;
	}

	public static String getMacAddress(Context ctx) {
		return getMacAddress(ctx, true);
	}

	/**
	 * When isValid is false no lookup is made; otherwise SDK_INT above 22 (API 23 and later) reads
	 * the network interface, and older releases ask WifiManager.
	 */
	public static String getMacAddress(Context ctx, boolean isValid) {
		if (!isValid) {
			return "unKnow";
		}

		if (Build.VERSION.SDK_INT > 22) {
			return getMacHighM();
		} else {
			return getMacLowM(ctx);
		}
	}

	/**
	 * Reads the MAC from the current Wi-Fi connection info; a null info or an empty address keeps
	 * "unKnow", and exceptions are only logged.
	 */
	public static String getMacLowM(Context ctx) {
		String macAddress = "unKnow";
		try {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			if (null != wi) {
				macAddress = wi.getMacAddress();
			}
			if (TextUtils.isEmpty(macAddress)) {
				macAddress = "unKnow";
			}
		} catch (Exception e) {
			NeoLog.e("getMacLowM  " + e.toString());
		}
		NeoLog.i("getMacLowM:" + macAddress);
		return macAddress;
	}

	public static String getDeviceBrand() {
		NeoLog.i("getDeviceBrand:" + Build.BRAND);
		return Build.BRAND;
	}

	public static String getDeviceManufature() {
		NeoLog.i("getDeviceManufature:" + Build.MANUFACTURER);
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		NeoLog.i("getDeviceModel:" + Build.MODEL);
		return Build.MODEL;
	}

	public static long getDeviceManutime() {
		NeoLog.i("getDeviceManutime:" + Build.TIME);
		return Build.TIME;
	}

	public static String getOs() {
		return "Android";
	}

	public static String getOsVersion() {
		NeoLog.i("getOsVersion:" + Build.VERSION.RELEASE);
		return Build.VERSION.RELEASE;
	}

	/**
	 * Reads the system property ro.build.rom.id through the hidden SystemProperties.get(key,
	 * default) by reflection; the method is static, so the receiver passed to invoke is ignored,
	 * and any of the four caught failures leaves "unKnow".
	 */
	public static String getUiVersion() {
		String uiVersion = "unKnow";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", String.class, String.class);
			uiVersion = (String) (get.invoke(c, "ro.build.rom.id", "unKnow"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		NeoLog.i("getUiVersion:" + uiVersion);
		return uiVersion;
	}

	/**
	 * Same reflective property read as getUiVersion, for the ro.build.rom.internal.id key.
	 */
	public static String getRomVersion() {
		String roomVersion = "unKnow";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", String.class, String.class);
			roomVersion = (String) (get.invoke(c, "ro.build.rom.internal.id", "unKnow"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		NeoLog.i("getRoomVersion:" + roomVersion);
		return roomVersion;
	}

	/**
	 * Same reflective property read as getUiVersion, for the ro.build.internal.id key.
	 */
	public static String getDeviceInternal() {
		String deviceInternal = "unKnow";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", String.class, String.class);
			deviceInternal = (String) (get.invoke(c, "ro.build.internal.id", "unKnow"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		NeoLog.i("getDeviceInternal:" + deviceInternal);
		return deviceInternal;
	}

	/**
	 * Reads the integer setting user_experience_plan through Settings.System.getInt by reflection;
	 * 0 yields false and any other value true. If the setting is absent, getInt throws, the error
	 * arrives wrapped in InvocationTargetException, and the default true is kept.
	 */
	public static boolean getNubiaUserExperiencePlan(Context ctx) {
		boolean experience = true;
		try {
			Class<?> mClass = Class.forName("android.provider.Settings$System");
			Method get = mClass.getDeclaredMethod("getInt", ContentResolver.class, String.class);
			int plan = (int) (get.invoke(mClass, ctx.getApplicationContext().getContentResolver(), "user_experience_plan"));
			experience = (0 == plan ? false : true);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		NeoLog.i("getExperience:" + experience);
		return experience;
	}

	/**
	 * Returns {shorter side, longer side} of the default display: releases before API 13 use
	 * getWidth/getHeight, later ones call getSize reflectively, and a failed reflective call
	 * leaves {0, 0}.
	 */
	public static int[] getResolution(Context ctx) {
		int[] point = new int[2];
		WindowManager manager = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (Build.VERSION.SDK_INT < 13) {
			point[0] = display.getWidth();
			point[1] = display.getHeight();
		} else {
			try {
				Method method = display.getClass().getMethod("getSize", Point.class);
				Point outSize = new Point();
				method.invoke(display, outSize);
				point[0] = outSize.x;
				point[1] = outSize.y;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		// Orders the pair so the smaller side comes first whatever the rotation, e.g. a landscape
		// 1920x1080 becomes {1080, 1920}.
		if (point[0] > point[1]) {
			int temp = point[0];
			point[0] = point[1];
			point[1] = temp;
		}
		NeoLog.i("(" + point[0] + "," + point[1] + ")");
		return point;
	}

	/**
	 * Takes only the first line of /proc/cpuinfo and returns the text after its first colon and
	 * the whitespace that follows, e.g. "Processor\t: X rev 1" gives "X rev 1".
	 */
	public static String getCpu() {
		String processor = "unKnow";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			// The split limit of 2 keeps any later colons inside the returned value.
			processor = br.readLine().split(":" + "\\s+", 2)[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null != br) {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		NeoLog.i("getCpu:" + processor);
		return processor;
	}

	/**
	 * Scans /proc/cpuinfo line by line and returns the value of the first line starting with
	 * "Hardware", split the same way as in getCpu; with no such line the result stays "unKnow".
	 */
	public static String getDeviceBoard() {
		String hardware = "unKnow";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("Hardware")) {
					hardware = line.split(":" + "\\s+", 2)[1];
					break;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null != br) {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		NeoLog.i("getDeviceBoard:" + hardware);
		return hardware;
	}

	/**
	 * Prefers the SIM country ISO code, then the default locale's country, then "unKnow"; the
	 * equality test relies on getCountrySim returning exactly "unKnow" for an empty code.
	 */
	public static String getCountry(Context ctx) {
		String country = getCountrySim(ctx);
		if ("unKnow".equals(country)) {
			country = Locale.getDefault().getCountry();
			if (TextUtils.isEmpty(country)) {
				country = "unKnow";
			}
		}
		NeoLog.i("getCountry:" + country);
		return country;
	}

	private static String getCountrySim(Context ctx) {
		TelephonyManager manager = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String country = manager.getSimCountryIso();
		if (TextUtils.isEmpty(country)) {
			country = "unKnow";
		}
		NeoLog.i("getCountrySim:" + country);
		return country;
	}

	/**
	 * Picks the address source from isWifi: the Wi-Fi connection's packed integer address, or else
	 * a scan of all network interfaces.
	 */
	public static String getIp(Context ctx) {
		if (isWifi(ctx)) {
			return getIpFromWifi(ctx);
		} else {
			return getIpFromNetworkInterface();
		}
	}

	/**
	 * Returns false only when an active network exists and is not Wi-Fi; a missing
	 * ConnectivityManager or no active network both count as Wi-Fi, so getIp then asks
	 * WifiManager.
	 */
	public static boolean isWifi(Context context) {
		boolean ret = true;
		ConnectivityManager connectManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectManager == null) {
			ret = true;
		} else {
			NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					ret = true;
				} else {
					ret = false;
				}
			}
		}

		return ret;
	}

	private static String getIpFromWifi(Context ctx) {
		String ip = "unKnow";
		try {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			if (null != wi) {
				int ipAsInt = wi.getIpAddress();
				ip = int2Ip(ipAsInt);
			}
		} catch (Exception e) {
			NeoLog.e("getIpFromWifi  " + e.toString());
		}

		NeoLog.i("getIp:" + ip);
		return ip;
	}

	/**
	 * Unpacks the WifiInfo integer least-significant byte first, e.g. 0x0101A8C0 gives
	 * 192.168.1.1.
	 */
	private static String int2Ip(int i) {
		StringBuffer sb = new StringBuffer();
		sb.append(i & 0xFF).append(".");
		sb.append((i >> 8) & 0xFF).append(".");
		sb.append((i >> 16) & 0xFF).append(".");
		sb.append((i >> 24) & 0xFF);
		return sb.toString();
	}

	// gprs
	private static String getIpFromNetworkInterface() {
		// Walks every interface and each of its addresses; each non-loopback IPv4 match overwrites
		// the previous one, so the last one in enumeration order is returned, or "unKnow" if there
		// is none.
		String LocalIpAddress = "unKnow";
		try {
			for (Enumeration<?> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();

				for (Enumeration<?> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						LocalIpAddress = inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
			NeoLog.e("getIpFromNetworkInterface  " + ex.toString());
		}

		NeoLog.i("getIpFromNetworkInterface:" + LocalIpAddress);
		return LocalIpAddress;
	}

	/**
	 * Uses the zone's raw offset, which excludes daylight saving, and integer division truncates
	 * toward zero, e.g. +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3.
	 */
	public static int getTimeZone() {
		int timeZone = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
		NeoLog.i("timeZone:" + timeZone);
		return timeZone;
	}

	public static String getLanguage() {
		String language = Locale.getDefault().getLanguage();
		if (TextUtils.isEmpty(language)) {
			language = "unKnow";
		}
		NeoLog.i("language:" + language);
		return language;
	}

	/**
	 * Maps the active mobile subtype to a generation label "2G", "3G" or "4G"; Wi-Fi gives "WIFI",
	 * while other network types, no active network, or a subtype with no case leave "unKnow".
	 */
	public static String getSubAccessType(Context context) {
		String accessType = "unKnow";
		ConnectivityManager connectManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager == null) {
			NeoLog.d("couldn't get connectivity manager");
			accessType = "unKnow";
		} else {
			NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					accessType = "WIFI";
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					int networkType = networkInfo.getSubtype();
					switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN: //api<8 : replace by 11
						accessType = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						accessType = "4G";
						break;
					
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:	//api<13 : replace by 15		
						accessType = "3G";
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						accessType = "unKnow";
						break;
					}
				} else {
					accessType = "unKnow";
				}
			} else {
				accessType = "unKnow";
			}
		}

		NeoLog.i("getAccessType:" + accessType);
		return accessType;
	}

	/**
	 * Returns the SIM operator code from TelephonyManager, or "unKnow" when it is empty.
	 */
	public static String getCarrier(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = tm.getSimOperator();
		if (TextUtils.isEmpty(carrier)) {
			carrier = "unKnow";
		}

		NeoLog.i("getCarrier:" + carrier);
		return carrier;
	}

	/**
	 * Same decision path as getSubAccessType, but returns the name of the individual radio
	 * technology, e.g. NETWORK_TYPE_HSPAP gives "HSPAP"; subtypes with no case keep "unKnow".
	 */
	public static String getAccessType(Context context) {
		String accessType = "unKnow";
		ConnectivityManager connectManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager == null) {
			NeoLog.d("couldn't get connectivity manager");
			accessType = "unKnow";
		} else {
			NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					accessType = "WIFI";
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					int networkType = networkInfo.getSubtype();
					switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
						accessType = "GPRS";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						accessType = "EDGE";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						accessType = "UMTS";
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						accessType = "CDMA";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						accessType = "EVDO_0";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						accessType = "EVDO_A";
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
					case TelephonyManager.NETWORK_TYPE_IDEN: // api level < 8
																// : replace by
																// 11
						accessType = "IDEN";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						accessType = "EVDO_B";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE: // api level < 11 :
															// replace by 13
						accessType = "LTE";
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						accessType = "EHRPD";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						accessType = "HSPAP";
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						accessType = "unKnow";
						break;
					}
				} else {
					accessType = "unKnow";
				}
			} else {
				accessType = "unKnow";
			}
		}

		NeoLog.i("getAccessType:" + accessType);
		return accessType;
	}

	/**
	 * Returns the last dot-separated segment of the package name, e.g. a.b.demo gives demo; a name
	 * without dots is returned whole.
	 */
	public static String getLastPackageName(Context context) {
		String[] str = context.getApplicationContext().getPackageName().split("\\.");
		int length = str.length;
		return str[length - 1];
	}

	public static String getPackageName(Context ctx) {
		return ctx.getApplicationContext().getPackageName();
	}

	/**
	 * Returns "" (getVersionCode returns 0) when the app's own package info cannot be read.
	 */
	public static String getVersionName(Context context) {
		PackageInfo pi = getPackageInfo(context);
		if (pi == null) {
			return "";
		}
		return pi.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo pi = getPackageInfo(context);
		if (pi == null) {
			return 0;
		}
		return pi.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		return getPackageInfo(context, context.getApplicationContext().getPackageName());
	}

	/**
	 * Any exception, including the not-found case, is logged and becomes null; isAppInstall and
	 * the version helpers treat that null as meaning the package is absent.
	 */
	private static PackageInfo getPackageInfo(Context context, String pkgName) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getApplicationContext().getPackageManager();
			pi = pm.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			NeoLog.i("getPackageInfo:" + e.toString());
		}
		return pi;
	}

	/**
	 * This and the next two checks are true exactly when getPackageInfo finds the named package.
	 */
	public static boolean isTrafficControlInstalled(Context ctx) {
		boolean install = isAppInstall(ctx, "cn.dradaria.trafficcontrol");
		NeoLog.i("isTrafficControlInstalled:" + install);
		return install;
	}

	public static boolean isNeoPushInstalled(Context ctx) {
		boolean install = isAppInstall(ctx, "cn.dradaria.neopush");
		NeoLog.i("isNeoPushInstalled:" + install);
		return install;
	}

	public static boolean isNubiaRom(Context ctx) {
		boolean install = isAppInstall(ctx, "cn.dradaria.accounts");
		NeoLog.i("isNubiaRom:" + install);
		return install;
	}

	/**
	 * Strips the dots from the installed package's versionName and from the SDK name, then
	 * compares the two as integers, e.g. "2.1.0" becomes 210 against "2.0.5" as 205, so transfer
	 * is allowed. A missing package, a null name or a non-numeric part leaves false.
	 */
	public static boolean canTransferDataToTrafficControl(Context ctx) {
		boolean b = false;
		try {
			String sdkVersionName = NubiaConfig.sSdkName;
			PackageInfo pi = getPackageInfo(ctx, "cn.dradaria.trafficcontrol");
			if (pi != null) {
				int trafficControlCode = Integer.parseInt(pi.versionName.replace(".", ""));
				int sdkCode = Integer.parseInt(sdkVersionName.replace(".", ""));
				// 交管版本不低于SDK版本时才可传递数据
				b = trafficControlCode >= sdkCode ? true : false;
				NeoLog.i("canTransferDataToTrafficControl:" + b + ",trafficControlCode:" + trafficControlCode + ",sdkCode:" + sdkCode);
			}
		} catch (Exception e) {
			NeoLog.e("canTransferDataToTrafficControl:" + e.toString());
		}
		return b;
	}

	/**
	 * Allows transfer only when the package is installed with versionCode 200 or higher; a missing
	 * package gives false.
	 */
	public static boolean canTransferDataToPush(Context ctx) {
		boolean b = false;
		try {
			PackageInfo pi = getPackageInfo(ctx, "cn.dradaria.neopush");
			if (pi != null) {
				int pushCode = pi.versionCode;
				// 推送versionCode至少为200
				b = pushCode >= 200 ? true : false;
				NeoLog.i("canTransferDataToTrafficControl:" + b + ",pushCode:" + pushCode);
			}
		} catch (Exception e) {
			NeoLog.e("canTransferDataToTrafficControl:" + e.toString());
		}
		return b;
	}

	public static boolean isAppInstall(Context ctx, String pkgName) {
		return getPackageInfo(ctx, pkgName) != null;
	}

	/**
	 * Hashes the DER encoding of the app's first signing certificate with SHA-1 and returns the
	 * 20-byte digest as 40 upper-case hex digits without separators; any of the three caught
	 * exceptions leaves null.
	 */
	public static String getSignaturesSha1(Context ctx) {
		String strSign = null;
		String pkg = null;
		try {
			PackageManager pm = ctx.getPackageManager();
			pkg = ctx.getPackageName();
			PackageInfo packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			byte[] cert = packageInfo.signatures[0].toByteArray();
			InputStream input = new ByteArrayInputStream(cert);
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			X509Certificate c = (X509Certificate) cf.generateCertificate(input);
			MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
			// 获取手机中应用的签名标码
			byte[] publicKey = messageDigest.digest(c.getEncoded());
			strSign = byteArrayToFormatted(publicKey);

		} catch (PackageManager.NameNotFoundException e) {
		} catch (CertificateException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		NeoLog.i(pkg + " getSignaturesSha1:" + strSign);
		return strSign;
	}

	/**
	 * Integer.toHexString sign-extends negative bytes, so only the last two characters are kept
	 * and single digits get a leading zero, e.g. (byte)-1 becomes "ffffffff" then "FF", and 10
	 * becomes "a" then "0A".
	 */
	private static String byteArrayToFormatted(byte[] byteArray) {

		StringBuilder stringBuilder = new StringBuilder(byteArray.length * 2);

		for (int i = 0; i < byteArray.length; i++) {
			String h = Integer.toHexString(byteArray[i]);
			int l = h.length();
			if (l == 1)
				h = "0" + h;
			if (l > 2)
				h = h.substring(l - 2, l);
			stringBuilder.append(h.toUpperCase());
		}

		return stringBuilder.toString();

	}

	/**
	 * Shifts a timestamp by the static offset field of the SDK config class, so the result depends
	 * on that field's value at call time.
	 */
	public static long timeAlignment(long time) {
		return time + NubiaConfig.sServerTimeOffset;
	}

	/**
	 * The checks run in order and later ones override earlier ones: the traffic check sets 1, the
	 * push check then sets 2, and installation of a third package sets 4 whatever the first two
	 * decided. Only a nonzero result is cached; if every check fails, 0 is returned and the checks
	 * run again on the next call.
	 */
	public static int getSendBy(Context ctx) {
		if (sSendBy != 0) {
			return sSendBy;
		}

		if (canTransferDataToTrafficControl(ctx)) {
			sSendBy = SEND_BY_TRAFFIC;
		}

		if (canTransferDataToPush(ctx)) {
			sSendBy = SEND_BY_PUSH;
		}

		if (isAppInstall(ctx, "com.zte.neopush")) {
			sSendBy = SEND_BY_ZTE;
			return sSendBy;
		}
		return sSendBy;
	}
}
