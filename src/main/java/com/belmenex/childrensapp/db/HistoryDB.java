/*
 * Stores and reads a playback-history list of VideoInfoData records for one SQLite table, whose
 * name is chosen per instance from the six table-name constants or any other string. The
 * constructor creates the table if needed. insertDatas writes or overwrites a record keyed by
 * videoid, and the readers turn rows back into VideoInfoData using fixed column positions. Update,
 * exists, delete, clear and count build SQL strings here and pass them to BaseDatabase. Each
 * method that uses mDatabaseHelper opens the database through getWritableDatabase and closes the
 * helper before returning, so no connection is held between calls.
 */
package com.belmenex.childrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belmenex.childrensapp.datas.VideoInfoData;

import java.util.ArrayList;
import java.util.List;

public class HistoryDB extends BaseDatabase {
    public static final String SONG_TABLE_NAME = "SongHistory";
    public static final String CARTOON_TABLE_NAME = "CartoonHistory";
    public static final String CYCLOPEDIA_TABLE_NAME = "CyclopediaHistory";
    public static final String STORY_TABLE_NAME = "StoryHistory";
    public static final String VIDEO_SERIES_TABLE_NAME = "VideoSeriesHistory";
    public static final String AUDIO_SERIES_TABLE_NAME = "AudioSeriesHistory";

    /**
     * Row limit for the video-series and audio-series tables only; the other history tables are
     * never trimmed.
     */
    private static final int MAX_NUM = 100;

    /**
     * Cursor positions for a SELECT * row. Position 0 is the ID key, and the rest follow the
     * column order of the CREATE TABLE below, so adding or reordering a column there means
     * renumbering these.
     */
    private static final int ParentIdColume = 1;
    private static final int ParentNameColume = 2;
    private static final int VideoIdColume = 3;
    private static final int VideoNameColume = 4;
    private static final int TypeColume = 5;
    private static final int MediaTypeColume = 6;
    private static final int ImageUrlColume = 7;
    private static final int DetailUrlColume = 8;
    private static final int ProgramListUrlColume = 9;
    private static final int FreeColume = 10;
    private static final int ProductIdColume = 11;
    private static final int ProductPriceColume = 12;
    private static final int TerminalStateUrlColume = 13;
    private static final int HistoryTimeColume = 14;
    private static final int TotalTimeColume = 15;
    private static final int IsFromHistoryColume = 16;
    private static final int PlayCountColume = 17;
    private static final int PlayUrlColume = 18;
    private static final int SeriesPageUrlColume = 19;
    private static final int DurationColume = 20;
    private static final int CompliationIdColume = 21;
    private static final int CompliationNameColume = 22;
    private static final int CompliationImageColume = 23;

    private static final String TAG = HistoryDB.class.getSimpleName();
    /**
     * Set once in the constructor and concatenated into every SQL statement, so it must be a valid
     * table name.
     */
    private String TABLE_NAME = null;
    private Context mContext = null;
    private DatabaseHelper mDatabaseHelper = null;
    
    public HistoryDB(Context context, String tableName) {
        super(context);
        mContext = context;
        TABLE_NAME = tableName;
        if(mDatabaseHelper == null){
            mDatabaseHelper = new DatabaseHelper(context);
        }
        // The videoid column is UNIQUE, which lets insertDatas use replace so that a video appears
        // at most once per table.
        if(!mDatabaseHelper.tabbleIsExist(TABLE_NAME)){
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "parentid INTEGER, " +
                    "parentname VARCHAR, " +
                    "videoid INTEGER UNIQUE, " +
                    "videoname VARCHAR, " +
                    "type INTEGER, " +
                    "mediatype INTEGER, " +
                    "imageurl VARCHAR, " +
                    "detailurl VARCHAR, " +
                    "programlisturl VARCHAR, " +
                    "free INTEGER, " +
                    "productid INTEGER, " +
                    "productprice INTEGER, " +
                    "terminalstateurl VARCHAR, " +
                    "historytime INTEGER, " +
                    "totalTime INTEGER, " +
                    "isfromhistory INTEGER, " +
                    "playcount INTEGER, " +
                    "playurl VARCHAR, " +
                    "seriespageurl VARCHAR, " +
                    "duration VARCHAR," +
                    "compilationid INTEGER, " +
                    "compilationname VARCHAR, " +
                    "compilationimage VARCHAR);";
            mDatabaseHelper.createTable(sql);
        }
        // The helper is closed right after setup; later methods reopen it on demand.
        if(mDatabaseHelper != null)
            mDatabaseHelper.close();
    }

