package cn.dradaria.paycomponent.utils;

import java.io.Serializable;

/**
 * Answer of a pay request: a result code (0 = success) and its value. A listener that reports
 * itself destroyed gets nothing more.
 */
public abstract class CallbackListener<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mMessage;

    public abstract void callback(int code, T value);

    public boolean isDestroy() {
        return false;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
