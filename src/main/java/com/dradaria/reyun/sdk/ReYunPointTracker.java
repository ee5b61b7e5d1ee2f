/*
 * Stores tracked events in the local database and uploads them, either through
 * NubiaAnalytic.sendData or as JSON batches posted with ReYunHttp, depending on
 * mSdk.getIsSendByNubia(). track() is the single entry point: command names fetch the policy,
 * fetch server time or flush batches, and every other name is stored as an event, audited and
 * possibly flushed at once according to the policy bits kept by ReYunSDKManager. The policy
 * response rebuilds those bits and switches, then starts the interval timer, which feeds "batch"
 * back into track(). Batch uploads run on the SDK's HTTP executor, and successful ones delete
 * their rows and clear their status entries in the "ds" preferences.
 */
package com.dradaria.reyun.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.dradaria.analytic.sdk.NubiaAnalytic;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.ReYunDatabaseUtil;
import com.dradaria.reyun.utils.rsa.AES;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi" })
public class ReYunPointTracker implements IPointTracker {

	// Shared manager that supplies the context, settings, executors and upload flags; every method
	// reads through it.
	private ReYunSDKManager mSdk;
	// Periodic upload timer; replaced on each reschedule and cancelled by release().
	private Timer mUploadTimer;
	// Events stored by this tracker, seeded from the persisted count on the work thread and
	// written back after each stored event.
	private AtomicInteger mTrackCounter;
	private static final String TAG = ReYunSDK.class.getSimpleName();

	//是否可以采用AES加密：1 可以，-1 未设置
	private int mCanAesToTraffic = -1;
	private int mCanAesToPush = -1;
	
	/**
	 * 存储尽量传送数据的时间
	 */
	private long mMostEffortTime = 0;
	
	// Flush commands do nothing on the NubiaAnalytic path, because that path sends each event as
	// it arrives. "batch" flushes without a count limit, "batchwithlimit" only once enough records
	// are stored, and "batchwhenquit" releases the SDK after the flush.
	@Override
	public void track(String name, JSONObject data) {
		if (name == "fetchpolicy") {
			fetchPolicy();
		} else if (name == "fetchtime") {
			fetchTime();
		} else if (name == "batch") {
			if (!mSdk.getIsSendByNubia()) {
				postBatch(false, false);
			}
		} else if (name == "batchwithlimit") {
			if (!mSdk.getIsSendByNubia()) {
				postBatch(false, true);
			}
		} else if (name == "batchwhenquit") {
			if (!mSdk.getIsSendByNubia()) {
				postBatch(true, false);
			}
		} else {
			if (mSdk.getIsSendByNubia()) {
				trackAuditData(name, data);
			} else {
				trackRun(name, data);
				mSdk.setRecordTrackCount(mTrackCounter.incrementAndGet());
			}
		}
	}

