/*
 * Stores download records in one SQLite table whose name is fixed at construction, one row per
 * videoid. Each row holds the same base fields as the collection tables plus finish flag, size,
 * progress, file path, duration and pause flag. insertDatas writes a whole record through replace
 * and trims the oldest row past 300 rows. The update methods change a single download column in
 * place by videoid, so progress or pause state can be recorded without rewriting the row.
 * getAllData and queryByVideoId map rows back to VideoInfoData by fixed column index, and
 * getFileSizeById reads the stored size through queryByVideoId.
 */
package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belmenex.childrensapp.datas.VideoInfoData;

import java.util.ArrayList;
import java.util.List;

public class DownloadDb extends BaseDatabase{
	private static final String TAG = DownloadDb.class.getSimpleName();
	/** 视频下载表 */
	public static final String VIDEO_TABLE_NAME = "VideoDownloads";
	/** 音频下载表 */
	public static final String AUDIO_TABLE_NAME = "AudioDownloads";
	/**
	 * Spliced directly into every SQL string; VIDEO_TABLE_NAME and AUDIO_TABLE_NAME are the two
	 * names declared above.
	 */
	private String TABLE_NAME = null;
	private Context mContext = null;
	private DatabaseHelper mDatabaseHelper = null;
	// 表中最大条目数量
	private static final int MAX_NUM = 300;
	/**
	 * Each index is the column's position in the CREATE TABLE below, with ID at 0. The first 19
	 * match CollectionDb. From 20 on the layout differs, with duration at 24 here and 20 there, so
	 * indices cannot be copied between the two classes.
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
	/**
	 * From here the indices follow the download-only part of CREATE TABLE. getAllData sets
	 * programsize before isfinish, but each read is by index, so the order of the setter calls
	 * does not matter.
	 */
	private static final int IsFinishColume=20;
	private static final int ProgramSizeColume=21;
	private static final int CurrentProgressColume=22;
	private static final int FilePathColume=23;
	private static final int ProgramDuration=24;
	private static final int IsPauseColume=25;

	/**
	 * Same creation pattern as the collection tables: videoid is UNIQUE so replace keeps one row
	 * per download, and the helper is closed once the table exists.
	 */
	public DownloadDb(Context context, String tableName) {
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
			+", playurl VARCHAR, seriespageurl VARCHAR, isfinish INTEGER,programsize INTEGER,currentprogress INTEGER, filepath VARCHAR"
			+",duration VARCHAR, ispause INTEGER);";
			mDatabaseHelper.createTable(sql);
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}

