package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 保存登录和首页接口返回的地址等键值
 */
public class IndexDB {

	private static final String TABLE_NAME = "IndexDB";
	private DatabaseHelper mDatabaseHelper = null;

	public IndexDB(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		if (!mDatabaseHelper.tabbleIsExist(TABLE_NAME)) {
			mDatabaseHelper.createTable("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR UNIQUE, value VARCHAR);");
		}
		mDatabaseHelper.close();
	}

	/**
	 * 保存键值，已有的键被覆盖
	 */
	public void putValue(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("name", key);
		values.put("value", value);
		try {
			mDatabaseHelper.getWritableDatabase().replace(TABLE_NAME, null, values);
		} catch (Exception e) {
		}
		mDatabaseHelper.close();
	}

	/**
	 * 取键对应的值，没有时为null
	 */
	public String getValue(String key) {
		String value = null;
		Cursor cursor = null;
		try {
			cursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, new String[] { "value" },
					"name = ?", new String[] { key }, null, null, null);
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		mDatabaseHelper.close();
		return value;
	}
}
