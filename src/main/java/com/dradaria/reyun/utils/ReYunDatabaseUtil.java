/*
 * Keeps one shared SQLiteDatabase obtained from DBHelper and uses it to store and read rows in
 * three tables: game and track hold blob values that are read back in batches together with their
 * ids, and audit holds a counter per account, local day and event name. Callers bracket work with
 * open() and close(), and an AtomicInteger counts outstanding opens so the connection is fetched
 * on the first open and closed when the count falls back to zero. Many methods check the shared
 * database field and only log when open was never called, while insert, delete and queryCount
 * reopen a closed connection themselves. Audit counters are bumped through insertOrUpdateAudit,
 * which reads the current count and then updates or inserts, and queryAuditAll folds audit rows
 * into one AuditData per account and day.
 */
package com.dradaria.reyun.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dradaria.reyun.sdk.AuditData;
import com.dradaria.reyun.sdk.DBHelper;
import com.dradaria.reyun.sdk.QueryData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class ReYunDatabaseUtil {
	final String TAG = "ReyunDB";

	/**
	 * Table names passed to the generic helpers; game and track rows are read through their _id
	 * and value columns, audit rows through account_id, day, event_name, count and timestamp.
	 */
	public static final String TABLE_GAME = "game";
	public static final String TABLE_TRACK = "track";
	public static final String TABLE_AUDIT = "audit";

	private static ReYunDatabaseUtil mInstance = null;

	private DBHelper mDBHelper = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	/**
	 * Number of open() calls not yet matched by close(); only the transitions to 1 and to 0 touch
	 * the connection.
	 */
	private AtomicInteger openCounter;

	private ReYunDatabaseUtil() {

	}

	private ReYunDatabaseUtil(Context context) {
		mDBHelper = new DBHelper(context);
		openCounter = new AtomicInteger();
	}


	/**
	 * The context of the first call builds the DBHelper; later calls ignore their argument and
	 * return the same instance.
	 */
	public static ReYunDatabaseUtil getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new ReYunDatabaseUtil(context);
		}
		return mInstance;
	}


	/**
	 * Example: the first open raises the counter to 1 and fetches a writable database; a second
	 * open raises it to 2 and only logs, because the connection is already open.
	 */
	public synchronized void open(){
		int public_opr = openCounter.incrementAndGet();
		if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
			CommonUtil.loge(TAG, "Database was opened!");
		} else {
			if(public_opr == 1) {
				mSQLiteDatabase = mDBHelper.getWritableDatabase();
			}
		}
	}

	/**
	 * close db.
	 */
	public synchronized void close() {
		// Example: after two opens, the first close drops the counter to 1 and leaves the
		// connection open; the second drops it to 0 and closes it. The counter is decremented even
		// when the database is already closed.
		int public_opr = openCounter.decrementAndGet();
		if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
			if(public_opr == 0) {
				mSQLiteDatabase.close();
			}
		} else {
			Log.w(TAG, "Database was closed!");
		}
	}


	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 on failure, and keeps -1 when
	 * open was never called or the database is read-only. A closed connection is reopened here
	 * without changing the open counter.
	 */
	public synchronized long insert(String tableName, ContentValues contentValues) {
		long id = -1;
		if (mSQLiteDatabase == null) {
			CommonUtil.loge(TAG, "Did you call method 'open' before you call this method?");
		} else {
			if (!mSQLiteDatabase.isOpen()) {
				mSQLiteDatabase = mDBHelper.getWritableDatabase();
			}
			if (mSQLiteDatabase.isReadOnly()) {
				CommonUtil.loge(TAG, "Your memory is not enough!");
			} else {
				id = mSQLiteDatabase.insert(tableName, null, contentValues);
			}
		}
		return id;
	}

	/**
	 * Returns the new row id, whereas insertToTrack discards it.
	 */
	public long insertToGame(ContentValues cv) {
		return insert(TABLE_GAME, cv);
	}

	public void insertToTrack(ContentValues cv) {
		insert(TABLE_TRACK, cv);
	}


	/**
	 * Same guard and reopen logic as insert; the number of deleted rows is discarded.
	 */
	public synchronized void delete(String tableName, String whereClause, String[] whereArgs) {
		if (mSQLiteDatabase == null) {
			CommonUtil.loge(TAG, "Did you call method 'open' before you call this method?");
		} else {
			if (!mSQLiteDatabase.isOpen()) {
				mSQLiteDatabase = mDBHelper.getWritableDatabase();
			}
			if (mSQLiteDatabase.isReadOnly()) {
				CommonUtil.loge(TAG, "Your memory is not enough!");
			} else {
				mSQLiteDatabase.delete(tableName, whereClause, whereArgs);
			}
		}
	}

	/**
	 * The id is bound as a string to the _id placeholder, matching the string ids that
	 * queryDataWithLimit collects.
	 */
	public void deleteFromGameById(String id) {
		delete(TABLE_GAME, "_id=?", new String[] { id });
	}

	public void deleteFromTrackById(String id) {
		delete(TABLE_TRACK, "_id=?", new String[] { id });
	}
	
	/**
	 * Treats priority as a Unix time in seconds: with now at 1,000,000 and expiredSeconds 3600,
	 * rows with priority below 996,400 are removed. It uses the database field directly, so open
	 * must already have been called.
	 */
	public void deleteFromGameByExpiredSeconds(int expiredSeconds){
		long currentSeconds = System.currentTimeMillis() / 1000;
		int deletePriority = (int)(currentSeconds - expiredSeconds);
		mSQLiteDatabase.delete(TABLE_GAME, "priority<?", new String[]{String.valueOf(deletePriority)});
	}

	/**
	 * Reads at most limit rows, or 500 when limit is zero or negative, and returns null when the
	 * database is not open. Each row's _id goes into the id list so the caller can delete the rows
	 * later, and its blob becomes a string placed in the list when the flag is true and in the
	 * JSONArray otherwise, leaving the other container empty.
	 */
	public synchronized QueryData queryDataWithLimit(String tableName, int limit, boolean nubia_strategy) {

		QueryData queryData = null;
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			CommonUtil.loge(TAG, "Did you call method 'open' before you call this method?");
		} else {
			Cursor mycursor = null;
			if (limit > 0) {
				// The table name is concatenated into the SQL, while the limit is bound as a
				// parameter.
				mycursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName + " limit ?", new String[] { String.valueOf(limit) });
			} else {
				mycursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName + " limit ?", new String[] { String.valueOf(500) });			
			}
			if (mycursor != null) {
				ArrayList<String> deleteIds = new ArrayList<String>();
				JSONArray jsonarray = new JSONArray();
				List<String> lsitStr=new ArrayList<String>();
				while (mycursor.moveToNext()) {
					// Despite its name, this holds the row's _id.
					int time = mycursor.getInt(mycursor.getColumnIndex("_id"));
					byte[] value = mycursor.getBlob(mycursor.getColumnIndex("value"));
					deleteIds.add(String.valueOf(time));
					// A null blob yields a null string, which is still added, so ids and values
					// stay in step.
					String jsonstr = byteArrayToJsonObj(value);
					if(nubia_strategy){
						lsitStr.add(jsonstr);
					}else{
						jsonarray.put(jsonstr);
					}
				}
				queryData = new QueryData(deleteIds, jsonarray,lsitStr);
				mycursor.close();
			}
		}
		return queryData;
	}

	public QueryData queryDataFromGameWithLimit(int limit, boolean nubia_strategy) {
		return queryDataWithLimit(TABLE_GAME, limit,nubia_strategy);
	}

	public QueryData queryDataFromTrackWithLimit(int limit, boolean nubia_strategy) {
		return queryDataWithLimit(TABLE_TRACK, limit, nubia_strategy);
	}

	public int queryDbCount(){
		return queryCount(TABLE_GAME);
	}


	/**
	 * ISO-8859-1 maps each byte to exactly one char from 0 to 255, so no byte sequence is rejected
	 * and encoding the string with the same charset gives back the original bytes. Null input
	 * returns null.
	 */
	private String byteArrayToJsonObj(byte[] bytes) {
		String jsonstr = null;
		if (bytes != null) {
			try {
				jsonstr = new String(bytes, "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return jsonstr;
	}


	/**
	 * query audit
	 * @param event_name
	 * @param account_id
	 * @param day
	 * @return stored count, or -1 if no row exists
	 */
	public synchronized long queryAuditIsExit(String event_name,String account_id, long day) {
		// -1 marks a missing row, so a stored count of 0 can still be told apart.
		long count = -1;
		Cursor cursor = null;
		try {
			// The day is bound as its decimal string, which matches the long stored by
			// insertAudit.
			cursor = query(TABLE_AUDIT, null, "account_id=? and day=? and event_name=?", new String[] {
							account_id, day + "",
							event_name }, null);
			// Only the first matching row is read.
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
				count = cursor.getLong(cursor
						.getColumnIndex("count"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * insert audit
	 *
	 * @param event_name
	 * @param account_id
	 * @param time
	 * @param count
	 * @param day
	 * @return row id of the inserted row
	 */
	public synchronized long insertAudit(String event_name,String account_id, long time,long count, long day) {
		// Throws SQLException when insert returns -1; insertOrUpdateAudit catches and prints it.
		ContentValues cValues = new ContentValues();
		cValues.put("account_id", account_id);
		cValues.put("day", day);
		cValues.put("event_name", event_name);
		cValues.put("count", count);
		cValues.put("timestamp", time);
		long rowId = mSQLiteDatabase.insert("audit", null, cValues);
		if (rowId <= 0) {
			throw new SQLException("Failed to insert row into " + TABLE_AUDIT);
		}
		return rowId;
	}

	/**
	 * update audit
	 *
	 * @param event_name
	 * @param account_id
	 * @param time
	 * @param count
	 * @param day
	 * @return number of updated rows
	 */
	private synchronized int updateAudit(String event_name,String account_id, long time, long count, long day) {
		ContentValues values = new ContentValues();
		values.put("count", count);
		values.put("timestamp", time);
		// Yields -1 when the database is not open, because update only logs in that case.
		int resultCount = update(TABLE_AUDIT, values,
				"account_id=? and day=? and event_name=?",
				new String[] { account_id,day+"",event_name });

		return resultCount;
	}

	/**
	 * according to account_id unique one day
	 *
	 * @param account_id
	 * @param time
	 */
	public synchronized void insertOrUpdateAudit(String event_name,String account_id,long time) {
		// Every step runs under this object's lock, so the read and the following write cannot
		// interleave with another synchronized call. Example: the first event of a day inserts
		// count 1, and a third call reads 2, writes 3 and refreshes the timestamp.
		try {
			long day = toDay(time);
			long  count = queryAuditIsExit(event_name,account_id, day);
			if (count != -1) {
				updateAudit(event_name,account_id, time,count + 1, day);
			} else {
				insertAudit(event_name, account_id, time,1, day);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts whole days since the epoch in local time by adding the zone offset at that instant,
	 * DST included, before dividing by 86,400,000. Example: with an offset of +28,800,000 ms, time
	 * 57,600,000 gives 86,400,000 / 86,400,000 = day 1, where UTC alone would give day 0.
	 */
	private long toDay(long time) {
		long time_zoom = time;
		TimeZone timezone = TimeZone.getDefault();
		int offset = timezone.getOffset(time_zoom);
		long day = (time_zoom + offset) / TimeUnit.DAYS.toMillis(1);
		return day;
	}

	/**
	 * query Audit table's all audit information
	 *
	 * @return return a list of AuditData
	 */
	public synchronized List<AuditData> queryAuditAll(long time) {
		// Stays null when the table is empty or an exception occurs, so callers get null rather
		// than an empty list.
		List<AuditData> list = null;
		Cursor cursor = null;

		try {
			cursor = query(TABLE_AUDIT, null, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				list = new ArrayList<AuditData>();
				if (cursor.moveToFirst()) {
					do {
						String account_id = cursor.getString(cursor.getColumnIndex("account_id"));
						long count = cursor.getLong(cursor.getColumnIndex("count"));
						long day = cursor.getLong(cursor.getColumnIndex("day"));
						String event_name =cursor.getString(cursor.getColumnIndex("event_name"));
						long timestamp =cursor.getLong(cursor.getColumnIndex("timestamp"));
						// Rows with the same account_id and day are merged into one AuditData
						// whose map holds an audit_<event_name> entry per event and an audittime
						// equal to the largest timestamp seen.
						boolean isExist = false;
						int size = list.size();
						if(size != 0) {
							for(int i = 0; i < size; i++) {
								AuditData bean = list.get(i);
								if(account_id.equals(bean.mAccountId) && day == bean.mDay){
									/*若数据库取到的数据timestamp大于当前timestamp*/
									if(bean.mTimestamp < timestamp) {
										bean.mTimestamp = timestamp;
										// audittime in the map is kept equal to mTimestamp.
										bean.map.put("audittime", timestamp);
									}
									bean.map.put("audit_" + event_name, count);
									isExist = true;
									break;
								}
							}
							if(!isExist) {
								AuditData bean = new AuditData();
								bean.mAccountId = account_id;
								bean.mDay = day;
								bean.mTimestamp = timestamp;
								bean.map = new HashMap<String, Object>();
								bean.map.put("audit_" + event_name, count);
								bean.map.put("audittime", timestamp);
								list.add(bean);
							}
						} else {
							// The first row always starts a new group, because there is nothing
							// yet to search.
							AuditData bean = new AuditData();
							bean.mAccountId = account_id;
							bean.mDay = day;
							bean.mTimestamp = timestamp;
							bean.map = new HashMap<String, Object>();
							bean.map.put("audit_"+event_name,count);
							bean.map.put("audittime", timestamp);
							list.add(bean);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 清除指定时间所在日期以前的数据
	 *
	 * @param time
	 */
	public synchronized void washOldData(long time) {
		// Removes audit rows from days before the local day containing time, so rows of that day
		// stay. It goes through delete, which reopens a closed connection.
		long day = toDay(time);
		String whereClause = "day <? ";
		delete(TABLE_AUDIT, whereClause, new String[]{day + ""});
	}

	private synchronized Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String orderBy) {
		// Returns a null cursor when the database is not open, so callers must check for null and
		// close what they get.
		Cursor cursor = null;
		if (table == null) {
			throw new IllegalArgumentException("tableName:null");
		}
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			CommonUtil
					.loge(TAG,
							"Did you call method 'open' before you call this method?");
		} else {
			cursor = mSQLiteDatabase.query(table, columns, selection,
					selectionArgs, null, null, orderBy);
		}
		return cursor;
	}

	/**
	 * delete rows
	 *
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
	 */
	public synchronized int deleteAudit(String tableName, String whereClause,
			String[] whereArgs) {
		// Unlike delete, it returns the number of deleted rows, or -1 when the database is not
		// open, and never reopens the connection.
		if (tableName == null) {
			throw new IllegalArgumentException("tableName:null");
		}
		int result = -1;
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			CommonUtil
					.loge(TAG,
							"Did you call method 'open' before you call this method?");
		} else {
			result = mSQLiteDatabase.delete(tableName, whereClause, whereArgs);
		}
		return result;
	}

	/**
	 * update operation
	 *
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return number of updated rows, or -1 if the database is not open
	 */
	public synchronized int update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		if (table == null) {
			throw new IllegalArgumentException("tableName:null");
		}
		int result = -1;
		// Unlike insert, a closed connection is not reopened here; the call only logs and returns
		// -1.
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			CommonUtil
					.loge(TAG,
							"Did you call method 'open' before you call this method?");
		} else {
			result = mSQLiteDatabase.update(table, values, whereClause,
					whereArgs);
		}
		return result;
	}

	private synchronized int queryCount(String tableName) {
		// Returns 0 when open was never called; otherwise a closed connection is reopened and the
		// count is taken from the first column of COUNT(*).
		int count = 0;
		if (mSQLiteDatabase == null) {
			CommonUtil.loge(TAG, "Did you call method 'open' before you call this method?");
		} else {
			if (!mSQLiteDatabase.isOpen()) {
				mSQLiteDatabase = mDBHelper.getWritableDatabase();
			}
			Cursor mycursor = mSQLiteDatabase.rawQuery("SELECT COUNT(*) FROM " + tableName, null);
			if (mycursor != null && mycursor.moveToFirst()) {
				count = mycursor.getInt(0);
				mycursor.close();
			}
		}
		return count;
	}
}
