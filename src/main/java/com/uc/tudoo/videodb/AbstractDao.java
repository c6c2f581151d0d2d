/*
 * Shares one SQLite handle with concrete DAOs, plus a per-cursor cache from column name to index
 * so row readers look each column up only once.
 */
package com.uc.tudoo.videodb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

/**
 * 说明: 数据操作抽象类
 */
public abstract class AbstractDao {

    public SQLiteDatabase database;

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * 游标列索引缓存
     */
    public class ColumnIndexCache {
        private android.support.v4.util.ArrayMap<String, Integer> columnIndexes = new android.support.v4.util.ArrayMap<>();

        /**
         * The key named tableName is resolved as a column name, and the first result, even -1, is
         * kept until clear is called.
         */
        public int getColumnIndex(Cursor cursor, String tableName) {
            if (!columnIndexes.containsKey(tableName)) {
                columnIndexes.put(tableName, cursor.getColumnIndex(tableName));
            }

            return columnIndexes.get(tableName);
        }

        public void clear() {
            columnIndexes.clear();
        }
    }

}
