/*
 * Manages the single SQLite database file that holds the appid_ran table. getInstance lazily
 * creates one shared helper under a class lock. SQLiteOpenHelper then calls onCreate or onUpgrade
 * when the database is first opened, and those build or rebuild the table from
 * CREATE_TABLE_APPID_RAN. close() clears the shared instance, so the next getInstance call builds
 * a new helper.
 */
package cn.dradaria.paycomponent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dradaria.paycomponent.utils.PayLog;

public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = DbHelper.class.getSimpleName();
    private static DbHelper mInstance = null;
    private static final String DATABASE_NAME = "nubiaPayComponent.db";
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * The first caller's Context builds the helper, and later calls return that same object
     * whatever Context they pass, until close() resets it.
     */
    public static DbHelper getInstance(Context context) {

        synchronized (DbHelper.class) {
            if (mInstance == null) {
                mInstance = new DbHelper(context, DATABASE_NAME, DATABASE_VERSION);
            }
            return mInstance;
        }
    }

    private void dropTables(SQLiteDatabase db) {
        PayLog.d(TAG, "db dropTables");
        db.execSQL("DROP TABLE IF EXISTS " + DbConstant.TABLE_APPID_RAN);
    }

    private void createTables(SQLiteDatabase db) {
        PayLog.d(TAG, "db create table");
        db.execSQL(CREATE_TABLE_APPID_RAN);
    }

    /**
     * Produces "CREATE TABLE IF NOT EXISTS appid_ran (  id INTEGER PRIMARY KEY AUTOINCREMENT,
     * appid TEXT NOT NULL)". AppidDb writes the table and column names as literals in its SQL, so
     * renaming these constants does not update those queries.
     */
    public static final String CREATE_TABLE_APPID_RAN = "CREATE TABLE IF NOT EXISTS "
            + DbConstant.TABLE_APPID_RAN + " (  "
            + DbConstant.AppId.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
            + DbConstant.AppId.COL_APPID + " TEXT NOT NULL" + ")";


    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        PayLog.d(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When the old version is higher than the new one, this logs and throws
        // IllegalArgumentException instead of rebuilding.
        if (oldVersion > newVersion) {
            PayLog.e(TAG,
                    "Illegal update request: can't downgrade from " + oldVersion + " to " + newVersion +
                            ". Did you forget to wipe data?");
            throw new IllegalArgumentException();
        }

        // An upgrade drops the table and creates it again, so every stored app id is lost whenever
        // DATABASE_VERSION goes up.
        dropTables(db);
        createTables(db);
        PayLog.d(TAG, "onUpgrade");
    }

    @Override
    public synchronized void close() {
        super.close();
        // Clearing the instance under the same class lock as getInstance stops a caller from
        // receiving the helper that has just been closed.
        synchronized (DbHelper.class) {
            mInstance = null;
        }
        PayLog.d(TAG, "close");
    }

}
