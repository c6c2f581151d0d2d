/*
 * Base for a stored record holding a database id, a type flag meant for TYPE_SINGLE or TYPE_LIST,
 * a creation time, three remark strings that default to empty, and JSON text; subclasses turn it
 * into one entity or a list.
 */
package com.uc.tudoo.entity;

import java.util.List;

import org.json.JSONObject;

public abstract class AbstractPersistData<T> {

    public static final int TYPE_SINGLE = 1;

    public static final int TYPE_LIST = 2;

    /**
     * 数据库id
     */
    public long dbId;

    /**
     * 数据类型，TYPE_SINGLE | TYPE_LIST
     */
    public int type;

    /**
     * 创建时间
     */
    public long createTime;

    /**
     * 备注1
     */
    public String remarkOne = "";

    /**
     * 备注2
     */
    public String remarkTwo = "";

    /**
     * 备注3
     */
    public String remarkThree = "";

    /**
     * 数据内容
     */
    public String jsonDatas = "";

    public abstract T convertToEntity();

    public abstract List<T> convertToList();

    public abstract List<T> convertToList(JSONObject jsonObject);
}
