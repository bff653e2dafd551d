/*
 * Stores VideoInfoData records in one SQLite table whose name is fixed at construction, keeping
 * one row per videoid and trimming the table back once it passes 300 rows. The constructor creates
 * the table if mDatabaseHelper reports it missing. insertDatas writes a whole record through
 * replace and then drops the oldest row. getAllData and queryByVideoId turn rows back into
 * VideoInfoData by fixed column index. The update, existence, delete, clear and count methods only
 * build SQL strings and pass them to the inherited BaseDatabase methods. Methods that use
 * mDatabaseHelper directly close it before returning, and the next call asks the same helper for
 * getWritableDatabase again.
 */
package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belmenex.childrensapp.datas.VideoInfoData;

import java.util.ArrayList;
import java.util.List;

public class CollectionDb extends BaseDatabase{
	private static final String TAG = CollectionDb.class.getSimpleName();
	/** 卡通表 */
	public static final String CARTOON_TABLE_NAME = "CartoonCollection";
	/** 故事表 */
	public static final String STORY_TABLE_NAME = "StoryCollection";
	/** 儿歌表 */
	public static final String SONG_TABLE_NAME = "SongCollection";
	/** 启蒙百科表 */
	public static final String CYCLOPEDIA_TABLE_NAME = "CyclopediaCollection";
	/** 默认的key值的Table Name */
	public static final String DEFAULT_ALBUM_LIST = "default_album_list";
	/**
	 * Set once in the constructor and spliced directly into every SQL string here, so it must be a
	 * valid table name; the four public table constants above give such names.
	 */
	private String TABLE_NAME = null;
	private Context mContext = null;
	private DatabaseHelper mDatabaseHelper = null;
	// 表中最大条目数量
	private static final int MAX_NUM = 300;
	/**
	 * Each index is the column's position in the constructor's CREATE TABLE, with ID at 0; here
	 * duration sits at 20 and totalnum at 21, so adding or reordering a column means renumbering
	 * these.
	 */
	private static final int ParentIdColume=1;
	private static final int ParentNameColume=2;
	private static final int VideoIdColume=3;
	private static final int VideoNameColume=4;
	private static final int TypeColume=5;
	private static final int MediaTypeColume=6;
	private static final int ImageUrlColume=7;
	private static final int DetailUrlColume=8;
	private static final int ProgramListUrlColume=9;
	private static final int FreeColume=10;
	private static final int ProductIdColume=11;
	private static final int ProductPriceColume=12;
	private static final int TerminalStateUrlColume=13;
	private static final int HistoryTimeColume=14;
	private static final int TotalTimeColume=15;
	private static final int IsFromHistoryColume=16;
	private static final int PlayCountColume=17;
	private static final int PlayUrlColume=18;
	private static final int SeriesPageUrlColume=19;
	private static final int DurationColume=20;
	private static final int TotalNumColum=21;
	

	/**
	 * videoid is declared UNIQUE, which is what lets insertDatas overwrite an existing entry
	 * instead of adding a second one. The helper is closed once the table exists.
	 */
	public CollectionDb(Context context, String tableName) {
		super(context);
		mContext = context;
		TABLE_NAME = tableName;
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DatabaseHelper(context);
		}
		if (!mDatabaseHelper.tabbleIsExist(TABLE_NAME)) {
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
			"(ID INTEGER PRIMARY KEY AUTOINCREMENT, parentid INTEGER, parentname VARCHAR, videoid INTEGER UNIQUE"
			+", videoname VARCHAR, type INTEGER, mediatype INTEGER, imageurl VARCHAR, detailurl VARCHAR"
			+", programlisturl VARCHAR, free INTEGER, productid INTEGER, productprice INTEGER" 
			+", terminalstateurl VARCHAR, historytime INTEGER, totalTime INTEGER, isfromhistory INTEGER, playcount INTEGER" 
			+", playurl VARCHAR, seriespageurl VARCHAR, duration VARCHAR, totalnum INTEGER);";
			mDatabaseHelper.createTable(sql);
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}

