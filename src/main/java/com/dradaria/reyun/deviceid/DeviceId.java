package com.dradaria.reyun.deviceid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dradaria.reyun.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Example for use DeviceId:
 * <pre>
 * DeviceId deviceId = new DeviceId(DeviceId.DEVICEID_PROVIDER, DeviceId.POLICY_USE_MID);
 * deviceId.setCacheName("deviceId_cache_01");
 * deviceId.enableSPMultiProcess(false);
 * deviceId.setIdChangedListener(new IdChangedListener() {
 *    @Override
 *    public void onIdChanged(String oldId, String newId, boolean fromRemote) {
 *        Log.d("TEST", "onIdChanged, oldId=" + oldId + ", newId=" + newId + ", fromRemote=" + fromRemote);
 *    }
 * });
 * deviceId.refresh(context,true);
 * </pre>
 */
public class DeviceId {
	
    private static final String TAG 			= "DeviceId";

    //Value used when no id is available
    private static final String DEFAULT_ID = "00000000";

    //Id cache related
    private IdCache mIdCache = new IdCache();
    /**
     * This is used when setCacheName is never called. It also names the file lock in
     * refreshWithCacheLock.
     */
    private String mCacheName = "device_ids_cache";
    private String mRemoteProviderUri;

    //cached keys
    static final String KEY_IMEIS = "device_ids_imeis";
    static final String KEY_MEIDS = "device_ids_meids";
    static final String KEY_SERIAL = "device_ids_serial";
    static final String KEY_UDID = "device_ids_udid";
    static final String KEY_ALTID = "device_ids_altid";
    static final String KEY_GRNDID = "device_ids_grndid";
    private static final String KEY_LRNDID = "device_ids_lrndid";
    private static final String KEY_DID = "device_ids_did";

    //Used ids
    private ArrayList<String> mIMEIs = new ArrayList<String>();
    private ArrayList<String> mMEIDs = new ArrayList<String>();
    /**
     * "00000000" marks "no value" for the serial, local rndid and device id. Code below compares
     * against this literal, not against DEFAULT_ID.
     */
    private String mSerial = "00000000";
    private String mUDID;
    private String mALTID;
    private String mLocalRNDID = "00000000";
    private String mRemoteRNDID;//remote rndid
    private String mDeviceId = "00000000";

    //Id policy
    public static final int POLICY_FORCE_UPDATE_REMOTE_RNDID = 	1;
    public static final int POLICY_USE_UDID 			      =		2;
    public static final int POLICY_USE_MID 				        = 	4;
    public static final int POLICY_REMOTE_GRNDID_FIRST 		  = 	8;
    public static final int POLICY_HASH_MID                 =   16;

    public static final int POLICY_NO_SERIAL                =   32;
    public static final int POLICY_DONT_COLLECT_MID         =   64;

    public static final int POLICY_CACHE_USE_FILE           =   128;

    private int mIdPolicy;

    //Listener
    public interface IdChangedListener{
        void onIdChanged(String oldId,String newId,boolean fromRemote);
    }
    private IdChangedListener mListener;

    public static final String DATAID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/oaid";
    public static final String DEVICEID_PROVIDER = "content://cn.dradaria.provider.DeviceId";
    public static final String APPID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/aaid";
    public static final String VENDORID_PROVIDER =  "content://cn.dradaria.provider.deviceid.dataid/vaid";
    public static final String GRNDID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/grndid";

    /**
     * Create instance of DeviceId.
     * Ids are read from the given remote provider if it is available, and from the device otherwise.
     * @param provider provider uri for getting global ids
     * @param flag combination of POLICY_XXX flags
     */
    public DeviceId(String provider,int flag){
        mRemoteProviderUri = provider;
        mIdPolicy = flag;
    }

    /**
     * Set name of cache. All ids will be stored here and will be
     * withdraw from the cache.
     * @param name
     */
    public void setCacheName(String name){
        mCacheName = name;
    }

    /**
     * SharedPreference will commit immediately when set to true.
     * @param immediate
     */
    public void setSPCommitNow(boolean immediate){
        mIdCache.setSPCommitNow(immediate);
    }

