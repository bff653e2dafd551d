/*
 * Keeps a short list of albums in one SQLite table. Each row holds a display name, a table name,
 * an image string and a number, and the list is capped at eight rows. The constructor creates the
 * table. insertDatas adds or replaces rows and trims the oldest. Lookups, updates and deletes
 * mostly key on the tablename column and put string values inside double-quoted SQL literals
 * through escape. Apart from getAllData, queryByTableName and insertDatas, which use the helper
 * directly, the SQL is handed to BaseDatabase.
 */
package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belmenex.childrensapp.datas.AlbumInfoDatas;

import java.util.ArrayList;
import java.util.List;

public class NewAlbumDB extends BaseDatabase {
    public static final String MY_TABLE_NAME = "Album";

    /**
     * Example: with 8 albums, adding a ninth gives a count of 9, which is greater than 8, so the
     * oldest row is deleted.
     */
    private static final int MAX_NUM = 8;

    /**
     * Positions in a SELECT * row. Position 0 is ID, and these follow the CREATE TABLE column
     * order.
     */
    private static final int AlbumNameColumn = 1;
    private static final int TableNameColumn = 2;
    private static final int AlbumImageColumn = 3;
    private static final int AlbumNumberColumn = 4;

    private static final String TAG = NewAlbumDB.class.getSimpleName();
    private String TABLE_NAME = null;
    private Context mContext = null;
    private DatabaseHelper mDatabaseHelper = null;

