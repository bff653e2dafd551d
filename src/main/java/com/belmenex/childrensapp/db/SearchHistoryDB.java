/*
 * Keeps recent search strings in an SQLite table, one row per distinct string, capped at MAX_NUM
 * rows. insertDatas stores a string with REPLACE, which gives a repeated string a new, higher ID,
 * and then drops the lowest ID when the cap is passed. getAllSearchHistory lists the strings
 * newest first by ID.
 */
package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDB extends BaseDatabase {
	public static final String SEARCH_HISTOEY_TABLE_NAME = "SearchHistory";
	private static final int MAX_NUM = 8;

	private String TABLE_NAME = null;
	// 数据库操作
	private Context mContext = null;
	private DatabaseHelper mDatabaseHelper = null;

	public SearchHistoryDB(Context context, String tableName) {
		super(context);
		mContext = context;
		TABLE_NAME = tableName;
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DatabaseHelper(mContext);
		}

		// 创建表
		if (!mDatabaseHelper.tabbleIsExist(TABLE_NAME)) {
			String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "value TEXT UNIQUE);";
			mDatabaseHelper.createTable(createTableSql);
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}

	public void insertDatas(String searchString) {
		// Null or empty strings are ignored and nothing is written.
		if (null == searchString || TextUtils.isEmpty(searchString)) {
			return;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("value", searchString);
		try {
			mDatabaseHelper.getWritableDatabase().replace(TABLE_NAME, null, contentValues);
		} catch (Exception e) {

		}

		// Example: with 8 strings stored, a ninth distinct string makes 9 rows, so the row with
		// the smallest ID, the oldest search, is deleted. Searching an existing string again keeps
		// 8 rows and only moves that string to the top of the list.
		if (getTotalCount() > MAX_NUM) {
			// 删除id值最小的行
			String sqlcmd = "DELETE FROM " + TABLE_NAME + " WHERE id = (SELECT MIN(id) FROM " + TABLE_NAME + " );";
			try {
				if (mDatabaseHelper != null) {
					mDatabaseHelper.getWritableDatabase().execSQL(sqlcmd);
				}
			} catch (Exception e) {
			}
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}

	public List<String> getAllSearchHistory() {
		List<String> searchHistoryList = new ArrayList<String>();
		Cursor cursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, null, null, null, null, null, "ID DESC",
				null);
		if (cursor != null) {
			String value = null;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Column 1 is value, since ID occupies column 0.
				value = cursor.getString(1);
				searchHistoryList.add(value);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}

		return searchHistoryList;
	}

	public int getTotalCount() {
		String sqlCmd = "SELECT id From " + TABLE_NAME;
		return super.getInfoDataCount(sqlCmd);
	}

	public void clearAllData() {
		String sqlcmd = "DELETE FROM " + TABLE_NAME;
		super.clearAllData(sqlcmd);
	}
}
