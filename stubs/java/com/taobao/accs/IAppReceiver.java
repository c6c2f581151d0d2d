// Stand-in for the maker's push channel SDK receiver (com.taobao.accs.IAppReceiver): the app's hooks
// for ACCSManager.bindApp.
package com.taobao.accs;

import java.util.Map;

public interface IAppReceiver {

    void onBindApp(int errorCode);

    void onBindUser(String userId, int errorCode);

    void onUnbindApp(int errorCode);

    void onUnbindUser(int errorCode);

    void onSendData(String dataId, int errorCode);

    String getService(String serviceId);

    void onData(String userId, String dataId, byte[] data);

    Map<String, String> getAllServices();
}
