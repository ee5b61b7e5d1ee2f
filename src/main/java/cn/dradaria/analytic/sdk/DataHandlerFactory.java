/*
 * Chooses the data handler: a new BinderDataHandler when AppUtil.getSendBy returns nonzero, and
 * null otherwise, so callers must handle a missing handler.
 */
package cn.dradaria.analytic.sdk;

import android.content.Context;

import cn.dradaria.analytic.interfaces.IDataHandler;
import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.analytic.util.NeoLog;

public class DataHandlerFactory {
    private static final String TAG = DataHandlerFactory.class.getSimpleName();
    public static IDataHandler getDataHandler(Context context) {
        IDataHandler handler = null;
        long currentTime = System.currentTimeMillis();
        if (AppUtil.getSendBy(context) != 0) {
            handler = new BinderDataHandler();
        } else {
            // Only a log line runs in this branch; no handler is built, despite what the message
            // says.
            NeoLog.iSdk(TAG, "Use SdkDataHandler COST time:" + (System.currentTimeMillis() - currentTime));
        }
        return handler;
    }
}