	/**
	 * 插入收藏数据
	 *
	 */
	public void insertDatas(VideoInfoData infoData) {
		// All 21 data columns are filled from infoData; ID is left out so AUTOINCREMENT assigns
		// it.
		ContentValues contentValues = new ContentValues();
		contentValues.put("parentid", infoData.getmParentId());
		contentValues.put("parentname", infoData.getmParentName());
		contentValues.put("videoid", infoData.getmVideoId());
		contentValues.put("videoname", infoData.getmVideoName());
		contentValues.put("type", infoData.getmType());
		contentValues.put("mediatype", infoData.getmMediaType());
		contentValues.put("imageurl", infoData.getmImageUrl());
		contentValues.put("detailurl", infoData.getmDetailUrl());
		contentValues.put("programlisturl", infoData.getmProgramListUrl());
		contentValues.put("free", infoData.getmFree());
		contentValues.put("productid", infoData.getmProductid());
		contentValues.put("productprice", infoData.getmProductprice());
		contentValues.put("terminalstateurl", infoData.getmTerminalStateUrl());
		contentValues.put("historytime", infoData.getmHistoryTime());
		contentValues.put("totalTime", infoData.getmTotalTime());
		contentValues.put("isfromhistory", infoData.getmIsFromHistory());
		contentValues.put("playcount", infoData.getmPlayCount());
		contentValues.put("playurl", infoData.getmPlayUrl());
		contentValues.put("seriespageurl", infoData.getmSeriesPageUrl());
		contentValues.put("duration", infoData.getmDuration());
		contentValues.put("totalnum", infoData.getmTotalNum());
		try {
			// replace is INSERT OR REPLACE, so a row with the same videoid is deleted and a new
			// row inserted with a larger ID. Example: re-saving videoid 42, stored under ID 5
			// while the highest ID is 120, gives it ID 121, so it moves to the top of getAllData
			// and becomes the last row trimmed. Any exception is swallowed and the trim check
			// still runs.
			mDatabaseHelper.getWritableDatabase().replace(TABLE_NAME, null, contentValues);
		} catch (Exception e) {
		}

		// insert的时候，看表中的条目数量，超过限制，就删除最早的一条
		if (getTotalCount() > MAX_NUM) {

			// Runs after the replace so the new row is counted. Only the single row with the
			// smallest ID is removed per call; if getTotalCount returns 301, one row goes and 300
			// remain.
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE id = (SELECT MIN(id) FROM " + TABLE_NAME + " );";
			try {
				mDatabaseHelper.getWritableDatabase().execSQL(sql);
			} catch (Exception e) {
			}
		}
		// Reached even when the replace or the delete threw, since both exceptions are caught
		// above.
		mDatabaseHelper.close();
	}

	/**
	 * 获取全部数据datas
	 * 
	 * @return List<VideoInfoData>
	 */
	public List<VideoInfoData> getAllData() {
		// Rows come back newest ID first. An empty table gives an empty list, because isAfterLast
		// is already true after moveToFirst. There is no try block here, so a failing query
		// propagates to the caller.
		List<VideoInfoData> mDataInfoList = new ArrayList<VideoInfoData>();
		// A null column list selects every column in table order, which is the order the index
		// constants assume.
		Cursor cursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, 
			null, null, null, null, null, "ID DESC", null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				VideoInfoData dataInfo=new VideoInfoData();
				dataInfo.setmParentId(cursor.getInt(ParentIdColume));
				dataInfo.setmParentName(cursor.getString(ParentNameColume));
				dataInfo.setmVideoId(cursor.getInt(VideoIdColume));
				dataInfo.setmVideoName(cursor.getString(VideoNameColume));
				dataInfo.setmType(cursor.getInt(TypeColume));
				dataInfo.setmMediaType(cursor.getInt(MediaTypeColume));
				dataInfo.setmImageUrl(cursor.getString(ImageUrlColume));
				dataInfo.setmDetailUrl(cursor.getString(DetailUrlColume));
				dataInfo.setmProgramListUrl(cursor.getString(ProgramListUrlColume));
				dataInfo.setmFree(cursor.getInt(FreeColume));
				dataInfo.setmProductid(cursor.getInt(ProductIdColume));
				dataInfo.setmProductprice(cursor.getInt(ProductPriceColume));
				dataInfo.setmTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
				dataInfo.setmHistoryTime(cursor.getInt(HistoryTimeColume));
				dataInfo.setmTotalTime(cursor.getInt(TotalTimeColume));
				dataInfo.setmIsFromHistory(cursor.getInt(IsFromHistoryColume));
				dataInfo.setmPlayCount(cursor.getInt(PlayCountColume));
				dataInfo.setmPlayUrl(cursor.getString(PlayUrlColume));
				dataInfo.setmSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
				dataInfo.setmDuration(cursor.getString(DurationColume));
				dataInfo.setmTotalNum(cursor.getInt(TotalNumColum));
				// Compilation fields are derived from type and mediatype. A type other than 1
				// gives compilation id -1. Type 1 with mediatype 0 uses the row's own videoid,
				// parentname and imageurl as compilation id, name and image; for example, videoid
				// 42 gives compilation id 42. Type 1 with any other mediatype leaves these fields
				// as the new VideoInfoData had them.
				if(cursor.getInt(TypeColume)!=1){
					dataInfo.setmCompilationId(-1);
				}else{
					if(cursor.getInt(MediaTypeColume)==0){
						dataInfo.setmCompilationId(cursor.getInt(VideoIdColume));
						dataInfo.setmCompilationName(cursor.getString(ParentNameColume));
						dataInfo.setmCompilationImage(cursor.getString(ImageUrlColume));
					}
				}
				mDataInfoList.add(dataInfo);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
		return mDataInfoList;
	}

