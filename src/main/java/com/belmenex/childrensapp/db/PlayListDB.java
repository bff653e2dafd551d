/*
 * Stores play records of videos in an SQLite table whose name the caller chooses, with one row per
 * video id, and rebuilds VideoInfoData objects from those rows. insertDatas writes with REPLACE,
 * so a repeated video id loses its old row and gets a new, higher ID. It then trims the oldest row
 * once the count passes MAX_NUM. getAllData and queryByVideoId read rows back by fixed column
 * positions, while the update, existence, clear and count operations build SQL strings and hand
 * them to BaseDatabase methods. Each method here that uses mDatabaseHelper closes it before
 * returning, and the next call fetches the database again.
 */
package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belmenex.childrensapp.datas.VideoInfoData;

import java.util.ArrayList;
import java.util.List;

public class PlayListDB extends BaseDatabase {

	private static final String TAG = PlayListDB.class.getSimpleName();

	// 最多保存播放历史为300条
	private static final int MAX_NUM = 300;
	// 表名
	private String TABLE_NAME = null;

	/**
	 * One table name callers can pass to the constructor; nothing in this class uses it, since
	 * every statement is built from the per-instance TABLE_NAME.
	 */
	public static final String AUDIO_TABLE_NAME = "AudioPlayList";

	// 数据库操作
	private Context mContext = null;
	/**
	 * Kept separately from anything the base class holds; created in the constructor and reused by
	 * insertDatas, getAllData and queryByVideoId.
	 */
	private DatabaseHelper mDatabaseHelper = null;

	// 所对应的数据库字段
	private static final int ParentIdColume = 1;
	/**
	 * These indexes follow the column order of the CREATE TABLE statement, with ID at 0, so
	 * parentid is 1 and duration is 20. Reads select every column and then use these numbers, so
	 * adding or reordering a column means shifting them too.
	 */
	private static final int ParentNameColume = 2;
	private static final int VideoIdColume = 3;
	private static final int VideoNameColume = 4;
	private static final int TypeColume = 5;
	private static final int MediaTypeColume = 6; // 视频类型
	private static final int ImageUrlColume = 7; // 图标地址
	private static final int DetailUrlColume = 8; // 详情地址
	private static final int ProgramListUrlColume = 9; // 节目列表地址
	private static final int FreeColume = 10; // 是否收费
	private static final int ProductIdColume = 11;
	private static final int ProductPriceColume = 12;
	private static final int TerminalStateUrlColume = 13;
	// 视频播放时间点
	private static final int HistoryTimeColume = 14;
	// 保存项目总时长，
	private static final int TotalTimeColume = 15;
	private static final int IsFromHistoryColume = 16; // 是否是从历史记录中播放
	private static final int PlayCountColume = 17; // 是播放次数
	private static final int PlayUrlColume = 18; // 真实播放路径
	private static final int SeriesPageUrlColume = 19; // 所属系列Url

	private static final int DurationColume = 20; // 视频时长

	/**
	 * Binds this instance to tableName and creates that table when the helper reports it missing.
	 * The videoid UNIQUE constraint is what lets insertDatas replace an existing entry instead of
	 * adding a duplicate.
	 */
	public PlayListDB(Context context, String tableName) {
		super(context);
		mContext = context;
		TABLE_NAME = tableName;
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DatabaseHelper(mContext);
		}

