package com.uc.base.push.event;

import android.content.Context;

import com.uc.base.push.PushMessage;
import com.uc.tudoo.core.ICore;

import java.util.List;

/**
 * the push message handler
 */
public interface PushMessageHandler extends ICore {

    /**
     * save the push message
     */
    boolean savePushMessage(PushMessage pushMessage);

    /**
     * whether the push message has been saved
     */
    boolean isMessageSaved(PushMessage pushMessage);

    /**
     * mark the saved push message as notified
     */
    void markAsNotified(PushMessage pushMessage);

    /**
     * get the unnotified messages
     */
    List<PushMessage> getUnnotifiedMessages();

    /**
     * process the push message and show it as a notification
     */
    void processPushMessage(Context context, PushMessage pushMessage);
}
