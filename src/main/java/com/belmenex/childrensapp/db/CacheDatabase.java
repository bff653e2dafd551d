package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 缓存接口返回的json，下次打开页面时先显示缓存
 */
public class CacheDatabase {

	private static final String TABLE_NAME = "CacheDatabase";
	public DatabaseHelper dbHelper = null;

	public CacheDatabase(Context context) {
		dbHelper = new DatabaseHelper(context);
		if (!dbHelper.tabbleIsExist(TABLE_NAME)) {
			dbHelper.createTable("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR UNIQUE, content TEXT);");
		}
		dbHelper.close();
	}

	/**
	 * 保存缓存，同名的旧缓存被替换
	 */
	public void saveCache(String key, String content) {
		ContentValues values = new ContentValues();
		values.put("name", key);
		values.put("content", content);
		try {
			dbHelper.getWritableDatabase().replace(TABLE_NAME, null, values);
		} catch (Exception e) {
		}
		dbHelper.close();
	}

	/**
	 * 读取缓存，没有时为null
	 */
	public String getCache(String key) {
		String content = null;
		Cursor cursor = null;
		try {
			cursor = dbHelper.getWritableDatabase().query(TABLE_NAME, new String[] { "content" },
					"name = ?", new String[] { key }, null, null, null);
			if (cursor.moveToFirst()) {
				content = cursor.getString(0);
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		dbHelper.close();
		return content;
	}
}
