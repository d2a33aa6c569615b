package com.fenredor.data.client.message.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenredor.data.client.message.IMessageStore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Messages kept in one table of an SQLite database; the keys are the row ids. Stores of one
 * database name share a single connection, each creating its own table when it is absent; the
 * database closes when the last of them is closed.
 */
public class DBMessageStore implements IMessageStore {
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_MSG = "msg";
	private static final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
	
	private SQLiteDatabase db = null;
	private String table = null;
	
	public DBMessageStore(Context context, String dbName, String table) {
		this.table = table;
		this.db = openDatabase(context, dbName);
		this.db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_MSG + " TEXT NOT NULL)");
	}
	
	/**
	 * Each store holds one reference to the shared database; close() gives it back.
	 */
	private static synchronized SQLiteDatabase openDatabase(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		SQLiteDatabase database = databases.get(path);
		if (database != null && database.isOpen()) {
			database.acquireReference();
		} else {
			database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			databases.put(path, database);
		}
		return database;
	}
	
	@Override
	public void add(String msg) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_MSG, msg);
		db.insertOrThrow(table, null, values);
	}
	
	@Override
	public Map<String, String> getAll() {
		return query("SELECT " + COLUMN_ID + ", " + COLUMN_MSG + " FROM " + table + " ORDER BY " + COLUMN_ID, null);
	}
	
	/**
	 * The oldest batchSize messages, oldest first.
	 */
	@Override
	public Map<String, String> getByCount(long batchSize) {
		return query("SELECT " + COLUMN_ID + ", " + COLUMN_MSG + " FROM " + table + " ORDER BY " + COLUMN_ID
				+ " LIMIT ?", new String[] { String.valueOf(batchSize) });
	}
	
	private Map<String, String> query(String sql, String[] args) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				result.put(String.valueOf(cursor.getLong(0)), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return result;
	}
	
	@Override
	public long getTotal() {
		return DatabaseUtils.queryNumEntries(db, table);
	}
	
	@Override
	public void remove(String key) {
		db.delete(table, COLUMN_ID + " = ?", new String[] { key });
	}
	
	@Override
	public void remove(Set<String> keys) {
		db.beginTransaction();
		try {
			for (String key : keys) {
				remove(key);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void close() {
		synchronized (DBMessageStore.class) {
			db.close();
		}
	}
}
