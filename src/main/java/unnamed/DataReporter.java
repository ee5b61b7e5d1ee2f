/*
 * Process-wide reporter that hands Bundles to a RemoteServiceClient. The first getInstance call
 * fixes the context, and later contexts are ignored. sendData wraps the Bundle as a
 * TransferRequest or a SendRequest, depending on its "type" string. The two setters pass their
 * flags straight to the client.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public class DataReporter {

    /**
     * 日志TAG.
     */
    private static final String logTag = DataReporter.class.getSimpleName();

    /**
     * 单例对象.
     */
    private static volatile DataReporter instance = null;

    /**
     * 服务端通信客户端.
     */
    private RemoteServiceClient serviceClient = null;

    /**
     * 上下文对象.
     */
    private Context context = null;

    /**
     * 构造函数.
     *
     * @param context 上下文对象
     */
    private DataReporter(Context context) {
        // The application context is stored so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.serviceClient = new RemoteServiceClient(this.context);
    }

    /**
     * 获取单例对象.
     *
     * @param context 上下文对象
     * @return 单例对象
     */
    public static DataReporter getInstance(Context context) {
        // Double-checked locking on the volatile field builds the instance only once, even across
        // threads.
        if (instance == null) {
            synchronized (DataReporter.class) {
                if (instance == null) {
                    instance = new DataReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * 发送数据.
     *
     * @param data     待发送的参数
     * @param callback 请求回调，可传null
     */
    public void sendData(Bundle data, StateCallback callback) {
        // A null Bundle is dropped, and the callback is not invoked.
        if (data != null) {
            String requestType = data.getString("type");
            LogUtils.debug(logTag, "send data type:" + requestType);

            ServiceRequest request = null;
            // These four types are forwarded as TransferRequest. Every other type, including a
            // missing one, becomes a SendRequest.
            if ("appInfoData".equals(requestType) || "fetchReportStrategy".equals(requestType)
                    || "fetchSystemTime".equals(requestType) || "fetchWhiteSheet".equals(requestType)) {
                //处理转发请求
                request = new TransferRequest(data, callback);
            } else {
                //发送数据
                request = new SendRequest(data, callback);
            }

            // A true result makes the callback, if one was given, receive step -1.
            boolean isServiceDie = this.serviceClient.sendRequest(request);
            if (isServiceDie && callback != null) {
                callback.onStepChanged(-1);
                LogUtils.error(logTag, "isServiceDie:" + isServiceDie + ",callback:" + callback);
            }
        }
    }

    public void setServiceEnabled(boolean enabled) {
        // Forwards the flag to setPushMode on the client.
        this.serviceClient.setPushMode(enabled);
    }

    public void setServiceReady(boolean ready) {
        // Forwards the flag to setUseBindServiceAsUser on the client.
        this.serviceClient.setUseBindServiceAsUser(ready);
    }
}
