package cn.dradaria.analytic.interfaces;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * A transport that takes the app's data and requests and hands them on.
 */
public interface IDataHandler {

    void setRequestParams(IDataHandler sdkDataHandler, Handler requestCacheHandler);

    long insert(Context context, List<String> appData);

    void sendtoTraffic(Context context, List<String> appData);

    void sendWhiteToTraffic(Context context, RemoteDataCallback callback);
}
