/*
 * Moves binder work off the caller's thread. Each public call queues a Runnable on the executor
 * given to setParams, and that Runnable calls the matching BinderDataHandler method. setParams
 * must run first, because both fields start as null. Exceptions thrown inside the queued work are
 * swallowed, so callers get no error when a send fails.
 */
package cn.dradaria.analytic.sdk;

import android.content.Context;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class BinderDataBusiness {
    private ExecutorService mBinderExecutors = null;
    private BinderDataHandler mDataHandler;

    /**
     * The time argument is not used by the queued task; only context and appData reach insert.
     */
    public void sendToTrafficControl(final Context context,final long time,final List<String> appData) {
        mBinderExecutors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mDataHandler.insert(context, appData);
                } catch (Exception e) {
                }
            }
        });
    }

    public void setParams(ExecutorService binderExecutors, BinderDataHandler dataHandler) {
        mBinderExecutors = binderExecutors;
        mDataHandler = dataHandler;
    }
    public void fetchWhiteSheet(final Context context,final RemoteDataCallback callback){
        mBinderExecutors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mDataHandler.fetchWhiteSheet(context,callback);
                } catch (Exception e) {
                }
            }
        });
    }
}
