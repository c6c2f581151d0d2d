// Stand-in for the maker's security guard SDK initialiser
// (com.alibaba.wireless.security.open.initialize.IInitializeComponent) and its finish listener.
package com.alibaba.wireless.security.open.initialize;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;

public interface IInitializeComponent {

    interface IInitFinishListener {
        void onSuccess();

        void onError();
    }

    void registerInitFinishListener(IInitFinishListener listener) throws SecException;

    void initializeAsync(Context context) throws SecException;
}
