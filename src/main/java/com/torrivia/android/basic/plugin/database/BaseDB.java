/*
 * Wraps an SQLiteOpenHelper and passes its create, upgrade and downgrade callbacks to the
 * subclass's abstract hooks. Every query and write goes through getDataBase, which opens the
 * writable database on first use and reuses it afterwards. No open call is needed before use, and
 * close releases the helper.
 */
package com.torrivia.android.basic.plugin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvedex.android.libs.util.Logger;

/**
 * 数据库基类：打开/建表/升级交给子类，提供查询、增删改与事务
 */
public abstract class BaseDB {

	private static final Logger logger = Logger.getLogger(BaseDB.class);

	private final SQLiteOpenHelper helper;

	public BaseDB(Context context, String dbName, int version) {
		// The helper uses a null cursor factory. Its callbacks run when the database is first
		// opened through getDataBase, not in this constructor.
		helper = new SQLiteOpenHelper(context, dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				onDataBaseCreate(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				onDataBaseUpgrade(db, oldVersion, newVersion);
			}

			@Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				onDataBaseDowngrade(db, oldVersion, newVersion);
			}
		};
	}

	public abstract void onDataBaseCreate(SQLiteDatabase db);

	public abstract void onDataBaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public abstract void onDataBaseDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);

	protected SQLiteDatabase getDataBase() {
		return helper.getWritableDatabase();
	}

	public Cursor query(String sql) {
		return query(sql, null);
	}

	public Cursor query(String sql, String[] selectionArgs) {
		return getDataBase().rawQuery(sql, selectionArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return getDataBase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
		return getDataBase().insertOrThrow(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getDataBase().update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getDataBase().delete(table, whereClause, whereArgs);
	}

	public boolean execSQL(String sql) {
		return execSQL(sql, null);
	}

	/**
	 * 执行带参数的SQL，成功返回true
	 */
	public boolean execSQL(String sql, Object[] bindArgs) {
		try {
			// A null args array is replaced by an empty one, because SQLiteDatabase rejects null
			// bind args here. Any exception is logged and turned into false, so callers never see
			// a throw.
			getDataBase().execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
			return true;
		} catch (Exception e) {
			logger.e("execSQL failed: %s, %s", sql, e);
			return false;
		}
	}

	public void beginTransaction() {
		getDataBase().beginTransaction();
	}

	/**
	 * 结束事务并提交其间的修改
	 */
	public void endTransaction() {
		SQLiteDatabase db = getDataBase();
		// Outside a transaction this does nothing. Inside one, it marks success before ending, so
		// every transaction closed through here commits.
		if (db.inTransaction()) {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public void close() {
		helper.close();
	}
}
