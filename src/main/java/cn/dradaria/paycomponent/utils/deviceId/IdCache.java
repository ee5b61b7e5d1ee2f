/*
 * Keeps string ids under string keys in SharedPreferences or in a Properties file in app-private
 * storage, and reads them from a Cursor row. Each store is accessed through parallel keys and
 * values arrays, where values[i] belongs to keys[i]. Loads write into the caller's array in place
 * and skip empty keys, and every method returns quietly on null, empty or mismatched arrays.
 * obtainFileLock polls for an exclusive lock on a companion file and returns an opaque holder,
 * which must later be passed to releaseFileLock.
 */
package cn.dradaria.paycomponent.utils.deviceId;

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

/**
 * 支持多进程读取、自动重试获取文件锁的 id缓存类.
 */
public class IdCache {
    private static final String TAG = "IdCache";

    private boolean mSPCommitNow = true; //所有 id缓存项写入时是否使用 commit, 默认使用 commit , 否则 apply
    private boolean mSPMultiProcess = false; //是否支持多进程获取缓存，默认是不支持的
    /**
     * Divided by the 20 ms poll interval in obtainFileLock to give the attempt count.
     */
    private long mFlockTimeout = 5 * 1000L; //用于获取文件锁的超时时间

    void setSPCommitNow(boolean v) {
        mSPCommitNow = v;
    }

    void enableSPMultiProcess(boolean v) {
        mSPMultiProcess = v;
    }

    void setFlockTimeout(long v) {
        mFlockTimeout = v;
    }

    void loadFromSP(Context ctx, String spName, String[] keys, String[] values) {
        if (ctx == null || TextUtils.isEmpty(spName) || keys == null || keys.length <= 0
            || values == null || keys.length != values.length) {
            return;
        }
        int mode = Context.MODE_PRIVATE;
        if (mSPMultiProcess) {
            mode |= Context.MODE_MULTI_PROCESS;
        }
        SharedPreferences sp = ctx.getSharedPreferences(spName, mode);
        if (sp == null) {
            return;
        }
        for (int i = 0; i < keys.length; i++) {
            if (TextUtils.isEmpty(keys[i])) {
                continue;
            }
            try {
                // A key absent from the preferences sets values[i] to null, replacing whatever the
                // caller put there.
                values[i] = sp.getString(keys[i], null);
            } catch (Exception e) {
            }
        } // end of for
    }

