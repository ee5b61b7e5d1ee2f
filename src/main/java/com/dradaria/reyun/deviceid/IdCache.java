/*
 * Stores and restores string values for a list of keys in three backends: SharedPreferences, a
 * Properties file in the app's private files directory, and the first row of a database Cursor. It
 * also provides a cross-process file lock with a bounded retry. Every load and save takes parallel
 * keys and values arrays of equal length, skips empty keys, and fills values in place on load. The
 * preferences mode and commit style come from fields that must be set through the setters before
 * the calls. The lock is returned as an opaque handle that must be handed back to releaseFileLock;
 * none of the load and save methods takes it themselves.
 */
package com.dradaria.reyun.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;
import java.util.Properties;

public class IdCache {
    private static final String TAG = "IdCache";

    /**
     * When true, saveToSP writes synchronously with commit() and logs a failed result; when false
     * it uses apply(), which queues the write and reports nothing.
     */
    private boolean mSPCommitNow = true;
    /**
     * Adds MODE_MULTI_PROCESS to the preferences mode in both loadFromSP and saveToSP.
     */
    private boolean mSPMultiProcess = false;

    /**
     * Total time obtainFileLock keeps retrying, split into 20 ms attempts; 5000 gives 250
     * attempts.
     */
    private long mFlockTimeout = 5000; //ms

    /**
     * Keeps the stream open alongside the lock, because closing the stream closes its channel and
     * releases the lock; releaseFileLock frees both.
     */
    private static class FlockHolder {
        FileLock flock;
        FileOutputStream fos;
    }

    void setSPCommitNow(boolean commit) {
        mSPCommitNow = commit;
    }

    void enableSPMultiProcess(boolean multi) {
        mSPMultiProcess = multi;
    }

    void setFlockTimeout(long to) {
        mFlockTimeout = to;
    }

