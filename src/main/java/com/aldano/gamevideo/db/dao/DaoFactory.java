/*
 * Hands out one shared VideoDAO, created lazily under a class lock, and builds a throwaway
 * ClearDAO to wipe the database.
 */
package com.aldano.gamevideo.db.dao;

import android.content.Context;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.library.log.DLOG;

/**
 * Dao对象快速创建工厂
 * 
 */
public class DaoFactory {
	private static String TAG = DaoFactory.class.getSimpleName();
	private static VideoDAO videoDao = null;

	/** 数据访问对象类型 */
	public static enum DaoType {
		VIDEO_DAO;
	};

	/**
	 * 获取一个Dao对象
	 * 
	 * Dao对象维持单实例
	 * 
	 * @Param context 当前上下文
	 * @Param daoType dao对象类型
	 * @return AbstractDAO
	 */
	public static AbstractDAO getDao(Context context, DaoType daoType) {

		// The argument is replaced by the application context, so the shared instance never keeps
		// the caller's context.
		context = GameVideoApp.app.getApplicationContext();
		AbstractDAO dao = null;

		switch (daoType) {
		case VIDEO_DAO:
			if (videoDao == null) {
				synchronized (DaoFactory.class) {
					if (videoDao == null)
						videoDao = new VideoDAO(context);
				}
			}
			dao = videoDao;
			break;
		// Unmatched types are logged and yield null.
		default:
			DLOG.e(TAG, "the dao not exist!");
			break;
		}

		return dao;
	}

	public static VideoDAO getVideoDao() {
		return (VideoDAO) getDao(GameVideoApp.app.getApplicationContext(), DaoType.VIDEO_DAO);
	}

	/**
	 * 清除数据库
	 * 
	 */
	public static void clearDatabase(Context context) {
		// A fresh ClearDAO with its own helper is used here, not the shared VideoDAO.
		new ClearDAO(context).clearAllTables();
	}
}
