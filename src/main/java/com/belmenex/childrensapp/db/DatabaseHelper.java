package com.belmenex.childrensapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用的数据库，各个db类在构造时按需建表
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "childrensapp.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 执行建表语句
	 */
	public void createTable(String sql) {
		try {
			getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * 判断表是否存在
	 */
	public boolean tabbleIsExist(String tableName) {
		boolean exist = false;
		Cursor cursor = null;
		try {
			cursor = getWritableDatabase().rawQuery(
					"SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { tableName });
			exist = cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		return exist;
	}
}
