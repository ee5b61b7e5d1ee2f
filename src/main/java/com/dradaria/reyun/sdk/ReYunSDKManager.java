/*
 * Builds analytics events for the host app, queues them, and keeps the SDK's counters and
 * timestamps, all through one lazily created singleton. init (or trackProfileSend) stores the app
 * identity and creates two single-thread executors, one for work and one for HTTP, then loads the
 * policy and switch bitmasks from SharedPreferences. Each track method checks isUpload and the
 * init state, usually on the work executor. It assembles a base JSON (appid, appkey, who, what,
 * when) and a context JSON of device identifiers from the inner BaseDeviceInfo, then hands both to
 * the IPointTracker. Some state is static (bitmasks, batch limits, environment, id type); session
 * start and pause times and the daily throttle stamps live in SharedPreferences. makeParams and
 * getUploadUrl turn a payload and an API name into a signed request body and an endpoint.
 */
package com.dradaria.reyun.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.dradaria.analytic.sdk.NubiaAnalytic;
import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.trafficcontrol.interfaces.WhiteSheetCallback;

import com.dradaria.reyun.sdk.ReYunSDK.Environment;
import com.dradaria.reyun.sdk.ReYunSDK.EventSwitch;
import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.DeviceId;
import com.dradaria.reyun.utils.NetWorkUtil;
import com.dradaria.reyun.utils.ReYunConst;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtain through getInstance; the constructor is private. Apart from instance creation no field is
 * guarded by a lock, so the track entry points rely on the work executor to serialise the jobs
 * that read and write session timestamps.
 */
public class ReYunSDKManager {

    private String mAppId;
    private String mAppKey;
    private String mChannelId;
    private Context mContext;

    private boolean mIsInit = false;
    /**
     * Static so setEnvironment can run before the instance exists; the domain is only derived when
     * switchEnvironment runs.
     */
    private static ReYunSDK.Environment mCurrentEnvironment = Environment.Dev;
    /**
     * Base URL that getUploadUrl prefixes to every path; filled by switchEnvironment.
     */
    private String mCurrentDomain;
    private IPointTracker mPointTacker;

    /**
     * Work executor: a single thread, so queued track jobs and their SharedPreferences reads and
     * writes run strictly in submission order.
     */
    private ExecutorService mSingalTaskExeService;
    /**
     * isUpload needs both this and mPrivacy to be true before any event is built.
     */
    private boolean mUploadSwitch = true;
    private boolean mPrivacy = true;
    private boolean mIsMostEffort = false;
    /**
     * Held by reference, exactly as given to setDisableEvents; checkDisableEvent matches names in
     * it exactly.
     */
    private List<String> mDisableEvents;

    private String mAccountId;
    private BaseDeviceInfo mDeviceInfo;
    /**
     * Bitmask that addSwitch, hasSwitch and clearSwitch operate on; readPolicy loads it and
     * storePolicy saves it under "switch".
     */
    public static int sSwitch;
    /**
     * Bitmask that addPolicy, hasPolicy and clearPolicy operate on; persisted under
     * ReYunConst.KEY_POLICY.
     */
    public static int sPolicy;
    /**
     * When nothing is stored, readPolicy defaults this to 10000 and the interval below to 21600.
     */
    private static int sPostBatchCount;
    private static int sPostBatchInterval;
    /**
     * 60*60*24*4 = 345600, which is four days when counted in seconds.
     */
    private int mExpiredTime = 60 * 60 * 24 * 4;
    /**
     * -1 means no server time sample; calculateRealTime needs both values set before it applies a
     * server offset.
     */
    private long mElapsedRealtime = -1, mServerTime = -1;
    /**
     * Set from the start argument of every trackSession call.
     */
    long mSessionStartTime;
    /**
     * Reset to true by init, so the first trackSessionStart afterwards takes the initFirstSend
     * path instead of the 30-second resume check.
     */
    private boolean mIsfirst = true;
    private boolean mGpsAnalyze;
    private boolean mNetAnalyze;

    /**
     * Recomputed by every getBaseContextData call: true while mAccountId is null or "unknown".
     */
    private boolean mIsVistor;

    private static ReYunSDK.EventSwitch mStartUpSwitch = EventSwitch.On;

    private static ReYunSDK.EventSwitch mSessionSwitch = EventSwitch.On;

    /**
     * When true, init's background job sets switch bit 1 in memory.
     */
    private boolean mIsInternetApp = false;
    /**
     * Each location kind keeps a single callback; a new request replaces the previous one.
     */
    private LocationCallback mGpsCallback;
    private LocationCallback mNetCallback;
    private LocationManager mLocationManager;
    private Geocoder mGeocoder;
    /**
     * Static flag. While true, hasSwitch(1) and hasPolicy(2) report true and getIsSendByNubia
     * reports false.
     */
    private static boolean sSendBySelf = false;

    /**
     * Set in the background init job when AppUtil.getSendBy returns non-zero.
     */
    private boolean mIsSendByNubia;
    /**
     * Second single-thread executor, used for fetching time and policy so those requests do not
     * wait behind queued track jobs; created lazily by getHttpHandler if init has not run.
     */
    private ExecutorService mHttpSingalTaskExeService;
    /**
     * Static id type written by storePolicy as "p_did_type"; getNewDid reads the stored copy, not
     * this field.
     */
    private static String mDeviceIdType = "imei";
    private boolean mIsEncrypt = true;
    private boolean mIsUseNet = true;

    /**
     * Every public constant here becomes a reserved name: isIllegalEventName reflects over these
     * fields, so a custom event or extra key equal to any of them is rejected.
     */
    protected interface EventName {
        public static final String SESSION = "session";

        public static final String BATCH_WHEN_QUIT = "batchwhenquit";

        public static final String REGISTER = "register";

        public static final String LOGIN = "loggedin";

        public static final String BATCH_WITH_LIMIT = "batchwithlimit";

        public static final String BATCH = "batch";

        public static final String INSTALL = "install";

        public static final String FETCH_TIME = "fetchtime";

        public static final String STARTUP = "startup";

        public static final String EXCEPTIONS = "exceptions";

        public static final String PROFILE = "profile";

        public static final String FETCH_POLICY = "fetchpolicy";

        public static final String CHECK_WHITE = "checkwhite";

        public static final String EVENT = "event";
    }

    /**
     * Passed as the last argument of the analytic library's initialize call in init.
     */
    private boolean mIsSystemUid = false;

    String mAesKey = "";
    /**
     * While this array is empty, IsIllegalCharInString finds nothing and returns false.
     */
    private char[] mIllegalChars = new char[]{};
    private static ReYunSDKManager mInstance;

    private ReYunSDKManager() {
    }

    /**
     * Only Release selects the HTTPS base; Dev, Debug, Test and any other value share the same
     * HTTP base.
     */
    void switchEnvironment() {
        if (mCurrentEnvironment == Environment.Dev) {
            mCurrentDomain = "http://api-data-test.example";
        } else if (mCurrentEnvironment == Environment.Debug) {
            mCurrentDomain = "http://api-data-test.example";
        } else if (mCurrentEnvironment == Environment.Release) {
            mCurrentDomain = "https://api-data.example";
        } else if (mCurrentEnvironment == Environment.Test) {
            mCurrentDomain = "http://api-data-test.example";
        } else {
            mCurrentDomain = "http://api-data-test.example";
        }
        // Setting "reyun.domain" points every environment at another tracking server.
        mCurrentDomain = System.getProperty("reyun.domain", mCurrentDomain);
    }

    /**
     * Creation happens under the class lock so two threads cannot build two instances; the final
     * read of mInstance sits outside the lock.
     */
    public static ReYunSDKManager getInstance() {
        synchronized (ReYunSDKManager.class) {
            if (mInstance == null) {
                mInstance = new ReYunSDKManager();
            }
        }
        return mInstance;
    }

    /**
     * Updates the domain at once when an instance exists; otherwise the domain stays unset until
     * switchEnvironment runs on an instance.
     */
    static void setEnvironment(Environment env) {
        mCurrentEnvironment = env;
        if (mInstance != null) {
            mInstance.switchEnvironment();
        }
    }

