/*
 * Keeps a short album list in one SQLite table named by the caller, with one row per album holding
 * a name, a table name, an image and a count. The constructor creates the table when the helper
 * reports it missing. saveAlbum upserts a row and then trims the table back to eight rows by
 * dropping the lowest ID. Reads and single-field updates find rows by the tablename column, whose
 * values go inside double-quoted SQL literals through escape. The methods that use the helper
 * directly close it when they finish.
 */
package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belmenex.childrensapp.datas.AlbumInfoDatas;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存到数据库的专辑信息，最多存八条数据。
 */

public class AlbumInfoCache extends BaseDatabase {
	
	private static final String TAG = AlbumInfoCache.class.getSimpleName();
	private String tableName = null;
	private Context context = null;
	private DatabaseHelper dbHelper = null;
	
	/**
	 * tableName is spliced raw into every statement built here, so it must be a valid SQL
	 * identifier.
	 */
	public AlbumInfoCache(Context context, String tableName) {
		super(context);
		this.context = context;
		this.tableName = tableName;
		
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		
		if (!dbHelper.tabbleIsExist(this.tableName)) {
			
			final StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE IF NOT EXISTS ");
			builder.append(this.tableName);
			builder.append("(");
			builder.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
			// albumname and tablename are both UNIQUE, so a save whose name or table name matches
			// an existing row replaces that row instead of adding a second one.
			builder.append("albumname VARCHAR UNIQUE, ");
			builder.append("tablename VARCHAR UNIQUE,  ");
			
			builder.append("albumimage VARCHAR, ");
			builder.append("albumnumber INTEGER");
			builder.append(");");
			
			dbHelper.createTable(builder.toString());
		}
		
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	/**
	 * 转义双引号，使值能安全地放进双引号内
	 */
	private static String escape(String value) {
		// Doubling each quote keeps the value one literal: a"b becomes a""b, which callers wrap as
		// "a""b". Null stays null and is concatenated as the text null.
		return value == null ? null : value.replace("\"", "\"\"");
	}
	
	public final void saveAlbum(AlbumInfoDatas data) {
		
		ContentValues values = new ContentValues();
		values.put("albumname", data.getAlbumName());
		values.put("tablename", data.getTableName());
		values.put("albumimage", data.getAlbumImage());
		values.put("albumnumber", data.getAlbumNumber());
		
		try {
			// replace inserts the row, and on a UNIQUE clash it drops the old row first. A
			// re-saved album therefore gets a fresh, highest ID and counts as newest for the trim
			// below. Failures are swallowed, and the trim still runs.
			dbHelper.getWritableDatabase().replace(tableName, null, values);
		} catch (Exception e) {
			
		}
		
		String sql = "SELECT id From " + tableName;
		int count = getInfoDataCount(sql);
		// Only one row goes per save: eight stored plus a new album makes nine, the MIN(id) row is
		// deleted, and eight remain.
		if (count > 8) {
			// 删除最老的一条
			sql = "DELETE FROM " + tableName + " WHERE id = (SELECT MIN(id)" + " FROM " + tableName + " );";
			try {
				dbHelper.getWritableDatabase().execSQL(sql);
			} catch (Exception e) {
				
			}
		}
		
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	/**
	 * 获取所有专辑
	 */
	public final List<AlbumInfoDatas> getAllAlbums() {
		
		List<AlbumInfoDatas> list = new ArrayList<AlbumInfoDatas>();
		
		// No ordering is requested, so rows come back in whatever order SQLite returns.
		Cursor cursor = dbHelper.getWritableDatabase().query(tableName, null, null, null, null, null, null, null);
		if (cursor != null) {
			
			// An exception mid-loop ends the read, and the rows gathered so far are returned.
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					
					AlbumInfoDatas data = new AlbumInfoDatas();
					// Reads by position, which must match the CREATE order: 1 albumname, 2
					// tablename, 3 albumimage, 4 albumnumber. Column 0, the ID, is not copied.
					data.setAlbumName(cursor.getString(1));
					data.setAlbumImage(cursor.getString(3));
					data.setAlbumNumber(cursor.getInt(4));
					data.setTableName(cursor.getString(2));
					list.add(data);
					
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
	
	/** 
	 * 通过表名获取专辑
	 */
	public final AlbumInfoDatas getAlbumByTableName(String tableName) {
		
		AlbumInfoDatas data = null;
		// result is only handed out through data once a row is found, so the method returns null
		// when nothing matches or the query throws.
		AlbumInfoDatas result = new AlbumInfoDatas();
		
		String sql = "SELECT * FROM " + this.tableName + " WHERE tablename = \"" + escape(tableName) + "\"";
		
		Cursor c = null;
		
		try {
			
			c = dbHelper.getWritableDatabase().rawQuery(sql, null);
			if (hasItemInDb(c)) {
				c.moveToFirst();
				
				result.setAlbumName(c.getString(1));
				result.setAlbumImage(c.getString(3));
				result.setAlbumNumber(c.getInt(4));
				result.setTableName(c.getString(2));
				data = result;
			}
			
		} catch (Exception e) {
			
		}
		
		if (c != null) {
			c.close();
		}
		
		if (dbHelper != null) {
			dbHelper.close();
		}
		return data;
	}
	
	/** 
	 * 更新专辑名
	 */
	public final void updateAlbumName(String albumName, String tableName) {
		
		// Only the row whose tablename matches is changed, and the statement goes to the inherited
		// updateById.
		String sql = "UPDATE " + this.tableName + " SET albumname = " + "\"" + escape(albumName) + "\"" + " WHERE tablename = " + "\"" + escape(tableName) + "\"";
		updateById(sql);
	}
	
	/**
	 * 更新专辑包含视频数量
	 */
	public final void updateAlbumNumber(int number, String tableName) {
		
		// number is an int, so it goes into the SQL unquoted.
		String sql = "UPDATE " + this.tableName + " SET albumnumber = " + number + " WHERE tablename = " + "\"" + escape(tableName) + "\"";
		updateById(sql);
	}
	
	/** 
	 * 通过表名看专辑是否存在
	 */
	public final boolean hasAlbumTable(String tableName) {
		
		String sql = "SELECT * FROM " + this.tableName + " WHERE tablename = \"" + escape(tableName) + "\"";
		
		// The answer comes from the inherited isExistById for this query.
		return isExistById(sql);
	}
	
	/**
	 * 通过专辑名看专辑是否存在
	 */
	public final boolean hasAlbumName(String albumName) {
		
		String sql = "SELECT * FROM " + tableName + " WHERE albumname = \"" + escape(albumName) + "\"";
		
		return isExistById(sql);	
	}
	
	/** 
	 * 删除专辑
	 */
	public final void deleteAlbum(String tableName) {
		
		// The row is picked by its tablename and passed to the inherited deleteById.
		String sql = "DELETE FROM " + this.tableName + " WHERE tablename = \"" + escape(tableName) + "\"";
		
		deleteById(sql);
	}
}
