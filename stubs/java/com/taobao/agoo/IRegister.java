// Stand-in for the maker's push SDK registration callback (com.taobao.agoo.IRegister): answers
// TaobaoRegister.register with the device token or a failure.
package com.taobao.agoo;

public interface IRegister {

    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