    public NewAlbumDB(Context context, String tableName) {
        super(context);
        mContext = context;
        TABLE_NAME = tableName;
        if(mDatabaseHelper == null){
            mDatabaseHelper = new DatabaseHelper(context);
        }
        // Both albumname and tablename are UNIQUE, so either one can identify a row.
        if(!mDatabaseHelper.tabbleIsExist(TABLE_NAME)){
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "albumname VARCHAR UNIQUE, " +
                    "tablename VARCHAR UNIQUE,  " +
                    "albumimage VARCHAR, " +
                    "albumnumber INTEGER);";
            mDatabaseHelper.createTable(sql);
        }
        if(mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }

    // Doubles embedded double quotes so the value stays inside its quoted SQL literal
    private static String escape(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * Writes one album row. With two UNIQUE columns, REPLACE deletes every row that clashes on
     * either. Example: inserting albumname "A" with tablename "T2", while "A" is stored with "T1",
     * removes the "A"/"T1" row and adds a new one. Errors are swallowed.
     */
    public void insertDatas(AlbumInfoDatas data){
        ContentValues values = new ContentValues();
        values.put("albumname", data.getAlbumName());
        values.put("tablename", data.getTableName());
        values.put("albumimage", data.getAlbumImage());
        values.put("albumnumber", data.getAlbumNumber());
        try {
            mDatabaseHelper.getWritableDatabase().replace(TABLE_NAME, null, values);
        } catch(Exception e){
        }
        // Keep at most MAX_NUM albums: drop the oldest one once over the limit
        if(getTotalCount() > MAX_NUM){
            // Deletes only the row with the smallest ID, the one inserted or replaced earliest,
            // and only one row per call.
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE id = " +
                    "(SELECT MIN(id) FROM "+ TABLE_NAME +" );";
            try{
                mDatabaseHelper.getWritableDatabase().execSQL(sql);
            } catch(Exception e){

            }
        }
        if(mDatabaseHelper != null)
            mDatabaseHelper.close();
    }

    /**
     * No ORDER BY is given, so row order is whatever SQLite returns. An empty table gives an empty
     * list.
     */
    public List<AlbumInfoDatas> getAllData() {
        List<AlbumInfoDatas> mDataInfoList = new ArrayList<AlbumInfoDatas>();
        AlbumInfoDatas mDataInfo;
        Cursor cursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, null, null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mDataInfo = new AlbumInfoDatas();
                mDataInfo.setAlbumName(cursor.getString(AlbumNameColumn));
                mDataInfo.setAlbumImage(cursor.getString(AlbumImageColumn));
                mDataInfo.setAlbumNumber(cursor.getInt(AlbumNumberColumn));
                mDataInfo.setTableName(cursor.getString(TableNameColumn));
                mDataInfoList.add(mDataInfo);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        if(mDatabaseHelper != null)
            mDatabaseHelper.close();
        return mDataInfoList;
    }

    /**
     * Returns the album whose tablename equals whereName, or null when there is no row or the
     * query throws.
     */
    public AlbumInfoDatas  queryByTableName(String whereName){
        AlbumInfoDatas mDataInfo = new AlbumInfoDatas();
        Cursor cursor = null;
        // Example: whereName a"b becomes a""b, so the condition reads tablename = "a""b".
        String sqlStr = "SELECT * FROM " + TABLE_NAME + " WHERE tablename = \"" + escape(whereName) + "\"";
        try{
            cursor = mDatabaseHelper.getWritableDatabase().rawQuery(sqlStr, null);
            if(hasItemInDb(cursor)){
                cursor.moveToFirst();
                mDataInfo.setAlbumName(cursor.getString(AlbumNameColumn));
                mDataInfo.setAlbumImage(cursor.getString(AlbumImageColumn));
                mDataInfo.setAlbumNumber(cursor.getInt(AlbumNumberColumn));
                mDataInfo.setTableName(cursor.getString(TableNameColumn));
            } else {
                mDataInfo = null;
            }
        } catch (Exception e) {
            mDataInfo = null;
        }
        if(cursor != null)
            cursor.close();
        if(mDatabaseHelper != null)
            mDatabaseHelper.close();
        return mDataInfo;
    }

    /**
     * Renames the album in the row found by tablename. Because albumname is UNIQUE, a name already
     * used by another row makes this update fail in SQLite.
     */
    public void updateAlbumNameByName(String albumName, String whereName){
        String sql = "UPDATE " + TABLE_NAME + " SET " +
                "albumname = \"" + escape(albumName) +
                "\" WHERE " +  "tablename = \"" + escape(whereName) + "\"";
        super.updateById(sql);
    }

    /**
     * Sets albumnumber on the row found by tablename. The int goes into the SQL unquoted.
     */
    public void updateAlbumNumberByName(int albumNumber, String whereName){
        String sql = "UPDATE " + TABLE_NAME + " SET " +
                "albumnumber = " + albumNumber +
                " WHERE " +  "tablename = \"" + escape(whereName) + "\"";
        super.updateById(sql);
    }

    public boolean isExistByName(String whereName) {
        String sqlStr = "SELECT * FROM " + TABLE_NAME + " WHERE tablename = \"" + escape(whereName) + "\"";
        return super.isExistById(sqlStr);
    }

    /**
     * Same check as isExistByName, but on the albumname column.
     */
    public boolean isExistByAlbumName(String whereName) {
        String sqlStr = "SELECT * FROM " + TABLE_NAME + " WHERE albumname = \"" + escape(whereName) + "\"";
        return super.isExistById(sqlStr);
    }

    public void deleteDataByName(String whereName){
        String sqlStr = "DELETE FROM " +
                TABLE_NAME +
                " WHERE " +
                "tablename = \"" + escape(whereName) + "\"";
        super.deleteById(sqlStr);
    }

    /**
     * Deletes by the ID primary key, not by tablename.
     */
    public void deleteDataById(int whereId){
        String sqlStr = "DELETE FROM " +
                TABLE_NAME +
                " WHERE " +
                "ID = " + whereId;
        super.deleteById(sqlStr);
    }

    public void clearAllData(){
        String sqlStr = "DELETE FROM " + TABLE_NAME;
        super.clearAllData(sqlStr);
    }

    public int getTotalCount() {
        String sqlStr = "SELECT id From " + TABLE_NAME;
        return super.getInfoDataCount(sqlStr);
    }
}