		// 创建表
		if (!mDatabaseHelper.tabbleIsExist(TABLE_NAME)) {
			String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "parentid INTEGER, parentname VARCHAR, videoid INTEGER UNIQUE, "
					+ "videoname VARCHAR, " + "type INTEGER, mediatype INTEGER, "
					+ "imageurl VARCHAR, detailurl VARCHAR, " + "programlisturl VARCHAR, "
					+ "free INTEGER, productid INTEGER, " + "productprice INTEGER, "
					+ "terminalstateurl VARCHAR, historytime INTEGER, " + "totalTime INTEGER, "
					+ "isfromhistory INTEGER, playcount INTEGER, " + "playurl VARCHAR, "
					+ "seriespageurl VARCHAR, " + "duration VARCHAR);";

			mDatabaseHelper.createTable(createTableSql);
		}
		// Later methods obtain the database again through getWritableDatabase.
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}

	// 插入或替换数据，超出上限时删除最早的一条
	public void insertDatas(VideoInfoData historyData) {
		// Every VideoInfoData field is copied into the row, so historyData must be non-null
		// because its getters are called directly.
		ContentValues contentValues = new ContentValues();
		contentValues.put("parentid", historyData.getmParentId());
		contentValues.put("parentname", historyData.getmParentName());
		contentValues.put("videoid", historyData.getmVideoId());
		contentValues.put("videoname", historyData.getmVideoName());
		contentValues.put("type", historyData.getmType());
		contentValues.put("mediatype", historyData.getmMediaType());
		contentValues.put("imageurl", historyData.getmImageUrl());
		contentValues.put("detailurl", historyData.getmDetailUrl());
		contentValues.put("programlisturl", historyData.getmProgramListUrl());
		contentValues.put("free", historyData.getmFree());
		contentValues.put("productid", historyData.getmProductid());
		contentValues.put("productprice", historyData.getmProductprice());
		contentValues.put("terminalstateurl", historyData.getmTerminalStateUrl());
		contentValues.put("historytime", historyData.getmHistoryTime());
		contentValues.put("totalTime", historyData.getmTotalTime());
		contentValues.put("isfromhistory", historyData.getmIsFromHistory());
		contentValues.put("playcount", historyData.getmPlayCount());
		contentValues.put("playurl", historyData.getmPlayUrl());
		contentValues.put("seriespageurl", historyData.getmSeriesPageUrl());
		contentValues.put("duration", historyData.getmDuration());

		try {
			// REPLACE on a videoid already stored deletes that row and inserts a new one with the
			// next AUTOINCREMENT ID, so a replayed video becomes the newest entry and the total
			// stays the same. An exception here is swallowed, and the method still goes on to the
			// count check.
			mDatabaseHelper.getWritableDatabase().replace(TABLE_NAME, null, contentValues);
		} catch (Exception e) {

		}

		// At most one row is removed per call. Example: with 300 rows, inserting a new video gives
		// 301, which exceeds MAX_NUM, so the row with the smallest ID, the oldest insert, is
		// deleted and 300 remain. Replaying a stored video leaves the count at 300 and deletes
		// nothing.
		if (getTotalCount() > MAX_NUM) {
			// 删除id值最小的行
			String sqlcmd = "DELETE FROM " + TABLE_NAME + " WHERE id = (SELECT MIN(id) FROM "
					+ TABLE_NAME + " );";
			try {
				mDatabaseHelper.getWritableDatabase().execSQL(sqlcmd);
			} catch (Exception e) {
			}
		}

		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}

	// 查询该表所有的内容
	public List<VideoInfoData> getAllData() {
		List<VideoInfoData> mDataInfoList = new ArrayList<VideoInfoData>();
		// No selection or orderBy is given, so every row comes back in whatever order SQLite
		// returns, with all columns in table order to match the index constants.
		Cursor cursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, null, null, null,
				null, null, null, null);
		if (cursor != null) {
			VideoInfoData mInfoData = null;
			// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				mInfoData = new VideoInfoData();
				mInfoData.setmParentId(cursor.getInt(ParentIdColume));
				mInfoData.setmParentName(cursor.getString(ParentNameColume));
				mInfoData.setmVideoId(cursor.getInt(VideoIdColume));
				mInfoData.setmVideoName(cursor.getString(VideoNameColume));
				mInfoData.setmType(cursor.getInt(TypeColume));
				mInfoData.setmMediaType(cursor.getInt(MediaTypeColume));
				mInfoData.setmImageUrl(cursor.getString(ImageUrlColume));
				mInfoData.setmDetailUrl(cursor.getString(DetailUrlColume));
				mInfoData.setmProgramListUrl(cursor.getString(ProgramListUrlColume));
				mInfoData.setmFree(cursor.getInt(FreeColume));
				mInfoData.setmProductid(cursor.getInt(ProductIdColume));
				mInfoData.setmProductprice(cursor.getInt(ProductPriceColume));
				mInfoData.setmTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
				mInfoData.setmHistoryTime(cursor.getInt(HistoryTimeColume));
				mInfoData.setmTotalTime(cursor.getInt(TotalTimeColume));
				mInfoData.setmIsFromHistory(cursor.getInt(IsFromHistoryColume));
				mInfoData.setmPlayCount(cursor.getInt(PlayCountColume));
				mInfoData.setmPlayUrl(cursor.getString(PlayUrlColume));
				mInfoData.setmSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
				mInfoData.setmDuration(cursor.getString(DurationColume));
				mDataInfoList.add(mInfoData);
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

	// 查询视频信息
	public VideoInfoData queryByVideoId(int videoId) {
		VideoInfoData mInfoData = new VideoInfoData();
		Cursor cursor = null;
		// videoId is an int, so concatenating it gives a plain numeric comparison, and the UNIQUE
		// constraint means at most one row matches.
		String sqlStr = "SELECT * FROM " + TABLE_NAME + " WHERE videoid = " + videoId;
		try {
			cursor = mDatabaseHelper.getWritableDatabase().rawQuery(sqlStr, null);
			// When hasItemInDb reports no row, or any exception is thrown while reading, the
			// method returns null rather than an empty object, so callers must check for null.
			if (hasItemInDb(cursor)) {
				cursor.moveToFirst();
				mInfoData.setmParentId(cursor.getInt(ParentIdColume));
				mInfoData.setmParentName(cursor.getString(ParentNameColume));
				mInfoData.setmVideoId(cursor.getInt(VideoIdColume));
				mInfoData.setmVideoName(cursor.getString(VideoNameColume));
				mInfoData.setmType(cursor.getInt(TypeColume));
				mInfoData.setmMediaType(cursor.getInt(MediaTypeColume));
				mInfoData.setmImageUrl(cursor.getString(ImageUrlColume));
				mInfoData.setmDetailUrl(cursor.getString(DetailUrlColume));
				mInfoData.setmProgramListUrl(cursor.getString(ProgramListUrlColume));
				mInfoData.setmFree(cursor.getInt(FreeColume));
				mInfoData.setmProductid(cursor.getInt(ProductIdColume));
				mInfoData.setmProductprice(cursor.getInt(ProductPriceColume));
				mInfoData.setmTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
				mInfoData.setmHistoryTime(cursor.getInt(HistoryTimeColume));
				mInfoData.setmTotalTime(cursor.getInt(TotalTimeColume));
				mInfoData.setmIsFromHistory(cursor.getInt(IsFromHistoryColume));
				mInfoData.setmPlayCount(cursor.getInt(PlayCountColume));
				mInfoData.setmPlayUrl(cursor.getString(PlayUrlColume));
				mInfoData.setmSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
				mInfoData.setmDuration(cursor.getString(DurationColume));
			} else {
				mInfoData = null;
			}
		} catch (Exception e) {
			mInfoData = null;
		}

		if (cursor != null) {
			cursor.close();
		}
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
		return mInfoData;
	}

	public void updatePlayTimeById(int videoId, int time) {
		// Only historytime changes; a videoId with no row updates nothing.
		String sqlCmd = "UPDATE " + TABLE_NAME + " SET " + "historytime" + " = " + time
				+ " WHERE videoid= " + videoId;

		super.updateById(sqlCmd);
	}

	public boolean isExistById(int videoId) {
		String queryString = "SELECT * FROM " + TABLE_NAME + " WHERE videoid = " + videoId;
		return super.isExistById(queryString);
	}

	public void clearAllData() {
		String sqlcmd = "DELETE FROM " + TABLE_NAME;
		super.clearAllData(sqlcmd);
	}

	public int getTotalCount() {
		// The count comes from the base class running this query, and insertDatas compares it
		// against MAX_NUM after each insert.
		String sqlCmd = "SELECT id From " + TABLE_NAME;
		return super.getInfoDataCount(sqlCmd);
	}

}
