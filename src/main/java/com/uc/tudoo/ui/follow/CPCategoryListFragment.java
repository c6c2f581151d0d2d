/*
 * Lists the CPs of one category in pages of pageSize and opens a CP's detail page on tap. The
 * category id comes from the "id" argument. loadData, called from onResume, fetches page 1 only
 * when the view has been created, the inherited visible flag is set and the id is non-empty. An
 * idle scroll that reaches the footer row raises page and requests the next page, which is
 * appended to the same list and adapter. A failed load-more lowers page again. A reply shorter
 * than pageSize removes the footer, and that ends load-more for this list.
 */
package com.uc.tudoo.ui.follow;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.uc.tudoo.R;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.common.LazyFragment;
import com.uc.tudoo.common.PageTypes;
import com.uc.tudoo.entity.CPInfos;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.NetworkUtils2;
import com.uc.tudoo.util.log.Logger;

import java.util.List;

public class CPCategoryListFragment extends LazyFragment {

    private View rootView;
    private Activity activity;
    private View loadingView;
    private ListView listView;
    private View footerView;
    private ProgressBar footerLoadingView;

    private List<CPInfos> cpList;
    private String categoryId;
    private CPListAdapter adapter;
    /**
     * Set in onResume; until then loadData sends no request, even if the fragment is visible.
     */
    private boolean created;
    /**
     * Page number starting at 1. It is reset to 1 in e() and for each first-page load, and raised
     * before each load-more request.
     */
    private int page = 1;
    /**
     * Sent as "count" and compared with the reply size to decide whether the last page has been
     * reached.
     */
    private int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cp_list_fragment,
                container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getString("id");
        }

        loadingView = rootView.findViewById(R.id.loadingProgressBar);
        listView = (ListView) rootView.findViewById(R.id.lv_cp);
        listView.setOnScrollListener(scrollListener);
        // The footer is inflated without a parent and added here, before showCpList sets any
        // adapter. Older platform versions require footers to be added before setAdapter.
        footerView = activity.getLayoutInflater().inflate(R.layout.loading_more, null);
        footerLoadingView = (ProgressBar) footerView.findViewById(R.id.loading_progressbar);
        // While a load-more runs, the footer spinner is VISIBLE. The scroll listener uses that
        // state as its in-flight flag, so it starts no second request.
        footerLoadingView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        page = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        created = true;
        loadData();
    }

    @Override
    protected void loadData() {
        // Example: onResume sets created, but if the fragment is not visible yet, nothing is
        // requested until loadData is called again with visible set.
        if (created && visible && !TextUtils.isEmpty(categoryId)) {
            page = 1;
            loadCpList(false);
        }
    }

    /**
     * loadMore false shows the full-page spinner and replaces the list. loadMore true shows the
     * footer spinner and appends to the list.
     */
    private void loadCpList(final boolean loadMore) {
        if (loadMore) {
            footerLoadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }

        RequestParams params = RequestParams.createCommon();
        params.putInt("count", pageSize);
        params.putInt("page", page);
        // The category id is appended as a path segment; the page number and page size travel as
        // query parameters.
        String url = ApiUrls.iflowUrl(ApiUrls.cpCategoryListPath) + "/" + categoryId;
        HttpClient.getInstance().getWithPolicy(url, params,
                HttpClient.CachePolicy.NETWORK_FIRST_CACHE_AFTER.withMaxAgeHours(12),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onError(HttpException error) {
                        Logger.logError(this, error, "queryCPByCategory onFailure");
                        // The spinner that this call showed is the one that gets hidden, matching
                        // the branch taken at the start of loadCpList.
                        if (loadMore) {
                            // The next load-more asks for the same page again.
                            page--;
                            footerLoadingView.setVisibility(View.INVISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public boolean onSuccess(String response) {
                        Logger.log(this, "queryCPByCategory onResponse=" + response);
                        if (loadMore) {
                            footerLoadingView.setVisibility(View.INVISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }

                        List<CPInfos> cpList = FollowRepository.parseCpList(response);
                        if (cpList != null) {
                            // Example with pageSize 10: a reply of 7 items removes the footer. The
                            // scroll listener fires only when the last visible index equals
                            // adapter.getCount(), and only the footer row has that index, so no
                            // more pages are requested.
                            if (cpList.isEmpty() || cpList.size() < pageSize) {
                                listView.removeFooterView(footerView);
                            }

                            if (!cpList.isEmpty()) {
                                // Appending needs both a list and an adapter from an earlier page.
                                // Without them, as on a first-page reply, showCpList installs a
                                // new list and adapter.
                                if (loadMore && CPCategoryListFragment.this.cpList != null
                                        && adapter != null) {
                                    CPCategoryListFragment.this.cpList.addAll(cpList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showCpList(cpList);
                                }

                                return true;
                            }
                        }

                        // Reached on a null parse or an empty list; an empty list has still
                        // removed the footer above.
                        return false;
                    }
                });
    }

    /**
     * Each call replaces the stored list, builds a new CPListAdapter over it, and sets a new
     * item-click listener.
     */
    public void showCpList(List<CPInfos> cpList) {
        this.cpList = cpList;
        adapter = new CPListAdapter(activity, this.cpList, PageTypes.Page.cp_category.toString());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Taps on the footer row, whose position equals the list size, open nothing.
                if (position >= CPCategoryListFragment.this.cpList.size()) {
                    return;
                }
                // 打开CP详情页面
                Navigator.openCpDetailWithInfo(activity,
                        CPCategoryListFragment.this.cpList.get(position),
                        PageTypes.Page.cp_category.toString());
            }
        });
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Index of the bottom row on screen, counting the footer. onScroll keeps it current.
        private int lastVisibleItem;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Example: with 10 CPs the footer is at index 10. Rows 6 to 10 visible gives 6 + 5 - 1
            // = 10, which equals getCount(), so a load-more starts once scrolling stops.
            if (adapter != null && lastVisibleItem == adapter.getCount()
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Skipped while a load-more is already showing its spinner or when the network is
                // down, and page is left unchanged in that case.
                if (footerLoadingView.getVisibility() != View.VISIBLE
                        && NetworkUtils2.isNetworkAvailable()) {
                    // 加载更多
                    page++;
                    loadCpList(true);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Stores the last visible index for onScrollStateChanged, which receives no positions
            // of its own.
            lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        }
    };

}
