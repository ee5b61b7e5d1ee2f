/*
 * Collects and caches a device identifier built from phone IMEIs and MEIDs, a
 * manufacturer-model-serial string, and random IDs, and getDeviceId chooses among them. refresh
 * drives the flow. It can first reload the SharedPreferences cache, then merges ids from an
 * optional ContentProvider and then from TelephonyManager, Build and SystemProperties through
 * reflection. It then sorts the lists, saves the cache when anything changed, and keeps a locally
 * stored random ID only while no mobile id is found. The getters read this shared instance state
 * without locking, while refresh is synchronized, and until refresh runs they see only the initial
 * placeholders.
 */
package com.dradaria.reyun.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 用于获取手机唯一的ID的类
 */
public class DeviceId {
    private static final String TAG = "DeviceId";

    /**
     * Skipped by getDeviceId, hasMobileId and the getMeid reads in updateFromDevice.
     */
    public static final String INVALID_MEID = "00000000000000";
    /**
     * Placeholder for a missing value: it is the initial serial and random ID, it is added to
     * mIMEIs when an IMEI read is empty, and getDeviceId returns it when nothing else is usable;
     * serialize drops it.
     */
    public static final String FAKE_ID = "00000000";

    /**
     * The KEY_ constants name both the preference entries in this file and the columns read from
     * the remote provider cursor, except KEY_LRNDID, which is only stored locally.
     */
    private static final String SP_CACHE = "device_ids_cache";
    public static final String KEY_IMEIS = "device_ids_imeis";
    public static final String KEY_MEIDS = "device_ids_meids";
    public static final String KEY_SERIAL = "device_ids_serial";
    public static final String KEY_GRNDID = "device_ids_grndid";
    public static final String KEY_LRNDID = "device_ids_lrndid";

    /**
     * fromRemote is true when the provider replaced the random ID, and false when the stored local
     * random ID is dropped because a mobile id appeared.
     */
    public static interface IdChangedListener {
        void onIdChanged(String oldId, String newId, boolean fromRemote);
    }

    private ClassAccessor mCA = new ClassAccessor();

    private String mRemoteProviderUri;

    /**
     * When false, the provider's random ID is taken only while mGRNDID is still FAKE_ID.
     */
    private boolean mForceRemoteRNDID; // 以provider返回接口为准

    private ArrayList<String> mIMEIs = new ArrayList<String>(); // 获取到的IMEI
    private ArrayList<String> mMEIDs = new ArrayList<String>(); // 获取到的MEID
    /**
     * Stays FAKE_ID unless the provider or the cache gives a serial, or all three device parts are
     * non-empty; getDeviceId appends it after "#".
     */
    private String mSerial = FAKE_ID; // 获取到的设备序列号，为厂商+型号+硬编序列号的组合
    /**
     * Comes from the provider or the cache, or updateFromDevice generates it as a 64-character hex
     * SHA-256 of the serial plus 32 random bytes.
     */
    private String mGRNDID = FAKE_ID; // 获取到的随机字符串ID

    /**
     * null means none is stored; getLRNDID reloads it from preferences on every refresh.
     */
    private String mLRNDID; // 本地保存的RND字符串

    private IdChangedListener mListener; // Id改变回调

    /**
     * toHexString indexes this array with 4-bit nibbles, so only the first 16 entries are ever
     * used.
     */
    private static final char[] mDigits = new char[]{
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f', 'g', 'h',
            'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't',
            'u', 'v', 'w', 'x', 'y', 'z'
    };

    /**
     *
     * @param remoteProviderUri 通过ContentProvider的方式获取其它来源的ID(如主进程)
     * @param forceRemoteRNDID 是否强制使用远程返回的随机ID
     */
    public DeviceId(String remoteProviderUri,
                    boolean forceRemoteRNDID) {
        mRemoteProviderUri = remoteProviderUri;
        mForceRemoteRNDID = forceRemoteRNDID;
    }

