package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.BookDatas;
import com.belmenex.childrensapp.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserRecordsDB extends BaseDatabase {

	private static final String TAG = UserRecordsDB.class.getSimpleName();
	public static final String RECORD_TABLE_NAME = "UserRecord";
	private static final int MAX_NUM = 500;
	
	private static final int RecordIdColume = 1;
	private static final int InfoIdColume = 2;
	private static final int NameColume = 3;
	private static final int NickNameColume = 4;
	private static final int ImageColume = 5;
	private static final int ContentImageColume = 6;
	private static final int AvatarColume = 7;
	private static final int PlayCountColume = 8;
	private static final int LikeCountColume = 9;
	private static final int RecordDateColume = 10;
	private static final int OriginalAuthorColume = 11;
	private static final int RecordPageUrlColume = 12;
	private static final int DelRecordPageUrlColume = 13;
	private static final int DetailUrlColume = 14;
	private static final int FavorLikeUrlColume = 15;
	private static final int PictureBookRecordUrlColume = 16;
	private static final int UseridColume = 17;
	private static final int BackUpStrOneColume = 18;
	private static final int BackUpStrTwoColume = 19;
	private static final int BackUpIntOneColume = 20;
	private static final int BackUpIntTwoColume = 21;

	private String TABLE_NAME = null;
	private Context mContext = null;
	private DatabaseHelper mDatabaseHelper = null;
	
	public UserRecordsDB(Context context, String tableName)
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
			builder.append("recordId INTEGER UNIQUE, ");
			builder.append("infoId INTEGER, ");
			builder.append("name VARCHAR, ");
			builder.append("nickName VARCHAR, ");
			builder.append("image VARCHAR, ");
			builder.append("contentImage VARCHAR, ");
			builder.append("avatar VARCHAR, ");
			builder.append("playCount INTEGER, ");
			builder.append("likeCount INTEGER, ");
			builder.append("recordDate BIGINT, ");
			builder.append("originalAuthor INTEGER, ");
			builder.append("recordPageUrl VARCHAR, ");
			builder.append("delRecordPageUrl VARCHAR, ");
			builder.append("detailUrl VARCHAR, ");
			builder.append("favorLikeUrl VARCHAR, ");
			builder.append("pictureBookRecordUrl VARCHAR, ");
			builder.append("userId VARCHAR, ");
			builder.append("backUpStrOne VARDHAR, ");
			builder.append("backUpStrTne VARDHAR, ");
			builder.append("backUpIntOne INTENER, ");
			builder.append("backUpIntTwo INTENER ");
			builder.append(");");
			this.mDatabaseHelper.createTable(builder.toString());
		}
		if (this.mDatabaseHelper != null) {
			this.mDatabaseHelper.close();
		}
	}

	public void insertDatas(BookDatas data) {
		try {
			ContentValues values = new ContentValues();
			values.put( "recordId", data.getId());
			values.put( "infoId", data.getInfoId());
			values.put( "name", data.getName());
			values.put( "nickName", data.getNickName());
			values.put( "image", data.getImage());
			values.put( "contentImage", data.getContentImage());
			values.put( "avatar", data.getAvatar());
			values.put( "playCount", 0);
			values.put( "likeCount", data.getLikeCount());
			values.put( "recordDate", System.currentTimeMillis());
			values.put( "originalAuthor", data.getOriginalAuthor());
			values.put( "recordPageUrl", data.getRecordPageUrl());
			values.put( "detailUrl", data.getDetailUrl());
			values.put( "favorLikeUrl", data.getFavorLikeUrl());
			values.put( "pictureBookRecordUrl", data.getPictureBookRecordUrl());
			this.mDatabaseHelper.getWritableDatabase().replace(this.TABLE_NAME, null, values);
		} catch (Exception e) {
			
		}
		if (getTotalCount() > MAX_NUM) {
			StringBuilder deleteSql = new StringBuilder();
			deleteSql.append("DELETE FROM ").append(this.TABLE_NAME).append(" WHERE ID = ");
			deleteSql.append("(SELECT MIN(id) FROM ").append(this.TABLE_NAME).append(" );");
			try {
				boolean found = false;
				int oldInfoId = 0;
				Cursor cursor = this.mDatabaseHelper.getWritableDatabase().rawQuery("SELECT infoId FROM " + this.TABLE_NAME
						+ " WHERE ID = (SELECT MIN(ID) FROM " + this.TABLE_NAME + ")", null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						found = true;
						oldInfoId = cursor.getInt(0);
					}
					cursor.close();
				}
				this.mDatabaseHelper.getWritableDatabase().execSQL(deleteSql.toString());
				if (found) {
					StringBuilder builder = new StringBuilder();
					builder.append(Constans.BOOK_RECORD_SAVE_PATH).append(oldInfoId);
					File file = new File(builder.toString());
					if (file.exists()) {
						FileUtils.deleteRecursively(builder.toString());
					}
				}
			} catch (Exception e) {}
		}
		if (this.mDatabaseHelper != null) {
			this.mDatabaseHelper.close();
		}
	}

	public List<BookDatas> getAllData() {
		List<BookDatas> dbList = new ArrayList<BookDatas>();
		Cursor  cursor = this.mDatabaseHelper.getWritableDatabase().query(this.TABLE_NAME, 
																			null, null, null, 
																			null, null, "ID DESC", null);
		if (cursor != null) {
			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					BookDatas data = new BookDatas();
					data.setId(cursor.getInt(RecordIdColume));
					data.setInfoId(cursor.getInt(InfoIdColume));
					data.setName(cursor.getString(NameColume));
					data.setNickName(cursor.getString(NickNameColume));
					data.setImage(cursor.getString(ImageColume));
					data.setContentImage(cursor.getString(ContentImageColume));
					data.setAvatar(cursor.getString(AvatarColume));
					data.setPlayCount(cursor.getInt(PlayCountColume));
					data.setLikeCount(cursor.getInt(LikeCountColume));
					data.setRecordDate(cursor.getLong(RecordDateColume));
					data.setOriginalAuthor(cursor.getInt(OriginalAuthorColume));
					data.setRecordPageUrl(cursor.getString(RecordPageUrlColume));
					data.setDetailUrl(cursor.getString(DetailUrlColume));
					data.setFavorLikeUrl(cursor.getString(FavorLikeUrlColume));
					data.setPictureBookRecordUrl(cursor.getString(PictureBookRecordUrlColume));
					data.setIsPublich(0);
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
	
	public BookDatas queryByVideoId(int videoId) {
		BookDatas data = new BookDatas();
		StringBuilder querySql = new StringBuilder();
		querySql.append("SELECT * FROM ").append(TABLE_NAME);
		querySql.append(" WHERE recordId = ").append(videoId);
		Cursor  cursor = null;
		try {
			cursor = this.mDatabaseHelper.getWritableDatabase().rawQuery(querySql.toString(), null);
			if (hasItemInDb(cursor)) {
				cursor.moveToFirst();
				data.setId(cursor.getInt(RecordIdColume));
				data.setInfoId(cursor.getInt(InfoIdColume));
				data.setName(cursor.getString(NameColume));
				data.setNickName(cursor.getString(NickNameColume));
				data.setImage(cursor.getString(ImageColume));
				data.setContentImage(cursor.getString(ContentImageColume));
				data.setAvatar(cursor.getString(AvatarColume));
				data.setPlayCount(cursor.getInt(PlayCountColume));
				data.setLikeCount(cursor.getInt(LikeCountColume));
				data.setRecordDate(cursor.getLong(RecordDateColume));
				data.setOriginalAuthor(cursor.getInt(OriginalAuthorColume));
				data.setRecordPageUrl(cursor.getString(RecordPageUrlColume));
				data.setDetailUrl(cursor.getString(DetailUrlColume));
				data.setFavorLikeUrl(cursor.getString(FavorLikeUrlColume));
				data.setPictureBookRecordUrl(cursor.getString(PictureBookRecordUrlColume));
				data.setIsPublich(0);
			} else {
				data = null;
			}
		} catch (Exception e) {
			data = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		if (this.mDatabaseHelper != null) {
			this.mDatabaseHelper.close();
		}
		return data;
	}

	/**
	 * 根据录制id查询是否存在于本地
	 * @param videoId
	 */
	public boolean isExistById(int videoId) {
		StringBuilder querySql = new StringBuilder();
		querySql.append("SELECT * FROM ");
		querySql.append(TABLE_NAME).append(" WHERE ");
		querySql.append("recordId = ").append(videoId);
		return super.isExistById(querySql.toString());
	}
	
	/**
	 * 删除特定录制id的录制数据
	 * @param videoId
	 */
	public void deleteDataById(int videoId) {
		StringBuilder deleteSql = new StringBuilder();
		deleteSql.append("DELETE FROM ").append(this.TABLE_NAME).append(" WHERE ");
		deleteSql.append("recordId = ").append(videoId);
		super.deleteById(deleteSql.toString());
	}
	
	public void clearAllData() {
		StringBuilder deleteSql = new StringBuilder();
		deleteSql.append("DELETE FROM ").append(this.TABLE_NAME);
		super.execute(deleteSql.toString());
	}
		
	public int getTotalCount() {
		StringBuilder countSql = new StringBuilder();
		countSql.append("SELECT recordId From ").append(this.TABLE_NAME);
		return super.getInfoDataCount(countSql.toString());
	}
}
