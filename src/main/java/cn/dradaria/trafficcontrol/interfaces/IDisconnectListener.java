package cn.dradaria.trafficcontrol.interfaces;

import android.content.Context;

/**
 * A connection that DisconnectTask may close once it has been idle.
 */
public interface IDisconnectListener {

    boolean isConnectionFree();

    void disconnect(Context context);
}
