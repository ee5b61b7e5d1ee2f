/*
 * A no-op RemoteDataCallback: all three callbacks have empty bodies, so start, success and failure
 * events are ignored.
 */
package cn.dradaria.analytic.sdk;

import android.os.Bundle;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;

public class AsyncRemoteDataCallback implements RemoteDataCallback {
    @Override
    public void onStart() {
        
    }

    @Override
    public void onSuccess(Bundle message) {
        
    }

    @Override
    public void onException(int errorCode) {
        
    }

}