	/**
	 * 插入下载数据
	 *
	 */
	public void insertDatas(VideoInfoData infoData) {
		// Every column except ID is written. Calling this for a video already stored overwrites
		// all of its download state, including currentprogress, isfinish and ispause, with
		// whatever infoData holds now.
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
		contentValues.put("isfinish", infoData.getmIsFinish());
		contentValues.put("programsize", infoData.getmProgramSize());
		contentValues.put("currentprogress", infoData.getmCurrentProgress());
		contentValues.put("filepath", infoData.getmFilePath());
		contentValues.put("duration", infoData.getmDuration());
		// The boolean pause flag is stored as 1 or 0; getAllData and queryByVideoId map only 1
		// back to true.
		if(infoData.ismIsPause()){
			contentValues.put("ispause",1);
		}else{
			contentValues.put("ispause",0);
		}
		try {
			// INSERT OR REPLACE on the UNIQUE videoid removes an existing row and adds a new one
			// with a larger ID. A re-inserted download therefore moves to the front of getAllData
			// and to the back of the trim order. Failures are swallowed.
			mDatabaseHelper.getWritableDatabase().replace(TABLE_NAME, null, contentValues);
		} catch (Exception e) {
		}

		// insert的时候，看表中的条目数量，超过限制，就删除最早的一条
		if (getTotalCount() > MAX_NUM) {

			// Only the row with the smallest ID is deleted, one per insert; at 301 rows this
			// leaves 300. Only the database row is removed here; nothing in this method touches
			// the file named in filepath.
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE id = (SELECT MIN(id) FROM " + TABLE_NAME + " );";
			try {
				mDatabaseHelper.getWritableDatabase().execSQL(sql);
			} catch (Exception e) {
			}
		}
		if(mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}

	/**
	 * 获取全部数据datas
	 * 
	 * @return List<VideoInfoData>
	 */
	public List<VideoInfoData> getAllData() {
		// Rows come back newest ID first, and an empty table gives an empty list. Unlike
		// CollectionDb.getAllData, no compilation fields are derived and no totalnum is read,
		// since this table has no such column.
		List<VideoInfoData> mDataInfoList = new ArrayList<VideoInfoData>();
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
				dataInfo.setmProgramSize(cursor.getInt(ProgramSizeColume));
				dataInfo.setmIsFinish(cursor.getInt(IsFinishColume));
				dataInfo.setmCurrentProgress(cursor.getInt(CurrentProgressColume));
				dataInfo.setmFilePath(cursor.getString(FilePathColume));
				dataInfo.setmDuration(cursor.getString(ProgramDuration));
				if(cursor.getInt(IsPauseColume)==1){
					dataInfo.setmIsPause(true);
				}else{
					dataInfo.setmIsPause(false);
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
	 * 根据视频id查找下载数据
	 * @param videoID
	 * @return VideoInfoData，不存在或出错时为null
	 */

	public VideoInfoData queryByVideoId(int videoID) {
		
		Cursor cursor = null;
		// Reads the same fields as getAllData, for the single row matching videoID; videoid is
		// UNIQUE, so there is at most one.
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
				dataInfo.setmProgramSize(cursor.getInt(ProgramSizeColume));
				dataInfo.setmIsFinish(cursor.getInt(IsFinishColume));
				dataInfo.setmCurrentProgress(cursor.getInt(CurrentProgressColume));
				dataInfo.setmFilePath(cursor.getString(FilePathColume));
				dataInfo.setmDuration(cursor.getString(ProgramDuration));
				if(cursor.getInt(IsPauseColume)==1){
					dataInfo.setmIsPause(true);
				}else{
					dataInfo.setmIsPause(false);
				}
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
	 * 根据id判断数据是否存在
	 * 
	 * @param videoId
	 */
	public boolean isExistById(int videoId) {
		// Matching is on videoid; the check itself is done by the inherited isExistById with this
		// query.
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
		// Removes only the database row for this videoid; the downloaded file at filepath is not
		// touched here.
		String strSQL = "DELETE FROM " + TABLE_NAME + " WHERE videoid = "
				+ videoId;
		super.deleteById(strSQL);
	}

	/**
	 * 清空表中所有数据
	 * 
	 */
	public void clearAllData() {
		// Empties the table without resetting AUTOINCREMENT, so new rows keep getting IDs larger
		// than any cleared one.
		String strSQL = "DELETE FROM " + TABLE_NAME;
		super.clearAllData(strSQL);
	}
	
	/**
	 * 获取当前表的总条目数
	 * @return 条目数
	 */
	public int getTotalCount(){
		// Selects one id per row and leaves counting to the inherited getInfoDataCount;
		// insertDatas compares the result with MAX_NUM.
		String sql = "SELECT id From " + TABLE_NAME;
		return super.getInfoDataCount(sql);
	}
	
	/**
	 * 根据id更新是否下载完成
	 *
	 */
	public void updateIsFinishById(int isFinish,int infoId) {
		// The new value comes first and the videoid second, the reverse of
		// CollectionDb.updatePlayTimeById. The same order holds for every update method below. The
		// match is on videoid, not the ID key.
		String strSQL = "UPDATE "+TABLE_NAME+" SET isfinish = " + isFinish
				+ " WHERE videoid= " + infoId;
		super.updateById(strSQL);
	}
	
	/**
	 * 根据id更新下载进度
	 *
	 */
	public void updateProgressById(int progress,int infoId) {
		// progress is written into currentprogress. A videoid with no row changes nothing, since
		// the UPDATE matches zero rows.
		String strSQL = "UPDATE "+TABLE_NAME+" SET currentprogress = " + progress
				+ " WHERE videoid= " + infoId;
		super.updateById(strSQL);
	}
	
	/**
	 * 根据id更新节目大小
	 *
	 */
	public void updateProgramSizeById(int programSize,int infoId) {
		// This column is the value getFileSizeById later returns for the same videoid.
		String strSQL = "UPDATE "+TABLE_NAME+" SET programsize = " + programSize
				+ " WHERE videoid= " + infoId;
		super.updateById(strSQL);
	}
	
	/**
	 * 根据id更新暂停状态
	 *
	 */
	public void updateIsPauseById(int isPause,int infoId) {
		// isPause is written exactly as given. Reads treat only 1 as paused, so any other value,
		// such as 2, reads back as not paused.
		String strSQL = "UPDATE "+TABLE_NAME+" SET ispause = " + isPause
				+ " WHERE videoid= " + infoId;
		super.updateById(strSQL);
	}

	/**
	 * 根据id获取文件大小
	 *
	 */
	public int getFileSizeById(int videoId){
		// Returns 0 when no row matches or the lookup throws, because queryByVideoId returns null
		// in both cases; a stored size of 0 looks the same. It goes through queryByVideoId, so the
		// helper is closed before this returns.
		int fileSize=0;
		VideoInfoData videoInfoData=queryByVideoId(videoId);
		if(videoInfoData!=null){
			fileSize=videoInfoData.getmProgramSize();
		}
		return fileSize;
	}
}
