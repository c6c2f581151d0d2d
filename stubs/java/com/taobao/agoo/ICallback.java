// Stand-in for the maker's push SDK result callback (com.taobao.agoo.ICallback): answers
// TaobaoRegister.setAlias.
package com.taobao.agoo;

public interface ICallback {

    void onSuccess();

    void onFailure(String errorCode, String errorMessage);
}