    /**
     * Try to keep the cache correct in multi processes.
     * @param enable
     */
    public void enableSPMultiProcess(boolean enable){
        mIdCache.enableSPMultiProcess(enable);
    }

    /**
     * Set file lock timeout.
     * @param timeout
     */
    public void setFlockTimeout(long timeout) {
        mIdCache.setFlockTimeout(timeout);
    }

    /**
     * Set a listener to monitor all id changes.
     * @param listener
     */
    public void setIdChangedListener(IdChangedListener listener){
        mListener = listener;
    }

    /**
     * Get the device id generated by the last refresh.
     * If Policy POLICY_FORCE_UPDATE_REMOTE_RNDID was set, this may not get the global rndid immediately.
     * Call any "refreshXXX" method again to pick up a valid global rndid.
     * @return
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Get all IMEIs with serialized format corresponding to the SIMs inserted.
     * @return null is returned if no IMEI available
     */
    public String getIMEIs() {
        return mIMEIs.size() > 0 ? IdCodecer.serialize(mIMEIs) : null;
    }

    /**
     * Get the imei value (hashed or not) of the first slot
     * @param sha256 whether the result is hashed or not
     * @return imei of first slot, null will be returned if no IMEI available
     */
    public String getImei(boolean sha256){
        String imei = null;
        if(mIMEIs.size() > 0){
            imei = mIMEIs.get(0);
            if (sha256) {
                imei = IdCodecer.sha256(imei, null);
            }
        }
        return imei;
    }

    /**
     * Get the meid value (hashed or not) of the first slot
     * @param sha256 whether the result is hashed or not
     * @return Meid of first slot, null will be returned if no Meid available
     */
    public String getMeid(boolean sha256){
        String meid = null;
        if(mMEIDs.size() > 0){
            meid = mMEIDs.get(0);
            if (sha256) {
                meid = IdCodecer.sha256(meid, null);
            }
        }
        return meid;
    }

    /**
     * Get all MEIDs with serialized format corresponding to the SIMs inserted.
     * @return null is returned if no MEID available
     */
    public String getMEIDs() {
        return mMEIDs.size() > 0 ? IdCodecer.serialize(mMEIDs) : null;
    }

    /**
     * Return IMEI of first slot with high priority for usage. If no IMEI, MEID of first slot will be returned
     * @param sha256 whether the result is hashed or not
     * @return IMEI or MEID of first slot, null will be returned if no MID available
     */
    public String getMobileId(boolean sha256){
        String mid = null;
        if(mIMEIs.size() > 0){
            mid = mIMEIs.get(0);
            if (sha256) {
                mid = IdCodecer.sha256(mid, null);
            }
        } else if(mMEIDs.size() > 0){
            mid = mMEIDs.get(0);
            if (sha256) {
                mid = IdCodecer.sha256(mid, null);
            }
        }
        return mid;
    }

    /**
     * Returns all IMEIs and MEIDs available, serialized together
     * @return null is returned if no IMEI, MEID available
     */
    public String getMobileIds(){
        String mids = null;
        if(mIMEIs.size() > 0 || mMEIDs.size() > 0){
            ArrayList<String> ids = new ArrayList<String>();
            ids.addAll(mIMEIs);
            ids.addAll(mMEIDs);
            mids = IdCodecer.serialize(ids);
        }
        return mids;
    }

    /**
     * Get SERIAL of this device, when device has no SERIAL information,SERIAL will be "00000000"
     * @return SERIAL of this device, "00000000" will be returned if no SERIAL available
     */
    public String getSerial(){
        return mSerial;
    }

    /**
     * Get UDID of this device, as there may not UDID for some device, null will be returned if no UDID available
     * @return UDID of this device
     */
    public String getUDID(){
        return mUDID;
    }

    /**
     * Get ALTID of this device
     * @return ALTID of this device
     */
    public String getALTID(){
        return mALTID;
    }

    /**
     * Get global rndid of this device, null will be returned if no grndid available
     * @return
     */
    public String getRemoteRNDID(){
        return mRemoteRNDID;
    }

