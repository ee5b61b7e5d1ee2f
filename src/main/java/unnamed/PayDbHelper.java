/*
 * Process-wide SQLiteOpenHelper for one local database that holds the appid_ran table of appid
 * strings. getInstance lazily builds the single helper under the class lock. close shuts the
 * database and clears that instance, so the next getInstance builds a new one. An upgrade drops
 * and recreates the table, and a downgrade throws.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PayDbHelper extends SQLiteOpenHelper {
    private static final String logTag = PayDbHelper.class.getSimpleName();
    private static PayDbHelper instance = null;

    private void createTables(SQLiteDatabase db) {
        Logger.debug(logTag, "db create table");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
        +" (  id INTEGER PRIMARY KEY AUTOINCREMENT, appid TEXT NOT NULL)");

    }

    private void dropTables(SQLiteDatabase db) {
        Logger.debug(logTag, "db dropTables");
        db.execSQL("DROP TABLE IF EXISTS "
                + DATABASE_TABLE);

    }

    public PayDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public static  PayDbHelper getInstance(Context ctx) {
        synchronized (PayDbHelper.class) {
            if (instance == null) {
                // The first caller's Context is kept for the life of the instance; later contexts
                // are ignored.
                instance = new PayDbHelper(ctx, DATABASE_NAME, DATABASE_VERSION);
            }
            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        Logger.debug(logTag, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion) {
        if(oldVersion > newVersion) {
            Logger.error(logTag, "Illegal update request: can't downgrade from "
                    + oldVersion + " to " + newVersion
                    + ". Did you forget to wipe data?");
            throw new IllegalArgumentException();
        }
        // Upgrading drops the table, so a version bump from 1 to 2 loses every recorded appid.
        dropTables(db);
        createTables(db);
        Logger.debug(logTag, "onUpgrade");
    }

    @Override
    public synchronized void close() {
        super.close();
        // Clearing the field under the same class lock as getInstance means a close and a
        // concurrent getInstance cannot interleave on it.
        synchronized(PayDbHelper.class) {
            instance = null;
        }
        Logger.debug(logTag, "close");
    }

    private static final String DATABASE_NAME = "nubiaPayComponent.db";
    private static final String DATABASE_TABLE = "appid_ran";
    private static final int DATABASE_VERSION = 1;
}
