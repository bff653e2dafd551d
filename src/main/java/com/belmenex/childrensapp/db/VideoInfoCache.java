/*
 * Caches up to 150 video records in a caller-named SQLite table of 24 columns: an ID followed by
 * 23 fields copied to and from VideoInfoData. saveVideoInfo upserts a record keyed on the UNIQUE
 * videoid, then deletes the lowest-ID row when getVideoCount is above 150. Both list readers walk
 * the whole table newest first and rebuild objects by column position, so the CREATE column order
 * and the getInt/getString indices must stay in step. saveVideoInfo and both readers close the
 * helper when they finish.
 */
package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belmenex.childrensapp.datas.VideoInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存到数据库的视频信息，最多保存150条。
 */

public class VideoInfoCache extends BaseDatabase {

	private static final String TAG = VideoInfoCache.class.getSimpleName();
	private String tableName = null;
	private Context context = null;
	private DatabaseHelper dbHelper = null;
	
	public VideoInfoCache(Context context, String tableName) {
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
			// videoid is UNIQUE, which makes it the key for hasVideo, deleteVideo and the replace
			// in saveVideoInfo.
			builder.append("parentid INTEGER, parentname VARCHAR, videoid INTEGER UNIQUE, videoname VARCHAR, ");
			builder.append("type INTEGER, mediatype INTEGER, ");
			builder.append("imageurl VARCHAR, detailurl VARCHAR, programlisturl VARCHAR, ");
			builder.append("free INTEGER, productid INTEGER, productprice INTEGER, terminalstateurl VARCHAR, ");
			builder.append("historytime INTEGER, totalTime INTEGER, isfromhistory INTEGER, ");
			builder.append("playcount INTEGER, playurl VARCHAR, seriespageurl VARCHAR, duration VARCHAR,");
			// compilationid lands at position 21, the index getVideoInfosByCompilationId filters
			// on.
			builder.append("compilationid INTEGER, compilationname VARCHAR, compilationimage VARCHAR");
			builder.append(");");
			
			dbHelper.createTable(builder.toString());
		}
		
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	public final void saveVideoInfo(VideoInfoData data) {
		
		// A failure anywhere in building or writing the row is swallowed, and the size check below
		// still runs.
		try {
			
			ContentValues values = new ContentValues();
			values.put("parentid", data.getmParentId());
			values.put("parentname", data.getmParentName());
			values.put("videoid", data.getmVideoId());
			values.put("videoname", data.getmVideoName());
			values.put("type", data.getmType());
			values.put("mediatype", data.getmMediaType());
			
			values.put("imageurl", data.getmImageUrl());
			values.put("detailurl", data.getmDetailUrl());
			values.put("programlisturl", data.getmProgramListUrl());
			
			values.put("free", data.getmFree());
			values.put("productid", data.getmProductid());
			values.put("productprice", data.getmProductprice());
			values.put("terminalstateurl", data.getmTerminalStateUrl());
			
			values.put("historytime", data.getmHistoryTime());
			values.put("totalTime", data.getmTotalTime());
			values.put("isfromhistory", data.getmIsFromHistory());
			
			values.put("playcount", data.getmPlayCount());
			values.put("playurl", data.getmPlayUrl());
			values.put("seriespageurl", data.getmSeriesPageUrl());
			values.put("duration", data.getmDuration());
			values.put("compilationid", data.getmCompilationId());
			values.put("compilationname", data.getmCompilationName());
			values.put("compilationimage", data.getmCompilationImage());
			
			// On a videoid clash, replace removes the old row and inserts a new one with a higher
			// ID. A re-saved video therefore moves to the newest end and is the last to be
			// trimmed.
			dbHelper.getWritableDatabase().replace(tableName, null, values);
			
		} catch (Exception e) {
			
		}
		
		// getVideoCount runs its own query. Only one row is removed per save: 150 stored plus one
		// new gives 151, the MIN(id) row goes, and 150 remain.
		if (getVideoCount() > 150) {
			
			// 删除第一条
			String sql = "DELETE FROM " + tableName + " WHERE id = (SELECT MIN(id)" + " FROM " + tableName + " );";
			try {
				dbHelper.getWritableDatabase().execSQL(sql);
			} catch (Exception e) {
				
			}
		}
		
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	public final List<VideoInfoData> getVideoInfosByCompilationId(int id) {
		
		List<VideoInfoData> list = new ArrayList<VideoInfoData>();
		// Reads every row newest first and filters in Java rather than in SQL.
		Cursor cursor = dbHelper.getWritableDatabase().query(tableName, null, null, null, null, null, "ID DESC", null);
		if (cursor != null) {
			
			// moveToFirst sits outside the per-row try. Each row has its own try, so a row that
			// throws is skipped and the loop goes on to the next.
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				
				try {
					// 只取出指定专辑ID的视频
					if(cursor.getInt(21) == id) {
						
						VideoInfoData data = new VideoInfoData();

						// Positions follow the CREATE order: 1 parentid through 6 mediatype, 7 to
						// 9 the three URLs, 10 to 13 the product fields, 14 to 16 the history
						// fields, 17 to 20 the play fields, 21 to 23 the compilation fields.
						data.setmParentId(cursor.getInt(1));
						data.setmParentName(cursor.getString(2));
						data.setmVideoId(cursor.getInt(3));
						data.setmVideoName(cursor.getString(4));
						data.setmType(cursor.getInt(5));
						data.setmMediaType(cursor.getInt(6));
						
						data.setmImageUrl(cursor.getString(7));
						data.setmDetailUrl(cursor.getString(8));
						data.setmProgramListUrl(cursor.getString(9));
						
						data.setmFree(cursor.getInt(10));
						data.setmProductid(cursor.getInt(11));
						data.setmProductprice(cursor.getInt(12));
						data.setmTerminalStateUrl(cursor.getString(13));
						
						data.setmHistoryTime(cursor.getInt(14));
						data.setmTotalTime(cursor.getInt(15));
						data.setmIsFromHistory(cursor.getInt(16));
						
						data.setmPlayCount(cursor.getInt(17));
						data.setmPlayUrl(cursor.getString(18));
						data.setmSeriesPageUrl(cursor.getString(19));
						data.setmDuration(cursor.getString(20));
						data.setmCompilationId(cursor.getInt(21));
						data.setmCompilationName(cursor.getString(22));
						data.setmCompilationImage(cursor.getString(23));
						
						list.add(data);
					}
				} catch (Exception e) {
					
				}
				cursor.moveToNext();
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
	
	public final List<VideoInfoData> getAllVideoInfos() {
		
		List<VideoInfoData> list = new ArrayList<VideoInfoData>();
		// Same row mapping as the compilation query but without the filter: newest first, and a
		// row that throws is left out.
		Cursor cursor = dbHelper.getWritableDatabase().query(tableName, null, null, null, null, null, "ID DESC", null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				try {
					
					VideoInfoData data = new VideoInfoData();

					data.setmParentId(cursor.getInt(1));
					data.setmParentName(cursor.getString(2));
					data.setmVideoId(cursor.getInt(3));
					data.setmVideoName(cursor.getString(4));
					data.setmType(cursor.getInt(5));
					data.setmMediaType(cursor.getInt(6));
					
					data.setmImageUrl(cursor.getString(7));
					data.setmDetailUrl(cursor.getString(8));
					data.setmProgramListUrl(cursor.getString(9));
					
					data.setmFree(cursor.getInt(10));
					data.setmProductid(cursor.getInt(11));
					data.setmProductprice(cursor.getInt(12));
					data.setmTerminalStateUrl(cursor.getString(13));
					
					data.setmHistoryTime(cursor.getInt(14));
					data.setmTotalTime(cursor.getInt(15));
					data.setmIsFromHistory(cursor.getInt(16));
					
					data.setmPlayCount(cursor.getInt(17));
					data.setmPlayUrl(cursor.getString(18));
					data.setmSeriesPageUrl(cursor.getString(19));
					data.setmDuration(cursor.getString(20));
					data.setmCompilationId(cursor.getInt(21));
					data.setmCompilationName(cursor.getString(22));
					data.setmCompilationImage(cursor.getString(23));
					
					list.add(data);
					
				} catch (Exception e) {
					
				}
				cursor.moveToNext();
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
	
	public final boolean hasVideo(int videoid) {
		// videoid is an int, so it goes into the SQL unquoted.
		String sql = "SELECT * FROM " + tableName + " WHERE videoid = " + videoid;
		return isExistById(sql);
	}
	
	public final void deleteVideo(int videoid) {
		
		String sql = "DELETE FROM " + tableName + " WHERE videoid = " + videoid;
		// Removes the row with this videoid through the inherited deleteById.
		deleteById(sql);
	}
	
	public final int getVideoCount() {
		// Counts through the inherited getInfoDataCount. SQLite matches id to the ID column
		// regardless of case.
		String sql = "SELECT id From " + tableName;
		return getInfoDataCount(sql);
	}

}
