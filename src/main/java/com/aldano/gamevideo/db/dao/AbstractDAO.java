/*
 * Base for the data access objects. Each instance builds its own VideoDbHelper and forwards raw
 * queries, inserts, updates and deletes to it. Those forwarders use the handle stored by the
 * helper's last open call, so a caller must run openWritable or openReadable first and close
 * afterwards, as clearTable does. Subclasses name their table through getTableName, and a null or
 * empty name makes clearTable do nothing.
 */
package com.aldano.gamevideo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.aldano.library.log.DLOG;

public abstract class AbstractDAO {
	protected String logTag;

	// 数据库操作帮助类对象
	protected VideoDbHelper dbHelper;

	// 是否以读写方式打开
	boolean transactionOpen = false;

	// 上下文对象
	protected Context context;

	/**
	 * Creates one helper per DAO and uses the concrete class's simple name as the log tag, for
	 * example VideoDAO.
	 */
	public AbstractDAO(Context context) {
		super();
		this.context = context;
		this.dbHelper = new VideoDbHelper(this.context);
		logTag = this.getClass().getSimpleName();
	}

	public Cursor query(String sql) {
		Cursor cursor = dbHelper.rawQuery(sql, null);
		return cursor;

	}

	public Cursor queryWithArgs(String sql, String[] args) {
		Cursor cursor = dbHelper.rawQuery(sql, args);
		return cursor;

	}

	public long insert(String table, String nullColumnHack,
			ContentValues values) {
		long row = dbHelper.insert(table, nullColumnHack, values);
		return row;
	}

	public long update(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		synchronized (dbHelper) {
			long row = dbHelper.update(tableName, values, whereClause,
					whereArgs);
			return row;
		}

	}

	public boolean delete(String table, String whereClause, String[] whereArgs) {
		// True only when at least one row was removed, so deleting from an already empty table
		// yields false.
		boolean result = dbHelper.delete(table, whereClause, whereArgs);
		return result;
	}

	/**
	 * 打开Writable句柄
	 * 
	 * @throws DaoException
	 */
	public void openWritable() throws DaoException {
		try {
			this.dbHelper.openWritableForce();
			this.transactionOpen = true;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * 打开readable句柄
	 * 
	 * @throws DaoException
	 */
	public void openReadable() throws DaoException {
		try {
			this.dbHelper.openReadable();
			this.transactionOpen = false;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * 清除表
	 */
	public synchronized void clearTable() {
		String tableName = getTableName();
		if (!TextUtils.isEmpty(tableName)) {
			try {
				// The delete needs a writable handle. The finally block closes the helper even
				// when opening throws.
				openWritable();
				delete(tableName, null, null);
			} catch (DaoException e) {
				DLOG.d(logTag, e.getMessage());
			} finally {
				close();
			}
		}
	}

	abstract String getTableName();

	/**
	 * 关闭数据访问对象
	 */
	public void close() {
		synchronized (VideoDbHelper.class) {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 数据库操作异常对象
	 * 
	 */
	public class DaoException extends Exception {
		private static final long serialVersionUID = 2440991940165208939L;

		public DaoException(Throwable cause) {
			super(cause);
		}

		public DaoException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
	}

	/**
	 * 判断这个游标里面是否有数据
	 */
	protected boolean hasRows(Cursor cursor) {
		// The null test comes first so that a null cursor short-circuits before any call on it. A
		// cursor with zero rows also gives false.
		return (cursor != null && cursor.getCount() > 0 && !cursor.isClosed());
	}
}
