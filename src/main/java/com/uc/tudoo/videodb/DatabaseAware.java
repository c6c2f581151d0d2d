package com.uc.tudoo.videodb;

import android.database.sqlite.SQLiteDatabase;

/**
 * 说明: 数据库关联对象
 */
public interface DatabaseAware {

    /**设置当前使用的具体数据库
     *
     * @param database SQLiteDatabase对象
     */
    void setDatabase(SQLiteDatabase database);
}
