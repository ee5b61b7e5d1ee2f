/*
 * Builds and keeps a device identifier from several sources, chosen by a bit-mask policy.
 * `refresh` first reloads cached values when asked, then merges ids read from an optional remote
 * content provider. It then adds telephony ids and the serial via `HwId` and derives `mDeviceId`
 * with `generateDeviceId`. It persists through `IdCache` only when something changed and notifies
 * an `IdChangedListener`. All `m*` fields are shared state between these steps, so `load` must run
 * before the update steps for a fresh instance to start from the cache. `refreshWithCacheLock`
 * wraps the sequence in a process-wide monitor and an optional file lock.
 */
package cn.dradaria.paycomponent.utils.deviceId;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.paycomponent.utils.PayLog;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceId {
    private static final String TAG = "DeviceId";

    public static final String DATAID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/oaid";
    public static final String VENDORID_PROVIDER =
            "content://cn.dradaria.provider.deviceid.dataid/vaid";
    public static final String APPID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/aaid";
    public static final String GRNDID_PROVIDER =
            "content://cn.dradaria.provider.deviceid.dataid/grndid";
    public static final String DEVICEID_PROVIDER = "content://cn.dradaria.provider.DeviceId";

    /**
     * will force update GRNDID from remote
     */
    public static final int POLICY_FORCE_UPDATE_REMOTE_RNDID = 0x0001;
    /**
     * if UDID got, will use UDID directly
     */
    public static final int POLICY_USE_UDID = 0x0002;
    /**
     * if IMEI/MEID got, will use it as MID finally
     */
    public static final int POLICY_USE_MID = 0x0004;
    /**
     * use GRNDID from remote firstly
     */
    public static final int POLICY_REMOTE_GRNDID_FIRST = 0x0008;
    /**
     * if got and useful when use final MID, will do sha256 with it
     */
    public static final int POLICY_HASH_MID = 0x0010;
    /**
     * will NOT append serial number to mid
     */
    public static final int POLICY_NO_SERIAL = 0x0020;
    /**
     * will NOT collect mids
     */
    public static final int POLICY_DONT_COLLECT_MID = 0x0040;
    /**
     * will use file storing cache
     */
    public static final int POLICY_CACHE_USE_FILE = 0x0080;

    /**
     * `remoteChanged` is true when `updateFromRemote` replaced the remote random id, and false
     * when `refresh` saw the final device id change.
     */
    public interface IdChangedListener {
        void onIdChanged(String oldId, String newId, boolean remoteChanged);
    }

    static final String KEY_IMEIS = "device_ids_imeis";
    static final String KEY_MEIDS = "device_ids_meids";
    static final String KEY_SERIAL = "device_ids_serial";
    static final String KEY_UDID = "device_ids_udid";
    static final String KEY_ALTID = "device_ids_altid";
    static final String KEY_GRNDID = "device_ids_grndid";
    private static final String KEY_LRNDID = "device_ids_lrndid";
    private static final String KEY_DID = "device_ids_did";

    /**
     * Persists to a file or to shared preferences, depending on `POLICY_CACHE_USE_FILE`, under the
     * name `mCacheName`.
     */
    private IdCache mIdCache = new IdCache();
    private String mCacheName = "device_ids_cache";
    private String mRemoteProviderUri;
    private int mIdPolicy;
    private IdChangedListener mListener;
    private ArrayList<String> mIMEIs = new ArrayList<>();
    private ArrayList<String> mMEIDs = new ArrayList<>();
    private String mSerial = "00000000";
    private String mUDID;
    private String mALTID;
    private String mRemoteRNDID;
    /**
     * "00000000" serves as the unset value: `updateFromDevice` generates a local random id only
     * while this field still holds it.
     */
    private String mLocalRNDID = "00000000";
    private String mDeviceId = "00000000";

    public DeviceId(String remoteProviderUri, int policy) {
        mRemoteProviderUri = remoteProviderUri;
        mIdPolicy = policy;
    }

    public void setCacheName(String name) {
        mCacheName = name;
    }

    public void setSPCommitNow(boolean now) {
        mIdCache.setSPCommitNow(now);
    }

    public void enableSPMultiProcess(boolean enable) {
        mIdCache.enableSPMultiProcess(enable);
    }

    public void setFlockTimeout(long ms) {
        mIdCache.setFlockTimeout(ms);
    }

    public void setIdChangedListener(IdChangedListener l) {
        mListener = l;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Returns null rather than an empty serialization when no IMEI has been collected. `getMEIDs`
     * behaves the same way.
     */
    public String getIMEIs() {
        return mIMEIs.size() > 0 ? IdCodecer.serialize(mIMEIs) : null;
    }

    public String getMEIDs() {
        return mMEIDs.size() > 0 ? IdCodecer.serialize(mMEIDs) : null;
    }

    /**
     * Prefers the first IMEI and falls back to the first MEID. The lists are sorted in `refresh`,
     * so "first" means lowest in string order.
     */
    public String getMobileId(boolean hash) {
        String mid = null;
        if(mIMEIs.size() > 0) {
            mid = mIMEIs.get(0);
            if(hash) {
                mid = IdCodecer.sha256(mid, null);
            }
        } else if(mMEIDs.size() > 0) {
            mid = mMEIDs.get(0);
            if(hash) {
                mid = IdCodecer.sha256(mid, null);
            }
        }
        return mid;
    }

    /**
     * IMEIs come before MEIDs in the combined list. Null is returned when both lists are empty.
     */
    public String getMobileIds() {
        String mids = null;
        if(mIMEIs.size() > 0 || mMEIDs.size() > 0) {
            ArrayList<String> list = new ArrayList<>();
            list.addAll(mIMEIs);
            list.addAll(mMEIDs);
            mids = IdCodecer.serialize(list);
        }
        return mids;
    }

    public String getSerial() {
        return mSerial;
    }

    public String getUDID() {
        return mUDID;
    }

    public String getALTID() {
        return mALTID;
    }

    public String getRemoteRNDID() {
        return mRemoteRNDID;
    }

    public String getLocalRNDID() {
        return mLocalRNDID;
    }

    /**
     * Synchronizing on `Context.class` serializes refreshes across every `DeviceId` instance in
     * the process. The file lock is taken only when `modify` is true, extending exclusion to other
     * processes sharing the cache.
     */
    public void refreshWithCacheLock(Context c, boolean first, boolean modify, boolean isRefImei) {
        if(c == null) {
            return;
        }
        synchronized(Context.class) {
            if(modify) {
                Object lock = mIdCache.obtainFileLock(c, mCacheName);
                refresh(c, first, isRefImei);
                mIdCache.releaseFileLock(lock);
            } else {
                refresh(c, first, isRefImei);
            }
        }
    }

    public void refresh(Context c, boolean first, boolean isRefImei) {
        if(c == null) {
            return;
        }

        // load local data
        if(first) {
            // Reloading resets every field to its default before reading the cache, so pass
            // `first` on the initial call or the snapshot below compares against defaults.
            load(c);
        }

        // update
        ArrayList<String> imeis = new ArrayList<>(mIMEIs);
        ArrayList<String> meids = new ArrayList<>(mMEIDs);
        // Snapshots the previous values so that, after the updates, a single comparison decides
        // both whether to save and whether to notify.
        String lastSerial = mSerial;
        String lastUDID = mUDID;
        String lastGRNDID = mRemoteRNDID;
        String lastLRNDID = mLocalRNDID;
        String lastDeviceId = mDeviceId;
        // Remote values are applied first, then device values. A non-empty device serial therefore
        // overrides a remote one, and device telephony ids are appended to the merged lists.
        updateFromRemote(c);
        updateFromDevice(c, isRefImei);

        if(!mIMEIs.isEmpty()) {
            // Sorting makes the list equality check below independent of collection order, and
            // makes "first IMEI" stable for `generateDeviceId`.
            Collections.sort(mIMEIs);
        }
        if(!mMEIDs.isEmpty()) {
            Collections.sort(mMEIDs);
        }
        mDeviceId = generateDeviceId();

        // save if changed
        if(!imeis.equals(mIMEIs) || !meids.equals(mMEIDs) ||
                !TextUtils.equals(lastSerial, mSerial) || !TextUtils.equals(lastUDID, mUDID) ||
                !TextUtils.equals(lastGRNDID, mRemoteRNDID) || !TextUtils.equals(lastLRNDID, mLocalRNDID) ||
                !TextUtils.equals(lastDeviceId, mDeviceId)) {
            // Any single differing field triggers a full save. When nothing changed, storage is
            // not touched.
            save(c);
        }

        // callback device id change
        if(mListener != null && !TextUtils.equals(lastDeviceId, mDeviceId)) {
            // Fired only for a change of the final device id. Remote random id changes were
            // already reported inside `updateFromRemote`.
            mListener.onIdChanged(lastDeviceId, mDeviceId, false);
        }

    }

    private void updateFromRemote(Context c) {
        // With no provider URI configured, remote merging is skipped entirely and the cached or
        // device values stand alone.
        if(TextUtils.isEmpty(mRemoteProviderUri) || c == null) {
            return;
        }

        Cursor cursor = null;
        retryLoop:
        for(int retry = 0; retry < 3; retry ++) {
            // Up to three attempts with a 10 ms pause between them. The labeled break ends all
            // retries when the authority does not resolve to any installed provider.
            do {
                try {
                    Uri uri = Uri.parse(mRemoteProviderUri);
                    if (c.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) == null) {
                        break retryLoop; // provider not existed
                    }
                    // Below API 17 the resolver is queried directly. Newer versions use an
                    // unstable client, so a crash in the provider's process is thrown here and
                    // caught rather than killing this process.
                    if (Build.VERSION.SDK_INT < 17) {
                        cursor = c.getContentResolver().query(uri, null, null, null, null);
                    } else {
                        ContentProviderClient cpc = c.getContentResolver().acquireUnstableContentProviderClient(uri);
                        if (cpc == null) {
                            // This exits only the inner `do`, so a null client counts as a failed
                            // attempt and the loop retries.
                            break; // provider not existed
                        }
                        try {
                            cursor = cpc.query(uri, null, null, null, null);
                        } catch (Exception e) {
                        }
                        try {
                            // From API 24 the client is closed, and on older versions it is
                            // released. Either way it is freed right after the query, while the
                            // cursor is kept.
                            if (Build.VERSION.SDK_INT >= 24 && cpc instanceof AutoCloseable) {
                                cpc.close();
                            } else {
                                cpc.release();
                            }
                        } catch (Exception e) {
                            PayLog.e(TAG, "Failed to get remote ids " + e);
                        }
                    }
                } catch (Exception e) {
                    PayLog.e(TAG, "Failed to get remote ids " + e);
                }
            } while(false);
            // A non-null cursor stops retrying even if it is empty. The count is checked
            // afterwards.
            if(cursor != null) {
                break;
            }
            // wait briefly before trying again
            if(retry < 2) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
        }

        if(cursor != null && cursor.getCount() > 0) {
            // The positions in `values` follow this key order: 0 IMEIs, 1 MEIDs, 2 serial, 3 UDID,
            // 4 GRNDID, 5 ALTID.
            String[] keys = {KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID,KEY_ALTID};
            String[] values = new String[keys.length];
            mIdCache.loadFromCursor(cursor, keys, values, true);
            if(!hasPolicy(POLICY_DONT_COLLECT_MID)) {
                // Telephony ids and the serial from the provider are taken only when collection is
                // allowed. UDID, GRNDID and ALTID are read regardless of that policy.
                IdCodecer.unserialize(values[0], mIMEIs, true);
                PayLog.i("mIMEIs:"+values[0]);
                IdCodecer.unserialize(values[1], mMEIDs, true);
                PayLog.i("mMEIDs:"+values[1]);
                String serial = values[2];
                if(!TextUtils.isEmpty(serial)){
                    mSerial = serial;
                }
            }
            String udid = values[3];
            if(!TextUtils.isEmpty(udid)){
                mUDID = udid;
            }
            String grndid = values[4];
            PayLog.i("grndid:"+grndid);
            // An all-zero remote id counts as absent, so it can never become `mRemoteRNDID`.
            if(IdCodecer.allZeros(grndid)) {
                grndid = null;
            }
            PayLog.i("grndid2:"+grndid);
            PayLog.i("mRemoteRNDID:"+mRemoteRNDID);
            // The forced policy always mirrors the provider, even replacing a held id with null.
            // Otherwise the remote id is adopted only once, when none is held, the local id is
            // still the default and the remote one is non-empty.
            if(hasPolicy(POLICY_FORCE_UPDATE_REMOTE_RNDID)) {
                if(!TextUtils.equals(grndid, mRemoteRNDID)) {
                    String lastGRNDID = mRemoteRNDID;
                    mRemoteRNDID = grndid;
                    if(mListener != null) {
                        mListener.onIdChanged(lastGRNDID, mRemoteRNDID, true);
                    }
                }
            } else {
                PayLog.i("mLocalRNDID:"+mLocalRNDID);
                if (TextUtils.isEmpty(mRemoteRNDID)&&"00000000".equals(mLocalRNDID)&& !TextUtils.isEmpty(grndid)) {
                        mRemoteRNDID = grndid;
                        if (mListener != null) {
                            mListener.onIdChanged(null, mRemoteRNDID, true);
                        }
                }
            }
            PayLog.i("mRemoteRNDID2:"+mRemoteRNDID);
            // ALTID is overwritten unconditionally, including with null when the provider has no
            // value.
            mALTID = values[5];
            PayLog.i("mALTID:"+mALTID);

        } else {
            PayLog.e(TAG, "cursor is null:");
        }
        if(cursor != null) {
            cursor.close();
        }

    }

    private void updateFromDevice(Context c, boolean isRefImei) {
        // Telephony ids and the serial are read only when collection is allowed and the caller
        // passed `isRefImei`. Otherwise the current lists and serial are kept.
        if(!hasPolicy(POLICY_DONT_COLLECT_MID)) {
            if (isRefImei) {
                HwId.getTelephonyIds(c, mIMEIs, mMEIDs);
                String ser = HwId.getSerial();
                if (!TextUtils.isEmpty(ser)) {
                    mSerial = ser;
                }
            }
        }

        // gen local random id
        if("00000000".equals(mLocalRNDID)) {
            // The random id's seed is the serial when one has been obtained, otherwise an empty
            // string.
            String mid = "";
            if(TextUtils.isEmpty(mid) && !"00000000".equals(mSerial)) {
                mid = mSerial;
            }
            mLocalRNDID = SwId.generateRandomId(mid);
        }
    }

    private String generateDeviceId() {
        String did = null;
        do {
            // check remote GRNDID
            if(hasPolicy(POLICY_REMOTE_GRNDID_FIRST) && !TextUtils.isEmpty(mRemoteRNDID)) {
                // Sources are tried in a fixed order, each gated by its policy bit: remote random
                // id, then UDID, then the first IMEI or MEID, and finally a random id.
                did = mRemoteRNDID;
                break;
            }
            // check UDID
            if(hasPolicy(POLICY_USE_UDID) && !TextUtils.isEmpty(mUDID)) {
                did = mUDID;
                break;
            }

            // check MIDs
            if(hasPolicy(POLICY_USE_MID)) {
                // Example: with IMEI "A" and serial "S", and the serial not suppressed, the result
                // is "A#S". With `POLICY_HASH_MID` set, the SHA-256 of "A#S" is used instead.
                boolean hashMid = hasPolicy(POLICY_HASH_MID);
                boolean appendSerial = !hasPolicy(POLICY_NO_SERIAL);
                do {
                    // check first imei/meid
                    if (mIMEIs.size() > 0) {
                        did = mIMEIs.get(0);
                        if(appendSerial) {
                            did = did + "#" + mSerial;
                        }
                        if(hashMid) {
                            did = IdCodecer.sha256(did, null);
                        }
                        break;
                    }
                    if (mMEIDs.size() > 0) {
                        did = mMEIDs.get(0);
                        if(appendSerial){
                            did = did + "#" + mSerial;
                        }
                        if(hashMid) {
                            did = IdCodecer.sha256(did, null);
                        }
                        break;
                    }
                } while(false);
                // The method stops only if a mobile id existed. Otherwise it falls through to the
                // random ids even with `POLICY_USE_MID` set.
                if(mIMEIs.size() > 0 || mMEIDs.size() > 0) {
                    break;
                }
            }

            // use strong random id
            if(!TextUtils.isEmpty(mRemoteRNDID)) {
                // The remote random id wins over the local one. The literal default is used only
                // if the local id is null.
                did = mRemoteRNDID;
            } else if(mLocalRNDID != null) {
                did = mLocalRNDID;
            } else {
                did = "00000000";
            }
        } while(false);
        return did;
    }

    private void load(Context c) {
        // Resets to defaults first, so any key missing from the cache leaves its field at the
        // default rather than a stale value.
        mIMEIs.clear();
        mMEIDs.clear();
        mSerial = "00000000";
        mUDID = null;
        mRemoteRNDID = null;
        mLocalRNDID = "00000000";
        mDeviceId = "00000000";
        // Index order: 0 IMEIs, 1 MEIDs, 2 serial, 3 UDID, 4 GRNDID, 5 LRNDID, 6 DID. UDID and
        // GRNDID are taken as stored, including null.
        String[] keys = {KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_LRNDID, KEY_DID};
        String[] values = new String[keys.length];
        if(hasPolicy(POLICY_CACHE_USE_FILE)) {
            mIdCache.loadFromFile(c, mCacheName, keys, values);
        } else {
            mIdCache.loadFromSP(c, mCacheName, keys, values);
        }
        IdCodecer.unserialize(values[0], mIMEIs, true);
        IdCodecer.unserialize(values[1], mMEIDs, true);
        String serial = values[2];
        if(!TextUtils.isEmpty(serial)) {
            mSerial = serial;
        }
        mUDID = values[3];
        mRemoteRNDID = values[4];
        String lRndid = values[5];
        if(!TextUtils.isEmpty(lRndid)){
            mLocalRNDID = lRndid;
        }
        String beforeDeviceId = values[6];
        if(!TextUtils.isEmpty(beforeDeviceId)){
            mDeviceId = beforeDeviceId;
        }
    }

    private void save(Context c) {
        // Keys and values pair by position. MEIDs and UDID are written as empty strings, and no
        // IMEI key is written.
        String[] keys = {KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_LRNDID, KEY_DID};
        String[] values = {"", mSerial, "", mRemoteRNDID, mLocalRNDID, mDeviceId};
        if(hasPolicy(POLICY_CACHE_USE_FILE)) {
            mIdCache.saveToFile(c, mCacheName, keys, values);
        } else {
            mIdCache.saveToSP(c, mCacheName, keys, values);
        }
    }


    /**
     * Every bit of `po` must be set. Example: with a policy of 0x0006, `hasPolicy(0x0004)` gives
     * 0x0006 & 0x0004 = 0x0004, which is true.
     */
    private boolean hasPolicy(int po) {
        return (mIdPolicy & po) == po;
    }

}