    void loadFromSP(Context context, String name, String[] keys, String[] values) {
        if (context == null || TextUtils.isEmpty(name) ||
                keys == null || keys.length <= 0 ||
                values == null || keys.length != values.length) {
            return;
        }

        int mode = Context.MODE_PRIVATE;
        if (mSPMultiProcess) {
            mode |= Context.MODE_MULTI_PROCESS;
        }

        SharedPreferences sp = context.getSharedPreferences(name, mode);
        if (sp == null) {
            return;
        }

        for (int i = 0; i < keys.length; i++) {
            if (TextUtils.isEmpty(keys[i])) {
                continue;
            }

            try {
                // A key absent from the preferences writes null into its slot, overwriting what
                // the caller put there; a stored value of another type throws and leaves the slot
                // as it was.
                values[i] = sp.getString(keys[i], null);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    void saveToSP(Context context, String name, String[] keys, String[] values) {
        if (context == null || TextUtils.isEmpty(name) ||
                keys == null || keys.length <= 0 ||
                values == null || keys.length != values.length) {
            return;
        }

        int mode = Context.MODE_PRIVATE;
        if (mSPMultiProcess) {
            mode |= Context.MODE_MULTI_PROCESS;
        }

        SharedPreferences sp = context.getSharedPreferences(name, mode);
        if (sp == null) {
            return;
        }

        SharedPreferences.Editor spe = sp.edit();
        if (spe == null) {
            return;
        }

        for (int i = 0; i < keys.length; i++) {
            if (TextUtils.isEmpty(keys[i])) {
                continue;
            }

            // All writes go into one editor, so every key lands in a single commit or apply.
            spe.putString(keys[i], values[i]);
        }
        if (mSPCommitNow) {
            if (!spe.commit()) {
                Log.e(TAG, "Failed to commit prefs");
            }
        } else {
            spe.apply();
        }
    }

    void loadFromFile(Context context, String name, String[] keys, String[] values) {
        if (context == null || TextUtils.isEmpty(name) ||
                keys == null || keys.length <= 0 ||
                values == null || keys.length != values.length) {
            return;
        }

        InputStream is = null;
        try {
            is = context.openFileInput(name);
            Properties p = new Properties();
            p.load(is);
            for (int i = 0; i < keys.length; i++) {
                if (TextUtils.isEmpty(keys[i])) {
                    continue;
                }

                try {
                    // A key missing from the file sets its slot to null.
                    values[i] = p.getProperty(keys[i]);
                } catch (Exception e) {
                    // Ignore
                }
            }
        } catch (Exception e) {
            // Ignore
        } finally {
            closeSafely(is);
        }
    }

    void saveToFile(Context context, String name, String[] keys, String[] values) {
        if (context == null || TextUtils.isEmpty(name) ||
                keys == null || keys.length <= 0 ||
                values == null || keys.length != values.length) {
            return;
        }

        Properties p = new Properties();
        InputStream is = null;
        // The existing file is read first so that keys not passed in this call survive the
        // rewrite; a missing or unreadable file just starts from an empty set.
        try {
            is = context.openFileInput(name);
            p.load(is);
        } catch (Exception e) {
            // Ignore
        } finally {
            closeSafely(is);
        }
        for (int i = 0; i < keys.length; i++) {
            if (TextUtils.isEmpty(keys[i])) {
                continue;
            }
            try {
                if (values[i] != null) {
                    p.setProperty(keys[i], values[i]);
                } else {
                    // A null value deletes the key, since Properties cannot hold null values.
                    p.remove(keys[i]);
                }
            } catch (Exception e) {
                // Ignore
            }
        }

        OutputStream os = null;
        try {
            // MODE_PRIVATE replaces the whole file with the merged set rather than appending to
            // it.
            os = context.openFileOutput(name, Context.MODE_PRIVATE);
            p.store(os, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed to save to file " + e);
        } finally {
            closeSafely(os);
        }
    }

    boolean loadFromCursor(Cursor c, String[] keys, String[] values, boolean close) {
        boolean ok = false;
        if (c != null &&
                keys != null && keys.length > 0 &&
                values != null && keys.length == values.length) {
            try {
                // Only the next row is read; the result is true whenever a row exists, even if
                // none of the keys match a column.
                ok = c.moveToNext();

                if (ok) {
                    // Read values
                    for (int i = 0; i < keys.length; i++) {
                        if (TextUtils.isEmpty(keys[i])) {
                            continue;
                        }

                        // Keys without a matching column leave their slot unchanged.
                        int ci = c.getColumnIndex(keys[i]);
                        if (ci >= 0) {
                            try {
                                values[i] = c.getString(ci);
                            } catch (Exception e) {
                                // Ignore
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Ignore
            }
        }
        // With close set, the cursor is closed even when the arguments were rejected.
        if (close && c != null) {
            c.close();
        }
        return ok;
    }

    Object obtainFileLock(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }

        final long MAX_ONE_CHECK_TIME = 20; //ms
        // Example: 5000 / 20 = 250 attempts, about 5 s in all; a timeout under 20 ms gives 0, yet
        // the do-while still makes one attempt.
        final long maxRetryCount = mFlockTimeout / MAX_ONE_CHECK_TIME;
        long count = 0;
        do {
            FlockHolder holder = new FlockHolder();
            try {
                // Opening the stream creates the lock file, or truncates it to empty if it already
                // exists.
                File f = new File(context.getFilesDir(), ".lock_" + name);
                holder.fos = new FileOutputStream(f);

                // tryLock returns null when another process holds the lock; an overlapping lock
                // within this process throws instead, which is logged and retried.
                holder.flock = holder.fos.getChannel().tryLock();
                if (holder.flock != null && holder.flock.isValid()) {
                    return holder;
                }

            } catch (Exception e) {
                Log.i(TAG, "Failed to obtain file lock " + e);
            }
            // Each failed attempt closes its stream, so repeated attempts don't leak descriptors.
            releaseFileLock(holder);

            // There is no sleep after the last attempt, so a timeout returns right away.
            if (count < maxRetryCount - 1) {
                try {
                    Thread.sleep(MAX_ONE_CHECK_TIME);
                } catch (Exception e) {
                    // Ignore
                }
            }

            count++;
        } while (count < maxRetryCount);

        Log.i(TAG, "Can't obtain file lock, timeout !");
        return null;
    }

    void releaseFileLock(Object fl) {
        // Null or any other object is ignored, so a null from a timed-out obtainFileLock can be
        // passed in.
        if (!(fl instanceof FlockHolder)) {
            return;
        }

        FlockHolder holder = (FlockHolder) fl;

        if (holder.flock != null) {
            try {
                holder.flock.release();
            } catch (Exception e) {
            }
        }

        closeSafely(holder.fos);
    }

    private void closeSafely(Closeable closable) {
        if (closable != null) {
            try {
                closable.close();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
