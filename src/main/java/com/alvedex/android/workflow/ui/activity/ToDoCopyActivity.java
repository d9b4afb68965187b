package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alvedex.android.libs.helper.JumpHelper;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IHandleCanceller;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.ActivityStackManager;
import com.alvedex.android.libs.widget.CustomSearchView;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.ui.adapter.ToDoAdapter;
import com.alvedex.android.workflow.ui.fragment.ToDoCopyFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

public class ToDoCopyActivity extends FragmentActivity implements View.OnClickListener,
        IHandleCanceller, TextView.OnEditorActionListener,
        PullToRefreshBase.OnRefreshListener2 {

    private Logger logger = Logger.getLogger(ToDoCopyActivity.class);

    private Context mContext;

    private HashMap<String, IDataRequestHandle> mHandleMap;

    private IOAModel oaModel;

    private FragmentTabHost mTabHost;

    private ImageView topLeftBtn;

    private CustomSearchView csvSearch;

    private FrameLayout flTabContent;

    private PullToRefreshListView ptrlvSearch;

    private TabWidget mTabWidget;

    private ToDoAdapter searchAdapter;

    private String toReadTag, haveReadTag;

    /**
     * Page size for every search request; pages are counted from 1.
     */
    private int rows = 10;

    private String curCaseNameForSearch = "";

    private int mCurPage = 1;

    private boolean mIsLastPage = false;

    private boolean mIsSearchMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.d("onCreate");

        // A recreated instance (non-null saved state) is not rebuilt: the user is sent to login
        // and this activity finishes before any view or model is set up.
        if (savedInstanceState != null) {
            JumpHelper.jumpToLogin(this);
            finish();
            return;
        }

        setContentView(R.layout.oa_activity_to_do_copy);
        mContext = this;

        oaModel = OARetryModel.getInstance(mContext);

        initView();

        initTab();

        initAdapter();

        initListener();

        ActivityStackManager.getStackManager().pushActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        logger.d("onNewIntent");

        // Both tabs are only flagged here; a reload happens later through checkDataChange, on tab
        // change, search exit or a detail result.
        setDataChange(true);
    }

    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        topLeftBtn = (ImageView) findViewById(R.id.left_btn);
        csvSearch = (CustomSearchView) findViewById(R.id.csv_to_do_copy_search);
        flTabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
        ptrlvSearch = (PullToRefreshListView) findViewById(R.id.ptrlv_to_do_copy_search);

        View emptyViewSearch = LayoutInflater.from(mContext).inflate(R.layout.oa_empty_list, null);
        TextView txt = (TextView) emptyViewSearch.findViewById(R.id.tv_warn_msg);
        txt.setText(R.string.msg_empty_search);
        // Shown when a search returns no items.
        ptrlvSearch.setEmptyView(emptyViewSearch);
    }

    private void initTab() {
        mTabHost.setup(mContext, getSupportFragmentManager(), android.R.id.tabcontent);

        toReadTag = getString(R.string.oa_tag_to_do_copy_to_read);
        Bundle toReadArgs = new Bundle();
        // Status 0 is the to-read list and 1 the read list, matching the CaseStep status tested
        // when an item is opened.
        toReadArgs.putInt("status", ToDoCopyFragment.STATUS_TO_READ);
        mTabHost.addTab(mTabHost.newTabSpec(toReadTag).setIndicator(getIndicator(0, toReadTag)), ToDoCopyFragment.class, toReadArgs);

        haveReadTag = getString(R.string.oa_tag_to_do_copy_have_read);
        Bundle haveReadArgs = new Bundle();
        haveReadArgs.putInt("status", ToDoCopyFragment.STATUS_HAVE_READ);
        mTabHost.addTab(mTabHost.newTabSpec(haveReadTag).setIndicator(getIndicator(1, haveReadTag)), ToDoCopyFragment.class, haveReadArgs);
    }

    private void initAdapter() {
        searchAdapter = new ToDoAdapter(mContext);
        searchAdapter.setCopyMode(true);
        ptrlvSearch.setAdapter(searchAdapter);
    }

    private void initListener() {
        topLeftBtn.setOnClickListener(this);
        csvSearch.setOnEditorActionListener(this);
        csvSearch.setOnSearchModeChangeListener(mOnSearchModeChangeListener);
        ptrlvSearch.setOnRefreshListener(this);
        ptrlvSearch.setOnItemClickListener(mOnItemClickListener);
        mTabHost.setOnTabChangedListener(mOnTabChangeListener);
    }

    private void startCopyDetailActivity(CaseStep caseStep) {
        Intent intent = new Intent(mContext, CopyDetailActivity.class);
        intent.putExtra("preClassName", CopyDetailActivity.class.getSimpleName());
        intent.putExtra("rootActivityClass", CopyDetailActivity.class);
        intent.putExtra("key_caseid", caseStep.getCaseId());
        intent.putExtra("key_stepid", caseStep.getStepId());
        intent.putExtra("copyId", caseStep.getCopyId());
        intent.putExtra("copyUserId", caseStep.getCopyUserId());
        int status = caseStep.getStatus();
        logger.d("status = " + status);
        // Only unread copies (status 0) are opened for a result, so returning from one can refresh
        // the lists through REQUEST_MONITOR_DATA; read copies are opened without a result.
        if (status == ToDoCopyFragment.STATUS_TO_READ) {
            // 未读
            startActivityForResult(intent, ToDoCopyFragment.REQUEST_MONITOR_DATA);
        } else {
            startActivity(intent);
        }
    }

    public void setDataChange(boolean isDataChange) {
        // Either fragment can be missing if its tab was never shown; missing ones are skipped.
        ToDoCopyFragment toReadFragment = (ToDoCopyFragment) getSupportFragmentManager().findFragmentByTag(toReadTag);
        ToDoCopyFragment haveReadFragment = (ToDoCopyFragment) getSupportFragmentManager().findFragmentByTag(haveReadTag);
        if (toReadFragment != null) {
            toReadFragment.setDataChange(isDataChange);
        }
        if (haveReadFragment != null) {
            haveReadFragment.setDataChange(isDataChange);
        }
    }

    private void checkCurrentTabDataChange() {
        // In search mode the tab content is hidden, so no tab is checked; the check runs again
        // when search mode ends.
        if (!mIsSearchMode) {
            String tag = mTabHost.getCurrentTabTag();
            ToDoCopyFragment toDoCopyFragment = (ToDoCopyFragment) getSupportFragmentManager().findFragmentByTag(tag);
            // The fragment is null if its tab has not been created yet.
            if (toDoCopyFragment != null) {
                toDoCopyFragment.checkDataChange();
            }
        }
    }

    /**
     * 0 gives the left segment and 1 the right; any other value returns null.
     */
    private View getIndicator(@IntRange(from = 0, to = 1) int i, String tag) {
        TextView textView = null;
        switch (i) {
            case 0:
                textView = (TextView) (getLayoutInflater().inflate(R.layout.oa_indicator_left_segment, mTabWidget, false));
                break;
            case 1:
                textView = (TextView) (getLayoutInflater().inflate(R.layout.oa_indicator_right_segment, mTabWidget, false));
                break;
        }

        if (textView != null) {
            textView.setText(tag);
        }

        return textView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            finish();
        }
    }

    private void showSearch(boolean isSearchMode) {
        if (isSearchMode) {
            flTabContent.setVisibility(View.GONE);
            ptrlvSearch.setVisibility(View.VISIBLE);
        } else {
            ptrlvSearch.setVisibility(View.GONE);
            flTabContent.setVisibility(View.VISIBLE);
        }

        mIsSearchMode = isSearchMode;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                logger.d("ime action search");
                OADialogManager.showProgressDialog(mContext, null);
                // 刷新搜索列表都是第一页
                curCaseNameForSearch = csvSearch.getSearchText().toString().trim();
                queryTodoCopy(1);
                handled = true;
                break;
        }
        return handled;
    }

    private CustomSearchView.OnSearchModeChangeListener mOnSearchModeChangeListener = new CustomSearchView.OnSearchModeChangeListener() {
        @Override
        public void onSearchModeChange(boolean isSearchMode) {
            logger.d("onSearchModeChange");

            logger.d("isSearchMode = " + isSearchMode);
            if (!isSearchMode) {
                // 退出搜索模式
                curCaseNameForSearch = null;
                showSearch(false);
                // 判断数据源有无改变
                checkCurrentTabDataChange();
            }
        }
    };

    private TabHost.OnTabChangeListener mOnTabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            checkCurrentTabDataChange();
        }
    };

    private void queryTodoCopy(int page) {
        IDataRequestHandle queryTodoCopyHandle = oaModel.queryTodoCopy(page, rows, null, curCaseNameForSearch, null, null, null, null, null, queryTodoCopyCallback);
        // The fixed key means each new search or page request replaces the previous handle, so
        // cancelHandle reaches only the latest one.
        putHandleToMap("queryTodoCopyHandle", queryTodoCopyHandle);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CaseStep caseStep = (CaseStep) parent.getAdapter().getItem(position);
            startCopyDetailActivity(caseStep);
        }
    };

    private ICallbackBase<List<CaseStep>> queryTodoCopyCallback = new CallbackBaseImpl<List<CaseStep>>() {

        @Override
        public void onFinish() {
            // The progress dialog from an IME search is dismissed here on both success and
            // failure.
            OADialogManager.dismissDialog();
        }

        @Override
        public void onSuccess(List<CaseStep> result, int curPage, boolean isLastPage) {
            ptrlvSearch.onRefreshComplete(true, true);
            mCurPage = curPage;
            mIsLastPage = isLastPage;

            // Page 1 replaces the search results and later pages append, so a new search or
            // pull-down never mixes with old matches.
            if (mCurPage == 1) {
                searchAdapter.clear();
            }
            searchAdapter.addAll(result);
            searchAdapter.notifyDataSetChanged();

            // The search list is shown only after results arrive; until then the tab content stays
            // visible.
            showSearch(true);
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            // The shared error handler gets the first chance; the raw message is toasted only when
            // it declines the code.
            boolean isProcessed = ErroCodeProcess.process(ToDoCopyActivity.this, errCode, errMsg);
            ptrlvSearch.onRefreshComplete(true, false);
            if (!isProcessed) {
                ToastUtil.show(mContext, errMsg);
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        queryTodoCopy(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // On the last page no request is sent, but the pull-up must still be completed or the list
        // stays in its refreshing state.
        if (mIsLastPage) {
            ToastUtil.show(mContext, R.string.oa_toast_load_all);
            refreshView.onRefreshComplete(true, true);
        } else {
            // The next page follows the last one loaded; with mCurPage at 2, page 3 is requested
            // with rows 10.
            queryTodoCopy(mCurPage + 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Returning from an unread copy marks both tabs stale, but only the visible tab
            // reloads now; the other checks its flag when it is selected.
            case ToDoCopyFragment.REQUEST_MONITOR_DATA:
                // 抄送详情返回
                logger.d("data change");
                setDataChange(true);

                checkCurrentTabDataChange();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityStackManager.getStackManager().popActivity(this);
    }

    @Override
    public void putHandleToMap(String tag, IDataRequestHandle handle) {
        // The map is created on first use; null handles are not stored.
        if (mHandleMap == null)
            mHandleMap = new HashMap<>();

        if (handle != null) {
            mHandleMap.put(tag, handle);
        }
    }

    @Override
    public void cancelHandle() {
        // The map is still null if no request was ever made.
        if (mHandleMap != null) {
            for (IDataRequestHandle handle : mHandleMap.values()) {
                handle.cancel();
            }
        }
    }
}
