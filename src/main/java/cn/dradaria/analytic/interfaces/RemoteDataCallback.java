package cn.dradaria.analytic.interfaces;

import android.os.Bundle;

/**
 * Callback for a remote request reporting its start, a result bundle, or an error code.
 */
public interface RemoteDataCallback {

    public void onStart();

    public void onSuccess(Bundle message);

    public void onException(int errorCode);
}