	// A TimerTask can be scheduled only once, so each new timer gets a new task.
	private TimerTask newPostBatchTask() {
		return new TimerTask() {
			@Override
			public void run() {
				try {
					track("batch", null);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	// The constructor only stores state. Restoring the counter and wiping the "ds" status file run
	// later on the work handler, so the counter can read 0 until that task has run.
	ReYunPointTracker(ReYunSDKManager sdk) {
		mSdk = sdk;
		mTrackCounter = new AtomicInteger(0);
		mSdk.getWorkHandler().execute(new Runnable() {

			@Override
			public void run() {
				mTrackCounter.set(mSdk.getRecordTrackCount());
				clearDataStatus();
			}
		});
	}

	// The old timer is cancelled before a new one is made, so two timers never post at once; a
	// cancelled Timer cannot be scheduled again. The first run comes after 5000 ms, then one every
	// getPostBatchInterval() seconds, e.g. 90 gives a 90000 ms period.
	private void scheduleTaskByPolicy() {
		if (mUploadTimer != null) {
			mUploadTimer.cancel();
		}

		// 16: 定时上传策略
		if (ReYunSDKManager.hasPolicy(16)) {
			mUploadTimer = new Timer();
			try {
				// Timer.schedule throws for a period that is not positive; the catch keeps that
				// from escaping the response handler that calls this.
				mUploadTimer.schedule(newPostBatchTask(), 5000,
						mSdk.getPostBatchInterval() * 1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// After this, periodic uploads restart only when a policy response or failure calls
	// scheduleTaskByPolicy() again.
	@Override
	public void release() {
		if (mUploadTimer != null) {
			mUploadTimer.cancel();
			mUploadTimer = null;
		}
	}

	/**
	 * 
	 * @param eventName  事件名
	 */
	private void addAuditRecord(String eventName) {
		// 8: 审计开关
		boolean auditSwitch = ReYunSDKManager
				.hasSwitch(8);
		// "audit" events are skipped so the reports sent by checkAuditSend() do not count
		// themselves. A "session" entry is stamped with the session start time; any other event
		// gets the corrected current time.
		if (auditSwitch && !"audit".equals(eventName)) {
			ReYunDatabaseUtil rdu = ReYunDatabaseUtil.getInstance(mSdk
					.getContext());
			rdu.open();
			if ("session".equals(eventName)) {
				rdu.insertOrUpdateAudit(eventName, mSdk.getAccountId(),
						mSdk.mSessionStartTime);
			} else {
				rdu.insertOrUpdateAudit(eventName, mSdk.getAccountId(),
						mSdk.calculateRealTime());
			}
			rdu.close();
		}
	}

	// Sends the new event plus up to 100 stored records through NubiaAnalytic. The stored rows are
	// deleted before the sends, and each record goes in its own sendData call.
	private void trackAuditData(String eventName, JSONObject data) {
		
		try {
			
			// AES is used only when a CommonUtil check allows it and SDK encryption is on.
			// ISO-8859-1 maps each byte to one char, so the encrypted bytes fit in a String
			// unchanged.
			boolean canAes = canAes();
			//SDK不加密时不使用AES
			if (!mSdk.getSdkIsEncrypt()) {
				canAes = false;
			}
			List<String> dataList = new ArrayList<String>();
			if (canAes) {
				String aesKey = getAesKey();
				byte[] content = AES.getSendData(data.toString(), aesKey);
				dataList.add(new String(content, "iso-8859-1"));
			} else {
				dataList.add(data.toString());
			}

			QueryData tmpData = null;
			try {
				ReYunDatabaseUtil rdu = ReYunDatabaseUtil.getInstance(mSdk.getContext());
				rdu.open();
				tmpData = rdu.queryDataFromGameWithLimit(100, true);
				if (tmpData != null && tmpData.idList != null && tmpData.idList.size() > 0) {
					int size = tmpData.idList.size();
					for (int i = 0; i < size; i++) {
						rdu.deleteFromGameById(tmpData.idList.get(i));
					}
				}
				rdu.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (tmpData != null && tmpData.dataList != null && tmpData.dataList.size() > 0) {
				dataList.addAll(tmpData.dataList);
			}
			// The new event goes first, then the stored records in query order.
			int size = dataList.size();
			for (int i = 0; i < size; i++) {
				List<String> tmp = new ArrayList<String>();
				tmp.add(dataList.get(i));
				NubiaAnalytic.sendData(mSdk.getContext(), tmp);
				// Waits 2 ms after every send except the first.
				if (i > 0) {
					try {
						Thread.sleep(2);
					} catch (Exception e) {
					}
				}
			}
			// Any exception above skips this step, so that event gets no audit entry.
			if (!"audit".equals(eventName)) {
				addAuditRecord(eventName);
				checkAuditSend();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// True when either check gave 1. A check is rerun only while its cached result is still -1.
	private boolean canAes() {
		if (-1 == mCanAesToPush) {
			mCanAesToPush = CommonUtil.canAesToPush(mSdk.getContext());
		}

		if (-1 == mCanAesToTraffic) {
			mCanAesToTraffic = CommonUtil.canAesToTrafficControl(mSdk
					.getContext());
		}

		return (1 == mCanAesToPush || 1 == mCanAesToTraffic);
	}

	// The key lives on the manager singleton, so every record in the process is encrypted with the
	// same key. One is generated only when none is stored yet.
	private String getAesKey() {
		String aesKey = ReYunSDKManager.getInstance().mAesKey;
		if (TextUtils.isEmpty(aesKey)) {
			aesKey = AES.getAesKey();
			ReYunSDKManager.getInstance().mAesKey = aesKey;
		}
		return aesKey;
	}

	// Stores the event as UTF-8 JSON, or AES-encrypted when SDK encryption is on, then decides
	// whether to flush now. Realtime wins over batch: with bits 2 and 8 set, each event except
	// "install" triggers an unlimited "batch". With batch alone, "batchwithlimit" waits for enough
	// rows.
	private void trackRun(String eventName, JSONObject data) {
		
		if (!mSdk.getSdkIsEncrypt()) {
			try {
				byte[] content = data.toString().getBytes("utf-8");
				CommonUtil.addRecordToDbase(mSdk.getContext(), eventName, content);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			String aesKey = getAesKey();
			byte[] content = AES.getSendData(data.toString(), aesKey);
			CommonUtil.addRecordToDbase(mSdk.getContext(), eventName, content);
		}

		addAuditRecord(eventName);
		// follow codes will send data when conditions are ok
		// policies: 1 wifi, 2 realtime, 4 startup, 8 batch, 16 interval, 32 quit
		if (ReYunSDKManager.hasPolicy(1)
				&& !CommonUtil.isNetworkTypeWifi(mSdk.getContext())) {
			// only when wifi is available, data can be sent.
		} else {
			if (ReYunSDKManager.hasPolicy(2)) {
				if (eventName != "install") {
					track("batch", null);
				}
			} else if (ReYunSDKManager
					.hasPolicy(8)) {
				track("batchwithlimit", null);
			} else if (ReYunSDKManager
					.hasPolicy(32)
					|| ReYunSDKManager
							.hasPolicy(16)) {
				// quit and interval policies don't send here
			} else if (eventName == "startup" && ReYunSDKManager
					.hasPolicy(4)) {
				track("batch", null);
			}
		}
	}

	// Posts the app key as a one-element JSON array under "app_info"; mPolicyResponseHandler
	// applies the reply. Expired records are pruned right after the post is issued, without
	// waiting for the reply. With network use off, neither step happens and the timer is not
	// scheduled.
	private void fetchPolicy() {	
		
		if (ReYunSDKManager.getInstance().getSdkIsUseNet()) {
			//在这个情况下才使用网络
			HashMap<String, String> extraParams = new HashMap<String, String>();
			try {
				JSONArray arrayForFetch = new JSONArray();
				JSONObject jd = new JSONObject();
				jd.put("app_key", mSdk.getAppKey());
				CommonUtil.loge(TAG, "fetch policy app_key=" + jd.optString("app_key"));
				arrayForFetch.put(jd);
				extraParams.put("app_info", arrayForFetch.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			ReYunHttp.postJson(mSdk.getContext(), mSdk.getUploadUrl("fetchpolicy"),
					mSdk.makeParams(extraParams, null), mPolicyResponseHandler, 0);
			CommonUtil.clearExpiredRecordFromDbase(mSdk.getContext(), mSdk.getExpiredTime());
		}
	}

	// The reply goes to mTimeResponseHandler, which sets the server time.
	private void fetchTime() {
		
		if (ReYunSDKManager.getInstance().getSdkIsUseNet()) {
			
			//在这个情况下才使用网络
			ReYunHttp.postJson(mSdk.getContext(), mSdk.getUploadUrl("fetchtime"),
					mSdk.makeParams(null, null), mTimeResponseHandler, 0);
		}
	}

	// Everything runs on the HTTP executor. Checks in order: uploads enabled, rows present, and,
	// under a count limit, at least postCount rows and at least 60 s since the last batch post.
	// Example with postCount 50: 30 rows return early; 60 rows with the last post 20 s ago also
	// return.
	private void sendReyundata(final boolean needRelease, final boolean countLimit) {
		
		mSdk.getHttpHandler().execute(new Runnable() {

			@Override
			public void run() {
				try {
					
					if (!mSdk.isUpload()) {
						return;
					}
					ReYunDatabaseUtil rdu = ReYunDatabaseUtil
							.getInstance(mSdk.getContext());
					rdu.open();

					//获取埋点数据条数
					int postCount = mSdk.getPostBatchCount();
					// -1 asks for no limit; with a limit the query returns at most postCount rows,
					// so a smaller size means too few are stored.
					QueryData queryData = rdu.queryDataFromGameWithLimit(countLimit ? postCount : -1, false);
					rdu.close();

					if (queryData == null
							|| queryData.idList == null
							|| queryData.idList.size() == 0) {
						// there is no record in database, so just return
						CommonUtil.logi(TAG,
								"there is no more data need to send in batch runnable");
						return;
					}

					//条数受限且数据条数不足时，不上传数据
					if (countLimit
							&& queryData.idList.size() < mSdk
									.getPostBatchCount()) {
						CommonUtil.logi(TAG, "data.idList.size()="+queryData.idList.size() + "   mSdk.getPostBatchCount()=" + mSdk.getPostBatchCount() );
						return;
					}

					//条数受限，数据条数多，不能时间短于60s
					if (countLimit
							&& queryData.idList.size() >= mSdk
									.getPostBatchCount() && (System.currentTimeMillis() - getPostBatchtTime(mSdk.getContext()) < 60000)) {
						CommonUtil.logi(TAG, "data.idList.size()="+queryData.idList.size() + "   mSdk.getPostBatchCount()=" + mSdk.getPostBatchCount() );
						return;
					}

					// The NubiaAnalytic path skips the wifi and network checks and deletes the
					// rows right after handing them off.
					if (mSdk.getIsSendByNubia()) {
						sendBatchToNubia(queryData);
						deleteRecordsByIds(queryData);
						checkAuditSend();
						if (needRelease) {
							mSdk.release();
						}

						return;
					}
					if (ReYunSDKManager
							.hasPolicy(1)
							&& !CommonUtil.isNetworkTypeWifi(mSdk.getContext())) {
						return;
					}
					//需要测试网络
					if (!CommonUtil.isNetworkAvailable(mSdk.getContext())) {
						return;
					}
					
					//条数不受限且批量条数超过500时，发送成功后再分次发送
					boolean isNeedSendAgain = (!countLimit && (postCount > 500));
					
					//有批量条数策略
					if (ReYunSDKManager
							.hasPolicy(8)) {
						rdu.open();
						queryData = rdu.queryDataFromGameWithLimit(-1, false);
						rdu.close();
						savePostBatchtTime(mSdk.getContext());
					}
					
					postBatchToReYun(queryData, needRelease, isNeedSendAgain);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 
	 * @param needRelease  已经发送完成，则释放sdk数据
	 * @param countLimit   需进行数量控制进行发送
	 */
	private void postBatch(boolean needRelease, boolean countLimit) {
		
		// Queues one send task per started block of 500 rows: 1201 rows give 1201 / 500 = 2,
		// remainder 201, so 3 tasks. With 0 rows no task is queued. Each task runs its own query.
		ReYunDatabaseUtil rdu = ReYunDatabaseUtil.getInstance(mSdk.getContext());
		rdu.open();
		//获取数据条数
		int nCount = rdu.queryDbCount();
		
		rdu.close();
		//防止一次发送数据过大，按每500条一次计算发送次数
		int nSendTimes = nCount / 500;
		int nLastSendNum = nCount % 500;
		if (nLastSendNum > 0) {
			nSendTimes++;
		}
		
		for (int i =0; i < nSendTimes; i++) {
			sendReyundata(needRelease, countLimit);
		}		
	}
	
	private void sendMostEffortData() {
	}
	
	// sysTime is read as seconds and multiplied by 1000. A missing "data" object or a zero value
	// falls back to the local clock. On failure the stored time stays unchanged.
	private ReYunHttp.IReYunHttpListener mTimeResponseHandler = new ReYunHttp.IReYunHttpListener() {

		@Override
		public void onFailure(Throwable exception, String responseBody) {
			CommonUtil.loge(TAG, "mTimeResponseHandler.onFailure\n" + "exception=["
					+ exception.getMessage() + "]\n" + "responseBody="
					+ responseBody);
		}

		@Override
		public void onSuccess(int statusCode, JSONObject responseBody) {
				
			CommonUtil.logi(TAG, "@[^_^]@ mTimeResponseHandler.onSuccess\n" + "responseBody=["
					+ responseBody.toString() + "]");
			JSONObject data = responseBody.optJSONObject("data");
			long localTime = System.currentTimeMillis();
			Long serverTime = localTime;
			if (data != null) {
				serverTime = data.optLong("sysTime");
				if (!(serverTime == 0)) {
					serverTime  *= 1000;
				} else {
					serverTime = localTime;
				}
			}
			mSdk.setServerTime(serverTime);
			// Stores the elapsedRealtime at receipt together with the server time.
			mSdk.setElapsedRealtime(SystemClock.elapsedRealtime());
		}
	};
	
	private ReYunHttp.IReYunHttpListener mPolicyResponseHandler = new ReYunHttp.IReYunHttpListener() {

		@Override
		public void onFailure(Throwable exception, String responseBody) {
			CommonUtil.loge(TAG, "mPolicyResponseHandler.onFailure\n" + "exception=["
					+ exception.getMessage() + "]\n" + "responseBody="
					+ responseBody);
			// On failure the timer follows the policy bits already held.
			scheduleTaskByPolicy();
		}

		@Override
		public void onSuccess(int statusCode, JSONObject responseBody) {
				
			CommonUtil.logi(TAG, "@[^_^]@ mPolicyResponseHandler.onSuccess\n["
					+ responseBody.toString() + "]");
			// Only the first entry whose app_key matches is applied, because of the break.
			JSONObject cur_appinfo = null;
			JSONArray appsinfo = responseBody.optJSONArray("data");

			try {
				int size = appsinfo.length();
				for (int i = 0; i < size; i++) {
					cur_appinfo = appsinfo.getJSONObject(i);
					String app_key = cur_appinfo.optString("app_key");
					if (app_key.equals(mSdk.getAppKey())) {
						int cache = cur_appinfo.optInt("cache", 3);
						// "cache" is in days and stored as seconds; the default 3 gives 259200.
						mSdk.setExpiredTime(cache * 24 * 3600);

						// Policies and switches are cleared before being rebuilt, so anything the
						// reply leaves out is dropped. If no entry matches, the old ones stay.
						ReYunSDKManager.clearPolicy();
						ReYunSDKManager.clearSwitch();
												
						// switches: 1 whitelist, 2 sdk upload, 4 cc upload, 8 audit
						if (cur_appinfo.optBoolean("whitelist", false)) {
							ReYunSDKManager.addSwitch(1);
						}
						// When absent, sdk_upload, cc_upload and audit default to on, and
						// whitelist to off.
						if (cur_appinfo.optBoolean("sdk_upload", true)) {
							ReYunSDKManager.addSwitch(2);
						}
						if (cur_appinfo.optBoolean("cc_upload", true)) {
							ReYunSDKManager.addSwitch(4);
						}
						if (cur_appinfo.optBoolean("audit", true)) {
							ReYunSDKManager.addSwitch(8);
						}
						
						// Runs after all switches are rebuilt, since updateSwitch() reads them
						// through mSdk.
						updateSwitch();
						
						JSONArray events = cur_appinfo.optJSONArray("disable_events");
						// The disabled-event list is replaced only when the reply has one; entries
						// with an empty name are skipped.
						if (events != null) {

							List<String> aryEvents = new ArrayList<String>();
							for (int j = 0; j < events.length(); j++) {
								JSONObject o = events.getJSONObject(j);
								String name = o.optString("name");
								if (!TextUtils.isEmpty(name)) {
									aryEvents.add(name);
								}
							}
              
							mSdk.setDisableEvents(aryEvents);
						}

						JSONArray puThenTrack = cur_appinfo
								.optJSONArray("policys");
						if (puThenTrack != null) {
							int size2 = puThenTrack.length();
							for (int j = 0; j < size2; j++) {
								JSONObject cur_policy = puThenTrack
										.getJSONObject(j);
								String key = cur_policy.optString("key");
								if (key.equals("wifi")) {
									ReYunSDKManager
											.addPolicy(1);
								} else if (key.equals("realtime")) {
									ReYunSDKManager
											.addPolicy(2);
								} else if (key.equals("batch")) {
									ReYunSDKManager
											.addPolicy(8);
									// Default batch size 50; the interval below defaults to 90000.
									mSdk.setPostBatchCount(cur_policy.optInt(
											"count", 50));
								} else if (key.equals("startup")) {
									ReYunSDKManager
											.addPolicy(4);
								} else if (key.equals("develop")) {
									ReYunSDKManager
											.addPolicy(64);
								} else if (key.equals("interval")) {
									ReYunSDKManager
											.addPolicy(16);
									mSdk.setPostBatchInterval(cur_policy
											.optInt("time", 90000));
								} else if (key.equals("quit")) {
									ReYunSDKManager
											.addPolicy(32);
								}
							}
						}

						// 62 = realtime | startup | batch | interval | quit
						if (!ReYunSDKManager.hasPolicy(62)) {
							// Example: a reply with only the "wifi" policy still gets realtime, so
							// each event is flushed once wifi is up.
							ReYunSDKManager
									.addPolicy(2);
						}

						String deviceidtype = cur_appinfo.optString("deviceid",
								"imei");
						mSdk.setmDeviceIdType(deviceidtype);
						// Saved after the fallback above, so the stored bits match the ones in
						// use.
						ReYunSDKManager.storePolicy(mSdk.getContext());

						int ver = cur_appinfo.optInt("version");
						if (ver != 0) {

							byte[] buf_ver = AES.intToBytes(ver);
							// The version and public key are applied only when intToBytes gives a
							// non-empty array whose first byte is 0.
							if (null != buf_ver && buf_ver.length > 0 && buf_ver[0] == 0) {
								AES.setSPVer(ver);
								AES.setSPPubkey(cur_appinfo
										.optString("pub_key"));
							}
						}

						break;
					}
				}
							
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Also reached after a parse error, and then the timer follows whatever bits were set
			// before the error.
			if (!mSdk.getIsSendByNubia()) {
				scheduleTaskByPolicy();
			}
		}
	};
	
	// On success it deletes the sent rows, then either continues with an unlimited postBatch()
	// that passes the release flag along, or releases the SDK. On failure it sets each id to 0 in
	// "ds", and the rows stay for a later flush.
	private class ReYunPostBatchListener implements ReYunHttp.IReYunHttpListener {

		QueryData mData;
		boolean mNeedReleaseSDK;
		private boolean mNeedSplitData;
		
		public ReYunPostBatchListener(QueryData data, boolean needReleaseSDK, int retryCountLimit, boolean needSplitData) {
			mData = data;
			mNeedReleaseSDK = needReleaseSDK;
			mNeedSplitData = needSplitData;
		}

		@Override
		public void onFailure(Throwable exception, String responseBody) {
				
			CommonUtil.loge(TAG, "BatchJsonHttpResponseHandler.onFailure\n" + "exception=["
					+ exception.getMessage() + "]\n" + " responseBody="
					+ responseBody);

			setDataStatusToNormal(mData);
		}

		@Override
		public void onSuccess(int statusCode, JSONObject responseBody) {
			
			try {
				
				CommonUtil.logi(TAG, "@[^_^]@ BatchJsonHttpResponseHandler.onSuccess\n"
						+ "responseBody=" + responseBody.toString());

				// delete database record
				deleteRecordsByIds(mData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mNeedSplitData) {
				postBatch(mNeedReleaseSDK, false);
			} else if (mNeedReleaseSDK) {
				mSdk.release();
			}
			// Status entries are removed only after the rows are deleted.
			removeDataStatus(mData);
		}
	}

	// Rules are checked in order: sdk_upload off gives off; the NubiaAnalytic path with neither
	// whitelist nor cc_upload gives off; neither the experience plan nor the whitelist gives off;
	// everything else gives on. Example: whitelisted with sdk_upload on gives on whatever the
	// plan.
	private void updateSwitch() {
		boolean sdkUpload = mSdk.isSdkUpload();
		boolean ccUpload = mSdk.isCcUpload();
		boolean isWhite = mSdk.isInWhiteList();
		boolean isPlan = mSdk.getNubiaUserExperiencePlan();
		boolean isSendNubia = mSdk.getIsSendByNubia();
		
		if (!sdkUpload) {
			mSdk.setUploadSwitch(false);
		} else if (!isWhite && !ccUpload && isSendNubia) {
			mSdk.setUploadSwitch(false);
		} else if (!isPlan && !isWhite) {
			mSdk.setUploadSwitch(false);
		} else {
			mSdk.setUploadSwitch(true);
		}
	}

	private void sendBatchToNubia(QueryData queryData) throws JSONException {

		ArrayList<String> dataArray = new ArrayList<String>();
		// jsonStr must parse as a JSON array of the stored records' strings. Each is sent as is.
		JSONArray jsonArray = new JSONArray(queryData.jsonStr.toString());
		for (int i = 0; i < jsonArray.length(); i++) {
			dataArray.add(jsonArray.getString(i));
		}
		// All records go in one call, unlike trackAuditData(), which sends one per call.
		NubiaAnalytic.sendData(mSdk.getContext(), dataArray);
	}

	private void postBatchToReYun(QueryData queryData, boolean needReleaseSDK, boolean needSplitData)
			throws JSONException {

		// Returns without posting when there are no rows, the screen is off or network use is
		// disabled; the rows stay in the database.
		if (queryData.idList.size() == 0) {
			CommonUtil.logd(TAG,
					"data size equals zero, so stop post");
			return;
		}

		 if (!CommonUtil.isScreenOn(mSdk.getContext()) || !ReYunSDKManager.getInstance().getSdkIsUseNet()) {
			// 屏幕关闭或不允许使用网络时，不上传数据
			return;
		 }
		
		CommonUtil.logd(TAG,
				"postBatchToReYun, count = "
						+ queryData.idList.size());

		CommonUtil.logd(TAG,
				"postBatchToReYun, count = " + queryData.jsonStr);

		ReYunPostBatchListener rypbl = new ReYunPostBatchListener(queryData, needReleaseSDK, mSdk.getRetryCountLimit(), needSplitData);
		HashMap<String, String> extraParams = new HashMap<String, String>();					
		extraParams.put("src", "sdk");

		ReYunHttp.postJson(mSdk.getContext(), mSdk.getUploadUrl("batch"),
				mSdk.makeParams(extraParams,
						queryData.jsonStr.toString()), rypbl, 2);
		
		// Runs right after the post is issued, not after the reply.
		checkAuditSend();
	}

	// Sends at most once every 3 hours (10,800,000 ms), measured from "audit_time" in "ry". The
	// time is saved before the query, so an exception waits for the next window. Each row goes
	// back in through trackCustomEvent as an "audit" event, which addAuditRecord() skips. Old rows
	// are then washed with the same time.
	private void checkAuditSend() {
		try {
			if (ReYunSDKManager.hasSwitch(8)) {
				long curTime = System.currentTimeMillis();
				long auditTime = getAuditTime(mSdk.getContext());
				if (curTime - auditTime >= (3 * 3600 * 1000)) {

					saveAuditTime(mSdk.getContext());
					
					ReYunDatabaseUtil rdu = ReYunDatabaseUtil.getInstance(mSdk
							.getContext());
					rdu.open();
					long time = mSdk.calculateRealTime();
					List<AuditData> aduitDatas = rdu
							.queryAuditAll(time);
	
					int size = aduitDatas.size();
					for (int i = 0; i < size; i++) {
						AuditData auditData = aduitDatas.get(i);
						mSdk.trackCustomEvent("audit", "audit", "1",
								auditData.map, auditData.mAccountId);
					}
					rdu.washOldData(time);
					rdu.close();
		
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Deletes row by row; an exception stops the remaining deletes and is only logged.
	private void deleteRecordsByIds(QueryData queryData) {
		try {
			ReYunDatabaseUtil rdu = ReYunDatabaseUtil.getInstance(mSdk
					.getContext());
			rdu.open();
			int size = queryData.idList.size();
			for (int i = 0; i < size; i++) {
				rdu.deleteFromGameById(queryData.idList.get(i));
			}
			rdu.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Wipes the whole "ds" file, so no record status survives a restart.
	void clearDataStatus() {
		try {
			SharedPreferences sp = mSdk.getContext().getSharedPreferences("ds",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Sets each id in the batch to 0.
	public void setDataStatusToNormal(QueryData queryData) {
		SharedPreferences sp = mSdk.getContext().getSharedPreferences("ds",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for (String id : queryData.idList) {
			editor.putInt(id, 0);
		}
		editor.commit();
	}

	private void removeDataStatus(QueryData queryData) {
		SharedPreferences sp = mSdk.getContext().getSharedPreferences("ds",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for (String id : queryData.idList) {
			editor.remove(id);
		}
		editor.commit();
	}
	
	private void savePostBatchtTime(Context context) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("ry",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("post_batch_time", System.currentTimeMillis());
			editor.commit();
		}
	}
	
	// "ry" also holds the audit time. A null context gives 0, which opens the 60-second gate.
	private long getPostBatchtTime(Context context) {
		
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("ry",
					Context.MODE_PRIVATE);
			return sp.getLong("post_batch_time", 0);
		}
		return 0;
	}
	
	private void saveAuditTime(Context context) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("ry",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("audit_time", System.currentTimeMillis());
			editor.commit();
		}
	}
	
	// A null context or no saved value gives 0, so the next checkAuditSend() with the switch on
	// sends at once.
	private long getAuditTime(Context context) {
		
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("ry",
					Context.MODE_PRIVATE);
			return sp.getLong("audit_time", 0);
		}
		return 0;
	}
}
