/*
 * Stores string id values as parallel key and value arrays in either SharedPreferences or a
 * private Properties file, copies them between the two stores, reads them from a Cursor row, and
 * serializes access across processes with an exclusive file lock. Each load and save method takes
 * a keys array and a values array of the same length, where index i of one pairs with index i of
 * the other. A null or empty argument or a length mismatch makes the call do nothing.
 * migrateFields is built from those four methods: it loads both stores, merges them in memory,
 * then saves. Three instance flags, set through package-private setters, control how
 * SharedPreferences are opened and committed and how long lock acquisition retries.
 */
package cn.dradaria.upgrade.deviceid;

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
 * Cache helper for ids.
 * <p>
 * Values can be cached in Shared Preference or File, loaded from a Cursor, and access can be
 * guarded by a file lock.
 */
public class IdCache {
    private static final String TAG = "IdCache";
    
    // call commit() immediately, we can use apply() to save some time if you want
    private boolean mSPCommitNow = true;
    
    // SP in multi-process mode is difficult, you should handling it carefully
    private boolean mSPMultiProcess = false;
    
    // timeout in milliseconds, set zero to skip waiting and return immediately 
    private long mFlockTimeout = 5000L;
    
    public IdCache() {
    }
    
    void setSPCommitNow(boolean commitNow) {
        mSPCommitNow = commitNow;
    }
    
    void enableSPMultiProcess(boolean enable) {
        mSPMultiProcess = enable;
    }
    
    void setFlockTimeout(long timeout) {
        mFlockTimeout = timeout;
    }
    
    /**
     * Fills outs[i] with the string stored under keys[i]. A key that is absent writes null over
     * whatever outs[i] held. Slots whose key is empty, or whose read throws (for example a
     * non-string value under that key), are left untouched.
     */
    void loadFromSP(Context c, String spName, String[] keys, String[] outs) {
        if (null != c && !TextUtils.isEmpty(spName) && null != keys && keys.length > 0
                && null != outs && keys.length == outs.length) {
            int mode = Context.MODE_PRIVATE;
            if (mSPMultiProcess) {
                mode |= Context.MODE_MULTI_PROCESS;
            }
            SharedPreferences sp = c.getSharedPreferences(spName, mode);
            if (null != sp) {
                for (int i = 0; i < keys.length; i++) {
                    if (!TextUtils.isEmpty(keys[i])) {
                        try {
                            outs[i] = sp.getString(keys[i], null);
                        } catch (Exception ex) {}
                    }
                }
            }
        }
    }
    
    /**
     * Writes every non-empty key with its paired value in one editor transaction. Passing a null
     * value to putString removes the key, and migrateFields relies on this to clear source fields.
     */
    void saveToSP(Context c, String spName, String[] keys, String[] vals) {
        if (null != c && !TextUtils.isEmpty(spName) && null != keys && keys.length > 0
                && null != vals && keys.length == vals.length) {
            int mode = Context.MODE_PRIVATE;
            if (mSPMultiProcess) {
                mode |= Context.MODE_MULTI_PROCESS;
            }
            SharedPreferences sp = c.getSharedPreferences(spName, mode);
            if (null != sp) {
                SharedPreferences.Editor spe = sp.edit();
                if (null != spe) {
                    for (int i = 0; i < keys.length; i++) {
                        if (!TextUtils.isEmpty(keys[i])) {
                            spe.putString(keys[i], vals[i]);
                        }
                    }
                    if (mSPCommitNow) {
                        if (!spe.commit()) {
                            Log.e(TAG, "Failed to commit prefs");
                        }
                    } else {
                        spe.apply();
                    }
                }
            }
        }
    }
    
