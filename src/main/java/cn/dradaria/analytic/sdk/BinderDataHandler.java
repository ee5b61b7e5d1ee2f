/*
 * Sends app data and white-list requests to the traffic control service through the ClientSdk
 * singleton, and can also send a server-time request. sendtoTraffic and sendWhiteToTraffic pass
 * their work to a lazily created BinderDataBusiness. That object runs insert or fetchWhiteSheet on
 * the executor from setExecutorService, and those methods build the request Bundles and send them.
 * setExecutorService must be called before either send method, or the business object receives a
 * null executor. insert, fetchServerTime and fetchWhiteSheet are synchronized on this handler.
 */
package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.analytic.util.BundleFactory;
import cn.dradaria.analytic.util.CommonInfoFactory;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.analytic.util.SharedPreferEditor;
import cn.dradaria.trafficcontrol.bean.ReportInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class BinderDataHandler extends BaseDataHandler {
    private static final String TAG = "BinderDataHandler";
    private ExecutorService mBinderExecutors = null;
    private BinderDataBusiness mBinderDataBusiness = null;
    /**
     * Aligned timestamp of the latest sendtoTraffic call; it is read only for logging in insert's
     * success callback.
     */
    protected long mAppLaunchTime = 0;

    public void setExecutorService(ExecutorService binderExecutors) {
        mBinderExecutors = binderExecutors;
    }
    @Override
    public void sendWhiteToTraffic(Context context,RemoteDataCallback callback){
        if (mBinderDataBusiness == null) {
            mBinderDataBusiness = new BinderDataBusiness();
        }
        // The parameters are re-applied on every call, so a later setExecutorService call still
        // takes effect.
        mBinderDataBusiness.setParams(mBinderExecutors, this);
        mBinderDataBusiness.fetchWhiteSheet(context,callback);
    };

    @Override
    public void sendtoTraffic(Context context, List<String> appData) {
        long currentTime = System.currentTimeMillis();
        long time = AppUtil.timeAlignment(currentTime);
        mAppLaunchTime = time;
        if (mBinderDataBusiness == null) {
            mBinderDataBusiness = new BinderDataBusiness();
        }
        mBinderDataBusiness.setParams(mBinderExecutors, this);
        mBinderDataBusiness.sendToTrafficControl(context, time, appData);
        // The logged cost covers only queueing the task, not the send itself, because insert runs
        // later on the executor.
        NeoLog.i(TAG, "BinderDataHandler onAppLaunch COST time:" + (System.currentTimeMillis() - currentTime));
    }

    @Override
    public synchronized long insert(Context context, List<String> appData) {
        // splitContexts breaks the strings into groups of ReportInfoBean lists. Each group becomes
        // one request Bundle and one send, so three groups mean three binder calls.
        ArrayList<ArrayList<ReportInfoBean>> dataList = CommonInfoFactory.splitContexts(context, appData);
        for (int i = 0; i < dataList.size(); i++) {
            Bundle requestBundle = BundleFactory.createBundle(context, dataList.get(i));
            ClientSdk.getInstance(context).send(requestBundle, new RemoteDataCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Bundle message) {
                    NeoLog.e(TAG, "send AppInfoBean to trafficcontrol success, sServerTimeOffset:"
                            + NubiaConfig.sServerTimeOffset);
                    if (mBinderDataBusiness != null) {
                        NeoLog.i(TAG,
                                "now I will deal session event crash,this is the first time to send session,event,crash to trafficcontrol:"
                                        + mAppLaunchTime);
                    }

                }

                @Override
                public void onException(int errorCode) {

                }
            });
        }
        // Always returns 0, whatever the sends do; results arrive only through the callback above,
        // which only logs.
        return 0;
    }

    public synchronized void fetchServerTime(final Context context) {
        Bundle responseBundle = BundleFactory.decodeServerTime();
        RemoteDataCallback callback = new RemoteDataCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Bundle message) {
                // A missing long reads as 0 from the Bundle, and handleTime stores 0 because only
                // -1 is skipped.
                long serverTime = message.getLong("responseFetchSystemTime");
                String serverTimeZone = message.getString("responseFetchTimeZone");
                NeoLog.i(TAG, "fetchServerTime success with serverTime" + serverTime + ",timeZone:"
                        + serverTimeZone);
                handleTime(context, serverTime);
            }

            @Override
            public void onException(int errorCode) {

            }
        };

        ClientSdk.getInstance(context).send(responseBundle, callback);
    }

    public synchronized void fetchWhiteSheet(final Context context,RemoteDataCallback callback) {
        // Unlike fetchServerTime, this passes the caller's callback straight to ClientSdk, so the
        // caller receives the raw reply Bundle.
        Bundle responseBundle = BundleFactory.decodeWhiteSheet();
        ClientSdk.getInstance(context).send(responseBundle, callback);
    }

    /**
     * Any value other than -1, including 0 or a negative number, is written through
     * SharedPreferEditor.
     */
    private void handleTime(Context context, long serverTime) {
        // -1 means the server time could not be fetched
        if (-1 != serverTime) {
            SharedPreferEditor.setServerTimeOffset(context, serverTime);
        }
    }
}
