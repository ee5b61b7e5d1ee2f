/*
 * Shows one toast at a time from any thread: each call posts to a main-looper handler, which
 * cancels the previous toast before showing the new one.
 */
package cn.dradaria.paycomponent.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.dradaria.paycomponent.AppContext;

public class XToast {

    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static Toast mToast = null;
    private static Object synObj = new Object();

    public static void showToast(final String text, final int duration) {

        // Drops requests still queued on the handler, so a burst of calls shows only the last one.
        mHandler.removeCallbacksAndMessages(null);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(AppContext.getContext(), text, duration);
                    mToast.show();

                }
            }

        });


    }


    public static void showToast(final int textId, final int duration) {

        mHandler.removeCallbacksAndMessages(null);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    // The string resource is looked up on the main thread when the post runs, not
                    // at call time.
                    mToast = Toast.makeText(AppContext.getContext(), AppContext.getContext().getResources().getString(textId), duration);
                    mToast.show();

                }
            }

        });


    }

}
