/*
 * Builds the followed-CP page in onCreate by placing one CPListFragment into its container through
 * a single fragment transaction.
 */
package com.uc.tudoo.ui.follow;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.uc.tudoo.R;
import com.uc.tudoo.common.BaseFragmentActivity;

/**
 * Hosts one CPListFragment (the followed CPs) in flyt_following_content, below a back button that
 * closes the page.
 */
public class CPSubscribedActivity extends BaseFragmentActivity
        implements View.OnClickListener {

    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_subscribed_activity);

        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);

        // 添加Fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CPListFragment fragment = new CPListFragment();
        Bundle bundle = new Bundle();
        // The "id" argument is the String "-1", stored under the same key that the category list
        // fragments use for their category id.
        bundle.putSerializable("id", "-1");
        fragment.setArguments(bundle);
        // Replace rather than add: if onCreate runs again, any fragment already in the container
        // is swapped out instead of a second one being stacked.
        ft.replace(R.id.flyt_following_content, fragment);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

}
