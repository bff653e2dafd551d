package com.belmenex.childrensapp.db;

import android.content.Context;
import android.database.Cursor;

/**
 * db类的基类，执行子类拼好的SQL语句，每次执行完关闭数据库
 */
public class BaseDatabase {

	private DatabaseHelper dbHelper = null;

	public BaseDatabase(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * cursor中是否有数据
	 */
	protected boolean hasItemInDb(Cursor cursor) {
		return cursor != null && cursor.getCount() > 0;
	}

	/**
	 * 查询语句是否查到数据
	 */
	protected boolean isExistById(String sql) {
		boolean exist = false;
		Cursor cursor = null;
		try {
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
			exist = hasItemInDb(cursor);
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		dbHelper.close();
		return exist;
	}

	/**
	 * 查询语句查到的条目数
	 */
	protected int getInfoDataCount(String sql) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
			count = cursor.getCount();
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		dbHelper.close();
		return count;
	}

	/**
	 * 执行增删改语句
	 */
	protected void execute(String sql) {
		try {
			dbHelper.getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
		}
		dbHelper.close();
	}

	protected void updateById(String sql) {
		execute(sql);
	}

	protected void deleteById(String sql) {
		execute(sql);
	}

	protected void clearAllData(String sql) {
		execute(sql);
	}
}
