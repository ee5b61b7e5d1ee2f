/*
 * Records and checks which appid values have been seen, using the appid_ran table of the shared
 * PayDbHelper database. Both methods run the same parameterized lookup. isAppRan reports whether
 * any row matches. appendAppId inserts a row only when none matches, so repeated calls for one
 * appid leave a single row. Errors are logged and swallowed, so isAppRan then returns false and
 * appendAppId does nothing.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AppidDao {
    private static String logTag = AppidDao.class.getSimpleName();

    public static boolean isAppRan(Context context, String appid) {
        boolean bRet = false;
        try {
            PayDbHelper payDbHelper = PayDbHelper.getInstance(context);
            SQLiteDatabase db = payDbHelper.getReadableDatabase();
            if (null != db) {
                String sql = "SELECT * from appid_ran WHERE appid=?";
                // String.valueOf turns a null appid into the text "null", so a null id is looked
                // up as that literal string rather than failing.
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(appid)});
                if ((null != cursor) && (cursor.getCount() > 0)) {
                    bRet = true;
                }
                if (null != cursor) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.debug("AppidDb", "isAppRan error:"+e.getMessage());
        }
        return bRet;
    }

    public static void appendAppId(Context context, String appid) {
        Logger.debug(logTag, "appendAppID begin");
        try {
            PayDbHelper payDbHelper = PayDbHelper.getInstance(context);
            SQLiteDatabase db = payDbHelper.getReadableDatabase();
            if (null != db) {
                String sql = "SELECT * from appid_ran WHERE appid=?";
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(appid)});
                // Only an empty result triggers the insert; a null cursor or an existing row just
                // logs.
                if ((null != cursor) && (cursor.getCount() <= 0)) {
                    Logger.debug(logTag,"no appid record ");
                    sql = "INSERT INTO appid_ran ( appid ) VALUES (?)";
                    db.execSQL(sql, new Object[]{String.valueOf(appid)});
                    Logger.debug(logTag, "append appid succed ");
                } else if (cursor == null) {
                    Logger.debug(logTag, "cursor is null");
                } else {
                    Logger.debug(logTag, "no need append ");
                }
                if (null != cursor) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.debug(logTag, "appendAppID error:"+e.getMessage());
        }
    }


}
