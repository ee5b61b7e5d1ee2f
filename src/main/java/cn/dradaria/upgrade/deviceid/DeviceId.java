/*
 * Maintains a set of device identifiers (IMEIs, MEIDs, serial, UDID, ALTID and a remote and a
 * local random ID) and derives a single device ID from them under a policy bitmask. refresh
 * optionally reloads the cache, merges values read from a remote content provider through the
 * IdSource list, adds values read from the hardware through HwId, sorts the lists, recomputes the
 * device ID and saves through IdCache only when something changed. The instance fields are not
 * synchronized themselves; refreshWithCacheLock and migrateFields with sync serialize on
 * Context.class and can add a file lock on the cache name for other processes.
 */
package cn.dradaria.upgrade.deviceid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceId {
    private static final String TAG = "DeviceId";
    public static final String DEVICEID_PROVIDER = "content://cn.dradaria.provider.DeviceId";
    public static final String DATAID_PROVIDER =
            "content://cn.dradaria.provider.deviceid.dataid/oaid";
    public static final String GRNDID_PROVIDER =
            "content://cn.dradaria.provider.deviceid.dataid/grndid";
    public static final String APPID_PROVIDER =
            "content://cn.dradaria.provider.deviceid.dataid/aaid";
    public static final String VENDORID_PROVIDER =
            "content://cn.dradaria.provider.deviceid.dataid/vaid";

    /**
     * Flags are OR-ed into mIdPolicy and tested by hasPolicy; for example POLICY_USE_MID |
     * POLICY_HASH_MID, 0x14, makes generateDeviceId hash the first mobile ID joined with the
     * serial.
     */
    public static final int POLICY_FORCE_UPDATE_REMOTE_RNDID = 0x01;
    public static final int POLICY_USE_UDID = 0x02;
    public static final int POLICY_USE_MID = 0x04;
    public static final int POLICY_REMOTE_GRNDID_FIRST = 0x08;
    public static final int POLICY_HASH_MID = 0x10;
    public static final int POLICY_NO_SERIAL = 0x20;
    public static final int POLICY_DONT_COLLECT_MID = 0x40;
    public static final int POLICY_CACHE_USE_FILE = 0x80;
    public static final int POLICY_NEXT_SRC_IF_NO_RESULT = 0x100;

    /**
     * load and save use the same seven keys in the same order; KEY_ALTID is only read from the
     * remote cursor, so mALTID is not written to the cache.
     */
    private static final String KEY_DID = "device_ids_did";
    static final String KEY_IMEIS = "device_ids_imeis";
    static final String KEY_MEIDS = "device_ids_meids";
    static final String KEY_SERIAL = "device_ids_serial";
    static final String KEY_UDID = "device_ids_udid";
    static final String KEY_GRNDID = "device_ids_grndid";
    static final String KEY_LRNDID = "device_ids_localid";
    static final String KEY_ALTID = "device_ids_altid";

    private IdCache mIdCache = new IdCache();
    private int mIdPolicy;
    private String mCacheName = "device_ids_cache";
    private IdSource[] mIdSources = new IdSource[] {new IdSourceOEM()};
    private ArrayList<String> mIMEIs = new ArrayList<String>();
    private ArrayList<String> mMEIDs = new ArrayList<String>();
    private String mRemoteProviderUri;
    /**
     * The string 00000000 serves as the unset value: load resets to it, and updateFromDevice
     * creates a local random ID only while mLocalRNDID still equals it.
     */
    private String mSerial = "00000000";
    private String mUDID;
    private String mALTID;
    private String mRemoteRNDID;
    private String mLocalRNDID = "00000000";
    private String mDeviceId = "00000000";
    private IdChangedListener mListener;

    public DeviceId(String remoteProviderUri, int idPolicy) {
        mRemoteProviderUri = remoteProviderUri;
        mIdPolicy = idPolicy;
    }

    public void setCacheName(String cacheName) {
        mCacheName = cacheName;
    }

    public String migrateFields(Context ctxt, String srcCacheName, String[] srcKeys,
                                boolean srcIsStr, String[] dstKeys, boolean deleteSrc, boolean sync,
                                boolean acrossProcesses) {
        String srcVal = null;
        if (sync) {
            // The Context.class monitor is the same one refreshWithCacheLock uses, so within one
            // process a locked migration and a locked refresh never overlap; acrossProcesses adds
            // the IdCache file lock on mCacheName.
            synchronized (Context.class) {
                if (acrossProcesses) {
                    Object lock = mIdCache.obtainFileLock(ctxt, mCacheName);
                    srcVal = mIdCache.migrateFields(ctxt, srcCacheName, srcKeys, srcIsStr,
                            mCacheName, dstKeys, hasPolicy(POLICY_CACHE_USE_FILE), deleteSrc);
                    mIdCache.releaseFileLock(lock);
                } else {
                    srcVal = mIdCache.migrateFields(ctxt, srcCacheName, srcKeys, srcIsStr,
                            mCacheName, dstKeys, hasPolicy(POLICY_CACHE_USE_FILE), deleteSrc);
                }
            }
        } else {
            srcVal = mIdCache.migrateFields(ctxt, srcCacheName, srcKeys, srcIsStr, mCacheName,
                    dstKeys, hasPolicy(POLICY_CACHE_USE_FILE), deleteSrc);
        }
        return srcVal;
    }

    public String migrateOldGRNDID(Context ctxt, String oldCacheName, String oldKey, boolean sync,
                                   boolean acrossProcesses) {
        // Copies the single old key into KEY_GRNDID and deletes the source entry.
        return migrateFields(ctxt, oldCacheName, new String[] {oldKey}, false,
                new String[] {KEY_GRNDID}, true, sync, acrossProcesses);
    }

    public void setSPCommitNow(boolean commitNow) {
        mIdCache.setSPCommitNow(commitNow);
    }

    public void enableSPMultiProcess(boolean enable) {
        mIdCache.enableSPMultiProcess(enable);
    }

    public void setFlockTimeout(long timeout) {
        mIdCache.setFlockTimeout(timeout);
    }

    public void setIdChangedListener(IdChangedListener listener) {
        mListener = listener;
    }

    public void setIdSources(IdSource... sources) {
        // A null or empty argument restores the single default source.
        if (sources == null || sources.length <= 0) {
            mIdSources = new IdSource[] {new IdSourceOEM()};
        } else {
            mIdSources = sources;
        }
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getIMEIs() {
        // Null, not an empty serialization, signals that no IDs are known.
        return mIMEIs.size() > 0 ? IdCodecer.serialize(mIMEIs) : null;
    }

    public String getMEIDs() {
        return mMEIDs.size() > 0 ? IdCodecer.serialize(mMEIDs) : null;
    }

    /**
     * IMEIs take precedence over MEIDs; after refresh both lists are sorted, so the first entry is
     * the smallest string, not the first slot.
     */
    public String getMobileId(boolean hash) {
        String mid = null;
        if (mIMEIs.size() > 0) {
            mid = mIMEIs.get(0);
            if (hash) {
                mid = IdCodecer.sha256(mid, null);
            }
        } else if (mMEIDs.size() > 0) {
            mid = mMEIDs.get(0);
            if (hash) {
                mid = IdCodecer.sha256(mid, null);
            }
        }
        return mid;
    }

    /**
     * IMEIs come before MEIDs in the serialized result, which updateFromDevice uses as the seed
     * for the local random ID.
     */
    public String getMobileIds() {
        String ret = null;
        if (mIMEIs.size() > 0 || mMEIDs.size() > 0) {
            ArrayList<String> ids = new ArrayList<String>();
            ids.addAll(mIMEIs);
            ids.addAll(mMEIDs);
            ret = IdCodecer.serialize(ids);
        }
        return ret;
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

    public void refreshWithCacheLock(Context ctxt, boolean forceLoadCache,
                                     boolean acrossProcesses) {
        if (ctxt != null) {
            synchronized (Context.class) {
                if (acrossProcesses) {
                    Object lock = mIdCache.obtainFileLock(ctxt, mCacheName);
                    refresh(ctxt, forceLoadCache);
                    mIdCache.releaseFileLock(lock);
                } else {
                    refresh(ctxt, forceLoadCache);
                }
            }
        }
    }

    public void refresh(Context ctxt, boolean forceLoadCache) {
        if (ctxt != null) {
            // Loading first replaces all fields with cached values; without it a new instance
            // still holds the placeholders, and updateFromDevice would generate a fresh local
            // random ID instead of keeping the saved one.
            if (forceLoadCache) {
                load(ctxt);
            }

            // Copies taken before any update let the check below detect changes; clone gives new
            // lists, so later additions do not alter the snapshot.
            @SuppressWarnings("unchecked")
            ArrayList<String> oldIMEIs = (ArrayList<String>) mIMEIs.clone();

            @SuppressWarnings("unchecked")
            ArrayList<String> oldMEIDs = (ArrayList<String>) mMEIDs.clone();
            String oldSerial = mSerial;
            String oldUDID = mUDID;
            String oldGRNDID = mRemoteRNDID;
            String oldLRNDID = mLocalRNDID;
            String oldDID = mDeviceId;

            // Remote values are merged before device values: the device serial replaces a remote
            // one when non-empty, and on a first run the remote random ID can still be adopted
            // because the local one is generated only afterwards.
            updateFromRemote(ctxt);

            updateFromDevice(ctxt);

            // Sorting keeps list equality and the first element independent of discovery order, so
            // a mere reordering does not trigger a save.
            if (!mIMEIs.isEmpty()) {
                Collections.sort(mIMEIs);
            }
            if (!mMEIDs.isEmpty()) {
                Collections.sort(mMEIDs);
            }

            mDeviceId = generateDeviceId();

            // mALTID is not part of this comparison, so a change to it alone does not save.
            if (!oldIMEIs.equals(mIMEIs) || !oldMEIDs.equals(mMEIDs) ||
                    !TextUtils.equals(oldSerial, mSerial) || !TextUtils.equals(oldUDID, mUDID) ||
                    !TextUtils.equals(oldGRNDID, mRemoteRNDID) ||
                    !TextUtils.equals(oldLRNDID, mLocalRNDID) ||
                    !TextUtils.equals(oldDID, mDeviceId)) {
                save(ctxt);
            }
            if (mListener != null) {
                // Reported with isRemote false and only after saving; remote random ID changes are
                // reported earlier in updateFromRemote.
                if (!TextUtils.equals(oldDID, mDeviceId)) {
                    mListener.onIdChanged(oldDID, mDeviceId, false);
                }
            }
        }
    }

    private void updateFromRemote(Context ctxt) {
        Cursor cursor = null;
        if (!TextUtils.isEmpty(mRemoteProviderUri) && ctxt != null) {
            try {
                Uri uri = Uri.parse(mRemoteProviderUri);
                cursor = obtainFromRemote(ctxt, uri);
            } catch (Exception e) {
                Log.e(TAG, "Failed to get remote ids " + e);
            }

            // A cursor with no rows leaves all fields as they were but is still closed below.
            if (cursor != null && cursor.getCount() > 0) {
                String[] keys = {KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_ALTID};
                String[] vals = new String[keys.length];
                // vals is filled in key order, so indexes 0 to 5 map to IMEIs, MEIDs, serial,
                // UDID, remote random ID and ALTID.
                mIdCache.loadFromCursor(cursor, keys, vals, true);

                // POLICY_DONT_COLLECT_MID also blocks mobile IDs and the serial from the remote
                // source, while UDID, random ID and ALTID are still taken.
                if (!hasPolicy(POLICY_DONT_COLLECT_MID)) {
                    IdCodecer.unserialize(vals[0], mIMEIs, true);
                    IdCodecer.unserialize(vals[1], mMEIDs, true);
                    String sn = vals[2];
                    if (!TextUtils.isEmpty(sn)) {
                        mSerial = sn;
                    }
                }

                String udid = vals[3];
                if (!TextUtils.isEmpty(udid)) {
                    mUDID = udid;
                }

                String rndid = vals[4];
                // An all-zero remote value counts as absent.
                if (IdCodecer.allZeros(rndid)) {
                    rndid = null;
                }

                // When forced, the remote value replaces the held one even if it is null;
                // otherwise it is adopted only when no remote ID is held and no local random ID
                // has been generated yet.
                if (hasPolicy(POLICY_FORCE_UPDATE_REMOTE_RNDID)) {
                    if (!TextUtils.equals(rndid, mRemoteRNDID)) {
                        String oldId = mRemoteRNDID;
                        mRemoteRNDID = rndid;
                        if (mListener != null) {
                            mListener.onIdChanged(oldId, mRemoteRNDID, true);
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(mRemoteRNDID) && "00000000".equals(mLocalRNDID) &&
                            !TextUtils.isEmpty(rndid)) {
                        mRemoteRNDID = rndid;
                        if (mListener != null) {
                            mListener.onIdChanged(null, mRemoteRNDID, true);
                        }
                    }
                }

                // Overwritten on every non-empty cursor, even with null.
                mALTID = vals[5];
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The first ready source decides; a null cursor ends the search unless
     * POLICY_NEXT_SRC_IF_NO_RESULT is set, in which case later ready sources are tried.
     */
    private Cursor obtainFromRemote(Context ctxt, Uri uri) {
        if (mIdSources != null) {
            for (IdSource src : mIdSources) {
                if (src != null && src.isReady(ctxt, uri)) {
                    Cursor cursor = src.obtainIds(ctxt, uri);
                    if (cursor != null || !hasPolicy(POLICY_NEXT_SRC_IF_NO_RESULT)) {
                        return cursor;
                    }
                }
            }
        }
        return null;
    }

    private void updateFromDevice(Context ctxt) {
        if (!hasPolicy(POLICY_DONT_COLLECT_MID)) {
            HwId.getTelephonyIds(ctxt, mIMEIs, mMEIDs);

            String sn = HwId.getSerial();
            if (!TextUtils.isEmpty(sn)) {
                mSerial = sn;
            }
        }

        // The local random ID is generated once: seeded by the mobile IDs, else by a
        // non-placeholder serial, else with a null seed.
        if ("00000000".equals(mLocalRNDID)) {
            String seed = getMobileIds();
            if (TextUtils.isEmpty(seed)) {
                if (!"00000000".equals(mSerial)) {
                    seed = mSerial;
                }
            }

            mLocalRNDID = SwId.generateRandomId(seed);
        }
    }

    /**
     * Precedence: the remote random ID under POLICY_REMOTE_GRNDID_FIRST, then the UDID under
     * POLICY_USE_UDID, then under POLICY_USE_MID the first IMEI or MEID, then the remote random
     * ID, the local random ID and finally the placeholder. With policy 0x04, IMEI A and serial S
     * give A#S; adding POLICY_HASH_MID gives the SHA-256 of A#S, and POLICY_NO_SERIAL instead
     * gives A.
     */
    private String generateDeviceId() {
        String did = null;

        if (hasPolicy(POLICY_REMOTE_GRNDID_FIRST) && !TextUtils.isEmpty(mRemoteRNDID)) {
            did = mRemoteRNDID;

        } else {
            if (!hasPolicy(POLICY_USE_UDID) || TextUtils.isEmpty(mUDID)) {
                if (hasPolicy(POLICY_USE_MID)) {
                    boolean hash = hasPolicy(POLICY_HASH_MID);
                    boolean useSerial = !hasPolicy(POLICY_NO_SERIAL);
                    if (mIMEIs.size() > 0) {
                        did = mIMEIs.get(0);
                        if (useSerial) {
                            did += "#" + mSerial;
                        }
                        if (hash) {
                            did = IdCodecer.sha256(did, null);
                        }
                        return did;
                    } else if (mMEIDs.size() > 0) {
                        did = mMEIDs.get(0);
                        if (useSerial) {
                            did += "#" + mSerial;
                        }
                        if (hash) {
                            did = IdCodecer.sha256(did, null);
                        }
                        return did;
                    }
                }

                if (!TextUtils.isEmpty(mRemoteRNDID)) {
                    did = mRemoteRNDID;

                } else {
                    if (mLocalRNDID != null) {
                        did = mLocalRNDID;

                    } else {
                        did = "00000000";
                    }
                }

            } else {
                did = mUDID;
            }
        }

        return did;
    }

    /**
     * Empty cached values keep the placeholders for serial, local random ID and device ID, whereas
     * UDID and the remote random ID are assigned directly and may become null.
     */
    private void load(Context ctxt) {
        mIMEIs.clear();
        mMEIDs.clear();
        mSerial = "00000000";
        mUDID = null;
        mRemoteRNDID = null;
        mLocalRNDID = "00000000";
        mDeviceId = "00000000";

        String[] keys = {KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_LRNDID, KEY_DID};
        String[] vals = new String[keys.length];

        if (hasPolicy(POLICY_CACHE_USE_FILE)) {
            mIdCache.loadFromFile(ctxt, mCacheName, keys, vals);
        } else {
            mIdCache.loadFromSP(ctxt, mCacheName, keys, vals);
        }

        IdCodecer.unserialize(vals[0], mIMEIs, true);
        IdCodecer.unserialize(vals[1], mMEIDs, true);
        String sn = vals[2];
        if (!TextUtils.isEmpty(sn)) {
            mSerial = sn;
        }
        mUDID = vals[3];
        mRemoteRNDID = vals[4];
        String lrndid = vals[5];
        if (!TextUtils.isEmpty(lrndid)) {
            mLocalRNDID = lrndid;
        }
        String did = vals[6];
        if (!TextUtils.isEmpty(did)) {
            mDeviceId = did;
        }
    }

    private void save(Context ctxt) {
        String[] keys = {KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_LRNDID, KEY_DID};
        String[] vals = {IdCodecer.serialize(mIMEIs), IdCodecer.serialize(mMEIDs), mSerial, mUDID,
                mRemoteRNDID, mLocalRNDID, mDeviceId};

        // Storage is chosen by POLICY_CACHE_USE_FILE exactly as in load, so a policy change
        // between runs reads a different store than the one written.
        if (hasPolicy(POLICY_CACHE_USE_FILE)) {
            mIdCache.saveToFile(ctxt, mCacheName, keys, vals);
        } else {
            mIdCache.saveToSP(ctxt, mCacheName, keys, vals);
        }
    }

    private boolean hasPolicy(int policy) {
        // True only when every bit of policy is set in mIdPolicy.
        return (mIdPolicy & policy) == policy;
    }

    /**
     * isRemote is true for remote random ID changes and false for device ID changes.
     */
    public static interface IdChangedListener {
        public void onIdChanged(String oldId, String newId, boolean isRemote);
    }

    public static interface IdSource {
        /**
         * obtainFromRemote calls isReady before obtainIds, and obtainIds may return null.
         */
        boolean isReady(Context ctxt, Uri uri);

        Cursor obtainIds(Context ctxt, Uri uri);
    }
}
