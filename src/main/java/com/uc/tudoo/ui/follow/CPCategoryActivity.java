/*
 * Shows the CP categories as swipeable text tabs. onCreate wires up the views and starts one
 * category request. A non-empty parsed reply builds one CPCategoryListFragment per category and
 * hands both lists to a CPCategoryPagerAdapter on the ViewPager. The two lists share indices, so
 * each tab title sits over its own category's page. The full-screen progress view stays up while
 * the request runs and is hidden on both success and error. currentPosition is the only page state
 * kept: page selection updates it, and setupViewPager uses it as the starting page.
 */
package com.uc.tudoo.ui.follow;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.uc.tudoo.R;
import com.uc.tudoo.common.BaseFragment;
import com.uc.tudoo.common.BaseFragmentActivity;
import com.uc.tudoo.entity.CPCategory;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.widgets.PagerSlidingTab;

import java.util.ArrayList;
import java.util.List;

public class CPCategoryActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View loadingView;
    private ImageButton backButton;
    private PagerSlidingTab tabs;
    private ViewPager viewPager;

    private List<CPCategory> categories;
    private List<BaseFragment> fragments;
    /**
     * Starts at 0, so the first category is the page shown when the pager is first set up.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_category_activity);

        loadingView = findViewById(R.id.loadingProgressBar);
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);

        tabs = (PagerSlidingTab) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vp);

        loadCategories();
    }

    private void loadCategories() {
        loadingView.setVisibility(View.VISIBLE);

        RequestParams params = RequestParams.createCommon();
        // The 12-hour max age is attached to the cache-first policy before it is passed to
        // HttpClient together with the category URL.
        HttpClient.getInstance().getWithPolicy(ApiUrls.iflowUrl(ApiUrls.cpCategoryPath), params,
                HttpClient.CachePolicy.CACHE_FIRST_NETWORK_AFTER.withMaxAgeHours(12),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onError(HttpException error) {
                        Logger.logError(this, error, "queryCPCategory onFailure");
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public boolean onSuccess(String response) {
                        Logger.log(this, "queryCPCategory onResponse=" + response);
                        loadingView.setVisibility(View.GONE);

                        // Only a non-null, non-empty list builds the tabs and returns true.
                        // Otherwise false is returned, the progress view is already hidden, and
                        // the page stays without a pager.
                        List<CPCategory> massCategorys = FollowRepository.parseCategories(response);
                        if (massCategorys != null && !massCategorys.isEmpty()) {
                            setCategories(massCategorys);
                            return true;
                        }

                        return false;
                    }
                });
    }

    /**
     * The list is stored first because createFragments iterates this.categories, and
     * setupViewPager then needs both the categories and the fragments.
     */
    private void setCategories(List<CPCategory> categories) {
        this.categories = categories;

        // 创建fragments
        createFragments();

        setupViewPager();
    }

    private void createFragments() {
        fragments = new ArrayList<>();

        // Index i of fragments and categories refers to the same category. The id goes into the
        // arguments under "id", the key CPCategoryListFragment reads in onActivityCreated.
        for(int i = 0; i < categories.size(); i++) {
            CPCategory category = categories.get(i);

            Bundle args = new Bundle();
            args.putSerializable("id", category.id);
            CPCategoryListFragment fragment = new CPCategoryListFragment();
            fragment.setArguments(args);

            fragments.add(fragment);
        }
    }

    private void setupViewPager() {
        // With no fragments, no adapter is set and the tabs stay empty.
        if (fragments != null && fragments.size() > 0) {
            // A limit of 1 keeps one page on each side of the current page alive when the user
            // swipes.
            viewPager.setOffscreenPageLimit(1);
            CPCategoryPagerAdapter adapter = new CPCategoryPagerAdapter(
                    getSupportFragmentManager(), categories, fragments);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentPosition);

            // The same currentPosition is given to the tabs, so the highlighted tab matches the
            // page selected just above.
            tabs.setViewPager(viewPager, currentPosition);
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {}

                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    // Only recorded here; it is read again only when setupViewPager runs.
                    currentPosition = position;
                }
            });

            tabs.setOnTabClickListener(new PagerSlidingTab.OnTabClickListener() {
                @Override
                public void onTabClick(View view, int position) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it closes the activity.
        if (v == backButton) {
            finish();
        }
    }

}
