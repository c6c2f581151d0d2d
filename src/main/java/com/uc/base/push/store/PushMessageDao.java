/*
 * Storage contract for push records keyed by the server's messageId: insert, existence check,
 * update of the notified flag, lookup by id, and a query for records due by a given showTime.
 */
package com.uc.base.push.store;

import com.uc.tudoo.videodb.DatabaseAware;

import java.util.List;

public interface PushMessageDao extends DatabaseAware {

    /**
     * insert push message
     */
    boolean insert(PushMessage pushMessage);

    /**
     * 查询这条消息是否存在
     */
    boolean isMessageExist(long messageId);

    /**
     * update push message
     */
    boolean update(PushMessage pushMessage);

    /**
     * 查询未通知且showTime小于等于时间的所有推送消息
     */
    List<PushMessage> queryUnNotifiedByShowTime(long showTime);

    /**
     * 根据messageId来查找消息
     */
    PushMessage queryByMessageId(long messageId);
}