    /**
     * Get local rndid of this device
     * @return
     */
    public String getLocalRNDID(){
        return mLocalRNDID;
    }

    /**
     * Refresh current ids, optionally holding a file lock on the cache while refreshing.
     * Please set multiProcess to true when using this method if this DeviceId
     * instance is not a singleton.
     * @param context
     * @param load reload ids from cache
     * @param multiProcess lock file when load/save cache
     */
    public void refreshWithCacheLock(Context context,boolean load,boolean multiProcess){
        if(context != null){
            Object lock;
            // Locking on Context.class serializes refreshes of every DeviceId instance in this
            // process. The file lock extends that to other processes sharing the same cache name.
            synchronized (Context.class) {
                if (multiProcess) {
                    lock = mIdCache.obtainFileLock(context, mCacheName);
                    refresh(context,load);
                    mIdCache.releaseFileLock(lock);
                } else {
                    refresh(context,load);
                }
            }
        }
    }


    /**
     * Refresh current ids without locking the cache file.
     * @param context
     * @param load whether to reload from cache first or use self internal ids instead
     */
    public void refresh(Context context, boolean load) {
        if(context != null) {

            // load resets every id to its default before reading the cache. Without it, ids from
            // earlier refreshes stay in place and device ids are added to them.
            if(load)load(context);

            // These snapshots are taken after load, so the comparison below measures change
            // against the cache, not against the previous refresh.
            ArrayList<String> oldImeis = new ArrayList<String>(mIMEIs);
            ArrayList<String> oldMeids = new ArrayList<String>(mMEIDs);
            String oldSerial = mSerial;
            String oldUDid = mUDID;
            String oldGRndid = mRemoteRNDID;
            String oldLRndid = mLocalRNDID;
            String oldDeviceid = mDeviceId;
            // Remote ids must be applied before device ids. The non-forced branch of
            // updateFromRemote adopts the global rndid only while the local rndid is still
            // "00000000", and updateFromDevice replaces that value.
            updateFromRemote(context);
            updateFromDevice(context);
            // Sorting keeps index 0, which generateDeviceId and the getters use, and the list
            // equality check below independent of discovery order.
            if(!mIMEIs.isEmpty())Collections.sort(mIMEIs);
            if(!mMEIDs.isEmpty())Collections.sort(mMEIDs);
            mDeviceId = generateDeviceId();

            if(!(oldImeis.equals(mIMEIs) && oldMeids.equals(mMEIDs) &&
                    TextUtils.equals(oldSerial,mSerial) &&
                    TextUtils.equals(oldUDid,mUDID) &&
                    TextUtils.equals(oldGRndid,mRemoteRNDID) &&
                    TextUtils.equals(oldLRndid,mLocalRNDID) &&
                    TextUtils.equals(oldDeviceid,mDeviceId))){
                // The cache is written only when some id changed, so an unchanged refresh costs no
                // write.
                save(context);
			}

            // This reports device id changes only, with fromRemote false. Remote rndid changes are
            // reported from updateFromRemote with fromRemote true.
            if(mListener != null && !TextUtils.equals(oldDeviceid,mDeviceId)){
                mListener.onIdChanged(oldDeviceid,mDeviceId,false);
            }

		}
	}

    /**
     * Returns true only when the authority of the provider uri resolves to an installed content
     * provider.
     */
    public boolean hasProvider(Context context) {
        if(TextUtils.isEmpty(mRemoteProviderUri) || context == null) {
            return false;
        } else {
            Uri uri = Uri.parse(mRemoteProviderUri);
            ProviderInfo provider =
                context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
            return (provider != null);
        }
    }

    
    /**
     * Returns "" for an empty uri or a null context. The result may be null when the uri has no
     * authority.
     */
    public String getProviderAuthority(Context context) {
        if(TextUtils.isEmpty(mRemoteProviderUri) || context == null) {
            return "";
        } else {
            Uri uri = Uri.parse(mRemoteProviderUri);
            return uri.getAuthority();
        }
    }


