/*
 * Opens the local SQLite file named by DATABASE_NAME and keeps the handle from the last open call
 * in one field. The rawQuery, insert, update and delete wrappers all use that field. Callers open,
 * run their statements and call close, which shuts that handle. The schema is a single video
 * table. Raising DATABASE_VERSION makes onUpgrade drop every table in getTableNames and create it
 * again, which discards stored history.
 */
package com.aldano.gamevideo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldano.library.log.DLOG;

public class VideoDbHelper extends SQLiteOpenHelper {


	/**
	 * 数据库版本
	 */
	public static final int DATABASE_VERSION = 1;
	/**
	 * 数据库文件名
	 */
	public static final String DATABASE_NAME = "gamevideo";
	/**
	 * 数据库变量
	 */
	private SQLiteDatabase database;

	/**
	 * 使用缺省值生成数据库
	 */
	public VideoDbHelper(Context context) {
		// No cursor factory is given, so SQLite's default cursors are used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The CREATE runs in its own transaction. On failure the error is logged and rethrown, so
		// the caller's open call fails too.
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, video_id INTEGER, video_name TEXT, video_url TEXT, video_cover TEXT, duration INTEGER, time LONG, position INTEGER, playcount INTEGER, fraction INTEGER);");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			DLOG.e("Error creating tables and debug data", e.toString());
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 获取表名数组
	 */
	public static String[] getTableNames() {
		// Builds a new array on each call, so callers cannot change the list others see. A new
		// table must be added here and in onCreate to be cleared and upgraded.
		String[] tableNames = { "video" };
		return tableNames;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try {
			String[] tableNames = VideoDbHelper.getTableNames();

			for (String tableName : tableNames) {
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}

			// Create tables again
			onCreate(db);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			DLOG.e("Error creating tables and debug data", e.toString());
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 以读写方式打开数据库
	 * 
	 * @return VideoDbHelper
	 */
	public VideoDbHelper openWritable() throws SQLException {
		database = getWritableDatabase();
		return this;
	}

	/**
	 * 以可读方式打开数据库
	 * 
	 * @return VideoDbHelper
	 */
	public VideoDbHelper openReadable() throws SQLException {
		database = getReadableDatabase();
		return this;
	}

	/**
	 * 以读写方式打开数据库
	 * 
	 * @return VideoDbHelper
	 */
	public VideoDbHelper openWritableForce() throws SQLException {
		// Makes the same call as openWritable. Both go through getWritableDatabase, which may also
		// run onCreate or onUpgrade.
		database = getWritableDatabase();
		return this;
	}

	@Override
	public void close() {
		// The field is not reset, so another open must run before any wrapper is used again.
		if (database != null) {
			database.close();
		}
	}

	/**
	 * 获取数据的游标
	 * 
	 * @param sql
	 *            sql执行的SQL语句
	 * @param selectionArgs
	 *            规定条件的参数列表
	 * @return 返回游标
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {

		return database.rawQuery(sql, selectionArgs);
	}

	/**
	 * 删除数据库中的数据
	 * 
	 * @param table
	 *            表名
	 * @param whereClause
	 *            删除条件
	 * @param whereArgs
	 *            规定条件的参数列表
	 * @return 是否删除了记录
	 */
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		int count = database.delete(table, whereClause, whereArgs);
		// Turns the row count into a flag, where zero deleted rows gives false.
		return (count > 0);
	}

	/**
	 * 向数据库插入一条纪录
	 * 
	 * @param table
	 *            表名
	 * @param nullColumnHack
	 *            在未指定插入的列时需要，通常设为null
	 * @param values
	 *            存储键值对，map可直接转化为此类型对象
	 * @return 返回当前行号
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		// Yields the new row ID, or -1 when SQLite reports an error.
		long rowId = database.insert(table, nullColumnHack, values);
		return rowId;
	}

	/**
	 * 一条更新数据库中的纪录
	 * 
	 * @param table
	 *            表名
	 * @param values
	 *            更新后的值
	 * @param whereClause
	 *            更新条件
	 * @param whereArgs
	 *            规定条件中的占位符的值
	 * @return 更新的行数
	 */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		int count = database.update(table, values, whereClause, whereArgs);
		return count;
	}
}
