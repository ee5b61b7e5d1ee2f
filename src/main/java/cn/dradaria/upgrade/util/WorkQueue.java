/*
 * Keeps one process-wide background thread, created lazily on first use. Runnables passed to add
 * are posted to that thread's looper and run one at a time in the order they were posted.
 */
package cn.dradaria.upgrade.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs posted Runnables one after another on a background thread.
 */
public class WorkQueue {
    /**
     * Also used as the name of the background thread.
     */
    private static final String TAG = WorkQueue.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile WorkQueue sInstance;
    private Handler mHandler;
    private HandlerThread mThread;

    private WorkQueue() {
        mThread = new HandlerThread(TAG);

        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public static WorkQueue getInstance() {
        if (null == sInstance) {
            synchronized (WorkQueue.class) {
                if (null == sInstance) {
                    sInstance = new WorkQueue();
                }
            }
        }

        return sInstance;
    }

    public void add(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Stops the looper, but sInstance is not reset, so later add calls post to a dead thread and
     * their runnables never run.
     */
    @SuppressLint("NewApi")
    public void quit() {
        mThread.quit();
    }

}
