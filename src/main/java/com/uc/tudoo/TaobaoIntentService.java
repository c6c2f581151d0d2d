/*
 * Receives agoo push callbacks: onMessage turns the intent's "body" extra into a PushMessage,
 * reports it under the "agoo" label, stores it through the PushMessageHandler core and then starts
 * the push service tagged "agoo_on_message", in that order. The error, register and unregister
 * callbacks only log.
 */
package com.uc.tudoo;

import android.content.Context;
import android.content.Intent;

import com.taobao.agoo.TaobaoBaseIntentService;
import com.uc.base.push.PushMessage;
import com.uc.base.push.PushStatistics;
import com.uc.base.push.event.PushMessageHandler;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.log.Logger;

import org.json.JSONObject;

public class TaobaoIntentService extends TaobaoBaseIntentService {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Logger.debug(this, "Device onMessage: intent = " + intent);
        //获取消息内容
        String message = intent.getStringExtra("body");
        Logger.debug(this, "message=" + message);

        // When EmptyUtils reports the body empty, the message is neither parsed, reported, saved
        // nor forwarded.
        if (!EmptyUtils.isEmpty(message)) {
            try {
                JSONObject result = new JSONObject(message);
                PushMessage pushMessage = PushMessage.fromJson(result);
                PushStatistics.reportPushDetail(this, pushMessage, "agoo");
                CoreManager.getCore(PushMessageHandler.class).savePushMessage(pushMessage);

                Navigator.startPushService(this, "agoo_on_message");

            } catch (Exception e) {
                Logger.error(this, "onMessage get json error", e);
            }
        }

    }

    @Override
    protected void onError(Context context, String s) {
        Logger.debug(this, "onError errorId:" + s);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Logger.debug(this, "onRegistered registrationId:" + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Logger.debug(this, "onUnregistered registrationId:" + registrationId);
    }
}
