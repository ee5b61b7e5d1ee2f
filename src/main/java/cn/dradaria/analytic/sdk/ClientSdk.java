/*
 * Process-wide gateway to the traffic control service. getInstance lazily builds a single
 * ClientSdk using double-checked locking on a volatile field, and that instance keeps the
 * application context and a ServiceRequestHandler. send wraps each Bundle in a request object
 * chosen by the Bundle's type and passes it to that handler. The remaining methods forward
 * connection control to the same handler.
 */
package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.trafficcontrol.binder.ServiceRequestHandler;
import cn.dradaria.trafficcontrol.service.CommonInfoAsyncRequest;
import cn.dradaria.trafficcontrol.service.NoCommonInfoSyncRequest;
import cn.dradaria.trafficcontrol.service.ServiceRequest;

public class ClientSdk {

    private static final String TAG = ClientSdk.class.getSimpleName();

    private static volatile ClientSdk mClientSdk = null;
    private ServiceRequestHandler mServiceRequestHandler = null;
    private Context mContext = null;

    private ClientSdk(Context context) {
        super();
        mContext = context.getApplicationContext();
        mServiceRequestHandler = new ServiceRequestHandler(mContext);
    }

    /**
     * The context is used only on first creation; later calls return the existing instance
     * whatever context they pass.
     */
    public static ClientSdk getInstance(Context context) {
        if (mClientSdk == null) {
            synchronized (ClientSdk.class) {
                if (mClientSdk == null) {
                    mClientSdk = new ClientSdk(context);
                }
            }
        }
        return mClientSdk;
    }

    public void send(Bundle requestBundle, RemoteDataCallback callback) {
        ServiceRequest request = null;

        if (requestBundle != null) {
            String type = requestBundle.getString("type");
            NeoLog.i(TAG,"send data type:"+type);
            // These four types go out as NoCommonInfoSyncRequest; any other type, including a
            // missing or null one, goes out as CommonInfoAsyncRequest.
            if ("appInfoData".equals(type) || "fetchReportStrategy".equals(type) || "fetchSystemTime".equals(type) || "fetchWhiteSheet".equals(type)) {
                request = new NoCommonInfoSyncRequest(requestBundle, callback);
            }else{
                request = new CommonInfoAsyncRequest(requestBundle, callback);
            }

            boolean isServiceDie = mServiceRequestHandler.sendRequest(request);
            // When sendRequest reports the service as dead, the callback gets onException(-1) at
            // once. A null Bundle is ignored, and no callback is made for it.
            if (isServiceDie && callback != null) {
                callback.onException(-1);
                NeoLog.e(TAG, "isServiceDie:" + isServiceDie + ",callback:" + callback);
            }

        }
    }

    public boolean isServiceAvailable() {
        return mServiceRequestHandler.isServiceAvailable();
    }

    public void reconnect() {
        NeoLog.i("reconnect with isServiceAvailable:" + isServiceAvailable());
        if (!isServiceAvailable()) {
            mServiceRequestHandler.reconnect();
        }
    }

    public void disconnect(Context context) {
        mServiceRequestHandler.disconnect(context);
    }

    public void setIsSystemUid(boolean isSystemUid) {
        mServiceRequestHandler.setIsSystemUid(isSystemUid);
    }
}