    private void updateFromRemote(Context context) {
    	CommonUtil.logi(TAG, "mRemoteProviderUri:"+mRemoteProviderUri);
        if(TextUtils.isEmpty(mRemoteProviderUri) || context == null) return;
        Cursor cursor = null;
        //Retry a few times while the provider returns no cursor
        for (int tries = 0; tries < 3; tries++) {
            try {
				Uri uri = Uri.parse(mRemoteProviderUri);
				ProviderInfo provider = context.getPackageManager()
						.resolveContentProvider(uri.getAuthority(), 0);
				if (provider == null) {
					CommonUtil.loge(TAG,
							"resolveContentProvider return");
					break;
				}

				CommonUtil.logi(TAG, "Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT);
				// From API 17 an unstable client is used, so a crash in the provider process
				// surfaces as an exception here instead of ending this process.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					ContentProviderClient cpc = context.getContentResolver()
							.acquireUnstableContentProviderClient(uri);
					CommonUtil.logi(TAG, "cpc:"+cpc);
	                if(cpc != null)try {
	                    cursor = cpc.query(uri, null, null, null, null);
	                } catch (Exception e) {
	                    CommonUtil.loge(TAG,"Failed to query for remote ids " + e);
	                } finally {
	                    // ContentProviderClient.close() exists only from API 24; release() is used
	                    // before that.
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && cpc instanceof AutoCloseable) {
	                        cpc.close();
	                    } else {
	                        cpc.release();
	                    }
	                }
				} else {
					cursor = context.getContentResolver().query(uri, null,
							null, null, null);
				}
			} catch (Exception e) {
				CommonUtil.loge(TAG,"Failed to get remote ids " + e);
			}

            if(cursor != null)break;
            if(tries < 2)try {
                Thread.sleep(10);
            } catch (Exception e) {
                //Do nothing here
            }
        }

