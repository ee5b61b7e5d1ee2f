/*
 * Eager singleton that holds the data handler chosen for this app and routes data sends and
 * white-sheet requests to it. setParams must run first. Until it does, or whenever the factory
 * returns null, sendData and fetchWhiteSheet do nothing.
 */
package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Handler;

import cn.dradaria.analytic.interfaces.IDataHandler;
import cn.dradaria.analytic.interfaces.RemoteDataCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ComponentAgent {

    private static ComponentAgent mInstance = new ComponentAgent();
    private IDataHandler mDataHandler = null;
    private Handler mRequestCacheHandler = null;
    private Context mApplicationContext = null;
    private ExecutorService mBinderExecutors = null;

    private ComponentAgent() {

    }

    public static ComponentAgent getInstance() {
        return mInstance;
    }

    public void setParams(Context appliationContext) {
        mApplicationContext = appliationContext;
        mDataHandler = DataHandlerFactory.getDataHandler(mApplicationContext);
        if (mDataHandler != null) {
            // The handler is passed to itself. mRequestCacheHandler is still null here, because
            // nothing in this class assigns it.
            mDataHandler.setRequestParams(mDataHandler, mRequestCacheHandler);
            if (mDataHandler instanceof BinderDataHandler) {
                // Each setParams call that receives a BinderDataHandler creates a new
                // single-thread executor, so binder tasks run one at a time, in submission order.
                mBinderExecutors = Executors.newSingleThreadExecutor();
                ((BinderDataHandler) mDataHandler).setExecutorService(mBinderExecutors);
            }
        }
    }

    public void sendData(Context context, List<String> appData) {
        if (mDataHandler != null) {
            mDataHandler.sendtoTraffic(context, appData);
        }
    }
    public void fetchWhiteSheet(Context context,RemoteDataCallback callback){
        if (mDataHandler != null) {
            mDataHandler.sendWhiteToTraffic(context, callback);
        }
    }
}
