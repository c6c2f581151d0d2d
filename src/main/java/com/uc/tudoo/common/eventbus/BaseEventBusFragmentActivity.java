/*
 * Fragment-activity base that subscribes itself to the default EventBus in onCreate and
 * unsubscribes in onDestroy, so subclasses receive events only between those calls.
 */
package com.uc.tudoo.common.eventbus;

import android.os.Bundle;

import com.uc.tudoo.common.BaseFragmentActivity;

import org.greenrobot.eventbus.EventBus;

public class BaseEventBusFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