        // A null or empty cursor leaves every id unchanged.
        if(cursor != null && cursor.getCount() > 0){
            // The order of these keys fixes the index read from values[] below: 0 IMEIs, 1 MEIDs,
            // 2 serial, 3 UDID, 4 grndid, 5 ALTID.
            String[] keys = new String[]{KEY_IMEIS,
                KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_ALTID};
            String[] values = new String[keys.length];
            //Load ids received from remote provider
            mIdCache.loadFromCursor(cursor, keys, values,true);
            // With POLICY_DONT_COLLECT_MID set, the IMEIs, MEIDs and serial sent by the provider
            // are ignored.
            if(!hasPolicy(POLICY_DONT_COLLECT_MID)) {
                IdCodecer.unserialize(values[0], mIMEIs, true);
                IdCodecer.unserialize(values[1], mMEIDs, true);
                String serial = values[2];
                if (!TextUtils.isEmpty(serial)) {
                    mSerial = serial;
                }
            }

            String udid = values[3];
            if(!TextUtils.isEmpty(udid)){
                mUDID = udid;
            }

            String grndid = values[4];
            CommonUtil.logi(TAG,"grndid:"+ grndid);
            // A grndid made only of zeros is treated as absent.
            if(IdCodecer.allZeros(grndid)) {
                grndid = null;
            }
CommonUtil.logi(TAG,"grndid2:"+ grndid);
            CommonUtil.logi(TAG,"mRemoteRNDID:"+ mRemoteRNDID);
            // With the force policy, the remote rndid follows the provider on every refresh,
            // including becoming null. Without it, the remote rndid is adopted only once: when
            // none is held, no local rndid exists yet, and the provider returns one.
            if (hasPolicy(POLICY_FORCE_UPDATE_REMOTE_RNDID)) {
                if(!TextUtils.equals(grndid,mRemoteRNDID)){
                    String oldGrndid = mRemoteRNDID;
                    mRemoteRNDID = grndid;
                    if(mListener != null)mListener.onIdChanged(oldGrndid,mRemoteRNDID,true);
                }
            } else {
            	CommonUtil.logi(TAG,"mLocalRNDID:"+ mLocalRNDID);
                if((TextUtils.isEmpty(mRemoteRNDID) && ("00000000".equals(mLocalRNDID)) && !TextUtils.isEmpty(grndid))){
                    mRemoteRNDID = grndid;
                    if(mListener != null)mListener.onIdChanged(null,mRemoteRNDID,true);
                }
            }
            CommonUtil.logi(TAG,"mRemoteRNDID2:"+ mRemoteRNDID);

            // ALTID is overwritten on every non-empty response, even when the value is null.
            mALTID = values[5];

        }else {
        	CommonUtil.loge(TAG, "cursor is null:");
        }
        if(cursor != null) {
            cursor.close();
        }
    }

    /**
     * New telephony ids are added to whatever the lists already hold from the cache or provider,
     * and existing entries are skipped.
     */
    private void updateFromDevice(Context context) {
        //Get serial and imei from build and telephony.
        if(!hasPolicy(POLICY_DONT_COLLECT_MID)) {
            HwId.getTelephonyIds(context, mIMEIs, mMEIDs);
            String serial = HwId.getSerial();
            if (!TextUtils.isEmpty(serial)) {
                mSerial = serial;
            }
        }

        // The local rndid is generated only while it still holds the default. It is built from the
        // serialized mobile ids, or from the serial when there are none and the serial is not the
        // default.
        if (("00000000".equals(mLocalRNDID))) {
            String rnd = getMobileIds();
            if (TextUtils.isEmpty(rnd) && !"00000000".equals(mSerial)) {
                rnd = mSerial;
            }
            mLocalRNDID  = SwId.generateRandomId(rnd);
        }
    }

    /**
     * The order is global rndid (when that policy is set), then UDID (when that policy is set),
     * then mobile id (when that policy is set), then remote rndid, then local rndid, then
     * DEFAULT_ID.
     */
    private String generateDeviceId() {
        String did;
        if(hasPolicy(POLICY_REMOTE_GRNDID_FIRST) && !TextUtils.isEmpty(mRemoteRNDID)){ //get Global rndid first if exist
            did = mRemoteRNDID;
        }else {
            if (hasPolicy(POLICY_USE_UDID) && !TextUtils.isEmpty(mUDID)) {
                //udid used
                did = mUDID;
            } else {
                if (hasPolicy(POLICY_USE_MID)) {
                    boolean hashed = hasPolicy(POLICY_HASH_MID);
                    boolean attachSerial = !hasPolicy(POLICY_NO_SERIAL);
                    String mid;
                    if (mIMEIs.size() > 0) {
                        mid = mIMEIs.get(0);
                        //serial used after mid
                        if (attachSerial) {
                            // For example, IMEI "490154203237518" with serial "ABC" becomes
                            // "490154203237518#ABC", which is hashed afterwards when
                            // POLICY_HASH_MID is set.
                            mid += "#" + mSerial;
                        }
                        //hash used
                        if (hashed) {
                            mid = IdCodecer.sha256(mid, null);
                        }
                        did = mid;
                    } else if (mMEIDs.size() > 0) {
                        mid = mMEIDs.get(0);
                        //serial used after mid
                        if (attachSerial) {
                            mid += "#" + mSerial;
                        }
                        //hash used
                        if (hashed) {
                            mid = IdCodecer.sha256(mid, null);
                        }
                        did = mid;
                    } else {
                        if (!TextUtils.isEmpty(mRemoteRNDID)) {
                            did = mRemoteRNDID;
                        } else if (mLocalRNDID != null) {
                            did = mLocalRNDID;
                        } else {
                            did = DEFAULT_ID;
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(mRemoteRNDID)) {
                        did = mRemoteRNDID;
                    } else if (mLocalRNDID != null) {
                        did = mLocalRNDID;
                    } else {
                        did = DEFAULT_ID;
                    }
                }
            }
        }


        return did;
    }


    private void load(Context context) {
        mIMEIs.clear();
        mMEIDs.clear();
        mSerial = "00000000";
        mUDID = null;
        mRemoteRNDID = null;
        mLocalRNDID = "00000000";
        mDeviceId = "00000000";

        // The order of these keys must match the values[] indexes read below.
        String[] keys = new String[7];
        keys[0] = KEY_IMEIS;
        keys[1] = KEY_MEIDS;
        keys[2] = KEY_SERIAL;
        keys[3] = KEY_UDID;
        keys[4] = KEY_GRNDID;
        keys[5] = KEY_LRNDID;
        keys[6] = KEY_DID;

        String[] values = new String[keys.length];

        // The same policy bit chooses the backend in save, so load and save always use the same
        // store.
        if(hasPolicy(POLICY_CACHE_USE_FILE)){
            mIdCache.loadFromFile(context,mCacheName,keys,values);
        } else {
            mIdCache.loadFromSP(context,mCacheName,keys,values);
        }


        IdCodecer.unserialize(values[0],mIMEIs,true);
        IdCodecer.unserialize(values[1],mMEIDs,true);
        String serial = values[2];
        if(!TextUtils.isEmpty(serial)){
            mSerial = serial;
        }
        mUDID = values[3];
        // Unlike the serial and the local rndid, UDID and remote rndid take the cached value even
        // when it is null or empty.
        mRemoteRNDID = values[4];

        String str = values[5];
        if(!TextUtils.isEmpty(str)){
            mLocalRNDID = str;
        }

        str = values[6];
        if(!TextUtils.isEmpty(str)){
            mDeviceId = str;
        }
    }

    /**
     * Save ids into cache
     *
     * @param context
     */
    private void save(Context context) {
        // Keys and values are paired by index.
        String[] keys = new String[7];
        keys[0] = KEY_MEIDS;
        keys[1] = KEY_SERIAL;
        keys[2] = KEY_UDID;
        keys[3] = KEY_GRNDID;
        keys[4] = KEY_LRNDID;
        keys[5] = KEY_DID;
        keys[6] = KEY_IMEIS;
        String[] values = new String[7];
        values[0] = IdCodecer.serialize(mMEIDs);
        values[1] = mSerial;
        values[2] = mUDID;
        values[3] = mRemoteRNDID;
        values[4] = mLocalRNDID;
        values[5] = mDeviceId;
        values[6] = IdCodecer.serialize(mIMEIs);

        if(hasPolicy(POLICY_CACHE_USE_FILE)) {
            mIdCache.saveToFile(context,mCacheName,keys,values);
        }else {
            mIdCache.saveToSP(context,mCacheName,keys,values);
        }
    }

    private boolean hasPolicy(int policy) {
        // Every bit in the argument must be set, so a combined mask matches only when all of its
        // flags are present.
        return (mIdPolicy & policy) == policy;
    }

    /**
     * This works independently of the policy flags. It returns the first IMEI, then the first
     * MEID, that is neither empty nor "00000000", with "#" and the serial appended unless the
     * serial is the default. Otherwise it falls back to the remote rndid, then the local rndid.
     */
    public String getNewDeviceId(){
    	String did = DEFAULT_ID;
    	int size = mIMEIs.size(); 
    	if(size > 0){
    		for (int i = 0; i < size; i++) {
    			String imei = mIMEIs.get(i);
    			if (!TextUtils.isEmpty(imei) && !DEFAULT_ID.equals(imei)) {
    				if (!TextUtils.isEmpty(mSerial) && DEFAULT_ID.equals(mSerial)) {
    					did = mIMEIs.get(i);
    				} else {
    					did = imei + "#" + mSerial;
    				}
    				return did;
    			}
    		}
    	}

    	size = mMEIDs.size();
    	if(size > 0){
    		for(int i=0;i<size;i++){
    			if(!DEFAULT_ID.equals(mMEIDs.get(i))){
    				if (DEFAULT_ID.equals(mSerial)) {
    					did = mMEIDs.get(i);
    				} else
    					did = mMEIDs.get(i)+ "#" + mSerial;
    				return did;
    			}
    		}
    	}

    	if(!TextUtils.isEmpty(mRemoteRNDID) && !DEFAULT_ID.equals(mRemoteRNDID)){
    		did = mRemoteRNDID;
    	}else if(!TextUtils.isEmpty(mLocalRNDID) && !DEFAULT_ID.equals(mLocalRNDID)){
    		did = mLocalRNDID;
    	} else {
            did = mLocalRNDID;    		
    	}
    	return did;
    }
    
}
