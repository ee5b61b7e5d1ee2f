/*
 * Lazily created singleton that forwards connection opening, sending and cancelling to a single
 * HttpDispatcher. Every caller of getInstance therefore shares the same dispatcher.
 */
package cn.dradaria.paycomponent.netengine;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * 网络请求处理类的单例实现，所有操作都交给{@link HttpDispatcher}。
 * 外部代码通过{@link #getInstance()}方法获取实例。
 */
public class CNetHttpTransfer {

    /**
     * Static, but assigned only in the private constructor, so it exists only after the first
     * getInstance call.
     */
    private static HttpDispatcher dispatcher;
    private static CNetHttpTransfer instance = null;

    public static CNetHttpTransfer getInstance() {
        if (instance == null) {
            instance = new CNetHttpTransfer();
        }
        return instance;
    }

    private CNetHttpTransfer() {
        dispatcher = new HttpDispatcher();
    }

    /**
     * The taskid here is the same kind of value that netCancelTransfer takes to stop a transfer.
     */
    public HttpURLConnection openConnection(int taskid) {
        return dispatcher.openConnection(taskid);
    }

    public int netPostGetData(String url, byte[] data, BufferData payload, HashMap<String, Object> headers, MessageHandler callback,
            Context context) {
        return dispatcher.send(url, data, payload, headers, callback, context);
    }

    public void netCancelTransfer(int taskid, MessageHandler callback) {
        dispatcher.cancel(taskid, callback);
    }

}