	/**
	 * 根据视频id查找收藏数据
	 * @param videoID
	 * @return VideoInfoData，不存在或出错时为null
	 */

	public VideoInfoData queryByVideoId(int videoID) {
		
		Cursor cursor = null;
		// Since videoid is UNIQUE, at most one row matches, and only the first is read. Unlike
		// getAllData, no compilation fields are set here.
		VideoInfoData dataInfo = new VideoInfoData();
		String sql = "SELECT * FROM "+ TABLE_NAME + " WHERE videoid = " + videoID;
		try {
			cursor = mDatabaseHelper.getWritableDatabase().rawQuery(sql, null);
			if (hasItemInDb(cursor)) {
				cursor.moveToFirst();
				dataInfo.setmParentId(cursor.getInt(ParentIdColume));
				dataInfo.setmParentName(cursor.getString(ParentNameColume));
				dataInfo.setmVideoId(cursor.getInt(VideoIdColume));
				dataInfo.setmVideoName(cursor.getString(VideoNameColume));
				dataInfo.setmType(cursor.getInt(TypeColume));
				dataInfo.setmMediaType(cursor.getInt(MediaTypeColume));
				dataInfo.setmImageUrl(cursor.getString(ImageUrlColume));
				dataInfo.setmDetailUrl(cursor.getString(DetailUrlColume));
				dataInfo.setmProgramListUrl(cursor.getString(ProgramListUrlColume));
				dataInfo.setmFree(cursor.getInt(FreeColume));
				dataInfo.setmProductid(cursor.getInt(ProductIdColume));
				dataInfo.setmProductprice(cursor.getInt(ProductPriceColume));
				dataInfo.setmTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
				dataInfo.setmHistoryTime(cursor.getInt(HistoryTimeColume));
				dataInfo.setmTotalTime(cursor.getInt(TotalTimeColume));
				dataInfo.setmIsFromHistory(cursor.getInt(IsFromHistoryColume));
				dataInfo.setmPlayCount(cursor.getInt(PlayCountColume));
				dataInfo.setmPlayUrl(cursor.getString(PlayUrlColume));
				dataInfo.setmSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
				dataInfo.setmDuration(cursor.getString(DurationColume));
				dataInfo.setmTotalNum(cursor.getInt(TotalNumColum));
			}else{
				dataInfo=null;
			}
		} catch (Exception e) {
			dataInfo=null;
		}
		if (cursor != null) {
			cursor.close();
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
		return dataInfo;
	}

	
	/**
	 * 根据id更新播放时间
	 *
	 */
	public void updatePlayTimeById(int infoId,int playTime) {
		// infoId is matched against videoid, not the ID key, and playTime is written to
		// historytime. Note the argument order: id first, value second.
		String strSQL = "UPDATE "+TABLE_NAME+" SET historytime = " + playTime
				+ " WHERE videoid= " + infoId;
		super.updateById(strSQL);
	}
	
	/**
	 * 根据id判断数据是否存在
	 * 
	 * @param videoId
	 */
	public boolean isExistById(int videoId) {
		// Matches on videoid; the check itself is left to the inherited isExistById, which
		// receives the full query string.
		String strSQL = "SELECT * FROM " + TABLE_NAME + " WHERE videoid = "
				+ videoId;
		return super.isExistById(strSQL);
	}

	/**
	 * 删除表中对应videoId的数据
	 * 
	 * @param videoId
	 */
	public void deleteDataById(int videoId) {
		// Removes only the row for this videoid. Other rows keep their IDs, so the MIN(id) trim
		// order in insertDatas is unchanged.
		String strSQL = "DELETE FROM " + TABLE_NAME + " WHERE videoid = "
				+ videoId;
		super.deleteById(strSQL);
	}

	/**
	 * 清空表中所有数据
	 * 
	 */
	public void clearAllData() {
		// Deletes every row but keeps the table. With AUTOINCREMENT, later inserts continue above
		// the highest ID ever used instead of restarting at 1.
		String strSQL = "DELETE FROM " + TABLE_NAME;
		super.clearAllData(strSQL);
	}
	
	/**
	 * 获取当前表的总条目数
	 * @return 条目数
	 */
	public int getTotalCount(){
		// Selects one id per row and leaves turning that into a number to the inherited
		// getInfoDataCount; insertDatas compares the result with MAX_NUM.
		String sql = "SELECT id From " + TABLE_NAME;
		return super.getInfoDataCount(sql);
	}
}
