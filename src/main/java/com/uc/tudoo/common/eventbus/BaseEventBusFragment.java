/*
 * Fragment base, built on VisibleFragment, that registers with the default EventBus in onCreate
 * and unregisters in onDestroy, tying subscription to the fragment's lifetime.
 */
package com.uc.tudoo.common.eventbus;

import android.os.Bundle;

import com.uc.tudoo.common.VisibleFragment;

import org.greenrobot.eventbus.EventBus;

public class BaseEventBusFragment extends VisibleFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
