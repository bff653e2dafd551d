/*
 * Stores pictures as BLOBs in a caller-named SQLite table with only an ID and a picture column.
 * toPngBytes turns a BitmapDrawable into PNG bytes, getPicture decodes the first non-null BLOB
 * back into a drawable, and clear empties the table. The constructor creates the table when it is
 * missing, and it and getPicture close the helper afterwards.
 */
package com.belmenex.childrensapp.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * 将图片缓存到数据库
 */
public final class PictureCache extends BaseDatabase {

	public String tableName = null;
	private Context context = null;
	public DatabaseHelper dbHelper = null;

	/**
	 * @param context 
	 * @param tableName
	 *            表的名字
	 */
	public PictureCache(Context context, String tableName) {
		super(context);
		this.context = context;
		this.tableName = tableName;
		
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}

		if (!dbHelper.tabbleIsExist(this.tableName)) {			
			String CREATE_DETAIL_ENTITIES_TABLE = "CREATE TABLE IF NOT EXISTS " + this.tableName + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, picture BLOB);";
			dbHelper.createTable(CREATE_DETAIL_ENTITIES_TABLE);
		}
		
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Drawable转换为byte[]
	 */
	public static byte[] toPngBytes(Drawable drawable) {
		// Only a BitmapDrawable is accepted; any other Drawable fails the cast with
		// ClassCastException. PNG is lossless, so the quality of 100 does not change the output.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 获取图片
	 */
	@SuppressWarnings("deprecation")
	public final Drawable getPicture() {
		byte[] datas = null;
		Drawable drawable = null;
		// No ordering is asked for, so "first" means the first row SQLite returns.
		Cursor cursor = dbHelper.getWritableDatabase().query(tableName, null, null, null, null, null, null,
				null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					datas = cursor.getBlob(cursor.getColumnIndexOrThrow("picture"));
					if (datas != null) {
						// If the bytes are not a decodable image, decodeByteArray gives null and
						// the drawable wraps no bitmap. The deprecated constructor without
						// Resources is why the warning is suppressed.
						Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length, null);
						drawable = new BitmapDrawable(bitmap);
						break;
					}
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
		// Null when the table is empty, every picture is null, or reading fails.
		return drawable;
	}

	/**
	 * 清空数据
	 */
	public final void clear() {
		String sql = "DELETE FROM " + tableName;
		clearAllData(sql);
	}
}
