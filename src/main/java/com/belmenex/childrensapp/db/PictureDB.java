/*
 * Keeps PNG-encoded images as BLOB rows in one SQLite table. A Drawable is converted to bytes by
 * getPicture before insertDatas stores it. getPictureData decodes the first non-null stored
 * picture back into a Drawable. Clear and count build SQL and pass it to BaseDatabase.
 */
package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class PictureDB extends BaseDatabase {
    public static final String PICTURE_TABLE_NAME = "PictureOne";
    private static final int PictureColume = 1;

    private String TABLE_NAME = null;
    private Context mContext = null;
    private DatabaseHelper mDatabaseHelper = null;

    public PictureDB(Context context, String tableName) {
        super(context);
        mContext = context;
        TABLE_NAME = tableName;
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(context);
        }
        if (!mDatabaseHelper.tabbleIsExist(TABLE_NAME)) {
            // The only key is the ID, and insertDatas never supplies it, so each replace inserts a
            // new row and the table has no size limit.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "picture BLOB);";
            mDatabaseHelper.createTable(sql);
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }

    /**
     * Stores one encoded picture and then closes the helper. A null drawable stores a NULL blob,
     * which getPictureData later skips.
     */
    public void insertDatas(Drawable data){
        ContentValues values = new ContentValues();
        values.put("picture", getPicture(data));
        try {
            mDatabaseHelper.getWritableDatabase().replace(TABLE_NAME, null, values);
        } catch(Exception e){

        }
        mDatabaseHelper.close();
    }

    // Encodes the drawable's bitmap as PNG bytes
    private byte[] getPicture(Drawable drawable) {
        // A null drawable gives a null blob, so the row is still inserted, with an empty picture.
        if (drawable == null) {
            return null;
        }
        // The drawable must be a BitmapDrawable. Any other type makes this cast throw, and the
        // cast runs before the try in insertDatas.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bitmap = bd.getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the 100 quality value. The whole bitmap is kept in memory as
        // bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Walks the rows in query order and returns the first picture whose blob is not null. Returns
     * null when the table is empty or every blob is null.
     */
    public Drawable getPictureData() {
        Drawable drawable = null;
        Cursor cursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, null, null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The column is found by name, so the position does not depend on the schema
                // order.
                byte[] b = cursor.getBlob(cursor.getColumnIndexOrThrow("picture"));
                if (b != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, null);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    drawable = bitmapDrawable;
                    break;
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        if (mDatabaseHelper != null)
            mDatabaseHelper.close();
        return drawable;
    }

    public void clearAllData() {
        String sqlStr = "DELETE FROM " + TABLE_NAME;
        super.clearAllData(sqlStr);
    }

    public int getTotalCount() {
        String sqlStr = "SELECT id From " + TABLE_NAME;
        return super.getInfoDataCount(sqlStr);
    }
}