    /**
     * Parses the named file in the app's private files directory as Properties and copies each
     * requested key into outs, with null for keys it lacks. If the file is missing or unreadable,
     * the exception is swallowed and outs keep their earlier contents.
     */
    void loadFromFile(Context c, String pathName, String[] keys, String[] outs) {
        if (null != c && !TextUtils.isEmpty(pathName) && null != keys && keys.length > 0
                && null != outs && keys.length == outs.length) {
            InputStream is = null;
            try {
                is = c.openFileInput(pathName);
                Properties p = new Properties();
                p.load(is);
                for (int i = 0; i < keys.length; i++) {
                    if (!TextUtils.isEmpty(keys[i])) {
                        try {
                            outs[i] = p.getProperty(keys[i]);
                        } catch (Exception ex) {}
                    }
                }
            } catch (Exception ex) {
            } finally {
                closeSafely(is);
            }
        }
    }
    
    /**
     * Performs a read-modify-write. Existing properties are loaded first so that keys not named in
     * this call survive, then the whole file is rewritten. A missing file simply starts from an
     * empty set.
     */
    void saveToFile(Context c, String pathName, String[] keys, String[] vals) {
        if (null != c && !TextUtils.isEmpty(pathName) && null != keys && keys.length > 0
                && null != vals && keys.length == vals.length) {
            Properties p = new Properties();
            // Load it first
            InputStream is = null;
            try {
                is = c.openFileInput(pathName);
                p.load(is);
            } catch (Exception ex) {
            } finally {
                closeSafely(is);
            }
            // now write value into
            for (int i = 0; i < keys.length; i++) {
                if (!TextUtils.isEmpty(keys[i])) {
                    try {
                        // Properties cannot hold null, so a null value deletes the key instead.
                        // This is how clearing source fields works for file stores.
                        if (null != vals[i]) {
                            p.setProperty(keys[i], vals[i]);
                        } else {
                            p.remove(keys[i]);
                        }
                    } catch (Exception ex) {}
                }
            }
            OutputStream os = null;
            try {
                // MODE_PRIVATE replaces the file's contents, which is why the full merged set has
                // to be written here.
                os = c.openFileOutput(pathName, Context.MODE_PRIVATE);
                p.store(os, null);
            } catch (Exception ex) {
                Log.e(TAG, "Failed to save to file " + ex);
            } finally {
                closeSafely(os);
            }
        }
    }

    // Save values of one or more fields from src to dest, with or without clear the src.
    // Return the last valid value migrated.
    String migrateFields(Context c, String srcKey, String[] srcFields, boolean srcIsFile,
            String destKey, String[] destFields, boolean destIsFile, boolean clearSrc) {
        // Holds the non-empty source value at the highest index, which is what the method returns.
        // It stays null when nothing non-empty was copied or when the arguments are invalid.
        String lastMigrate = null;
        
        if (null != c && !TextUtils.isEmpty(srcKey) && null != srcFields && srcFields.length > 0
                && !TextUtils.isEmpty(destKey) && null != destFields
                && srcFields.length == destFields.length) {
            String[] srcValues = new String[srcFields.length];
            String[] destValues = new String[srcFields.length];
            // load it first
            if (srcIsFile) {
                loadFromFile(c, srcKey, srcFields, srcValues);
            } else {
                loadFromSP(c, srcKey, srcFields, srcValues);
            }
            // The destination is loaded before merging so that fields with an empty source keep
            // their current destination value when the whole array is saved back.
            if (destIsFile) {
                loadFromFile(c, destKey, destFields, destValues);
            } else {
                loadFromSP(c, destKey, destFields, destValues);
            }
            // do transaction in memory
            for (int i = 0; i < srcValues.length; i++) {
                // copy valid values to dest
                if (!TextUtils.isEmpty(srcValues[i])) {
                    // Example: source values {"a", null, "b"} over destination values {"x", "y",
                    // "z"} save {"a", "y", "b"} and return "b".
                    lastMigrate = srcValues[i];
                    destValues[i] = lastMigrate;
                }
                // Just zero source values
                srcValues[i] = null;
            }
            // make it work
            if (destIsFile) {
                saveToFile(c, destKey, destFields, destValues);
            } else {
                saveToSP(c, destKey, destFields, destValues);
            }
            // With clearSrc, every source field is written as null, which both save methods turn
            // into a removal. This happens even for fields that had no value. Neither save reports
            // its outcome to this method.
            if (clearSrc) {
                if (srcIsFile) {
                    saveToFile(c, srcKey, srcFields, srcValues);
                } else {
                    saveToSP(c, srcKey, srcFields, srcValues);
                }
            }
        }
        
        return lastMigrate;
    }

