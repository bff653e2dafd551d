/*
 * Keeps a history of at most eight distinct strings in a caller-named SQLite table with an ID and
 * a UNIQUE value column. saveValue upserts the string and then drops the lowest-ID row once the
 * count goes over eight. getValues lists the strings newest first, and clear empties the table.
 * saveValue and getValues close the helper when done.
 */
package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存字符串历史记录，最多八条
 */

public final class StringHistory extends BaseDatabase {
	
	private String tableName = null;  // 表的名字
	private Context context = null;
	private DatabaseHelper dbHelper = null;
	
	public StringHistory(Context context, String tableName) {
		super(context);
		
		this.context = context;
		this.tableName = tableName;
		
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}
		
		if (!dbHelper.tabbleIsExist(this.tableName)) {
			
			final StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE IF NOT EXISTS ");
			builder.append(this.tableName);
			builder.append(" (ID INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT UNIQUE);");
			
			dbHelper.createTable(builder.toString());
		}
		
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	// 保存历史
	public final void saveValue(String value) {
		// Null and empty strings are ignored, so nothing is written and no trim runs.
		if (value == null || TextUtils.isEmpty(value)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("value", value);
		try {
			// Because value is UNIQUE, saving an existing string replaces its row with a new,
			// highest ID. That moves the string to the top of the history instead of adding a
			// duplicate.
			dbHelper.getWritableDatabase().replace(tableName, null, values);
		} catch (Exception e) {
			
		}
		
		String sql = "SELECT id From " + tableName;
		int count = getInfoDataCount(sql);
		// Eight stored plus a new string gives nine, so the lowest ID goes and eight remain. A
		// repeated string leaves the count at eight and deletes nothing.
		if (count > 8) {
			// 删除最老的一条，只保存八条
			sql = "DELETE FROM " + tableName + " WHERE id = (SELECT MIN(id)" + " FROM " + tableName + " );";
			try {
				if (dbHelper != null) {
					dbHelper.getWritableDatabase().execSQL(sql);
				}
			} catch (Exception e) {
				
			}
		}
		
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	// 获取所有的历史
	public final List<String> getValues() {
		List<String> list = new ArrayList<String>();
		// ID DESC puts the most recently saved string first, and column 1 is value.
		Cursor cursor = dbHelper.getWritableDatabase().query(tableName, null, null, null, null, null, "ID DESC", null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					list.add(cursor.getString(1));
					cursor.moveToNext();
				}
				
			} catch (Exception e) {
				
			}
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		if (dbHelper != null) {
			dbHelper.close();
		}
		
		return list;
	}
	
	// 清空数据
	public final void clear() {
		String sql = "DELETE FROM " + tableName;
		clearAllData(sql);
	}
}
