/*
 * Keeps push records in the PushData table of the database supplied by AbstractDao. Writes go
 * through toContentValues and reads through fromCursor, which map the same ten columns; the
 * record's type field is stored under "saveType". Inserts and updates run in a transaction while
 * holding the database object's lock. Every method returns false or null when database is null,
 * and logs errors rather than throwing.
 */
package com.uc.base.push.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.videodb.AbstractDao;

import java.util.ArrayList;
import java.util.List;

public class PushMessageDaoImpl extends AbstractDao implements PushMessageDao {

    /**
     * Projection for both queries; fromCursor looks each column up by name through
     * ColumnIndexCache, so the order here doesn't matter.
     */
    private String [] columns = new String[] { "dbId", "createTime", "saveType", "remarkOne", "remarkTwo", "remarkThree",
            "jsonDatas", "notified", "messageId", "showTime" };

    private ContentValues toContentValues(PushMessage msg) {
        ContentValues cv = new ContentValues();
        cv.put("createTime", msg.createTime);
        cv.put("saveType", msg.type);
        cv.put("remarkOne", msg.remarkOne);
        cv.put("remarkTwo", msg.remarkTwo);
        cv.put("remarkThree", msg.remarkThree);
        cv.put("jsonDatas", msg.jsonDatas);
        cv.put("notified", msg.notified);
        cv.put("messageId", msg.messageId);
        cv.put("showTime", msg.showTime);
        return cv;
    }

    /**
     * Reads the row at the cursor's current position; the caller moves and closes the cursor.
     */
    private PushMessage fromCursor(Cursor c, ColumnIndexCache cache) {
        PushMessage msg = new PushMessage();
        msg.dbId = c.getLong(cache.getColumnIndex(c, "dbId"));
        msg.notified = c.getInt(cache.getColumnIndex(c, "notified"));
        msg.messageId = c.getLong(cache.getColumnIndex(c, "messageId"));
        msg.showTime = c.getLong(cache.getColumnIndex(c, "showTime"));

        msg.createTime = c.getLong(cache.getColumnIndex(c, "createTime"));
        msg.type = c.getInt(cache.getColumnIndex(c, "saveType"));
        msg.remarkOne = c.getString(cache.getColumnIndex(c, "remarkOne"));
        msg.remarkTwo = c.getString(cache.getColumnIndex(c, "remarkTwo"));
        msg.remarkThree = c.getString(cache.getColumnIndex(c, "remarkThree"));
        msg.jsonDatas = c.getString(cache.getColumnIndex(c, "jsonDatas"));
        return msg;
    }

    /**
     * 插入推送消息
     */
    @Override
    public boolean insert(PushMessage pushMessage) {
        boolean retSuccssful = false;
        if (null != pushMessage && null != database) {
            synchronized (database) {
                try {
                    database.beginTransaction();
                    // createTime is overwritten with the insert time, so any value the caller set
                    // is discarded.
                    pushMessage.createTime = System.currentTimeMillis();
                    ContentValues cv = toContentValues(pushMessage);
                    long rowId = database.insert("PushData", null, cv);
                    if (rowId == -1) {
                        // Returning here skips setTransactionSuccessful, so the finally block ends
                        // the transaction without committing and dbId stays unchanged.
                        return false;
                    }
                    // The new row id is written back into the caller's object.
                    pushMessage.dbId = rowId;
                    database.setTransactionSuccessful();
                    retSuccssful = true;
                } catch (Exception e) {
                    Logger.logException(this, e, "insertPushMessage error");
                } finally {
                    try {
                        // The inTransaction check keeps endTransaction from being called when
                        // beginTransaction itself failed.
                        if (database.inTransaction()) {
                            database.endTransaction();
                        }
                    } catch (Exception e) {
                        Logger.logException(this, e, "insertPushMessage error");
                    }
                }
            }
        }
        return retSuccssful;
    }

