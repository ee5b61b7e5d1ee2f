/*
 * Records, in a local SQLite table, which app ids have been seen, and answers whether a given id
 * has one. Both methods get the shared DbHelper singleton, run a parameterised SELECT on appid_ran
 * and close the cursor. appendAppID inserts a row only when that SELECT returns none, so repeated
 * calls leave one row per id. Both methods catch every exception and only log it.
 */
package cn.dradaria.paycomponent.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dradaria.paycomponent.utils.PayLog;

public class AppidDb {

    private static String TAG = AppidDb.class.getSimpleName();

    /**
     * Returns true only when at least one row matches. A null cursor, a null database or any
     * exception gives false.
     */
    public static boolean isAppRan(Context context, String appid) {
        boolean app_ran = false;

        try {
            DbHelper dbHelper = DbHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            if (db != null) {
                String sql = "SELECT * from appid_ran WHERE appid=?";
                // String.valueOf turns a null appid into the text "null", so a null id is looked
                // up, and in appendAppID stored, as that four-letter string.
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(appid)});

                if (cursor != null && cursor.getCount() > 0) {
                    app_ran = true;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            PayLog.d(AppidDb.class.getSimpleName(), "isAppRan error:" + e.getMessage());
        }

        return app_ran;
    }


    public static void appendAppID(Context context, String appid) {
        PayLog.d(TAG, "appendAppID begin");
        try {
            DbHelper dbHelper = DbHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            if (db != null) {
                String sql = "SELECT * from appid_ran WHERE appid=?";
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(appid)});

                // A count of zero means no row exists yet, so the insert runs. A null cursor only
                // logs and inserts nothing.
                if (cursor != null && cursor.getCount() <= 0) {
                    PayLog.d(TAG, "no appid record ");
                    sql = "INSERT INTO appid_ran ( appid ) VALUES (?)";
                    db.execSQL(sql, new Object[]{String.valueOf(appid)});
                    PayLog.d(TAG, "append appid succed ");
                } else if (cursor == null) {
                    PayLog.d(TAG, "cursor is null");

                } else {
                    PayLog.d(TAG, "no need append ");
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            PayLog.d(TAG, "appendAppID error:" + e.getMessage());
        }
    }
}
