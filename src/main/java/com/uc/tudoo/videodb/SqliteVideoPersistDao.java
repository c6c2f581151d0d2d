/*
 * Persists video records in one SQLite table, VideoData, using the database handle inherited from
 * AbstractDao. Writes (insert, update, the deletes, and save, which picks insert or update by
 * dbId) hold the database object's monitor and log and swallow any exception, so callers see only
 * false. Reads build objects through readVideoData with a fresh ColumnIndexCache per cursor. They
 * select history or favorite rows by a flag column equal to 1 with saveType 1, or a channel's
 * newest row with saveType 2. Each method returns false, null or 0 when no database has been set.
 */
package com.uc.tudoo.videodb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.uc.tudoo.entity.VideoPersistData;
import com.uc.tudoo.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class SqliteVideoPersistDao extends AbstractDao implements VideoPersistDao {

    /**
     * Projection used by every cursor query here; readVideoData reads exactly these names, so a
     * column added to toContentValues must also be listed here to be read back.
     */
    private String[] columnNames = {"dbId", "createTime", "saveType", "remarkOne",
                                    "remarkTwo", "remarkThree", "jsonDatas",
                                    "channel", "likeFlag", "history", "articleId"};

    /**
     * Maps every persisted field except dbId into column values; leaving dbId out lets SQLite
     * assign it on insert and keeps an update from rewriting the key.
     */
    private ContentValues toContentValues(final VideoPersistData videoData) {
        ContentValues values = new ContentValues();
        values.put("createTime", videoData.createTime);
        values.put("saveType", videoData.type);
        values.put("remarkOne", videoData.remarkOne);
        values.put("remarkTwo", videoData.remarkTwo);
        values.put("remarkThree", videoData.remarkThree);
        values.put("jsonDatas", videoData.jsonDatas);
        values.put("channel", videoData.channelId);
        values.put("likeFlag", videoData.likeFlag);
        values.put("history", videoData.history);
        values.put("articleId", videoData.articleId);
        return values;
    }

    /**
     * Builds one object from the cursor's current row, so the caller must already have moved onto
     * a row. Each column index is looked up once per cache and reused for later rows of the same
     * cursor; a name absent from columnNames would cache -1 for every row.
     */
    private VideoPersistData readVideoData(final Cursor cursor, final ColumnIndexCache columnIndexCache){
        VideoPersistData videoData = new VideoPersistData();

        videoData.dbId = cursor.getLong(columnIndexCache.getColumnIndex(cursor, "dbId"));

        videoData.channelId = cursor.getInt(columnIndexCache.getColumnIndex(cursor, "channel"));
        videoData.likeFlag = cursor.getInt(columnIndexCache.getColumnIndex(cursor, "likeFlag"));
        videoData.history = cursor.getInt(columnIndexCache.getColumnIndex(cursor, "history"));
        videoData.articleId = cursor.getString(columnIndexCache.getColumnIndex(cursor, "articleId"));

        videoData.createTime = cursor.getLong(columnIndexCache.getColumnIndex(cursor, "createTime"));
        videoData.type = cursor.getInt(columnIndexCache.getColumnIndex(cursor, "saveType"));
        videoData.remarkOne = cursor.getString(columnIndexCache.getColumnIndex(cursor, "remarkOne"));
        videoData.remarkTwo = cursor.getString(columnIndexCache.getColumnIndex(cursor, "remarkTwo"));
        videoData.remarkThree = cursor.getString(columnIndexCache.getColumnIndex(cursor, "remarkThree"));

        videoData.jsonDatas = cursor.getString(columnIndexCache.getColumnIndex(cursor, "jsonDatas"));
        return videoData;
    }


    @Override
    public boolean insert(final VideoPersistData videoData){
        boolean result = false;
        // A null record or a missing database skips the write and returns false without logging.
        if(videoData != null && database != null) {
            // Locking the shared database object serializes this transaction with the other
            // synchronized blocks in this class that lock the same instance.
            synchronized (database){
                try {
                    database.beginTransaction();
                    // createTime is always replaced with the current time, so the caller's value
                    // is lost and ordering by createTime follows insertion time.
                    videoData.createTime = System.currentTimeMillis();
                    ContentValues values = toContentValues(videoData);
                    // SQLiteDatabase.insert returns the new row id or -1 on failure; the id is
                    // written back into the caller's object so a later save updates instead of
                    // inserting again.
                    videoData.dbId = database.insert("VideoData", null, values);
                    database.setTransactionSuccessful();
                    // Returning from inside try still runs the finally block, which ends the
                    // transaction and commits it because it was marked successful.
                    return videoData.dbId != -1;
                } catch (Exception e) {
                    Logger.logThrowable(this, e, "insertVideoData error");
                } finally {
                    try {
                        // The inTransaction check avoids calling endTransaction when
                        // beginTransaction itself threw; a failure while ending is logged, not
                        // rethrown.
                        if (database.inTransaction()) {
                            database.endTransaction();
                        }
                    }catch (Exception e){
                        Logger.logThrowable(this, e, "insertVideoData error");
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean update(final VideoPersistData videoData){
        // Starts true and is cleared only when the write throws or the guards fail.
        boolean result = true;
        if(videoData != null && database != null) {
            synchronized (database){
                try {
                    database.beginTransaction();
                    ContentValues values = toContentValues(videoData);
                    // Matches the row by primary key, so the object must carry a dbId obtained
                    // from insert or from a query.
                    String where = "dbId=?";
                    String[] args = {String.valueOf(videoData.dbId)};
                    database.update("VideoData", values, where, args);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.logThrowable(this, e, "updateVideoData error");
                    result = false;
                } finally {
                    try {
                        if (database.inTransaction()) {
                            database.endTransaction();
                        }
                    }catch (Exception e){
                        Logger.logThrowable(this, e, "updateVideoData error");
                    }
                }
            }
        }else{
            result = false;
        }
        return result;
    }

    @Override
    public boolean deleteById(final long id){
        boolean result = false;
        if(database != null) {
            synchronized (database) {
                try {
                    database.beginTransaction();
                    String whereClause = "dbId=?";
                    String[] whereArgs = {String.valueOf(id)};
                    int deleteResult = database.delete("VideoData", whereClause, whereArgs);
                    database.setTransactionSuccessful();
                    // Reports true only when at least one row was deleted; an unknown id commits
                    // an empty transaction and returns false.
                    if(deleteResult > 0){
                        result = true;
                    }
                } catch (Exception e) {
                    Logger.logError(this, "deleteVideoData error", e);
                } finally {
                    try {
                        if (database.inTransaction()) {
                            database.endTransaction();
                        }
                    }catch (Exception e){
                        Logger.logError(this, "deleteVideoData endTransaction error", e);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean deleteByType(final int type){
        boolean result = false;
        if(database != null) {
            synchronized (database) {
                try {
                    database.beginTransaction();
                    // Removes every row with this saveType in one statement; type 1, for example,
                    // clears both history and favorite rows, since both are stored with saveType
                    // 1.
                    String whereClause = "saveType=?";
                    String[] whereArgs = {String.valueOf(type)};
                    int deleteResult = database.delete("VideoData", whereClause, whereArgs);
                    database.setTransactionSuccessful();
                    if(deleteResult > 0){
                        result = true;
                    }
                } catch (Exception e) {
                    Logger.logError(this, "deleteVideoData error", e);
                } finally {
                    try {
                        if (database.inTransaction()) {
                            database.endTransaction();
                        }
                    }catch (Exception e){
                        Logger.logError(this, "deleteVideoData endTransaction error", e);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean save(VideoPersistData videoData) {
        // videoData must not be null, because dbId is read before insert or update reach their own
        // null checks. A dbId of 0 or -1, such as after a failed insert, leads to a fresh insert.
        boolean result;
        // a positive dbId means the row already exists
        if(videoData.dbId > 0){
            result = update(videoData);
        }else{
            result = insert(videoData);
        }
        return result;
    }

    @Override
    public VideoPersistData getLatestByChannel(long channelId) {
        VideoPersistData latestVideoData = null;
        if(database != null){
            try {
                String selection = "channel=? and saveType=?";
                // Looks only at saveType 2 rows of the channel; createTime descending with limit 1
                // picks the most recent insert.
                String[] args = {String.valueOf(channelId),String.valueOf(2)};
                String orderBy = "createTime desc";
                String lineNumStr = "1";
                Cursor cursor = database.query("VideoData", columnNames, selection, args,
                        null, null, orderBy, lineNumStr);
                ColumnIndexCache columnIndexCache = new ColumnIndexCache();
                // On a fresh cursor, moveToNext moves to the first row and returns false when
                // nothing matched, leaving the result null.
                if(cursor.moveToNext()) {
                     latestVideoData = readVideoData(cursor, columnIndexCache);
                }
                cursor.close();
                columnIndexCache.clear();
            } catch (Exception e) {
                Logger.logThrowable(this, e, "queryVideoDataByTag error");
                // Any failure, even one after the row was read, is reported as no row.
                latestVideoData = null;
            }
        }
        return latestVideoData;
    }

    @Override
    public List<VideoPersistData> getHistoryPage(int pageIndex, int pageSize) {
        List<VideoPersistData> historyList = null;
        if(database != null){
            try {
                String selection = "history=? and saveType=?";
                String[] args = {String.valueOf(1), String.valueOf(1)};
                // With no ORDER BY, SQLite guarantees no row order, so successive pages are not
                // tied to createTime.
                String orderBy = null;
                StringBuilder limitBuilder = new StringBuilder();
                // Builds SQLite's "offset,count" LIMIT form, so pageIndex is a row offset rather
                // than a page number: pageIndex 20 with pageSize 10 gives "20,10", which skips 20
                // rows and returns up to 10.
                limitBuilder.append(pageIndex).append(",").append(pageSize);
                Cursor cursor = database.query("VideoData", columnNames, selection, args,
                        null, null, orderBy, limitBuilder.toString());
                ColumnIndexCache columnIndexCache = new ColumnIndexCache();
                // The list is created only after the query succeeds, so an empty list means no
                // matches while null means no database or an error.
                historyList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    VideoPersistData videoData = readVideoData(cursor, columnIndexCache);
                    historyList.add(videoData);
                }
                cursor.close();
                columnIndexCache.clear();
            } catch (Exception e) {
                Logger.logThrowable(this, e, "queryHistoryVideoData error");
                historyList = null;
            }
        }
        return historyList;
    }

    @Override
    public List<VideoPersistData> getFavoritePage(int pageIndex, int pageSize) {
        List<VideoPersistData> favoriteList = null;
        if(database != null){
            try {
                // Same paging as getHistoryPage but over rows with likeFlag 1; pageIndex is again
                // a row offset.
                String selection = "likeFlag=? and saveType=?";
                String[] args = {String.valueOf(1), String.valueOf(1)};
                String orderBy = null;
                StringBuilder limitBuilder = new StringBuilder();
                limitBuilder.append(pageIndex).append(",").append(pageSize);
                Cursor cursor = database.query("VideoData", columnNames, selection, args,
                        null, null, orderBy, limitBuilder.toString());
                ColumnIndexCache columnIndexCache = new ColumnIndexCache();
                favoriteList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    VideoPersistData videoData = readVideoData(cursor, columnIndexCache);
                    favoriteList.add(videoData);
                }
                cursor.close();
                columnIndexCache.clear();
            } catch (Exception e) {
                Logger.logThrowable(this, e, "queryFavoriteVideoData error");
                favoriteList = null;
            }
        }
        return favoriteList;
    }

    @Override
    public List<VideoPersistData> getHistoryVideos() {
        List<VideoPersistData> historyList = null;
        if(database != null){
            try {
                String selection = "history=? and saveType=?";
                String[] args = {String.valueOf(1), String.valueOf(1)};
                // All history rows, newest first; the null limit means no LIMIT clause is added.
                String orderBy = "createTime desc";
                String lineNumStr = null;
                Cursor cursor = database.query("VideoData", columnNames, selection, args,
                        null, null, orderBy, lineNumStr);
                ColumnIndexCache columnIndexCache = new ColumnIndexCache();
                historyList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    VideoPersistData videoData = readVideoData(cursor, columnIndexCache);
                    historyList.add(videoData);
                }
                cursor.close();
                columnIndexCache.clear();
            } catch (Exception e) {
                Logger.logThrowable(this, e, "queryHistoryVideoData error");
                historyList = null;
            }
        }
        return historyList;
    }

    @Override
    public List<VideoPersistData> getFavoriteVideos() {
        List<VideoPersistData> favoriteList = null;
        if(database != null){
            try {
                String selection = "likeFlag=? and saveType=?";
                String[] args = {String.valueOf(1), String.valueOf(1)};
                // All liked rows with saveType 1, newest first, unpaged.
                String orderBy = "createTime desc";
                String lineNumStr = null;
                Cursor cursor = database.query("VideoData", columnNames, selection, args,
                        null, null, orderBy, lineNumStr);
                ColumnIndexCache columnIndexCache = new ColumnIndexCache();
                favoriteList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    VideoPersistData videoData = readVideoData(cursor, columnIndexCache);
                    favoriteList.add(videoData);
                }
                cursor.close();
                columnIndexCache.clear();
            } catch (Exception e) {
                Logger.logThrowable(this, e, "queryFavoriteVideoData error");
                favoriteList = null;
            }
        }
        return favoriteList;
    }

    @Override
    public VideoPersistData getFavoriteByArticleId(String articleId) {
        VideoPersistData videoData = null;
        if(database != null){
            try {
                String selection = "likeFlag=? and saveType=? and articleId=?";
                // articleId is bound as a selection argument; a null articleId makes the query
                // throw, which the catch turns into a null result.
                String[] args = {String.valueOf(1), String.valueOf(1), articleId};
                String orderBy = null;
                String lineNumStr = null;
                Cursor cursor = database.query("VideoData", columnNames, selection, args,
                        null, null, orderBy, lineNumStr);
                ColumnIndexCache columnIndexCache = new ColumnIndexCache();
                // When several rows share the articleId, only the first is read, and without ORDER
                // BY which one comes first is not fixed.
                if (cursor.moveToNext()) {
                    videoData = readVideoData(cursor, columnIndexCache);
                }
                cursor.close();
                columnIndexCache.clear();
            } catch (Exception e) {
                Logger.logThrowable(this, e, "queryFavoriteVideoDataByArticleId error");
                videoData = null;
            }
        }
        return videoData;
    }

    @Override
    public VideoPersistData getHistoryByArticleId(String articleId) {
        VideoPersistData videoData = null;
        if(database != null){
            try {
                String selection = "history=? and saveType=? and articleId=?";
                String[] args = {String.valueOf(1), String.valueOf(1), articleId};
                String orderBy = null;
                String lineNumStr = null;
                Cursor cursor = database.query("VideoData", columnNames, selection, args,
                        null, null, orderBy, lineNumStr);
                ColumnIndexCache columnIndexCache = new ColumnIndexCache();
                // As in getFavoriteByArticleId, only the first match is returned.
                if (cursor.moveToNext()) {
                    videoData = readVideoData(cursor, columnIndexCache);
                }
                cursor.close();
                columnIndexCache.clear();
            } catch (Exception e) {
                Logger.logThrowable(this, e, "queryHistoryVideoDataByArticleId error");
                videoData = null;
            }
        }
        return videoData;
    }

    @Override
    public int countFavoriteByArticleId(String articleId) {
        int count = 0;
        if (database != null) {
            // Counts hold the database monitor like the writes, so a count never interleaves with
            // a write done inside this class's synchronized blocks.
            synchronized (database) {
                try {
                    String sql = "select count(*) from VideoData where likeFlag=1 and saveType=1 and articleId=?";
                    SQLiteStatement statement = database.compileStatement(sql);
                    try {
                        // bindString throws on a null articleId; the catch then leaves count at 0.
                        statement.bindString(1, articleId);

                        long temp = statement.simpleQueryForLong();
                        // count(*) comes back as a long; the cast assumes fewer than 2^31 matching
                        // rows.
                        count = (int) temp;
                    } finally {
                        statement.close();
                    }
                } catch (Exception e) {
                    Logger.logThrowable(this, e, "countFavoriteVideoDataByArticleId error");
                }
            }
        }
        return count;
    }

    @Override
    public int countHistory() {
        int count = 0;
        if (database != null) {
            synchronized (database) {
                try {
                    // Same selection as getHistoryVideos, so the count matches that list's size.
                    String sql = "select count(*) from VideoData where history=1 and saveType=1";
                    SQLiteStatement statement = database.compileStatement(sql);
                    try {
                        long temp = statement.simpleQueryForLong();
                        count = (int) temp;
                    } finally {
                        statement.close();
                    }
                } catch (Exception e) {
                    Logger.logThrowable(this, e, "countHistoryVideoData error");
                }
            }
        }
        return count;
    }

    @Override
    public int countFavorites() {
        int count = 0;
        if (database != null) {
            synchronized (database) {
                try {
                    // Counts the rows getFavoriteVideos would return.
                    String sql = "select count(*) from VideoData where likeFlag=1 and saveType=1";
                    SQLiteStatement statement = database.compileStatement(sql);
                    try {
                        long temp = statement.simpleQueryForLong();
                        count = (int) temp;
                    } finally {
                        statement.close();
                    }
                } catch (Exception e) {
                    Logger.logThrowable(this, e, "countFavoriteVideoData error");
                }
            }
        }
        return count;
    }

    @Override
    public boolean deleteOldestHistory(int deleteCount) {
        boolean result = false;
        if (database != null) {
            synchronized (database) {
                try {
                    // The subquery picks the dbIds of the deleteCount oldest history rows by
                    // ascending createTime; deleteCount 3, for example, removes the three
                    // earliest. Whole rows are deleted, so a row that is also liked disappears
                    // from favorites too. In SQLite a negative LIMIT means no limit, so -1 would
                    // remove every history row.
                    String sql = "delete from VideoData where dbId in (select dbId from VideoData where " +
                            "history=1 and saveType=1 order by createTime limit " + deleteCount + ")";

                    SQLiteStatement statement = database.compileStatement(sql);
                    try {
                        statement.execute();
                    } finally {
                        statement.close();
                    }
                    // True means the statement ran, not that any row was removed; zero matching
                    // rows still returns true.
                    result = true;
                } catch (Exception e) {
                    Logger.logThrowable(this, e, "deleteOldestHistoryVideoData error");
                }
            }
        }
        return result;
    }

    @Override
    public boolean deleteOldestFavorites(int deleteCount) {
        boolean result = false;
        if (database != null) {
            synchronized (database) {
                try {
                    // Same as deleteOldestHistory but over liked rows; deleting a row also removes
                    // it from history if its history flag is set.
                    String sql = "delete from VideoData where dbId in (select dbId from VideoData where " +
                            "likeFlag=1 and saveType=1 order by createTime limit " + deleteCount + ")";

                    SQLiteStatement statement = database.compileStatement(sql);
                    try {
                        statement.execute();
                    } finally {
                        statement.close();
                    }
                    result = true;
                } catch (Exception e) {
                    Logger.logThrowable(this, e, "deleteOldestHistoryVideoData error");
                }
            }
        }
        return result;
    }
}
