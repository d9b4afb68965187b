/*
 * Provides a base for tabbed pager screens with a search overlay. Each text change cancels any
 * pending search and reschedules it 200 ms later, so onSearch, which subclasses override, runs
 * once the typing pauses. Entering search mode runs onSearch("") at once and swaps the tab content
 * for the search list. Subclasses supply the search adapter, the item click listener and the pager
 * adapter.
 */
package com.alvedex.android.workflow.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.CustomSearchView;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.ui.adapter.OAPagertabAdapter;
import com.alvedex.widget.tabpag.PagerSlidingTabStrip;

/**
 * 带搜索框和分页标签的Activity基类
 */

public abstract class BasePagerTabActivity extends BaseActivity implements TextWatcher {
    private Logger logger = Logger.getLogger(BasePagerTabActivity.class);

    protected Context mContext;


    //UI视图
    private CustomSearchView csvSearch;
    private LinearLayout llContent;
    private View mSerchView;
    private ListView lvSearch;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    //属性
    private static final int SEARCH_DELAY = 200;

    //内部类和实例对象
    private Handler mHandler = new Handler();

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        // Inflates the next-executor selection layout into topContentView; every view id in
        // initView comes from it, and the title is set to match.
        getLayoutInflater().inflate(R.layout.oa_activity_next_executor_select, topContentView);
        mContext = this;
        // 初始化UI视图
        initView();
        // 初始化监听事件
        initListener();
    }

    /**
     * 初始化UI视图
     */
    private void initView() {
        csvSearch = (CustomSearchView) findViewById(R.id.csv_next_executor_select_search);
        llContent = (LinearLayout) findViewById(R.id.ll_next_executor_content);
        mSerchView = findViewById(R.id.search_view);
        lvSearch = (ListView) findViewById(R.id.lv_next_executor_search);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.psts_next_executor_select_tab_strip);
        viewPager = (ViewPager) findViewById(R.id.vp_next_executor_select_content);

        csvSearch.setHint(R.string.oa_executor_search);

        setEmptyViewInternal();
        setTitle(getString(R.string.next_executor_select_title));
        setLeftButton(R.drawable.tt_top_back);
    }

    /**
     * Activity内部的空View，
     * 需要放在ViewPager内的子界面不需要调用该方法
     */
    private void setEmptyViewInternal() {
        // The empty view belongs to the search list only; it shows the empty-search message when
        // the adapter has no rows.
        View emptyViewSearch = this.findViewById(R.id.empty_view);
        TextView tvWarnMsg = (TextView) emptyViewSearch.findViewById(R.id.tv_warn_msg);
        tvWarnMsg.setText(R.string.msg_empty_search);
        lvSearch.setEmptyView(emptyViewSearch);
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        // Replaces the back button's handler so that it simply finishes the activity.
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        csvSearch.addTextChangedListener(this);
        csvSearch.setOnSearchModeChangeListener(mOnSearchModeChangeListener);
    }

    private CustomSearchView.OnSearchModeChangeListener mOnSearchModeChangeListener = new CustomSearchView.OnSearchModeChangeListener() {
        @Override
        public void onSearchModeChange(boolean isSearchMode) {
            if (isSearchMode) {
                // Opening search mode runs a search with empty text at once, before any typing, so
                // the list is filled straight away.
                onSearch("");
            }
            showSearchResult(isSearchMode);
        }
    };

    protected void setSearchListAdapter(ListAdapter adapter) {
        lvSearch.setAdapter(adapter);
    }

    protected void setSearchItemClickListener(AdapterView.OnItemClickListener listener) {
        lvSearch.setOnItemClickListener(listener);
    }

    protected void setPagertabAdapter(OAPagertabAdapter adapter) {
        // Keeps one page on each side of the current page alive; the strip is bound after the
        // adapter, so it can read the page titles.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
    }

    public void showSearchResult(boolean isSearchMode) {
        // Exactly one of the tab content and the search view is visible at a time.
        if (isSearchMode) {
            llContent.setVisibility(View.GONE);
            mSerchView.setVisibility(View.VISIBLE);
        } else {
            mSerchView.setVisibility(View.GONE);
            llContent.setVisibility(View.VISIBLE);
        }
    }

    // 子类实现搜索逻辑调度方法
    protected void onSearch(CharSequence contentForSearch) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        logger.d("s = " + s);
        // Debounces typing: if "a" and then "b" are typed 100 ms apart, the first run is cancelled
        // and a single search fires 200 ms after "b".
        mHandler.removeCallbacks(mSearchRun);
        mHandler.postDelayed(mSearchRun, SEARCH_DELAY);
    }

    Runnable mSearchRun = new Runnable() {
        @Override
        public void run() {
            // Reads the search view's current text when the search runs, not the Editable from the
            // text change that scheduled it.
            onSearch(csvSearch.getSearchText());
        }
    };
}