    /**
     * 查询这条消息是否存在
     */
    @Override
    public boolean isMessageExist(long messageId) {
        boolean isExist = false;
        if (null != database) {
            synchronized (database) {
                try {
                    // messageId is a long, so concatenating it yields a plain number in the SQL;
                    // any count above zero, duplicates included, means the message exists.
                    String sql = "select count(*) from PushData where messageId=" + messageId;
                    SQLiteStatement statement = database.compileStatement(sql);
                    long count;
                    try {
                        count = statement.simpleQueryForLong();
                    } finally {
                        // Closed in finally so the compiled statement is released even when the
                        // query throws.
                        statement.close();
                    }
                    if (count > 0) {
                        isExist = true;
                    }
                } catch (Exception e) {
                    Logger.logException(this, e, "isPushMessageExist error");
                }
            }
        }
        return isExist;
    }

    /**
     * 修改已通知
     */
    @Override
    public boolean update(PushMessage pushMessage) {
        boolean retValue = true;
        if (null != pushMessage && null != database) {
            synchronized (database) {
                try {
                    database.beginTransaction();
                    ContentValues cv = new ContentValues();
                    // Only the notified column changes; createTime, showTime and jsonDatas stay as
                    // stored.
                    cv.put("notified", pushMessage.notified);
                    String[] whereArgs = new String[] { String.valueOf(pushMessage.messageId) };
                    // Every row with this messageId is updated; the affected-row count is ignored,
                    // so true is returned even when no row matches.
                    database.update("PushData", cv, "messageId=?", whereArgs);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    retValue = false;
                    Logger.logException(this, e, "updatePushMessage error");
                } finally {
                    try {
                        if (database.inTransaction()) {
                            database.endTransaction();
                        }
                    } catch (Exception e) {
                        Logger.logException(this, e, "updatePushMessage error");
                    }
                }
            }
        } else {
            retValue = false;
        }
        return retValue;
    }

    /**
     * 查询未通知且showTime小于等于现在时间的推送消息
     */
    @Override
    public List<PushMessage> queryUnNotifiedByShowTime(long nowShowTime) {
        List<PushMessage> msgList = null;
        if (null != database) {
            try {
                // Matches rows whose notified is 2 (the PushMessage default) and whose showTime is
                // at or before nowShowTime, ordered by showTime ascending; for example, with
                // nowShowTime 1000, rows at 500 and 1500 yield only the 500 row.
                String[] args = new String[] { String.valueOf(2), String.valueOf(nowShowTime) };
                Cursor cursor = database.query("PushData", columns, "notified=? and showTime<=?", args, null, null,
                        "showTime", null);
                ColumnIndexCache cache = new ColumnIndexCache();
                msgList = new ArrayList<PushMessage>();
                while (cursor.moveToNext()) {
                    msgList.add(fromCursor(cursor, cache));
                }
                cursor.close();
                cache.clear();
            } catch (Exception e) {
                Logger.logException(this, e, "queryUnNotifiedPushMessageByShowTime error");
                // Null here, not an empty list, so callers can tell a failure (or a missing
                // database) from nothing being due.
                msgList = null;
            }
        }
        return msgList;
    }

    /**
     * 根据messageId来查找消息
     */
    @Override
    public PushMessage queryByMessageId(long messageId) {
        PushMessage pushMessage = null;
        if (null != database) {
            try {
                String[] args = new String[] { String.valueOf(messageId) };
                // Ordered by showTime, so when several rows share a messageId, the one with the
                // earliest showTime is returned.
                Cursor cursor = database.query("PushData", columns, "messageId=?", args, null, null, "showTime", null);
                ColumnIndexCache cache = new ColumnIndexCache();
                List<PushMessage> msgList = new ArrayList<PushMessage>();
                while (cursor.moveToNext()) {
                    msgList.add(fromCursor(cursor, cache));
                }
                cursor.close();
                cache.clear();
                // No matching row leaves the result null.
                if (msgList.size() > 0) {
                    pushMessage = msgList.get(0);
                }
            } catch (Exception e) {
                Logger.logException(this, e, "queryUnNotifiedPushMessageByShowTime error");
            }
        }
        return pushMessage;
    }
}