    /**
     * Copies all 23 fields of data into one row. A data argument of null throws before any
     * database work is done.
     */
    public void insertDatas(VideoInfoData data){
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
        try {
            // SQLite REPLACE deletes any row with the same videoid and inserts a new one with a
            // fresh AUTOINCREMENT ID, so replaying a video moves it to the top of the ID DESC
            // lists. Insert errors are swallowed, and the method carries on to the limit check.
            mDatabaseHelper.getWritableDatabase().replace(TABLE_NAME, null, values);
        } catch(Exception e){
        }
        // Series history tables are capped: drop the oldest entry once over the limit
        if(VIDEO_SERIES_TABLE_NAME.equals(TABLE_NAME) || AUDIO_SERIES_TABLE_NAME.equals(TABLE_NAME)){
            // Example: a series table holds 100 rows. Replaying a stored videoid keeps the count
            // at 100 and nothing is deleted. A new videoid makes 101, which is greater than 100,
            // so one row goes and the count is back to 100.
            if(getTotalCount() > MAX_NUM){
                // The smallest ID is the row inserted or last replaced earliest. Only one row is
                // removed per call.
                String sql = "DELETE FROM " + TABLE_NAME + " WHERE id = " +
                        "(SELECT MIN(id) FROM "+ TABLE_NAME +" );";
                try{
                    mDatabaseHelper.getWritableDatabase().execSQL(sql);
                } catch(Exception e){

                }
            }
        }
        if(mDatabaseHelper != null)
            mDatabaseHelper.close();
    }

