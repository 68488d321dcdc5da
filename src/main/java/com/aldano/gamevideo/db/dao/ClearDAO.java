/*
 * Empties every table listed by VideoDbHelper.getTableNames in one writable session, and closes
 * the handle afterwards even if opening fails.
 */
package com.aldano.gamevideo.db.dao;

import android.content.Context;

import com.aldano.library.log.DLOG;

public class ClearDAO extends AbstractDAO {

	public ClearDAO(Context context) {
		super(context);
	}

	/**
	 * 清除所有表中的数据
	 */
	public synchronized void clearAllTables() {
		try {
			openWritable();
			String tableNames[] = VideoDbHelper.getTableNames();
			for (String tableName : tableNames)
				delete(tableName, null, null);
		} catch (DaoException e) {
			DLOG.d(logTag, e.getMessage());
		}finally{
			close();
		}
	}

	@Override
	String getTableName() {
		return null;
	}

}