    // *Only* load field values from the next record of the Cursor, and close it if 'toClose'
    // is true, return value indicates the cursor has been moved to any valid record.
    boolean loadFromCursor(Cursor c, String[] fields, String[] outs, boolean toClose) {
        boolean moveOk = false;

        if (null != c && null != fields && fields.length > 0 && null != outs
                && fields.length == outs.length) {
            try {
                // Advances one row from the cursor's current position, so repeated calls read
                // successive rows. Fields with no matching column (index -1) leave their outs slot
                // untouched.
                moveOk = c.moveToNext();
                if (moveOk) {
                    for (int i = 0; i < fields.length; i++) {
                        if (!TextUtils.isEmpty(fields[i])) {
                            int col = c.getColumnIndex(fields[i]);
                            if (col >= 0) {
                                try {
                                    outs[i] = c.getString(col);
                                } catch (Exception ex) {}
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        
        // The cursor is closed whenever toClose is set, even if the arguments were invalid or the
        // move failed.
        if (toClose && null != c){
            c.close();
        }

        return moveOk;
    }

    // Try to obtain a file lock, return null if run into any trouble or on timeout.
    // If you get a non-null value, it means the lock is obtained and you need to release
    // it soon by call releaseFileLock().
    Object obtainFileLock(Context c, String lockName) {
        if (null != c && !TextUtils.isEmpty(lockName)) {
            FlockHolder fh = null;
            // Example: the default 5000 ms gives 250 attempts with 249 sleeps of 20 ms between
            // them, because no sleep follows the last attempt.
            long maxRetryCount = mFlockTimeout / 20; // try every 20ms
            // Breaking out of this labeled block skips the timeout log and returns the holder that
            // owns the lock. Falling out of the loop instead leaves fh null.
            over: {
                long count = 0;
                do {
                    fh = new FlockHolder();
                    try {
                        // Every caller that passes the same lockName contends for this one file in
                        // the app files directory.
                        File lockFile = new File(c.getFilesDir(), ".lock_" + lockName);
                        fh.fos = new FileOutputStream(lockFile);
                        // tryLock returns null instead of blocking when another process holds the
                        // lock. Within this JVM, an overlapping held lock throws
                        // OverlappingFileLockException, and the catch counts that as a failed
                        // attempt.
                        fh.flock = fh.fos.getChannel().tryLock();
                        if (null != fh.flock && fh.flock.isValid()) {
                            break over;
                        }
                    } catch (Exception ex) {
                        Log.i(TAG, "Failed to obtain file lock " + ex);
                    }
                    // trouble, release
                    releaseFileLock(fh);
                    fh = null;
                    if (count < maxRetryCount - 1) {
                        try {
                            Thread.sleep(20);
                        } catch (Exception ex) {
                        }
                    }
                } while (++count < maxRetryCount);
                Log.i(TAG, "Can't obtain file lock, timeout !");
            }
            return fh;
        }
        return null;
    }
    
    /**
     * Acts only on the holder returned by obtainFileLock. Any other object, including null, is
     * ignored.
     */
    void releaseFileLock(Object o) {
        if (o instanceof FlockHolder) {
            FlockHolder fh = (FlockHolder) o;
            if (null != fh.flock) {
                try {
                    fh.flock.release();
                } catch (Exception ex) {}
            }
            closeSafely(fh.fos);
        }
    }
    
    /**
     * Swallows close failures so they cannot replace a result or exception already produced.
     */
    private void closeSafely(Closeable os) {
        if (null != os) {
            try {
                os.close();
            } catch (Exception ex) {}
        }
    }
    
    /**
     * Keeps the stream together with its lock, because closing the stream's channel also releases
     * the lock.
     */
    private static class FlockHolder {
        FileOutputStream fos;
        FileLock flock;
    }
}