    /**
     * Alternative initialisation that only sends a profile. It sets identity and collaborators,
     * forces the Release environment, and in the background adds policy bit 2 to the in-memory
     * mask and saves it without reading stored policy first. The profile goes out only from the
     * initializer's callback. It does not create the location manager or set mServerTime, and it
     * leaves the session and startup switches and mIsfirst as they were.
     */
    void trackProfileSend(Context context, String appKey, String appId, String channelId, String accountId, final Map<String, Object> extra) {
        if (context == null) {
            throw new RuntimeException("context cannot be null");
        }

        mIsInit = true;

        mSingalTaskExeService = Executors.newSingleThreadExecutor();
        mHttpSingalTaskExeService = Executors.newSingleThreadExecutor();
        this.mContext = context;
        mAppKey = appKey;
        mAppId = appId;
        mChannelId = CommonUtil.checkStringValue(channelId, "unknown", "method init:param [channelId] is Null or empty!");
        mAccountId = CommonUtil.checkStringValue(accountId, "unknown", "Set accountId is null!");

        this.mPointTacker = PointTrackerFactory.getDefaultPointTracker(this);
        mDeviceInfo = new BaseDeviceInfo();
        // setEnvironment recomputes the domain through mInstance, so this reaches this object when
        // it is the singleton.
        setEnvironment(Environment.Release);

        mSingalTaskExeService.execute(new Runnable() {

            @Override
            public void run() {
                // readPolicy is not called on this path, so the saved mask and switch are whatever
                // is in memory at this point, plus bit 2.
                addPolicy(2);
                storePolicy(mContext);
                mIsSendByNubia = AppUtil.getSendBy(mContext) != 0;
                NubiaAnalytic.initialize(mContext, mAppKey, "appKey", mChannelId, new WhiteSheetCallback() {

                    @Override
                    public void onResult(boolean isSendByNubia, String uuid) {
                        CommonUtil.logi(ReYunConst.TAG, "WhiteSheetCallback.onResult = " + isSendByNubia);
                        // Runs when the initializer reports back; trackProfile queues another job
                        // on the work executor, so the profile follows any jobs already queued.
                        trackProfile(mAccountId, extra);
                    }
                }, false);
            }
        });
    }

    /**
     * Convenience overload that turns both the session and startup switches on.
     */
    public void init(Context context, String appKey, String appId, String channelId, String accountId) {
        init(context, appKey, appId, channelId, EventSwitch.On, EventSwitch.On, accountId);
    }

    /**
     * Main initialisation. It records the switches and identity, creates fresh executors and
     * collaborators, and sets mIsInit last. It then queues a job that loads the stored policy,
     * resets it when unusable, reads the send-by flag, may trigger the daily policy fetch, and
     * initialises the analytic library. A null context throws at once. Null or empty channel and
     * account ids become "unknown".
     */
    void init(Context context, String appKey, String appId, String channelId, EventSwitch session, EventSwitch startup, String accountId) {
        if (context == null) {
            throw new RuntimeException("context cannot be null");
        }
        mSessionSwitch = session;
        mStartUpSwitch = startup;
        // Re-arms the first-session path for the next trackSessionStart.
        mIsfirst = true;

        mSingalTaskExeService = Executors.newSingleThreadExecutor();
        mHttpSingalTaskExeService = Executors.newSingleThreadExecutor();
        this.mContext = context;
        mAppKey = appKey;
        mAppId = appId;
        mChannelId = CommonUtil.checkStringValue(channelId, "unknown", "method init:param [channelId] is Null or empty!");
        mAccountId = CommonUtil.checkStringValue(accountId, "unknown", "Set accountId is null!");
        // Only a wall-clock seed. calculateRealTime uses it only once setElapsedRealtime has also
        // stored a value; if calculateRealTime runs first, it resets both fields to -1.
        mServerTime = System.currentTimeMillis();

        this.mPointTacker = PointTrackerFactory.getDefaultPointTracker(this);
        mDeviceInfo = new BaseDeviceInfo();

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mGeocoder = new Geocoder(mContext);

        // Set after every collaborator is assigned, so an entry point that sees true on this
        // thread finds them populated.
        mIsInit = true;

        mSingalTaskExeService.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    readPolicy(mContext);
                    // hasPolicy(62) is true when any of bits 2, 4, 8, 16 or 32 is set (62 =
                    // 0b111110). With none set, for example a first run where readPolicy yields 0,
                    // the mask becomes exactly 2 and is saved.
                    if (!hasPolicy(62)) {
                        clearPolicy();
                        addPolicy(2);
                        storePolicy(mContext);
                    }
                    // Added after the possible storePolicy call above, so this bit is held in
                    // memory only and is not saved here.
                    if (mIsInternetApp) {
                        addSwitch(1);
                    }
                    mIsSendByNubia = AppUtil.getSendBy(mContext) != 0;
                    // Does something only when both the session and startup switches are Off; see
                    // checkFetchPolice.
                    checkFetchPolice();

                    NubiaAnalytic.initialize(mContext, mAppKey, "appKey", mChannelId, new WhiteSheetCallback() {

                        @Override
                        public void onResult(boolean isSendByNubia, String uuid) {
                            CommonUtil.logi(ReYunConst.TAG, "WhiteSheetCallback.onResult = " + isSendByNubia);
                        }
                    }, mIsSystemUid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the FETCH_POLICY request through the tracker with a null payload; getUploadUrl maps
     * that name to its own endpoint. Nothing is sent while the screen is off.
     */
    private void fetchPolicyFromServer() {

        if (CommonUtil.isScreenOn(mContext)) {
            mPointTacker.track(EventName.FETCH_POLICY, null);
        }
    }

    /**
     * Same as the policy fetch but for FETCH_TIME, and likewise skipped while the screen is off.
     */
    private void fetchTimeFromServer() {
        if (CommonUtil.isScreenOn(mContext)) {
            mPointTacker.track(EventName.FETCH_TIME, null);
        }
    }

    /**
     * Daily throttle for fetching policy and time when no session or startup traffic would trigger
     * it: both switches must be Off. The stamp is saved before fetching, so a fetch skipped
     * because the screen is off still uses up the day. Example: stored 0 (never fetched) means the
     * difference far exceeds 86,400,000 ms, so it fetches. A stamp from 1 hour ago gives
     * 3,600,000, below the limit, so it does nothing.
     */
    private void checkFetchPolice() {
        if ((mSessionSwitch == EventSwitch.Off) && (mStartUpSwitch == EventSwitch.Off)) {
            long curTime = calculateRealTime();
            long fetchtime = getFetchPoliceTime(mContext);
            if ((curTime - fetchtime) >= 1000 * 60 * 60 * 24) {
                saveFetchTime(mContext, curTime);
                fetchPolicyFromServer();
                fetchTimeFromServer();
            }
        }
    }

    /**
     * commit writes synchronously on the calling thread; a null context is ignored.
     */
    private void saveFetchTime(Context context, long curTime) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putLong("fetch_time", curTime);
            editor.commit();
        }
    }