    /**
     * Returns rows whose compilationid equals parentId, newest ID first. The parentid column is
     * not used here. Filtering happens in Java, so every row in the table is read. No match, or an
     * empty table, gives an empty list rather than null.
     */
    public List<VideoInfoData> getSeriesAllData(int parentId) {
        List<VideoInfoData> mDataInfoList = new ArrayList<VideoInfoData>();
        VideoInfoData mDataInfo;
        // ID DESC puts the most recently inserted or replaced video first.
        Cursor cursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, null, null, null, null, null, "ID DESC", null);
        if (cursor != null) {
            // On an empty cursor, isAfterLast is already true here, so the loop body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Only rows whose compilation id matches the requested parent
                if (cursor.getInt(CompliationIdColume) == parentId) {
                    mDataInfo = new VideoInfoData();
                    mDataInfo.setmParentId(cursor.getInt(ParentIdColume));
                    mDataInfo.setmParentName(cursor.getString(ParentNameColume));
                    mDataInfo.setmVideoId(cursor.getInt(VideoIdColume));
                    mDataInfo.setmVideoName(cursor.getString(VideoNameColume));
                    mDataInfo.setmType(cursor.getInt(TypeColume));
                    mDataInfo.setmMediaType(cursor.getInt(MediaTypeColume));
                    mDataInfo.setmImageUrl(cursor.getString(ImageUrlColume));
                    mDataInfo.setmDetailUrl(cursor.getString(DetailUrlColume));
                    mDataInfo.setmProgramListUrl(cursor.getString(ProgramListUrlColume));
                    mDataInfo.setmFree(cursor.getInt(FreeColume));
                    mDataInfo.setmProductid(cursor.getInt(ProductIdColume));
                    mDataInfo.setmProductprice(cursor.getInt(ProductPriceColume));
                    mDataInfo.setmTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
                    mDataInfo.setmHistoryTime(cursor.getInt(HistoryTimeColume));
                    mDataInfo.setmTotalTime(cursor.getInt(TotalTimeColume));
                    mDataInfo.setmIsFromHistory(cursor.getInt(IsFromHistoryColume));
                    mDataInfo.setmPlayCount(cursor.getInt(PlayCountColume));
                    mDataInfo.setmPlayUrl(cursor.getString(PlayUrlColume));
                    mDataInfo.setmSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
                    mDataInfo.setmDuration(cursor.getString(DurationColume));
                    mDataInfo.setmCompilationId(cursor.getInt(CompliationIdColume));
                    mDataInfo.setmCompilationName(cursor.getString(CompliationNameColume));
                    mDataInfo.setmCompilationImage(cursor.getString(CompliationImageColume));
                    mDataInfoList.add(mDataInfo);
                }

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
     * Same row mapping as getSeriesAllData but without the compilationid filter, giving the whole
     * table newest first.
     */
    public List<VideoInfoData> getAllData() {
        List<VideoInfoData> mDataInfoList = new ArrayList<VideoInfoData>();
        VideoInfoData mDataInfo;
        Cursor cursor = mDatabaseHelper.getWritableDatabase().query(TABLE_NAME, null, null, null, null, null, "ID DESC", null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mDataInfo = new VideoInfoData();
                mDataInfo.setmParentId(cursor.getInt(ParentIdColume));
                mDataInfo.setmParentName(cursor.getString(ParentNameColume));
                mDataInfo.setmVideoId(cursor.getInt(VideoIdColume));
                mDataInfo.setmVideoName(cursor.getString(VideoNameColume));
                mDataInfo.setmType(cursor.getInt(TypeColume));
                mDataInfo.setmMediaType(cursor.getInt(MediaTypeColume));
                mDataInfo.setmImageUrl(cursor.getString(ImageUrlColume));
                mDataInfo.setmDetailUrl(cursor.getString(DetailUrlColume));
                mDataInfo.setmProgramListUrl(cursor.getString(ProgramListUrlColume));
                mDataInfo.setmFree(cursor.getInt(FreeColume));
                mDataInfo.setmProductid(cursor.getInt(ProductIdColume));
                mDataInfo.setmProductprice(cursor.getInt(ProductPriceColume));
                mDataInfo.setmTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
                mDataInfo.setmHistoryTime(cursor.getInt(HistoryTimeColume));
                mDataInfo.setmTotalTime(cursor.getInt(TotalTimeColume));
                mDataInfo.setmIsFromHistory(cursor.getInt(IsFromHistoryColume));
                mDataInfo.setmPlayCount(cursor.getInt(PlayCountColume));
                mDataInfo.setmPlayUrl(cursor.getString(PlayUrlColume));
                mDataInfo.setmSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
                mDataInfo.setmDuration(cursor.getString(DurationColume));
                mDataInfo.setmCompilationId(cursor.getInt(CompliationIdColume));
                mDataInfo.setmCompilationName(cursor.getString(CompliationNameColume));
                mDataInfo.setmCompilationImage(cursor.getString(CompliationImageColume));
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
     * Returns the one row for whereId, or null when there is none or when the query or mapping
     * throws. Because videoid is UNIQUE, at most one row can match.
     */
    public VideoInfoData  queryByVideoId(int whereId){
        VideoInfoData mDataInfo = new VideoInfoData();
        Cursor cursor = null;
        // whereId is an int, so it can be concatenated into the SQL without quoting.
        String sqlStr = "SELECT * FROM " + TABLE_NAME + " WHERE videoid = " + whereId;
        try{
            cursor = mDatabaseHelper.getWritableDatabase().rawQuery(sqlStr, null);
            // The base class decides whether the cursor holds a row. When it does not, the caller
            // gets null instead of an empty object.
            if(hasItemInDb(cursor)){
                cursor.moveToFirst();
                mDataInfo.setmParentId(cursor.getInt(ParentIdColume));
                mDataInfo.setmParentName(cursor.getString(ParentNameColume));
                mDataInfo.setmVideoId(cursor.getInt(VideoIdColume));
                mDataInfo.setmVideoName(cursor.getString(VideoNameColume));
                mDataInfo.setmType(cursor.getInt(TypeColume));
                mDataInfo.setmMediaType(cursor.getInt(MediaTypeColume));
                mDataInfo.setmImageUrl(cursor.getString(ImageUrlColume));
                mDataInfo.setmDetailUrl(cursor.getString(DetailUrlColume));
                mDataInfo.setmProgramListUrl(cursor.getString(ProgramListUrlColume));
                mDataInfo.setmFree(cursor.getInt(FreeColume));
                mDataInfo.setmProductid(cursor.getInt(ProductIdColume));
                mDataInfo.setmProductprice(cursor.getInt(ProductPriceColume));
                mDataInfo.setmTerminalStateUrl(cursor.getString(TerminalStateUrlColume));
                mDataInfo.setmHistoryTime(cursor.getInt(HistoryTimeColume));
                mDataInfo.setmTotalTime(cursor.getInt(TotalTimeColume));
                mDataInfo.setmIsFromHistory(cursor.getInt(IsFromHistoryColume));
                mDataInfo.setmPlayCount(cursor.getInt(PlayCountColume));
                mDataInfo.setmPlayUrl(cursor.getString(PlayUrlColume));
                mDataInfo.setmSeriesPageUrl(cursor.getString(SeriesPageUrlColume));
                mDataInfo.setmDuration(cursor.getString(DurationColume));
                mDataInfo.setmCompilationId(cursor.getInt(CompliationIdColume));
                mDataInfo.setmCompilationName(cursor.getString(CompliationNameColume));
                mDataInfo.setmCompilationImage(cursor.getString(CompliationImageColume));
            } else {
                mDataInfo = null;
            }
        } catch (Exception e) {
            // Any failure while querying or reading columns is reported as null, the same as "not
            // found".
            mDataInfo = null;
        }
        if(cursor != null)
            cursor.close();
        if(mDatabaseHelper != null)
            mDatabaseHelper.close();
        return mDataInfo;
    }

    /**
     * Sets only the historytime column of the row with this videoid. No other column is touched,
     * and a missing videoid changes nothing in the table.
     */
    public void updatePlayTimeById(int whereId, int time){
        String sql = "UPDATE " + TABLE_NAME + " SET " +
                "historytime = " + time +
                " WHERE " +
                "videoid= " + whereId;
        super.updateById(sql);
    }

    /**
     * Builds a videoid SELECT and leaves the existence test to BaseDatabase.isExistById.
     */
    public boolean isExistById(int whereId) {
        String sqlStr = "SELECT * FROM " + TABLE_NAME + " WHERE videoid = " + whereId;
        return super.isExistById(sqlStr);
    }

    /**
     * Removes the row with this videoid, which is the same key that insertDatas replaces on.
     */
    public void deleteDataById(int whereId){
        String sqlStr = "DELETE FROM " +
                TABLE_NAME +
                " WHERE " +
                "videoid = " + whereId;
        super.deleteById(sqlStr);
    }

    /**
     * Deletes every row but keeps the table, so the instance stays usable.
     */
    public void clearAllData(){
        String sqlStr = "DELETE FROM " + TABLE_NAME;
        super.clearAllData(sqlStr);
    }

    /**
     * Selects only the id of each row and lets BaseDatabase count the results. insertDatas relies
     * on this for the series limit.
     */
    public int getTotalCount() {
        String sqlStr = "SELECT id From " + TABLE_NAME;
        return super.getInfoDataCount(sqlStr);
    }
}