    void saveToSP(Context ctx, String spName, String[] keys, String[] values) {
        if (ctx == null || TextUtils.isEmpty(spName) || keys == null || keys.length <= 0
            || values == null || keys.length != values.length) {
            return;
        }
        int mode = Context.MODE_PRIVATE;
        if (mSPMultiProcess) {
            mode |= Context.MODE_MULTI_PROCESS;
        }
        SharedPreferences sp = ctx.getSharedPreferences(spName, mode);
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
            // A null value passed to putString removes the key from the preferences.
            spe.putString(keys[i], values[i]);
        } // end of for
        // commit writes synchronously and reports failure, while apply returns at once with no
        // result.
        if (mSPCommitNow) {
            if (!spe.commit()) {
                Log.e(TAG, "Failed to commit prefs");
            }
        } else {
            spe.apply();
        }
    }

    void loadFromFile(Context ctx, String file, String[] keys, String[] values) {
        if (ctx == null || TextUtils.isEmpty(file) || keys == null || keys.length <= 0
            || values == null || keys.length != values.length) {
            return;
        }
        InputStream is = null;
        // If the file doesn't exist yet, openFileInput throws and values stays untouched.
        try {
            is = ctx.openFileInput(file);
            Properties p = new Properties();
            p.load(is);
            for (int i = 0; i < keys.length; i++) {
                if (TextUtils.isEmpty(keys[i])) {
                    continue;
                }
                try {
                    // getProperty returns null for a missing key, so, as in loadFromSP, this
                    // overwrites values[i] with null.
                    values[i] = p.getProperty(keys[i]);
                } catch (Exception e) {
                }
            } // end of for
        } catch (Exception e) {
        } finally {
            closeSafely(is);
        }
    }

    void saveToFile(Context ctx, String file, String[] keys, String[] values) {
        if (ctx == null || TextUtils.isEmpty(file) || keys == null || keys.length <= 0
            || values == null || keys.length != values.length) {
            return;
        }
        // Loads the existing file first so keys not named in this call survive the rewrite; a
        // missing or unreadable file just starts an empty set.
        Properties p = new Properties();
        InputStream is = null;
        try {
            is = ctx.openFileInput(file);
            p.load(is);
        } catch (Exception e) {
        } finally {
            closeSafely(is);
        }
        for (int i = 0; i < keys.length; i++) {
            if (TextUtils.isEmpty(keys[i])) {
                continue;
            }
            try {
                // A null value deletes the key instead of storing it, since Properties rejects
                // null values.
                if (values[i] != null) {
                    p.setProperty(keys[i], values[i]);
                } else {
                    p.remove(keys[i]);
                }
            } catch (Exception e) {
            }
        } // end of for

        OutputStream os = null;
        try {
            // MODE_PRIVATE truncates the file and rewrites it with the whole merged set.
            os = ctx.openFileOutput(file, Context.MODE_PRIVATE);
            p.store(os, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed to save to file "+e);
        } finally {
            closeSafely(os);
        }
    }

    /**
     * Reads only the row after the cursor's current position (the first row for a fresh cursor)
     * and returns whether that row existed. Keys with no matching column leave their values
     * unchanged. With closeCr set, the cursor is closed even when the arguments are rejected.
     */
    boolean loadFromCursor(Cursor cr, String[] keys, String[] values, boolean closeCr) {
        boolean r = false;
        if (cr != null && keys != null && keys.length > 0
            && values != null && keys.length == values.length) {
            try {
                r = cr.moveToNext();
                if (r) {
                    for (int i = 0; i < keys.length; i++) {
                        if (TextUtils.isEmpty(keys[i])) {
                            continue;
                        }
                        int ci = cr.getColumnIndex(keys[i]);
                        if (ci >= 0) {
                            try {
                                values[i] = cr.getString(ci);
                            } catch (Exception e) {
                            }
                        }
                    } // end of for
                }
            } catch (Exception e) {
            }
        }
        if (closeCr && cr != null) {
            cr.close();
        }
        return r;
    }


    Object obtainFileLock(Context ctx, String fileName) {
        if (ctx == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        final long sleepMS = 20;
        long tryCount = 0L;
        // The default 5000 ms gives 250 tries; a timeout under 20 ms gives 0, yet the loop still
        // makes one try before breaking.
        long maxRetry = mFlockTimeout/sleepMS;
        while (true) {
            FlockHolder fh = new FlockHolder();
            try {
                // The lock sits on a separate ".lock_" file, so the data file itself can be opened
                // and rewritten while the lock is held.
                fh.fos = new FileOutputStream(new File(ctx.getFilesDir(), ".lock_" + fileName));
                // tryLock doesn't block: it returns null while another process holds the lock,
                // which leads to a retry.
                fh.flock = fh.fos.getChannel().tryLock();
                if (fh.flock != null && fh.flock.isValid()) {
                    return fh;
                }
            } catch (Exception e) {
                Log.i(TAG, "Failed to obtain file lock " + e);
            }

            // Releases and closes the failed attempt's stream so each retry starts with a fresh
            // one.
            releaseFileLock(fh);

            // No sleep after the final attempt, so the total wait is (maxRetry-1) times 20 ms.
            if (tryCount < maxRetry-1) {
                try {
                    Thread.sleep(sleepMS);
                } catch (Exception e) {
                }
            }

            if (++tryCount >= maxRetry) {
                break;
            }
        } // end of while

        Log.i(TAG, "Can't obtain file lock, timeout !" );
        return null;
    }


    /**
     * Ignores anything that isn't a holder from obtainFileLock, including the null it returns on
     * timeout.
     */
    void releaseFileLock(Object fh) {
        if (fh instanceof FlockHolder) {
            FlockHolder flockHolder = (FlockHolder)fh;
            if (flockHolder.flock != null) {
                try {
                    flockHolder.flock.release();
                } catch (Exception e) {
                }
            }
            closeSafely(flockHolder.fos);
        }
    }


    /**
     * The stream is kept open alongside the lock because closing its channel releases the lock.
     */
    private static class FlockHolder {
        FileLock flock;
        FileOutputStream fos;
    }

    private void closeSafely(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