    /**
     * Priority: the first non-fake IMEI, else the first MEID that is neither fake nor invalid,
     * each with "#" plus the serial when the serial is known; then the remote random ID, then the
     * local one, else FAKE_ID. For example, IMEIs ["00000000", "123456789012345"] with serial
     * "XModelS1" give "123456789012345#XModelS1".
     */
    public String getDeviceId() {
        final int size = mIMEIs.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (!FAKE_ID.equals(mIMEIs.get(i))) {
                    return FAKE_ID.equals(mSerial) ?
                            mIMEIs.get(i) :
                            mIMEIs.get(i) + "#" + mSerial;
                }
            }
        }

        final int size2 = mMEIDs.size();
        if (size2 > 0) {
            for (int i = 0; i < size2; i++) {
                if (!FAKE_ID.equals(mMEIDs.get(i)) && !INVALID_MEID.equals(mMEIDs.get(i))) {
                    return FAKE_ID.equals(mSerial) ?
                            mMEIDs.get(i) :
                            mMEIDs.get(i) + "#" + mSerial;
                }
            }
        }

        // 返回远程的RNDID
        if (!TextUtils.isEmpty(mGRNDID) && !FAKE_ID.equals(mGRNDID)) {
            return mGRNDID;
        }

        // 返回本地的RNDID
        if (!TextUtils.isEmpty(mLRNDID) && !FAKE_ID.equals(mLRNDID)) {
            return mLRNDID;
        }

        return FAKE_ID;
    }

    /**
     * Sorts the shared list in place before picking, so the result is the smallest non-fake IMEI
     * by string order; returns null when there is none.
     */
    public String getImei() {
        final int size = mIMEIs.size();
        if (size > 0) {
            Collections.sort(mIMEIs);
            for (int i = 0; i < size && mIMEIs.size() != 0 &&  i < mIMEIs.size(); i++) {
                if (!FAKE_ID.equals(mIMEIs.get(i))) {
                    return mIMEIs.get(i);
                }
            }
        }
        return null;
    }

    public String getIMEIs() {
        // A list that holds only FAKE_ID still gives "|" here, because serialize always appends
        // the closing bar.
        return (mIMEIs.size() > 0) ?
                serialize(mIMEIs) : null;
    }

    public String getMEIDs() {
        return (mMEIDs.size() > 0) ?
                serialize(mMEIDs) : null;
    }

    /**
     * IMEIs come first, then MEIDs; a value found in both lists appears twice.
     */
    public String getMobileIds() {
        String ids = null;
        if (mIMEIs.size() > 0 || mMEIDs.size() > 0) {
            ArrayList<String> list = new ArrayList<String>();
            list.addAll(mIMEIs);
            list.addAll(mMEIDs);
            ids = serialize(list);
        }
        return ids;
    }

    public String getSerial() {
        return mSerial;
    }

    public String getGRNDID() {
        return mGRNDID;
    }

    public void setIdChangedListener(IdChangedListener listener) {
        mListener = listener;
    }

    /**
     * With loadForUpdate the cache is reloaded first, so cached ids are merged with fresh reads;
     * otherwise the in-memory values are merged. Any exception is logged and ends the refresh, and
     * updates already made stay in place.
     */
    public synchronized void refresh(Context context, boolean loadForUpdate) {
        if (null == context) {
            return;
        }

        try {
            if (loadForUpdate) {
                load(context); // 需要合并之前获取到的ID
            }

            // Copies taken before the update so that any change can be detected afterwards.
            ArrayList<String> IMEIs = new ArrayList<String>(mIMEIs);
            ArrayList<String> MEIDs = new ArrayList<String>(mMEIDs);
            String serial = mSerial;
            String grndid = mGRNDID;

            updateData(context);

            // 由于每次读取到的细节可能顺序不一样,所以需要排序
            if (!mIMEIs.isEmpty()) {
                Collections.sort(mIMEIs);
            }
            if (!mMEIDs.isEmpty()) {
                Collections.sort(mMEIDs);
            }

            // Any difference in one of the four values saves all of them in one write.
            boolean dataChg = !IMEIs.equals(mIMEIs) || !MEIDs.equals(mMEIDs) ||
                    !serial.equals(mSerial) || !grndid.equals(mGRNDID);
            if (dataChg) {
                save(context);
            }

            getLRNDID(context);
            // With no usable mobile id and no stored local random ID, the current mGRNDID is
            // stored so that later refreshes keep the same fallback.
            if (!hasMobileId()) {
                // 无法读取到手机ID时使用远程RND ID或本地RND ID
                if (mLRNDID == null) {
                    setLRNDID(context, mGRNDID); // 保存RND ID
                }
            } else {
                // Once a mobile id exists, the local random ID is deleted and the listener is told
                // the reported id moved from it to getDeviceId's new result.
                if (mLRNDID != null) {
                    String lrndid = mLRNDID;
                    setLRNDID(context, null); // 删除本地RND ID
                    if (null != mListener) {
                        mListener.onIdChanged(lrndid, getDeviceId(), false);
                    }
                }
            }
        } catch (Exception e) {
            CommonUtil.printStackTrace(e);
        }
    }

    /**
     * Applies the same filters as getDeviceId, so it is true exactly when getDeviceId would return
     * an IMEI- or MEID-based value.
     */
    private boolean hasMobileId() {
        for (String id : mIMEIs) {
            if (!FAKE_ID.equals(id)) {
                return true;
            }
        }
        for (String id : mMEIDs) {
            if (!FAKE_ID.equals(id) && !INVALID_MEID.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The remote read runs first so a provider random ID can fill mGRNDID before updateFromDevice
     * would generate a new one.
     */
    private void updateData(Context context) {
        // 尝试从远程获取
        updateFromRemote(context);

        // 尝试从当前手机获取
        updateFromDevice(context);

    }

    /**
     * Only the first row is used. Provider lists are merged without duplicates, and the serial is
     * replaced only when non-empty. The cursor is closed in finally even when a read throws.
     */
    private void updateFromRemote(Context context) {
        if (!TextUtils.isEmpty(mRemoteProviderUri)) {
            Cursor cr = null;
            try {
                CommonUtil.logd(TAG, "updateFromRemote:" + mRemoteProviderUri);
                cr = context.getContentResolver().query(
                        Uri.parse(mRemoteProviderUri), null, null, null, null);
                if (null != cr && cr.moveToNext()) {
                    String imeis = cr.getString(cr.getColumnIndex(KEY_IMEIS));
                    unserialize(imeis, mIMEIs);
                    String meids = cr.getString(cr.getColumnIndex(KEY_MEIDS));
                    unserialize(meids, mMEIDs);
                    String serial = cr.getString(cr.getColumnIndex(KEY_SERIAL));
                    if (!TextUtils.isEmpty(serial)) {
                        mSerial = serial;
                    }

                    // 远程RNDID优先还是本地优先
                    if (mForceRemoteRNDID) {
                        String grndid = cr.getString(cr.getColumnIndex(KEY_GRNDID));
                        if (!TextUtils.isEmpty(grndid) && !grndid.equals(mGRNDID)) {
                            String fromid = mGRNDID;
                            mGRNDID = grndid;
                            // The first replacement of the FAKE_ID placeholder does not notify the
                            // listener.
                            if (!FAKE_ID.equals(fromid) && null != mListener) {
                                mListener.onIdChanged(fromid, mGRNDID, true);
                            }
                        }
                    } else {
                        if (FAKE_ID.equals(mGRNDID)) {
                            String grndid = cr.getString(cr.getColumnIndex(KEY_GRNDID));
                            if (!TextUtils.isEmpty(grndid)) {
                                mGRNDID = grndid;
                            }
                        }
                    }
                } else {
                    CommonUtil.logd(TAG, "cr is null:");
                }
            } catch (Exception e) {
                CommonUtil.printStackTrace(e);
            } finally {
                if (null != cr) {
                    cr.close();
                }
            }
        }
    }

    private void updateFromDevice(Context context) {
        if (null != context) {
            try {
                // The slot count stays 1 when getPhoneCount is unavailable, and values below 1 are
                // raised to 1.
                int sim = 1;

                Class telephonyClass = TelephonyManager.class;
                Object tm = context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != tm) {
                    // invokeMethod returns null when a method is missing or throws, so each read
                    // below yields an empty result instead of aborting the whole update.
                    Integer phoneCount = mCA.invokeMethod(telephonyClass, tm, "getPhoneCount", null, null);
                    if (null != phoneCount) {
                        sim = phoneCount; // 支持双卡获取所有相关ID
                        if (sim < 1) {
                            sim = 1;
                        }
                    }

                    // Each slot is read, then the no-argument overload; an empty result adds
                    // FAKE_ID once, and the getters skip that placeholder.
                    for (int i = 0; i < sim; i++) {
                        String imei = mCA.invokeMethod(telephonyClass, tm, "getImei", int.class, i);
                        if (TextUtils.isEmpty(imei)) {
                            imei = FAKE_ID;
                        }
                        if (!mIMEIs.contains(imei)) {
                            mIMEIs.add(imei);
                        }
                    }

                    String imei = mCA.invokeMethod(telephonyClass, tm, "getImei", null, null);
                    if (TextUtils.isEmpty(imei)) {
                        imei = FAKE_ID;
                    }
                    if (!mIMEIs.contains(imei)) {
                        mIMEIs.add(imei);
                    }

                    // Unlike IMEIs, empty MEIDs get no placeholder entry.
                    for (int i = 0; i < sim; i++) {
                        String meid = mCA.invokeMethod(telephonyClass, tm, "getMeid", int.class, i);
                        if (!TextUtils.isEmpty(meid) && !mMEIDs.contains(meid) &&
                                !INVALID_MEID.equals(meid)) {
                            mMEIDs.add(meid);
                        }
                    }

                    String meid = mCA.invokeMethod(telephonyClass, tm, "getMeid", null, null);
                    if (!TextUtils.isEmpty(meid) && !mMEIDs.contains(meid) &&
                            !INVALID_MEID.equals(meid)) {
                        mMEIDs.add(meid);
                    }

                    // 按长度将getDeviceId的结果归为IMEI或MEID
                    for (int i = 0; i < sim; i++) {
                        String did = mCA.invokeMethod(telephonyClass, tm, "getDeviceId", int.class, i);
                        addMID(did, mIMEIs, mMEIDs);
                    }

                    String did = mCA.invokeMethod(telephonyClass, tm, "getDeviceId", null, null);
                    addMID(did, mIMEIs, mMEIDs);
                }

                Class buildClass = Build.class;
                // Passing the class as the object reads static fields.
                String manufacture = mCA.getFieldValue(buildClass, buildClass, "MANUFACTURER");
                String model = mCA.getFieldValue(buildClass, buildClass, "MODEL");
                // If the class cannot be loaded, spClass is null, invokeMethod returns null and
                // the serial is left unchanged.
                Class spClass = mCA.loadClass("android.os.SystemProperties");
                String hardSn = mCA.invokeMethod(spClass, spClass, "get",
                        String.class, "ro.serialno");

                if (!TextUtils.isEmpty(manufacture) && !TextUtils.isEmpty(model) &&
                        !TextUtils.isEmpty(hardSn)) {
                    mSerial = manufacture + model + hardSn;
                }

                // A random ID is generated only when neither the cache nor the provider supplied
                // one. If SHA-256 is unavailable, the 32 raw bytes are hex-encoded instead.
                if (FAKE_ID.equals(mGRNDID) || TextUtils.isEmpty(mGRNDID)) {
                    byte[] random = new byte[32];
                    new SecureRandom().nextBytes(random);

                    try {
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        digest.update(mSerial.getBytes("UTF-8"));
                        digest.update(random);
                        mGRNDID = toHexString(digest.digest());
                    } catch (Exception e) {
                        e.printStackTrace();
                        mGRNDID = toHexString(random);
                    }
                }
            } catch (Exception e) {
                CommonUtil.printStackTrace(e);
            }
        }
    }

    /**
     * Each byte becomes two hex characters, high nibble first: for byte 0xA3 (-93), (-93 >> 4) &
     * 0x0f = 10 gives 'a' and -93 & 0x0f = 3 gives '3', so the pair is "a3". A null array yields
     * "".
     */
    private String toHexString(byte[] data) {
        if (null != data) {
            StringBuilder sb = new StringBuilder(data.length * 2);
            for (int i = 0; i < data.length; i++) {
                sb.append(mDigits[(data[i] >> 4) & 0x0f]);
                sb.append(mDigits[data[i] & 0x0f]);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * A 15-character id goes to IMEIs; ids of length 14, 18, 19, 8 or 11 go to MEIDs; any other
     * length is logged and dropped. Empty or null input is ignored.
     */
    private void addMID(String mid, ArrayList<String> IMEIs, ArrayList<String> MEIDs) {
        if (!TextUtils.isEmpty(mid)) {
            switch (mid.length()) {
                case 15:
                    if (!IMEIs.contains(mid)) {
                        IMEIs.add(mid);
                    }
                    break;
                case 14:
                case 18:
                case 19:
                case 8:
                case 11:
                    // 非标准格式改为MEID记录
                    if (!MEIDs.contains(mid)) {
                        MEIDs.add(mid);
                    }
                    break;
                default:
                    // 忽略
                    CommonUtil.logw(TAG, "invalid mobile id format " + mid);
                    break;
            }
        }
    }

    /**
     * Clears the lists and serial so that only cached values remain. A non-placeholder mGRNDID
     * already in memory is kept over the cached one.
     */
    private void load(Context context) {
        mIMEIs.clear();
        mMEIDs.clear();
        mSerial = FAKE_ID;
        if (TextUtils.isEmpty(mGRNDID)) {
            mGRNDID = FAKE_ID;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(SP_CACHE, 0);
            if (null != sp) {
                String imeis = sp.getString(KEY_IMEIS, null);
                String meids = sp.getString(KEY_MEIDS, null);
                String serial = sp.getString(KEY_SERIAL, null);
                String grndid = sp.getString(KEY_GRNDID, null);
                unserialize(imeis, mIMEIs);
                unserialize(meids, mMEIDs);
                if (!TextUtils.isEmpty(serial)) {
                    mSerial = serial;
                }
                if (!TextUtils.isEmpty(grndid)) {
                    if (TextUtils.isEmpty(mGRNDID) || FAKE_ID.equals(mGRNDID)) {
                        mGRNDID = grndid;
                    }
                }
            }
        } catch (Exception e) {
            CommonUtil.printStackTrace(e);
        }
    }

    /**
     * apply writes asynchronously; the lists pass through serialize, so FAKE_ID entries are not
     * stored.
     */
    private void save(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_CACHE, 0);
        if (null != sp) {
            SharedPreferences.Editor spe = sp.edit();
            if (null != spe) {
                spe.putString(KEY_IMEIS, serialize(mIMEIs));
                spe.putString(KEY_MEIDS, serialize(mMEIDs));
                spe.putString(KEY_SERIAL, mSerial);
                spe.putString(KEY_GRNDID, mGRNDID);
                spe.apply();
            }
        }
    }

    /**
     * mLRNDID stays null when nothing, or an empty string, is stored.
     */
    private void getLRNDID(Context context) {
        mLRNDID = null;
        SharedPreferences sp = context.getSharedPreferences(SP_CACHE, 0);
        if (null != sp) {
            String lrndid = sp.getString(KEY_LRNDID, null);
            if (!TextUtils.isEmpty(lrndid)) {
                mLRNDID = lrndid;
            }
        }
    }

    /**
     * Passing null removes the stored entry, since SharedPreferences treats putString with null as
     * remove.
     */
    private void setLRNDID(Context context, String value) {
        mLRNDID = value;
        SharedPreferences sp = context.getSharedPreferences(SP_CACHE, 0);
        if (null != sp) {
            SharedPreferences.Editor spe = sp.edit();
            if (null != spe) {
                spe.putString(KEY_LRNDID, mLRNDID);
                spe.apply();
            }
        }
    }

    /**
     * Produces "|a|b|" with leading and trailing bars; for example, ["a", FAKE_ID, "b"] gives
     * "|a|b|". A null or empty list gives "".
     */
    private String serialize(ArrayList<String> list) {
        String ids = "";
        try {
            if (null != list && list.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String id : list) {
                    if (!TextUtils.isEmpty(id) && !FAKE_ID.equals(id)) {
                        sb.append("|").append(id);
                    }
                }
                sb.append("|");
                ids = sb.toString();
            }
        } catch (Exception e) {
            // 忽略
        }
        return ids;
    }

    /**
     * The empty piece produced by the leading bar is skipped. Values already in the list are not
     * added again, so results are appended to the existing contents.
     */
    private void unserialize(String ids, ArrayList<String> list) {
        if (!TextUtils.isEmpty(ids) && null != list) {
            String[] arr = ids.split("\\|", 0);
            if (null != arr) {
                for (String val : arr) {
                    if (!TextUtils.isEmpty(val) && !list.contains(val)) {
                        list.add(val);
                    }
                }
            }
        }
    }

    /**
     * Reflection helpers that turn every failure into a null result.
     */
    private static class ClassAccessor {
        private Class<?> loadClass(String clsPath) {
            Class<?> cls = null;
            if (!TextUtils.isEmpty(clsPath)) {
                try {
                    cls = Class.forName(clsPath);
                } catch (Exception e) {
                    // 忽略
                }
            }
            return cls;
        }

        // 执行对象方法或类方法
        @SuppressWarnings("unchecked")
        private <T> T invokeMethod(Class<?> cls,
                                   Object obj, String method, Class<?> ptype, Object args) {
            if (null != obj && null != method) {
                if (null == cls) {
                    // 未指定类时根据对象推断
                    if (obj instanceof Class<?>) {
                        // 当前为类方法
                        cls = (Class<?>) obj;
                    } else {
                        // 当前为实例方法
                        cls = obj.getClass();
                    }
                }
                if (null != cls) {
                    try {
                        Method m;
                        // 参数类型为空时表示无参数方法
                        if (null == ptype) {
                            m = cls.getDeclaredMethod(method);
                        } else {
                            m = cls.getDeclaredMethod(method, ptype);
                        }
                        if (null != m) {
                            m.setAccessible(true);
                            if (null == ptype) {
                                return (T) (m.invoke(obj));
                            } else {
                                return (T) (m.invoke(obj, args));
                            }
                        }
                    } catch (Exception e) {
                        // 忽略
                    }
                }
            }
            return null;
        }

        // 读取对象成员或类成员
        @SuppressWarnings("unchecked")
        private <T> T getFieldValue(Class<?> cls,
                                    Object obj, String filed) {
            if (null != obj && null != filed) {
                if (null == cls) {
                    // 未指定类时根据对象推断
                    if (obj instanceof Class<?>) {
                        // 当前为类成员
                        cls = (Class<?>) obj;
                    } else {
                        // 当前为实例成员
                        cls = obj.getClass();
                    }
                }
                if (null != cls) {
                    try {
                        Field f = cls.getDeclaredField(filed);
                        if (null != f) {
                            f.setAccessible(true);
                            return (T) (f.get(obj));
                        }
                    } catch (Exception e) {
                        // 忽略
                    }
                }
            }
            return null;
        }
    }
}
