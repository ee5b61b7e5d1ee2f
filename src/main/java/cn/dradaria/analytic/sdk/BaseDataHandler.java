/*
 * Default IDataHandler whose send methods do nothing and whose insert returns -1. It keeps the
 * handler and Handler passed to setRequestParams in protected fields that subclasses such as
 * BinderDataHandler can read.
 */
package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Handler;

import cn.dradaria.analytic.interfaces.IDataHandler;
import cn.dradaria.analytic.interfaces.RemoteDataCallback;

import java.util.List;

public class BaseDataHandler implements IDataHandler {
    protected IDataHandler mDataHandler = null;
    protected Handler mRequestCacheHandler = null;

    @Override
    public void setRequestParams(IDataHandler sdkDataHandler, Handler requestCacheHandler) {
        mDataHandler = sdkDataHandler;
        mRequestCacheHandler = requestCacheHandler;
    }

    @Override
    public synchronized long insert(Context context, List<String> appData) {
        // Returns -1 because this base class stores nothing; BinderDataHandler overrides it.
        return -1;
    }

    @Override
    public void sendtoTraffic(Context context, List<String> appData) {
        
    }
    @Override
    public void sendWhiteToTraffic(Context context,RemoteDataCallback callback) {
        
    }

}
