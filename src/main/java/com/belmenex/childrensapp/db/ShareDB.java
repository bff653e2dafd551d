package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belmenex.childrensapp.datas.ShareDbData;

import java.util.ArrayList;
import java.util.List;

public class ShareDB extends BaseDatabase {
	
	private static final String TAG = ShareDB.class.getSimpleName();
	public static final String SHARE_TABLE_NAME = "shares";
	private static final int MAX_NUM = 3000;
	
	private static final int ParentIdColume = 1;
	private static final int VideoIdColume = 2;
	private static final int PlatformTypeColume = 3;

	private String TABLE_NAME = null;
	private Context mContext = null;
	private DatabaseHelper mDatabaseHelper = null;
	
	public ShareDB(Context context, String tableName)
	{
		super(context);
		this.mContext = context;
		this.TABLE_NAME = tableName;
		if (this.mDatabaseHelper == null) {
			this.mDatabaseHelper = new DatabaseHelper(context);
		}
		if (!this.mDatabaseHelper.tabbleIsExist(this.TABLE_NAME)) {
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE IF NOT EXISTS ");
			builder.append(this.TABLE_NAME);
			builder.append("(");
			builder.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
			builder.append("parentid INTEGER, ");
			builder.append("videoid INTEGER UNIQUE ,");
			builder.append("platformtype INTEGER");
			builder.append(");");
			this.mDatabaseHelper.createTable(builder.toString());
		}
		if (this.mDatabaseHelper != null) {
			this.mDatabaseHelper.close();
		}
	}

	public void insertDatas(ShareDbData data) {
		try {
			ContentValues values = new ContentValues();
			values.put( "parentid", data.getParentId());
			values.put( "videoid", data.getVideoId());
			values.put( "platformtype", data.getPlatformType());
			this.mDatabaseHelper.getWritableDatabase().replace(this.TABLE_NAME, null, values);
		} catch (Exception e) {
			
		}
		if (getTotalCount() > MAX_NUM) {
			StringBuilder deleteSql = new StringBuilder();
			deleteSql.append("DELETE FROM ").append(this.TABLE_NAME).append(" WHERE id = ");
			deleteSql.append("(SELECT MIN(id) FROM ").append(this.TABLE_NAME).append(" );");
			try {
				this.mDatabaseHelper.getWritableDatabase().execSQL(deleteSql.toString());
			} catch (Exception e) {}
		}
		if (this.mDatabaseHelper != null) {
			this.mDatabaseHelper.close();
		}
	}

	public List<ShareDbData> getAllData() {
		List<ShareDbData> dbList = new ArrayList<ShareDbData>();
		Cursor  cursor = this.mDatabaseHelper.getWritableDatabase().query(this.TABLE_NAME, 
																			null, null, null, 
																			null, null, "ID DESC", null);
		if (cursor != null) {
			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					ShareDbData data = new ShareDbData();
					data.setParentId(cursor.getInt(ParentIdColume));
					data.setVideoId(cursor.getInt(VideoIdColume));
					data.setPlatformType(cursor.getInt(PlatformTypeColume));
					dbList.add(data);
				}
			} catch (Exception e) {}
		}
		if (cursor != null) {
			cursor.close();
		}
		if (this.mDatabaseHelper != null) {
			this.mDatabaseHelper.close();
		}
		return dbList;
	}
	
	public int getTotalCount() {
		StringBuilder countSql = new StringBuilder();
		countSql.append("SELECT id From ").append(this.TABLE_NAME);
		return super.getInfoDataCount(countSql.toString());
	}
	
	public void clearAllData() {
		StringBuilder deleteSql = new StringBuilder();
		deleteSql.append("DELETE FROM ").append(this.TABLE_NAME);
		super.execute(deleteSql.toString());
	}

	/**
	 * 根据视频id、父id和平台类型查询分享记录是否存在于本地
	 * @param videoId
	 * @param parentId
	 * @param platformType
	 */
	public boolean isExistById(int videoId, int parentId, int platformType) {
		StringBuilder querySql = new StringBuilder();
		querySql.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE");
		querySql.append(" videoid = ").append(videoId).append(" AND");
		querySql.append(" parentid = ").append(parentId).append(" AND");
		querySql.append(" platformtype = ").append(platformType);
		return super.isExistById(querySql.toString());
	}
}
