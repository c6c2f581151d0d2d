/*
 * Persisted form of a push message. The base record's jsonDatas holds the message JSON and type
 * selects how it is read back, while notified, messageId and showTime are kept as their own
 * columns for querying. It converts back to the separate com.uc.base.push.PushMessage class, which
 * shares this class's simple name.
 */
package com.uc.base.push.store;

import com.uc.tudoo.entity.AbstractPersistData;
import com.uc.tudoo.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage extends AbstractPersistData {

    /**
     * 是否通知的状态标记
     */
    public int notified = 2;

    /**
     * 服务端给的该message的唯一标识
     */
    public long messageId;

    /**
     * 服务端给的time,挑选消息的时机
     */
    public long showTime;

    @Override
    public List<com.uc.base.push.PushMessage> convertToList(JSONObject datas) {
        List<com.uc.base.push.PushMessage> msgLists = new ArrayList<com.uc.base.push.PushMessage>();
        return msgLists;
    }

    /**
     * 转换为push message对象的列表
     */
    @Override
    public List<com.uc.base.push.PushMessage> convertToList() {
        List<com.uc.base.push.PushMessage> msgLists = new ArrayList<com.uc.base.push.PushMessage>();
        try {
            // Any type other than 2, or a JSON parse error, gives an empty list.
            if (type == 2) {
                JSONObject object = new JSONObject(jsonDatas);
                msgLists = convertToList(object);
            }
        } catch (JSONException e) {
            Logger.logException(this, e, "convertToList error");
        }
        return msgLists;
    }

    @Override
    public Object convertToEntity() {
        return toEntity();
    }

    public com.uc.base.push.PushMessage toEntity() {
        com.uc.base.push.PushMessage msgReponse = null;
        try {
            // Only type 1 is parsed; other types and malformed jsonDatas give null, so callers
            // must check for it.
            if (this.type == 1) {
                msgReponse = com.uc.base.push.PushMessage.fromJson(new JSONObject(this.jsonDatas));
            }
        } catch (JSONException e) {
            Logger.logException(this, e, "convertToEntity error");
        }
        return msgReponse;
    }
}