    /**
     * Returns 0 when nothing is stored or the context is null, so the first throttle check always
     * passes.
     */
    private long getFetchPoliceTime(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
            return sp.getLong("fetch_time", 0);
        } else {
            return 0;
        }
    }

    /**
     * Runs directly on the caller's thread rather than on the work executor. It is gated by
     * isUpload, the startup switch and a non-null context. The context timestamp reuses the "when"
     * that getBaseJson computed, so both carry the same instant.
     */
    void trackInstall() {
        if (!isUpload()) {
            return;
        }

        if (mStartUpSwitch == EventSwitch.Off) {
            return;
        }

        if (getContext() == null) {
            CommonUtil.loge(ReYunConst.TAG, "trackInstall Error: Null context! Did you call the method 'init'?");
            return;
        }

        try {
            String accountId = CommonUtil.checkStringValue(mAccountId, "unknown", "method trackInstall:param [accountId] is Null or empty!");
            if (mDeviceInfo == null) {
                mDeviceInfo = new BaseDeviceInfo();
            }
            String deviceId = mDeviceInfo.getNewDid();
            String deviceIdType = mDeviceInfo.getDeviceIdType();

            JSONObject baseJson = this.getBaseJson(accountId, EventName.INSTALL, deviceId);
            JSONObject contextJson = this.getBaseContextData(baseJson.optLong("when"), deviceId, deviceIdType);
            baseJson.put("context", contextJson);
            mPointTacker.track(EventName.INSTALL, baseJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the startup event on the calling thread; the session-start job calls it from the work
     * executor. The activity name is added to the context.
     */
    public void trackStartup(String name) {
        CommonUtil.loge(ReYunConst.TAG, "trackStartup isUpload:" + isUpload() + ",mStartUpSwitch:" + mStartUpSwitch);
        if (!isUpload()) {
            return;
        }

        if (mStartUpSwitch == EventSwitch.Off) {
            return;
        }

        if (getContext() == null) {
            CommonUtil.loge(ReYunConst.TAG, "trackStartup Error: Null context! Did you call the method 'init'?");
            return;
        }
        try {

            String accountId = CommonUtil.checkStringValue(mAccountId, "unknown", "method trackStartup:param [accountId] is Null or empty!");
            if (mDeviceInfo == null) {
                mDeviceInfo = new BaseDeviceInfo();
            }
            String deviceId = mDeviceInfo.getNewDid();
            String deviceIdType = mDeviceInfo.getDeviceIdType();

            JSONObject baseJson = this.getBaseJson(accountId, EventName.STARTUP, deviceId);
            JSONObject contextJson = this.getBaseContextData(baseJson.optLong("when"), deviceId, deviceIdType);
            contextJson.put("activityname", name);
            baseJson.put("context", contextJson);
            mPointTacker.track(EventName.STARTUP, baseJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The account id is updated before the init check, so an id passed before init is still kept;
     * a null or empty argument keeps the current id. isUpload is checked when the queued job runs,
     * not at call time.
     */
    void trackRegister(String accountId) {
        mAccountId = CommonUtil.checkStringValue(accountId, mAccountId, "method trackRegister:param [accountId] is Null or empty!");
        if (!mIsInit) {
            CommonUtil.loge(ReYunConst.TAG, "trackRegister Error: mIsInit false! Did you call the method 'init'?");
            return;
        }
        if (getContext() == null) {
            CommonUtil.loge(ReYunConst.TAG, "trackRegister Error: Null context! Did you call the method 'init'?");
            return;
        }
        checkInitNull();
        mSingalTaskExeService.execute(new Runnable() {
            @Override
            public void run() {
                if (isUpload()) {
                    try {
                        if (mDeviceInfo == null) {
                            mDeviceInfo = new BaseDeviceInfo();
                        }
                        String deviceId = mDeviceInfo.getNewDid();
                        String deviceIdType = mDeviceInfo.getDeviceIdType();
                        JSONObject baseJson = getBaseJson(mAccountId, EventName.REGISTER, deviceId);
                        JSONObject contextJson = getBaseContextData(baseJson.optLong("when"), deviceId, deviceIdType);
                        baseJson.put("context", contextJson);
                        mPointTacker.track(EventName.REGISTER, baseJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Unlike trackRegister, isUpload is checked first, so while uploading is off the stored
     * account id does not change. The job saves the account to preferences before building the
     * "loggedin" event, the same string as EventName.LOGIN.
     */
    void trackLogin(String accountId) {
        if (!isUpload()) {
            return;
        }

        mAccountId = CommonUtil.checkStringValue(accountId, mAccountId, "method trackLogin:param [accountId] is Null or empty!");
        if (!mIsInit) {
            CommonUtil.loge(ReYunConst.TAG, "trackLogin Error: mIsInit false! Did you call the method 'init'?");
            return;
        }
        if (getContext() == null) {
            CommonUtil.loge(ReYunConst.TAG, "trackLogin Error: Null context! Did you call the method 'init'?");
            return;
        }

        checkInitNull();

        mSingalTaskExeService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    storeAccount(mContext);

                    if (mDeviceInfo == null) {
                        mDeviceInfo = new BaseDeviceInfo();
                    }
                    String deviceId = mDeviceInfo.getNewDid();
                    String deviceIdType = mDeviceInfo.getDeviceIdType();
                    JSONObject baseJson = getBaseJson(mAccountId, "loggedin", deviceId);
                    JSONObject contextJson = getBaseContextData(baseJson.optLong("when"), deviceId, deviceIdType);
                    baseJson.put("context", contextJson);
                    mPointTacker.track(EventName.LOGIN, baseJson);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs on the calling thread and takes accountId as given, with no null or "unknown"
     * substitution. "when" is overwritten with start, so the event is dated at session start
     * rather than at send time. Only JSONException is caught.
     */
    public void trackSession(String accountId, long start, long end) {
        if (!isUpload()) {
            return;
        }
        mAccountId = accountId;
        try {
            mSessionStartTime = start;
            if (mDeviceInfo == null) {
                mDeviceInfo = new BaseDeviceInfo();
            }
            String deviceId = mDeviceInfo.getNewDid();
            String deviceIdType = mDeviceInfo.getDeviceIdType();

            JSONObject baseJson = getBaseJson(accountId, EventName.SESSION, deviceId);
            JSONObject contextJson = this.getBaseContextData(start, deviceId, deviceIdType);
            baseJson.put("when", start);
            contextJson.put("devicebrand", mDeviceInfo.getDeviceBrand());
            contextJson.put("deviceversion", mDeviceInfo.getDeviceModel());

            contextJson.put("start_time", start);
            contextJson.put("end_time", end);
            contextJson.put("duration", CommonUtil.getMillisSecondsString(start, end));

            baseJson.put("context", contextJson);

            mPointTacker.track(EventName.SESSION, baseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * mAccountId becomes "unknown" for a null or empty id before the early return, so an empty
     * call still clears the current account. A non-empty id queues the private trackProfile on the
     * work executor.
     */
    void trackProfile(String accountId, final Map<String, Object> extra) {
        mAccountId = CommonUtil.checkStringValue(accountId, "unknown", "Set accountId is null!");
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        if (!mIsInit) {
            CommonUtil.loge(ReYunConst.TAG, "trackProfile Error: mIsInit false! Did you call the method 'init'?");
            return;
        }
        if (getContext() == null) {
            CommonUtil.loge(ReYunConst.TAG, "trackProfile Error: Null context! Did you call the method 'init'?");
            return;
        }

        checkInitNull();

        mSingalTaskExeService.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    trackProfile(extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Saves the account, then adds Build model, manufacturer and brand to extra. A map passed in
     * is modified in place. It sends with ignoreCheck true, which lets the reserved name "profile"
     * through and skips the type/value defaults; extra keys are still filtered.
     */
    private void trackProfile(final Map<String, Object> extra) {
        if (!isUpload()) {
            return;
        }
        storeAccount(mContext);
        String model = android.os.Build.MODEL;
        String man = android.os.Build.MANUFACTURER;
        String brand = android.os.Build.BRAND;
        Map<String, Object> extraTemp = null;
        if (extra == null) {
            extraTemp = new HashMap<String, Object>();
        } else {
            extraTemp = extra;
        }
        extraTemp.put("device_info_device_brand", brand);
        extraTemp.put("device_info_model", model);
        extraTemp.put("device_info_device_manufacturer", man);
        // ignoreCheck is true so the reserved name PROFILE is accepted.
        trackCustomEvent(EventName.PROFILE, null, null, extraTemp, true, mAccountId);
    }

    /**
     * Queues the session-start logic on the work executor. The first call after init sends
     * startup, closes any stored previous session and may send the daily profile. Later calls
     * treat a resume within 30 s of the stored pause time as the same session. Otherwise they
     * fetch policy, send startup, report the previous session, and restart the stored start and
     * pause times at now.
     */
    void trackSessionStart(final String sessionName) {
        CommonUtil.loge(ReYunConst.TAG, "trackSessionStart sessionName:" + sessionName + "" + mIsInit + ",getContext():" + getContext());
        if (!mIsInit) {
            CommonUtil.loge(ReYunConst.TAG, "trackSessionStart Error: mIsInit false! Did you call the method 'init'?");
            return;
        }
        if (getContext() == null) {
            CommonUtil.loge(ReYunConst.TAG, "trackSessionStart Error: Null context! Did you call the method 'init'?");
            return;
        }

        checkInitNull();

        mSingalTaskExeService.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    CommonUtil.loge(ReYunConst.TAG, "trackSessionStart isUpload:" + isUpload() + ",mIsfirst:" + mIsfirst);
                    if (!isUpload()) {
                        CommonUtil.loge(ReYunConst.TAG, "trackSessionStart Error: isUpload false! Did you open switch?");
                        return;
                    }
                    /**
                     *   当程序为刚启动时,此时认定是第一次
                     */
                    if (mIsfirst) {
                        // Cleared before the first-send work, so only one job takes this branch
                        // even if it fails later.
                        mIsfirst = false;
                        initFirstSend(sessionName);
                    } else {

                        if (mSessionSwitch == EventSwitch.Off) {
                            return;
                        }
                        long currentTime = calculateRealTime();
                        long pauseTime = getStoredPauseTime();
                        // Example: paused at 100,000 ms and resumed at 120,000 ms gives 20,000 <
                        // 30,000, so the session continues and nothing is sent.
                        if (currentTime - pauseTime < 30 * 1000) {
                            return;
                        }

                        getHttpHandler().execute(new Runnable() {

                            @Override
                            public void run() {
                                fetchPolicyFromServer();
                            }
                        });

                        trackStartup(sessionName);
                        // Reports the session that ended at the stored pause time; both stored
                        // times are then reset to now so the next session starts here.
                        trackSession(mAccountId, getStoredSessionStartTime(), pauseTime);
                        storedSessionStartTime(currentTime);
                        storedPauseTime(currentTime);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * The time and policy fetches run on the HTTP executor, time first. Meanwhile startup is sent,
     * checkSessionTime closes any session stored by a previous run, and setAccountId sends the
     * profile at most once a day.
     */
    private void initFirstSend(final String name) {
        getHttpHandler().execute(new Runnable() {

            @Override
            public void run() {
                fetchTimeFromServer();
                fetchPolicyFromServer();
            }
        });

        trackStartup(name);

        checkSessionTime();

        setAccountId();
    }

    /**
     * Records only the pause time; the session event is sent later by the next trackSessionStart
     * that passes the 30 s check, or by checkSessionTime after the next init.
     */
    void trackSessionEnd(String sessionName) {
        if (!mIsInit) {
            CommonUtil.loge(ReYunConst.TAG, "trackSessionEnd Error: mIsInit false! Did you call the method 'init'?");
            return;
        }
        if (getContext() == null) {
            CommonUtil.loge(ReYunConst.TAG, "trackSessionEnd Error: Null context! Did you call the method 'init'?");
            return;
        }

        checkInitNull();

        mSingalTaskExeService.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!isUpload()) {
                        return;
                    }
                    if (mSessionSwitch == EventSwitch.Off) {
                        return;
                    }

                    long currentTime = calculateRealTime();
                    storedPauseTime(currentTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * A non-zero stored start time means an unfinished session from before: it is reported from
     * start to the stored pause time, and both times are reset to now. On a first run both are
     * simply seeded with now. It calls trackSession directly on the current thread.
     */
    void checkSessionTime() {
        if (!isUpload()) {
            return;
        }

        if (mSessionSwitch == EventSwitch.Off) {
            return;
        }

        long currentTime = calculateRealTime();
        long pauseTime = getStoredPauseTime();
        if (getStoredSessionStartTime() != 0) {
            trackSession(mAccountId, getStoredSessionStartTime(), pauseTime);
            storedPauseTime(currentTime);
            storedSessionStartTime(currentTime);

        } else {
            storedSessionStartTime(currentTime);
            storedPauseTime(currentTime);
        }
    }

    /**
     * Queues the event on the work executor. Each job first runs the daily policy-fetch check,
     * then re-checks isUpload and the disabled list, so changes made after the call still apply.
     */
    void trackCustomEvent(final String eventName, final String type, final String value, final Map<String, Object> extra) {

        if (!mIsInit) {
            CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent Error: mIsInit false! Did you call the method 'init'?");
            return;
        }
        if (getContext() == null) {
            CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent Error: Null context! Did you call the method 'init'?");
            return;
        }

        checkInitNull();

        mSingalTaskExeService.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    checkFetchPolice();
                    if (isUpload() && !checkDisableEvent(eventName)) {
                        trackCustomEvent(eventName, type, value, extra, false, mAccountId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Synchronous variant with an explicit account id. It skips the init check and the
     * policy-fetch check but still honours isUpload and the disabled list.
     */
    void trackCustomEvent(final String eventName, final String type, final String value, final Map<String, Object> extra, String accountId) {
        if (isUpload() && !checkDisableEvent(eventName)) {
            trackCustomEvent(eventName, type, value, extra, false, accountId);
        }
    }

    /**
     * A null list disables nothing; otherwise List.contains does an exact, case-sensitive match.
     */
    boolean checkDisableEvent(String name) {
        List<String> disableEvents = mDisableEvents;
        if (disableEvents != null) {
            for (int i = 0; i < disableEvents.size(); i++) {
            }
            if (disableEvents.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Core builder. Unless ignoreCheck is set, it rejects reserved or illegal names and puts
     * defaults for type ("count") and value ("0") into extra, modifying a caller's map in place.
     * Example: ("click", null, null, null) sends context entries type=count and value=0 next to
     * the identifier fields. Every extra entry is then copied into the context unless filtered
     * below.
     */
    private void trackCustomEvent(final String eventName, final String type, final String value, final Map<String, Object> extra, boolean ignoreCheck, String accountId) {

        if (getContext() == null) {
            CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent + [" + eventName + "] + Error: Null context! Did you call the method 'init'?");
            return;
        }

        if (!ignoreCheck && isIllegalEventName(eventName)) {
            CommonUtil.loge(ReYunConst.TAG, "Illegal event name [" + eventName + "], please try another name!");
            return;
        }

        String newType = type;
        String newValue = value;
        Map<String, Object> newExtra = extra;

        if (!ignoreCheck) {
            if (CommonUtil.isNullOrEmpty(newType)) {
                newType = "count";
            }

            if (CommonUtil.isNullOrEmpty(newValue)) {
                newValue = "0";
            }
            if (newExtra == null) {
                newExtra = new HashMap<String, Object>();
            }
            newExtra.put("type", newType);
            newExtra.put("value", newValue);
        }

        try {
            if (mDeviceInfo == null) {
                mDeviceInfo = new BaseDeviceInfo();
            }
            String deviceId = mDeviceInfo.getNewDid();
            String deviceIdType = mDeviceInfo.getDeviceIdType();

            JSONObject baseJson = getBaseJson(accountId, eventName, deviceId);
            JSONObject contextJson = getBaseContextData(baseJson.optLong("when"), deviceId, deviceIdType);

            if (newExtra != null) {
                Iterator<String> it = newExtra.keySet().iterator();

                while (it.hasNext()) {
                    String key = it.next();
                    Object v = newExtra.get(key);

                    // Entries are dropped one by one: a null key or value, a reserved key name, or
                    // a string value containing an illegal character. The rest of the map is still
                    // copied.
                    if (key == null || v == null) {
                        CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent + [" + eventName + "] with null parameter:" + key + " "
                                + v);
                        continue;
                    } else if (isIllegalEventName(key)) {
                        CommonUtil.loge(ReYunConst.TAG, "Illegal event map key [" + key + "], please try another key!");
                        continue;

                    } else if (v instanceof String) {
                        if (IsIllegalCharInString(v.toString())) {
                            CommonUtil.loge(ReYunConst.TAG, "Illegal event map value [" + v + "], please try another value!");
                            continue;
                        }

                    }

                    // These keys are skipped so caller data cannot overwrite the identifier fields
                    // that getBaseContextData already set.
                    if ("imei".equals(key) || "deviceid".equals(key) || "sdkversion".equals(key)) {
                        continue;
                    }

                    contextJson.put(key, v);

                }
            }
            baseJson.put("context", contextJson);

            mPointTacker.track(eventName, baseJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true at the first character of mIllegalChars found in text.
     */
    private boolean IsIllegalCharInString(String text) {
        boolean illegal = false;
        for (char c : mIllegalChars) {
            if (text.indexOf(c) != -1) {
                illegal = true;
                break;
            }
        }

        return illegal;
    }

    /**
     * Only the tracker is released; the executors are left running.
     */
    void release() {
        if (this.mPointTacker != null) {
            this.mPointTacker.release();
        }
    }

    public String getChannelId() {
        return mChannelId;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Null until init or checkInitNull has created the executor.
     */
    public ExecutorService getWorkHandler() {
        return mSingalTaskExeService;
    }

    /**
     * Created on first use, so callers get an executor even before init.
     */
    public ExecutorService getHttpHandler() {
        if (mHttpSingalTaskExeService == null) {
            mHttpSingalTaskExeService = Executors.newSingleThreadExecutor();
        }
        return mHttpSingalTaskExeService;
    }

    void setPostBatchInterval(int seconds) {
        sPostBatchInterval = seconds;
    }

    public int getPostBatchInterval() {
        return sPostBatchInterval;
    }

    void setPostBatchCount(int count) {
        sPostBatchCount = count;
    }

    public int getPostBatchCount() {
        return sPostBatchCount;
    }

    /**
     * True when switch bit 1 is set, or while sSendBySelf is true.
     */
    public boolean isInWhiteList() {
        return hasSwitch(1);
    }

    boolean isSdkUpload() {
        return hasSwitch(2);
    }

    boolean isCcUpload() {
        return hasSwitch(4);
    }

    void setUploadSwitch(boolean uploadSwitch) {
        mUploadSwitch = uploadSwitch;
    }

    boolean getUploadSwitch() {
        return mUploadSwitch;
    }

    void setPrivacy(boolean privacy) {
        mPrivacy = privacy;
    }

    boolean getPrivacy() {
        return mPrivacy;
    }

    /**
     * Gate for every send path: both the privacy and the upload flags must be true.
     */
    boolean isUpload() {
        return mPrivacy && mUploadSwitch ? true : false;
    }

    void setDisableEvents(List<String> disableEvents) {
        mDisableEvents = disableEvents;
    }

    List<String> getDisableEvents() {
        return mDisableEvents;
    }

    /**
     * Falls back to the device id from the legacy provider while no real account id is known.
     */
    String getAccountId() {
        if (mDeviceInfo == null) {
            mDeviceInfo = new BaseDeviceInfo();
        }
        return mAccountId != null && !mAccountId.equals("unknown") ? mAccountId : mDeviceInfo.getDeviceID();
    }

    /**
     * Despite its name, sends the device profile at most once per 24 h (86,400,000 ms), keyed on
     * the stored "profile_time". The stamp is saved before gathering data, so a failure does not
     * cause a retry the same day. An exception while gathering stops filling the later keys but
     * still sends what was collected.
     */
    private void setAccountId() {
        long curTime = System.currentTimeMillis();
        long time = readProfileTime(mContext);
        if ((curTime - time) >= 24 * 60 * 60 * 1000) {
            storeSendProfileTime(mContext, curTime);
            Map<String, Object> extra = new HashMap<String, Object>();
            try {
                extra.put("device_info_mac_address", AppUtil.getMacAddress(mContext));
                extra.put("device_info_imei", mDeviceInfo.getImei());
                extra.put("device_info_telephone", CommonUtil.getTelNo(mContext));
                extra.put("device_info_device_manutime", AppUtil.getDeviceManutime());
                extra.put("device_info_os", AppUtil.getOs());
                extra.put("device_info_os_version", AppUtil.getOsVersion());
                extra.put("zone_info_country", AppUtil.getCountry(mContext));
                extra.put("zone_info_time_zone", AppUtil.getTimeZone());
                extra.put("zone_info_ip", AppUtil.getIp(mContext));
                extra.put("zone_info_language", AppUtil.getLanguage());
                extra.put("net_info_access_type", AppUtil.getAccessType(mContext));
                extra.put("net_info_carrier", AppUtil.getCarrier(mContext));
                extra.put("net_info_access_subtype", AppUtil.getSubAccessType(mContext));
                extra.put("device_info_cpu", AppUtil.getCpu());
                extra.put("device_info_device_board", AppUtil.getDeviceBoard());
                int[] ress = AppUtil.getResolution(mContext);
                // getResolution's index 0 is sent as width and index 1 as height.
                extra.put("device_info_screenwidth", ress[0]);
                extra.put("device_info_screenheight", ress[1]);
                extra.put("device_info_ui_version", AppUtil.getUiVersion());
                extra.put("device_info_rom_version", AppUtil.getRomVersion());
                extra.put("device_info_device_internal", AppUtil.getDeviceInternal());
            } catch (Exception e) {
            }
            trackProfile(extra);
        }
    }

    /**
     * True only when sending by self is off, the AppUtil send-by flag was non-zero during init,
     * and switch bit 1 is clear.
     */
    boolean getIsSendByNubia() {
        return !sSendBySelf && mIsSendByNubia && !hasSwitch(1);
    }

    /**
     * "who" is the account id, or the device id when the account is null or "unknown". "when"
     * comes from calculateRealTime, so it follows any server time offset.
     */
    private JSONObject getBaseJson(String accountid, String eventname, String deviceId) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("appid", mAppId);
        params.put("appkey", mAppKey);
        params.put("who", accountid == null || accountid.equals("unknown") ? deviceId : accountid);
        params.put("what", eventname);
        params.put("when", calculateRealTime());
        return params;
    }

    /**
     * Builds the identifier part of every event. IMEI, IMEI list, MEID and UDID are added only
     * when the id type is "imei". Empty VAID, OAID and UDID become "unknown", and the provider
     * authority is added only when the provider exists. It also updates mIsVistor.
     */
    private JSONObject getBaseContextData(long time, String deviceId, String deviceIdType) throws JSONException {
        JSONObject contextData = new JSONObject();

        contextData.put("deviceid", deviceId);
        contextData.put("deviceid_type", deviceIdType);
        contextData.put("timestamp", time);
        mIsVistor = (mAccountId == null || mAccountId.equals("unknown"));
        contextData.put("isvistor", String.valueOf(mIsVistor));
        CommonUtil.logd(ReYunConst.TAG, "getBaseContextData timestamp:" + time);
        CommonUtil.logd(ReYunConst.TAG, "accountId:" + mAccountId);
        contextData.put("channelid", CommonUtil.isNullOrEmpty(mChannelId) ? "unknown" : mChannelId);
        contextData.put("version", mDeviceInfo.getVersionName());
        contextData.put("sdkversion", "");

        if ("imei".equals(deviceIdType)) {
            // Prefers the cached new IMEI and falls back to the first-IMEI lookup.
            String imei = mDeviceInfo.getNewImei();
            if (TextUtils.isEmpty(imei)) {
                imei = mDeviceInfo.getImei();
            }
            contextData.put("imei", imei);
            String imeis = mDeviceInfo.getRemoteImeis();
            if (!TextUtils.isEmpty(imeis)) {
                contextData.put("imeis", imeis);
            }
            if (!TextUtils.isEmpty(mDeviceInfo.getMeids())) {
                contextData.put("meids", mDeviceInfo.getMeids());
            }
            String udid = mDeviceInfo.getUdid();
            if (TextUtils.isEmpty(udid)) {
                udid = "unknown";
            }
            contextData.put("udid", udid);
        }
        contextData.put("androidid", mDeviceInfo.getAndroidid());
        String vaid = mDeviceInfo.getVaid();
        if (TextUtils.isEmpty(vaid)) {
            vaid = "unknown";
        }
        contextData.put("vaid", vaid);
        String oaid = mDeviceInfo.getOaid();
        if (TextUtils.isEmpty(oaid)) {
            oaid = "unknown";
        }
        contextData.put("oaid", oaid);
        boolean hasProvider = mDeviceInfo.getHasProvider();
        if (hasProvider) {
            String provider = mDeviceInfo.getProviderAuthority();
            contextData.put("provider_authority", provider);
        }
        contextData.put("has_provider", hasProvider);
        return contextData;
    }

    /**
     * Clock corrected by the server: the server time from the last sync plus the monotonic time
     * elapsed since then. Example: mServerTime 1,000,000, mElapsedRealtime 5,000 and
     * elapsedRealtime() now 8,000 give 1,003,000. If either value is -1, both are reset and the
     * wall clock is returned.
     */
    long calculateRealTime() {
        long currentTime;

        if (mElapsedRealtime == -1 || mServerTime == -1) {
            mElapsedRealtime = -1;
            mServerTime = -1;
            currentTime = System.currentTimeMillis();
        } else {
            CommonUtil.logd(ReYunConst.TAG, "calculateRealTime currentTimeMillis:" + System.currentTimeMillis());
            CommonUtil.logd(ReYunConst.TAG, "calculateRealTime mServerTime:" + mServerTime + ",mElapsedRealtime:" + mElapsedRealtime
                    + ",SystemClock.elapsedRealtime():" + SystemClock.elapsedRealtime());
            currentTime = mServerTime + (SystemClock.elapsedRealtime() - mElapsedRealtime);
        }

        return currentTime;
    }

    /**
     * Builds the form body. Caller params go in first, so fixed keys such as app_id override them.
     * data is gzipped when CommonUtil.isNeedGzip says so and is omitted when null or when
     * compression throws. Debug mode follows policy bit 64. The checksum is added last so it
     * covers every other param.
     */
    String makeParams(HashMap<String, String> extraParams, String data) {
        NubiaAPIParams params = new NubiaAPIParams();
        if (extraParams != null) {
            Set<String> keySet = extraParams.keySet();
            for (String key : keySet) {
                params.AddParam(key, extraParams.get(key));
            }
        }
        boolean isNeedGzip = CommonUtil.isNeedGzip(data);
        params.AddParam("app_id", mAppKey);
        if (data != null) {
            try {
                if (isNeedGzip) {
                    CommonUtil.logi(ReYunConst.TAG, "Data before zip: \n" + data);
                }
                params.AddParam("data", isNeedGzip ? CommonUtil.compress(data) : data);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        params.AddParam("device_id", mDeviceInfo.getApiDeviceId());
        if (hasPolicy(64)) {
            params.AddParam("is_debug", "1");
        }
        params.AddParam("is_gzip", isNeedGzip ? "1" : "0");

        params.AddParam("", CommonUtil.getRid());

        params.AddParam("up_time", String.valueOf(System.currentTimeMillis()));

        params.AddParam("version", "");

        // Must stay the last AddParam: sortParamsAndSha1 only sees keys already in the map.
        params.AddParam("checksum", params.sortParamsAndSha1());

        return params.toString();
    }

    /**
     * Read-only here; nothing in this class writes this flag.
     */
    boolean alreadyInstalled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
        boolean alreadyInstalled = sp.getBoolean(ReYunConst.KEY_ALREADY_INSTALLED, false);
        return alreadyInstalled;
    }

    /**
     * Saves the current mAccountId (possibly null or "unknown"); readAccount returns "" when
     * nothing is stored.
     */
    void storeAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("accountId", mAccountId);
        editor.commit();
    }

    String readAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString("accountId", "");
    }

    /**
     * Stamp used by setAccountId's 24 h profile throttle; 0 when absent.
     */
    void storeSendProfileTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong("profile_time", time);
        editor.commit();
    }

    long readProfileTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getLong("profile_time", 0);
    }

    /**
     * Returns false whatever mIsEncrypt holds.
     */
    public boolean isDataEncrypt() {
        return false;
    }

    /**
     * Inclusive limit: 9999 gives false, 10000 gives true.
     */
    boolean isOutOfMaxCount(int incrementAndGet) {
        if (incrementAndGet >= 10000) {
            return true;
        }
        return false;
    }

    /**
     * Only the fetch-time, fetch-policy and check-white names get their own paths; every other
     * name, including all tracked events, goes to the data upload path. A null apiName throws from
     * equals.
     */
    String getUploadUrl(String apiName) {

        String url;

        String domain = mCurrentDomain;

        if (apiName.equals(EventName.FETCH_TIME)) {
            url = domain + "/stat/fetch_sys_time.do";
        } else if (apiName.equals(EventName.FETCH_POLICY)) {
            url = domain + "/stat/fetch_report_policy.do";
        } else if (apiName.equals(EventName.CHECK_WHITE)) {
            url = domain + "/stat/check_white.do";
        } else {
            url = domain + "/stat/upload_data.do";
        }

        return url;
    }

    /**
     * ORs bits into the in-memory mask; they are persisted only when storePolicy next runs.
     */
    static void addSwitch(int upload) {
        sSwitch |= upload;
    }

    // Switch bit 1 is the white list; sending by self counts as being on it
    static boolean hasSwitch(int upload) {

        // Example: with sSwitch = 3, hasSwitch(2) is true and hasSwitch(4) false; when several
        // bits are passed together, any one of them suffices.
        return (sSendBySelf && 1 == upload || ((sSwitch & upload) != 0) || false);
    }

    static void clearSwitch() {
        sSwitch = 0;
    }

    /**
     * Like addSwitch, this changes memory only until storePolicy runs.
     */
    static void addPolicy(int policy) {
        sPolicy |= policy;
    }

    static void clearPolicy() {
        sPolicy = 0;
    }

    /**
     * Any overlapping bit suffices; sending by self also makes hasPolicy(2) true.
     */
    public static boolean hasPolicy(int policy) {
        return sSendBySelf && 2 == policy || ((sPolicy & policy) != 0);
    }

    public boolean isVistor() {
        return mIsVistor;
    }

    public void setIsVistor(boolean mIsVistor) {
        this.mIsVistor = mIsVistor;
    }

    /**
     * The retry delay below is 300,000 ms, which is five minutes.
     */
    int getRetryCountLimit() {
        return 2;
    }

    long getRryDelay() {
        return 300000L;
    }

    // Names reserved by EventName, null names and names with illegal chars are rejected
    private boolean isIllegalEventName(String name) {

        boolean illegal = true;

        if (name == null) {
            return illegal;
        }

        if (IsIllegalCharInString(name)) {
            return illegal;
        }

        // getFields returns the public static constants, so field.get(null) reads each value
        // without an instance. A field that fails to read is logged and the scan continues.
        Class<?> clazz = EventName.class;
        Field[] declaredFields = clazz.getFields();
        for (Field field : declaredFields) {
            try {
                if (name.equals(field.get(null))) {
                    return illegal;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns "" if building the id throws.
     */
    String getDeviceId() {
        String deviceId = "";
        try {
            if (mDeviceInfo == null) {
                mDeviceInfo = new BaseDeviceInfo();
            }
            deviceId = mDeviceInfo.getNewDid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Persisted counter read with a default of 0; setRecordTrackCount overwrites it synchronously.
     */
    int getRecordTrackCount() {
        int result = mContext.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE).getInt(ReYunConst.KEY_TRACK_COUNT, 0);
        return result;
    }

    void setRecordTrackCount(int count) {
        SharedPreferences sp = mContext.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(ReYunConst.KEY_TRACK_COUNT, count);
        editor.commit();
    }

    /**
     * 0 when no pause has ever been stored.
     */
    long getStoredPauseTime() {
        long result = mContext.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE).getLong(ReYunConst.KEY_PAUSE_TIME, 0);
        return result;
    }

    void storedPauseTime(long time) {
        SharedPreferences sp = mContext.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(ReYunConst.KEY_PAUSE_TIME, time);
        editor.commit();
    }

    /**
     * 0 when absent, which checkSessionTime treats as no previous session.
     */
    long getStoredSessionStartTime() {
        long result = mContext.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE).getLong(ReYunConst.KEY_SESSION_START_TIME, 0);
        return result;
    }

    boolean isStoredSessionStartTime() {
        return mContext.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE).contains(ReYunConst.KEY_SESSION_START_TIME);

    }

    void storedSessionStartTime(long time) {
        SharedPreferences sp = mContext.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(ReYunConst.KEY_SESSION_START_TIME, time);
        editor.commit();
    }

    /**
     * With nothing stored, the current wall-clock time is returned.
     */
    long getStoredResumeTime() {
        SharedPreferences sp = mContext.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
        long result = sp.getLong(ReYunConst.KEY_RESUME_TIME, System.currentTimeMillis());
        return result;
    }

    /**
     * Replaces all four static values from preferences. It must run before hasPolicy or hasSwitch
     * reflect stored state, because the statics start at 0.
     */
    public static void readPolicy(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
        sPolicy = sp.getInt(ReYunConst.KEY_POLICY, 0);
        sSwitch = sp.getInt("switch", 0);
        sPostBatchCount = sp.getInt("p_count", 10000);
        sPostBatchInterval = sp.getInt("p_time", 21600);

    }

    /**
     * Read again on every getNewDid, so a stored change of id type takes effect on the next event.
     */
    public static String getIdType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
        String idType = sp.getString("p_did_type", "imei");
        CommonUtil.logd("", "getIdType idType:" + idType);
        return idType;
    }

    /**
     * Saves the statics, including mDeviceIdType. A value set through setmDeviceIdType therefore
     * reaches getNewDid only after this runs, since getNewDid reads preferences.
     */
    static void storePolicy(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ReYunConst.REYUN_STORE_PREFERENCE, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(ReYunConst.KEY_POLICY, sPolicy);
        editor.putInt("switch", sSwitch);
        editor.putInt("p_count", sPostBatchCount);
        editor.putInt("p_time", sPostBatchInterval);
        editor.putString("p_did_type", mDeviceIdType);
        CommonUtil.logd(ReYunConst.TAG, "storePolicy mDeviceIdType:" + mDeviceIdType);
        editor.commit();
    }

    int getExpiredTime() {
        return mExpiredTime;
    }

    void setExpiredTime(int value) {
        mExpiredTime = value;
    }

    String getAppKey() {
        return mAppKey;
    }

    /**
     * calculateRealTime treats this and mServerTime as one sample: an elapsedRealtime reading
     * taken at the moment the server time was valid.
     */
    void setElapsedRealtime(long mElapsedRealtime) {
        this.mElapsedRealtime = mElapsedRealtime;
    }

    public long getServerTime() {
        return mServerTime;
    }

    void setServerTime(long mServerTime) {
        this.mServerTime = mServerTime;
    }

    /**
     * Reads an integer system setting through reflection on
     * Settings.System.getInt(ContentResolver, String); 0 means off, any other value on. A missing
     * setting surfaces as InvocationTargetException, which, like any other reflective failure,
     * leaves the default true.
     */
    boolean getNubiaUserExperiencePlan() {
        Class<?> myclass;
        Method method;
        boolean open = true;
        try {
            myclass = Class.forName("android.provider.Settings$System");
            method = myclass.getDeclaredMethod("getInt", ContentResolver.class, String.class);
            int plan = (Integer) method.invoke(myclass, mContext.getContentResolver(), "user_experience_plan");
            if (plan == 0) {
                open = false;
            } else {
                open = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return open;

    }

    /**
     * Registers the network listener with a 60 s minimum interval and 0 m distance. The listener
     * removes itself on the first fix, so each request yields at most one callback. If the
     * provider is disabled nothing is registered and the callback never runs.
     */
    void getNLPLocation(Context context, LocationCallback callback, boolean analyze) {

        try {
            mNetCallback = callback;
            mNetAnalyze = analyze;
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 1000, 0, mNetLocationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * GPS counterpart of getNLPLocation: one-shot, replaces the previous callback, and does
     * nothing when the provider is disabled.
     */
    void getGpsLocation(Context context, LocationCallback callback, boolean analyze) {

        try {
            mGpsCallback = callback;
            mGpsAnalyze = analyze;
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60 * 1000, 0, mGpsLocationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recreates only the work executor, tracker and device info when missing; the HTTP executor is
     * created by getHttpHandler.
     */
    private void checkInitNull() {
        if (mSingalTaskExeService == null) {
            mSingalTaskExeService = Executors.newSingleThreadExecutor();
        }
        if (mPointTacker == null) {
            this.mPointTacker = PointTrackerFactory.getDefaultPointTracker(this);
        }
        if (mDeviceInfo == null) {
            mDeviceInfo = new BaseDeviceInfo();
        }

    }

    /**
     * Static, so it affects hasSwitch(1), hasPolicy(2) and getIsSendByNubia for every caller at
     * once.
     */
    void setSendBySelf(boolean value) {
        sSendBySelf = value;
    }

    /**
     * Read only by init's background job, so it must be set before init to take effect.
     */
    void setIsInternetApp(boolean value) {
        mIsInternetApp = value;
    }

    void setSdkIsEncrypt(boolean value) {
        mIsEncrypt = value;
    }

    boolean getSdkIsEncrypt() {
        return mIsEncrypt;
    }

    void setSdkIsUseNet(boolean value) {
        mIsUseNet = value;
    }

    boolean getSdkIsUseNet() {
        return mIsUseNet;
    }

    void setIsSystemUid(boolean value) {
        mIsSystemUid = value;
    }

    boolean getIsSystemUid() {
        return mIsSystemUid;
    }

    /**
     * Like trackCustomEvent but without the daily policy-fetch check. It adds device model,
     * internal and ROM version entries to extra, modifying a caller's map in place.
     */
    void trackEventByDefault(final String eventName, final String type, final String value, final Map<String, Object> extra) {

        if (!mIsInit) {
            CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent Error: mIsInit false! Did you call the method 'init'?");
            return;
        }
        if (getContext() == null) {
            CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent Error: Null context! Did you call the method 'init'?");
            return;
        }

        checkInitNull();

        mSingalTaskExeService.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    if (isUpload() && !checkDisableEvent(eventName)) {
                        Map<String, Object> extraTemp = null;
                        if (extra == null) {
                            extraTemp = new HashMap<String, Object>();
                        } else {
                            extraTemp = extra;
                        }
                        extraTemp.put("devicetype", AppUtil.getDeviceModel());
                        extraTemp.put("device_info_device_internal", AppUtil.getDeviceInternal());
                        extraTemp.put("device_info_rom_version", AppUtil.getRomVersion());
                        trackCustomEvent(eventName, type, value, extraTemp, false, mAccountId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns the static in-memory type, which can differ from the stored "p_did_type" until
     * storePolicy runs.
     */
    public String getmDeviceIdType() {
        return mDeviceIdType;
    }

    public void setmDeviceIdType(String mDeviceIdType) {
        ReYunSDKManager.mDeviceIdType = mDeviceIdType;
    }

    /**
     * Gathers device identifiers from two providers: mDid (queried first) and mDevice (fallback).
     * It uses the outer mContext, so init must have set a context. mImeis, newImei and mEids are
     * always filled together from the same provider.
     */
    private class BaseDeviceInfo {
        private static final String AES_IV_STR_RELEASE = "";
        private static final String AES_KEY_STR_RELEASE = "";

        private String mImei;
        private String mAndroidId;
        private String mEids;
        private String mImeis;
        private String newImei;
        private String mVersionName;
        private String mApiDevice;
        private String mDeviceID;

        private DeviceId mDevice;
        private com.dradaria.reyun.deviceid.DeviceId mDid;
        private String mDidType;

        BaseDeviceInfo() {
            mImei = null;
            mDevice = new DeviceId("content://cn.dradaria.provider.DeviceId", false);
            mImeis = null;
            mDidType = null;
            mDid = new com.dradaria.reyun.deviceid.DeviceId("content://cn.dradaria.provider.deviceid.dataid/grndid?mids&altoaid&udid", 1);
        }

        /**
         * Each of these refreshes mDid before reading, so the value is never cached here.
         */
        public String getOaid() {
            mDid.refresh(mContext, true);
            String oaid = mDid.getALTID();
            return oaid;
        }

        public String getUdid() {
            mDid.refresh(mContext, true);
            String udid = mDid.getUDID();
            return udid;
        }

        public String getVaid() {
            mDid.refresh(mContext, true);
            String vaid = mDid.getRemoteRNDID();
            return vaid;
        }

        public boolean getHasProvider() {
            boolean hasProvider = mDid.hasProvider(mContext);
            return hasProvider;
        }

        public String getProviderAuthority() {
            String provider = mDid.getProviderAuthority(mContext);
            return provider;
        }

        /**
         * Chooses the device id by the stored type: a non-empty VAID for "vaid", a non-empty UDID
         * for "udid". Anything else, or an empty value, falls back to "imei": mDid's new device id
         * when mDid has an IMEI, otherwise mDevice's id. Example: type "vaid" with an empty VAID
         * sends the IMEI-based id and sets mDidType to "imei", so getDeviceIdType reports the type
         * actually used.
         */
        public String getNewDid() {
            mDidType = getIdType(mContext);
            String did;
            CommonUtil.logd(ReYunConst.TAG, "getNewDid mDidType:" + mDidType);
            mDid.refresh(mContext, true);
            if ("vaid".equals(mDidType)) {
                String vaid = mDid.getRemoteRNDID();
                CommonUtil.logd(ReYunConst.TAG, "getNewDid vaid:" + vaid);
                if (!TextUtils.isEmpty(vaid)) {
                    did = vaid;
                    return did;
                }
            } else if ("udid".equals(mDidType)) {
                String udid = mDid.getUDID();
                CommonUtil.logd(ReYunConst.TAG, "getNewDid udid:" + udid);
                if (!TextUtils.isEmpty(udid)) {
                    did = udid;
                    return did;
                }
            }
            mDidType = "imei";
            if (!TextUtils.isEmpty(mDid.getImei(false))) {
                did = mDid.getNewDeviceId();
            } else {
                mDevice.refresh(mContext, true);
                did = mDevice.getDeviceId();
            }

            return did;
        }

        /**
         * Only the requested field is checked for the cache. When it is empty, all three values
         * are reloaded from mDid; if the requested one is still empty, all three are replaced from
         * mDevice.
         */
        public String getRemoteImeis() {
            if (TextUtils.isEmpty(mImeis)) {
                mDid.refresh(mContext, true);
                mImeis = mDid.getIMEIs();
                newImei = mDid.getImei(false);
                mEids = mDid.getMEIDs();
                if (TextUtils.isEmpty(mImeis)) {
                    mDevice.refresh(mContext, true);
                    mImeis = mDevice.getIMEIs();
                    newImei = mDevice.getImei();
                    mEids = mDevice.getMEIDs();
                }
            }
            return mImeis;
        }

        /**
         * Same shared reload as getRemoteImeis, keyed on newImei being empty.
         */
        public String getNewImei() {
            if (TextUtils.isEmpty(newImei)) {
                mDid.refresh(mContext, true);
                mImeis = mDid.getIMEIs();
                newImei = mDid.getImei(false);
                mEids = mDid.getMEIDs();
                if (TextUtils.isEmpty(newImei)) {
                    mDevice.refresh(mContext, true);
                    mImeis = mDevice.getIMEIs();
                    newImei = mDevice.getImei();
                    mEids = mDevice.getMEIDs();

                }
            }
            return newImei;
        }

        /**
         * Same shared reload as getRemoteImeis, keyed on mEids being empty.
         */
        public String getMeids() {
            if (TextUtils.isEmpty(mEids)) {
                mDid.refresh(mContext, true);
                mImeis = mDid.getIMEIs();
                newImei = mDid.getImei(false);
                mEids = mDid.getMEIDs();
                if (TextUtils.isEmpty(mEids)) {
                    mDevice.refresh(mContext, true);
                    mImeis = mDevice.getIMEIs();
                    newImei = mDevice.getImei();
                    mEids = mDevice.getMEIDs();

                }
            }
            return mEids;
        }

        /**
         * Returns the cached value when non-empty; otherwise the returned value comes from
         * CommonUtil.getDeviceID and is cached.
         */
        public String getApiDeviceId() {
            if (!TextUtils.isEmpty(mApiDevice)) {
                return mApiDevice;
            } else {

                mApiDevice = CommonUtil.getDeviceID(mContext, "");
                try {
                    mApiDevice = NetWorkUtil.toAes(AES_KEY_STR_RELEASE, AES_IV_STR_RELEASE, mApiDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mApiDevice = CommonUtil.getDeviceID(mContext, "");
                return mApiDevice;
            }
        }

        /**
         * Reloads from the legacy provider when the cached id or newImei fails the checks below.
         * Refresh is forced only when the provider's current id or newImei fails the same checks;
         * otherwise its existing values are read. This also overwrites mImeis and newImei from
         * mDevice.
         */
        public String getDeviceID() {

            if (TextUtils.isEmpty(mDeviceID) || "00000000".equals(mDeviceID) || TextUtils.isEmpty(newImei)) {
                if (mDevice == null) {
                    mDevice = new DeviceId("content://cn.dradaria.provider.DeviceId", false);
                }
                if ("00000000".equals(mDevice.getDeviceId()) || TextUtils.isEmpty(newImei) || "00000000".equals(newImei)) {
                    mDevice.refresh(mContext, true);
                }
                mDeviceID = mDevice.getDeviceId();
                mImeis = mDevice.getIMEIs();
                newImei = mDevice.getImei();
            }
            return mDeviceID;
        }

        /**
         * Returns the type chosen by the last getNewDid, or the stored type when getNewDid has not
         * run.
         */
        public String getDeviceIdType() {
            if (TextUtils.isEmpty(mDidType)) {
                mDidType = getIdType(mContext);
            }
            return mDidType;
        }

        public String getDeviceModel() {
            return android.os.Build.MODEL;
        }

        public String getDeviceBrand() {
            return android.os.Build.BRAND;
        }

        /**
         * Cached after the first call; CommonUtil supplies "unknown" when the version cannot be
         * read.
         */
        public String getVersionName() {
            if (mVersionName == null) {
                mVersionName = CommonUtil.getVersionName(mContext, "unknown");
            }
            return mVersionName;
        }

        /**
         * Only a non-empty id is cached, so a failed lookup is retried on the next call while
         * "unknown" is returned.
         */
        public String getAndroidid() {
            if (TextUtils.isEmpty(mAndroidId)) {
                mAndroidId = CommonUtil.getAndroidId(mContext);
            }
            return TextUtils.isEmpty(mAndroidId) ? "unknown" : mAndroidId;
        }

        /**
         * Tries the first of all IMEIs, then the single IMEI lookup, then "unknown". "unknown"
         * counts as unset, so the lookup is retried on every call until a real value appears; any
         * exception yields "unknown".
         */
        public String getImei() {
            try {
                if (TextUtils.isEmpty(mImei) || "unknown".equals(mImei)) {
                    List<String> list = CommonUtil.getAllImei(mContext);
                    if (list != null && list.size() > 0) {
                        mImei = list.get(0);
                        CommonUtil.logd(ReYunConst.TAG, "getImei mImei1:" + mImei);
                    }
                    if (TextUtils.isEmpty(mImei)) {
                        mImei = CommonUtil.getImei(mContext);
                        CommonUtil.logd(ReYunConst.TAG, "getImei mImei2:" + mImei);
                    }
                    if (TextUtils.isEmpty(mImei)) {
                        mImei = "unknown";
                    }
                }
            } catch (Exception e) {
                mImei = "unknown";
            }
            CommonUtil.logd(ReYunConst.TAG, "getImei mImei3:" + mImei);
            return mImei;
        }

    }

    /**
     * Stored flag with setter and getter; nothing in this class reads it.
     */
    public void setIsMostEffort(boolean isMostEffort) {
        mIsMostEffort = isMostEffort;
    }

    public boolean getIsMostEffort() {
        return mIsMostEffort;
    }

    /**
     * Parameter set backed by a HashMap: each key holds one value, and the order of keys is not
     * the order of insertion.
     */
    public static class NubiaAPIParams {
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        HashMap<String, String> map = new HashMap<String, String>();

        /**
         * A repeated key replaces the earlier value.
         */
        public void AddParam(String key, String value) {

            map.put(key, value);
        }

        /**
         * URL-encodes each pair as UTF-8 and joins them with "&", removing the trailing separator.
         * Order follows HashMap iteration. A pair whose encoding throws, such as one with a null
         * value, is left out. Example: {a=1, b="x y"} gives "a=1&b=x+y" in either order.
         */
        @Override
        public String toString() {

            Set<String> keySet = map.keySet();
            StringBuilder sb = new StringBuilder();
            for (String key : keySet) {

                try {
                    sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(map.get(key), "UTF-8") + "&");
                } catch (Exception e) {
                    CommonUtil.printStackTrace(e);
                }
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        /**
         * Sorts keys lexicographically and concatenates raw, unencoded key=value pairs with no
         * separator before hashing. Example: {b=2, a=1} hashes "a=1b=2". Unlike toString, the
         * order does not depend on the HashMap.
         */
        public String sortParamsAndSha1() {
            Set<String> keySet = map.keySet();
            String[] keys = new String[keySet.size()];
            String[] keys1 = keySet.toArray(keys);
            Arrays.sort(keys1);
            StringBuilder sb = new StringBuilder();
            for (String key : keys1) {
                sb.append(key + "=" + map.get(key));
            }
            return CommonUtil.checkSum(sb.toString());
        }

    }

    /**
     * One-shot network listener: it unregisters on the first fix, then reports the location and,
     * when mNetAnalyze is set, the first reverse-geocoded address. The address is null when
     * geocoding fails or finds nothing.
     */
    LocationListener mNetLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            mLocationManager.removeUpdates(mNetLocationListener);
            if (mNetCallback != null) {
                if (location == null) {
                    mNetCallback.locationResult(location, null);
                } else if (!mNetAnalyze) {
                    mNetCallback.locationResult(location, null);
                } else {
                    try {
                        // Asks the Geocoder for at most one address; an empty list or an
                        // IOException falls through to a callback with a null address.
                        List<Address> address = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (address != null && address.size() > 0) {
                            mNetCallback.locationResult(location, address.get(0));
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mNetCallback.locationResult(location, null);
                }
            }
        }
    };

    /**
     * GPS counterpart of mNetLocationListener, using mGpsCallback and mGpsAnalyze.
     */
    LocationListener mGpsLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            // Removed before the callback, so a callback that throws cannot leave the listener
            // registered.
            mLocationManager.removeUpdates(mGpsLocationListener);

            if (mGpsCallback != null) {
                if (location == null) {
                    mGpsCallback.locationResult(location, null);
                } else if (!mGpsAnalyze) {
                    mGpsCallback.locationResult(location, null);
                } else {
                    try {
                        List<Address> address = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (address != null && address.size() > 0) {
                            mGpsCallback.locationResult(location, address.get(0));
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mGpsCallback.locationResult(location, null);
                }
            }

        }
    };

}
