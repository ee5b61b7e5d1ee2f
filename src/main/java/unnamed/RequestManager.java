package unnamed;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * 网络请求处理类的单例实现，所有操作都交给{@link HttpDispatcher}。
 * 外部代码通过{@link #getInstance()}方法获取实例。
 */
public class RequestManager {

    /**
     * Static, but assigned only in the private constructor, so it exists after the first
     * getInstance call.
     */
    private static HttpDispatcher dispatcher;
    private static RequestManager instance = null;

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    private RequestManager() {
        dispatcher = new HttpDispatcher();
    }

    /**
     * Every operation is handed to the single HttpDispatcher made with the instance.
     */
    public HttpURLConnection openConnection(int taskid) {
        return dispatcher.openConnection(taskid);
    }

    public int send(String url, byte[] data, Payload payload, HashMap<String, Object> headers, RequestCallback callback,
            Context context) {
        return dispatcher.send(url, data, payload, headers, callback, context);
    }

    public void cancel(int taskid, RequestCallback callback) {
        dispatcher.cancel(taskid, callback);
    }

}
