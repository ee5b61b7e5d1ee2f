package com.dradaria.reyun.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradaria.reyun.utils.ReYunDatabaseUtil;

/**
 * The tracker's database: stored records (game, track) and audit counters (audit).
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "reyun.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // priority holds the insert time in epoch seconds, which the expiry delete compares.
        db.execSQL("CREATE TABLE " + ReYunDatabaseUtil.TABLE_GAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, value BLOB, priority INTEGER)");
        db.execSQL("CREATE TABLE " + ReYunDatabaseUtil.TABLE_TRACK
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, value BLOB, priority INTEGER)");
        db.execSQL("CREATE TABLE " + ReYunDatabaseUtil.TABLE_AUDIT
                + " (account_id TEXT, day INTEGER, event_name TEXT, count INTEGER, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
