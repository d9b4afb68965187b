/*
 * Shows a paged, pull-to-refresh list of cases loaded through oaModel.queryMyCases, plus a second
 * list for keyword search results; only one of the two lists is visible at a time, chosen by
 * mIsSearchMode. Every load goes through queryMyCases, which forwards to the shared
 * queryMyCasesCallback, and a successful result reaches showResultView, which fills the adapter of
 * the current mode and records that mode's page and last-page flag. Pull-down reloads page 1 and
 * pull-up asks for the next page. When the data changes while search results are on screen,
 * isDataChanged is set so that the all-cases list reloads once search mode ends. Advanced search
 * is opened from a drop-down popup on the right title button, and its result is handled in
 * onActivityResult.
 */
package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.CustomSearchView;
import com.alvedex.android.libs.widget.PullDownPop;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.annotation.QueryTypeType;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.constant.ResultCode;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.ui.adapter.HandledAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 类: MyInitiateActivity <br>
 * 描述: 我提交的 <br>
 */
public class MyInitiateActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * 内容容器View
     */
    private ProgressBar progressBar;
    /**
     * Search box whose IME search action enters search mode in onEditorAction and whose
     * mode-change listener handles leaving it.
     */
    private CustomSearchView csvSearch;
    /**
     * ptrlvAll shows every case and ptrlvSearch shows search results; showSearch makes exactly one
     * of them visible.
     */
    private PullToRefreshListView ptrlvAll, ptrlvSearch;
    /**
     * 空列表提示View
     */
    View emptyViewAll, emptyViewSearch;

    /**
     * Adapter
     */
    private HandledAdapter allAdapter, searchAdapter;

    /**
     * 弹出框
     */
    private PullDownPop mPullDownPop;

    /**
     * 其他
     */
    private Logger logger = Logger.getLogger(MyInitiateActivity.class);
    private Context mContext;
    /**
     * Assigned in onCreateBase before the first queryMyCases call, which dereferences it.
     */
    private IOAModel oaModel;

    /**
     * 标识ListView当前的状态（搜索/所有数据列表）
     */
    private boolean mIsSearchMode = false;

    /**
     * 搜索的字段
     */
    private String curCaseNameForSearch = null;

    /**
     * 所有列表的当前页
     */
    private int curPageAll;
    /**
     * 搜索列表的当前页
     */
    private int curPageSearch = 1;
    /**
     * 一页的数量
     */
    private int rows = 10;

    /**
     * 所有列表是否最后一页
     */
    private boolean mIsLastPageAll;
    /**
     * 搜索列表是否最后一页
     */
    private boolean mIsLastPageSearch = false;

    /**
     * 搜索或高级搜索后，该页面是否要刷新
     */
    private boolean isDataChanged = false;


    /**
     * onCreate
     * - onCreateBase
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        // The layout is inflated into topContentView, the content area supplied by BaseActivity,
        // so the views looked up in initView exist only after this line.
        LayoutInflater.from(this).inflate(R.layout.oa_activity_handled, topContentView);
        mContext = this;

        /** 初始化UI */
        initView();
        // Adapters are attached before listeners and before the first query, so any result always
        // has an adapter to fill.
        initAdapter();
        initListener();

        /** 初始化Model */
        showProgressBar();
        // oaModel must be set before queryMyCases(1) below, because the request is issued through
        // it.
        oaModel = OARetryModel.getInstance(mContext);

        // mIsSearchMode is still false here, so the first page fills the all-cases list; the
        // progress bar shown above is hidden in queryMyCasesCallback.onFinish.
        queryMyCases(1);
    }

    /**
     * onNewIntent
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.d("onNewIntent");
        // A refresh while in search mode only reloads the search list, so the all-cases list is
        // marked stale and is reloaded when search mode is left.
        if (mIsSearchMode) {
            isDataChanged = true;
        }
        // Reloads page 1 of whichever list is currently visible.
        performPullDownToRefresh();
    }

    /** 初始化View*/
    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.pb_handled_progerss_bar);
        csvSearch = (CustomSearchView) findViewById(R.id.csv_handled_search);
        ptrlvAll = (PullToRefreshListView) findViewById(R.id.ptrlv_handled_all);
        ptrlvSearch = (PullToRefreshListView) findViewById(R.id.ptrlv_handled_search);
        // The search list's empty view is attached at once, while the all-list empty view is
        // created lazily in queryMyCasesCallback.onFinish.
        emptyViewSearch = LayoutInflater.from(mContext).inflate(R.layout.oa_empty_list, null);
        TextView warnMsgTxt = (TextView) emptyViewSearch.findViewById(R.id.tv_warn_msg);
        warnMsgTxt.setText(R.string.msg_empty_search);
        ptrlvSearch.setEmptyView(emptyViewSearch);
        setTitle(R.string.my_initiate_title);
        setLeftButton(R.drawable.tt_top_back);
        // The right button opens the advanced-search popup through onClick.
        setRightButton(R.drawable.oa_nav_menu);
    }

    /** 初始化Adapter */
    private void initAdapter() {
        allAdapter = new HandledAdapter(mContext);
        ptrlvAll.setAdapter(allAdapter);
        searchAdapter = new HandledAdapter(mContext);
        ptrlvSearch.setAdapter(searchAdapter);
    }

    /** 初始化监听器*/
    private void initListener() {
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right button is routed to onClick, which shows the popup.
        topRightBtn.setOnClickListener(this);
        csvSearch.setOnEditorActionListener(this);
        csvSearch.setOnSearchModeChangeListener(mOnSearchModeChangeListener);
        // Both lists share this activity as their refresh and item listener; the refresh handlers
        // pick the target list by mIsSearchMode.
        ptrlvAll.setOnRefreshListener(this);
        ptrlvAll.setOnItemClickListener(this);
        ptrlvSearch.setOnRefreshListener(this);
        ptrlvSearch.setOnItemClickListener(this);
    }

    /**
     * onClick
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        v.getId();

        if (v.equals(topLeftBtn)) {
            onBackPressed();
        }

        // The right title button opens the drop-down menu that holds the advanced search entry.
        if (v.equals(topRightBtn)) {
            showPullDownPopWindow();
        }
    }



    /**
     * 查询我发起的流程列表
     */
    private void queryMyCases(int page) {
        // Both lists share this request and callback. A null name means unfiltered. A result whose
        // mode no longer matches the current one is not shown; a skipped "all" result marks the
        // "all" list for reload. Every query is stored under the same handle key.
        final boolean isSearchRequest = mIsSearchMode;
        // In all-cases mode curCaseNameForSearch is null; in search mode it holds the trimmed text
        // from the search box. Each call asks for page-size rows (10) of the given page.
        IDataRequestHandle queryMyCasesHandle = oaModel.queryMyCases(curCaseNameForSearch, null, page, rows, new CallbackBaseImpl<List<CaseStep>>() {
            @Override
            public void onStart() {
                queryMyCasesCallback.onStart();
            }

            @Override
            public void onFinish() {
                queryMyCasesCallback.onFinish();
            }

            @Override
            public void onSuccess(List<CaseStep> result, int curPage, boolean isLastPage) {
                // Example: pull-down on the all list starts a request, then the user submits a
                // search; the all-list result arrives with mIsSearchMode true, so it is dropped
                // here instead of being written into the search adapter.
                if (isSearchRequest != mIsSearchMode) {
                    // It cannot be told which list is still spinning, so both refresh indicators
                    // are stopped.
                    ptrlvAll.onRefreshComplete(true, true);
                    ptrlvSearch.onRefreshComplete(true, true);
                    // Only a dropped all-list result marks data as changed; a dropped search
                    // result is simply discarded.
                    if (!isSearchRequest) {
                        isDataChanged = true;
                    }
                    return;
                }
                // Results that still match the current mode go through the shared callback into
                // showResultView.
                queryMyCasesCallback.onSuccess(result, curPage, isLastPage);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                queryMyCasesCallback.onFailed(errCode, errMsg);
            }
        });
        // The handle is registered with the base activity under one fixed key, so a newer query
        // takes the place of the older one in that map.
        putHandleToMap("queryMyCasesHandle", queryMyCasesHandle);
    }

    /**
     * 显示结果列表
     */
    private void showResultView(List<CaseStep> caseStepList, int curPage, boolean isLastPage) {
        logger.d("mIsSearchMode = " + mIsSearchMode);

        // Page 1 replaces the list and later pages append. Example: with 10 rows shown, a result
        // for curPage 2 adds its rows after them, while a new search result for page 1 clears them
        // first.
        if (mIsSearchMode) {
            curPageSearch = curPage;
            mIsLastPageSearch = isLastPage;

            if (curPageSearch == 1) {
                searchAdapter.clear();
            }
            searchAdapter.addAll(caseStepList);
            searchAdapter.notifyDataSetChanged();
        } else {
            curPageAll = curPage;
            mIsLastPageAll = isLastPage;

            if (curPageAll == 1) {
                allAdapter.clear();
            }
            allAdapter.addAll(caseStepList);
            allAdapter.notifyDataSetChanged();
        }

        // The search list becomes visible only when its first results arrive, not when the search
        // is submitted.
        showSearch(mIsSearchMode);

    }

    /**
     * 更新搜索显示
     *
     * @param isSearchMode
     */
    private void showSearch(boolean isSearchMode) {
        if (isSearchMode) {
            ptrlvAll.setVisibility(View.GONE);
            ptrlvSearch.setVisibility(View.VISIBLE);
        } else {
            ptrlvSearch.setVisibility(View.GONE);
            ptrlvAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示弹出框
     */
    private void showPullDownPopWindow() {
        // The popup and its single advanced-search item are built once and then reused on each
        // later click.
        if (mPullDownPop == null) { // 初始化弹出框
            // The popup is 125dp wide, converted to pixels for the current screen density.
            mPullDownPop = new PullDownPop(mContext, DensityUtil.dp2px(mContext, 125f));

            PullDownPop.PopItem advSearchPopItem = mPullDownPop.newPopItem(R.drawable.oa_adv_search, R.string.to_do_adv_search, new Runnable() {
                @Override
                public void run() {
                    startAdvancedSearchActivity();
                }
            });

            mPullDownPop.addItem(advSearchPopItem);
            mPullDownPop.setOnPopItemClickListener(new PullDownPop.IOnPopItemClickListener() {
                @Override
                public void onPopItemClick(PullDownPop.PopItem popItem) {
                    // Runs the item's Runnable, here startAdvancedSearchActivity, and then closes
                    // the popup.
                    popItem.doAction();
                    mPullDownPop.dismiss();
                }
            });
        }

        // Anchored under the right title button and shifted 80dp left and 5dp up, so the popup
        // lines up with the button.
        mPullDownPop.showAsDropDown(topRightBtn, DensityUtil.dp2px(mContext, -80f), DensityUtil.dp2px(mContext, -5f));
        mPullDownPop.update();
    }

    /**
     * 跳转到高级搜索界面
     */
    private void startAdvancedSearchActivity() {
        Intent intent = new Intent(mContext, AdvancedSearchActivity.class);
        // The request code must match the check in onActivityResult.
        intent.putExtra("queryType", QueryTypeType.TYPE_MY_INITIATE);
        // queryType tells the advanced search screen which list it is searching for.
        startActivityForResult(intent, AdvancedSearchActivity.REQUEST_MONITOR_ADVANCED_SEARCH);
    }

    /**
     * 查询我的任务列表的回调
     */
    private ICallbackBase<List<CaseStep>> queryMyCasesCallback = new CallbackBaseImpl<List<CaseStep>>() {

        /**
         * 执行开始(用于处理等待框)
         */
        @Override
        public void onStart() {
        }

        /**
         * 执行结束(用于取消等待框)
         */
        @Override
        public void onFinish() {
            // Runs after every query, so it clears both the initial progress bar and the dialog
            // shown for a submitted search.
            hideProgressBar();
            OADialogManager.dismissDialog();

            // The all-list empty view is attached only after the first response, so the "empty"
            // message is not shown while the first page is still loading.
            if (emptyViewAll == null) {
                emptyViewAll = LayoutInflater.from(mContext).inflate(R.layout.oa_empty_list, null);
                TextView warnMsgTxt = (TextView) emptyViewAll.findViewById(R.id.tv_warn_msg);
                warnMsgTxt.setText(R.string.msg_empty_start);
                ptrlvAll.setEmptyView(emptyViewAll);
            }
        }

        /**
         * 执行成功
         *
         * @param result
         * @param curPage
         * @param isLastPage
         */
        @Override
        public void onSuccess(List<CaseStep> result, int curPage, boolean isLastPage) {
            // Both refresh indicators are stopped because the callback does not know which list
            // started the request.
            ptrlvAll.onRefreshComplete(true, true);
            ptrlvSearch.onRefreshComplete(true, true);
            showResultView(result, curPage, isLastPage);
        }

        /**
         * 执行失败
         *
         * @param errCode
         * @param errMsg
         */
        @Override
        public void onFailed(int errCode, String errMsg) {
            // ErroCodeProcess reports whether it handled the error code; only unhandled errors are
            // shown as a toast with the raw message.
            boolean isProcessed = ErroCodeProcess.process(MyInitiateActivity.this, errCode, errMsg);
            ptrlvAll.onRefreshComplete(true, false);
            ptrlvSearch.onRefreshComplete(true, false);
            if (!isProcessed) {
                ToastUtil.show(mContext, errMsg);
            }
        }
    };

    /**
     * 下拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Always reloads page 1 of the current mode; in search mode the stored
        // curCaseNameForSearch is reused, so the same search is refreshed.
        queryMyCases(1);
    }

    /**
     * 上拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Example: in search mode with curPageSearch 2 and not the last page, page 3 is requested;
        // on the last page no request is made and a toast is shown instead.
        if (mIsSearchMode) {
            if (mIsLastPageSearch) {
                ToastUtil.show(mContext, R.string.oa_toast_load_all);
                // The pulled list's indicator must be stopped here, because no callback will
                // arrive to stop it.
                refreshView.onRefreshComplete(true, true);
            } else {
                queryMyCases(curPageSearch + 1);
            }
        } else {
            if (mIsLastPageAll) {
                ToastUtil.show(mContext, R.string.oa_toast_load_all);
                refreshView.onRefreshComplete(true, true);
            } else {
                queryMyCases(curPageAll + 1);
            }
        }
    }


    /**
     * OnItemClick
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        logger.d("position = " + position);
        // The item is read from the clicked list's own adapter, so one handler works for both the
        // all and the search list.
        CaseStep caseStep = (CaseStep) parent.getAdapter().getItem(position);
        jumpToHandledDetailPage(caseStep);
    }

    /**
     * 带出参数，跳转到详情页面
     *
     * @param caseStep
     */
    private void jumpToHandledDetailPage(CaseStep caseStep) {
        Intent intent = new Intent(mContext, HandledDetailActivity.class);
        // Passes this activity's name and class along with the case and step ids of the clicked
        // row.
        intent.putExtra("preClassName", MyInitiateActivity.class.getSimpleName());
        intent.putExtra("rootActivityClass", MyInitiateActivity.class);
        intent.putExtra("key_caseid", caseStep.getCaseId());
        intent.putExtra("key_stepid", caseStep.getStepId());
        startActivity(intent);
    }

    /**
     * performPullDownToRefresh
     */
    private void performPullDownToRefresh() {
        if (mIsSearchMode) {
            // Switching to PULL_FROM_START first makes the programmatic refresh count as a pull
            // from the top, which calls onPullDownToRefresh and loads page 1; BOTH is restored
            // afterwards so pull-up paging keeps working.
            ptrlvSearch.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ptrlvSearch.setRefreshing();
            ptrlvSearch.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            ptrlvAll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ptrlvAll.setRefreshing();
            ptrlvAll.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * 监听搜索状态改变
     */
    private CustomSearchView.OnSearchModeChangeListener mOnSearchModeChangeListener = new CustomSearchView.OnSearchModeChangeListener() {
        /**
         * 搜索状态改变的回调
         * @param isSearchMode
         */
        @Override
        public void onSearchModeChange(boolean isSearchMode) {

            // Only leaving search mode is handled here; entering it is done in onEditorAction when
            // a search is submitted.
            if (!isSearchMode) {
                // Clearing the name makes later queries unfiltered again, so pull-down on the all
                // list is not limited by the old search text.
                curCaseNameForSearch = null;
                mIsSearchMode = false;
                showSearch(false);

                // Reloads the all list only if it was marked stale while search results were
                // shown, then clears the mark.
                if (isDataChanged) {
                    performPullDownToRefresh();
                    isDataChanged = false;
                }
            }
        }
    };

    /**
     * 监听搜索键
     *
     * @param v
     * @param actionId
     * @param event
     * @return
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Other editor actions are not consumed and return false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            logger.d("ime action search");
            // The mode must be set before queryMyCases, which captures it to decide which list the
            // result belongs to.
            mIsSearchMode = true;
            // This dialog is dismissed in queryMyCasesCallback.onFinish, on success or failure.
            OADialogManager.showProgressDialog(mContext, null);
            curCaseNameForSearch = csvSearch.getSearchText().toString().trim();
            // Page 1 makes showResultView clear any earlier search results first.
            queryMyCases(1);
            handled = true;
        }

        return handled;
    }


    /**
     * onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.d("onActivityResult");
        logger.d("requestCode = " + requestCode);
        logger.d("resultCode = " + resultCode);

        // Only a data-changed result from the advanced search screen triggers a reload; any other
        // result code is ignored.
        if (requestCode == AdvancedSearchActivity.REQUEST_MONITOR_ADVANCED_SEARCH && resultCode == ResultCode.RESULT_DATA_CHANGED) {
            logger.d("data change");
            // Same handling as onNewIntent: the visible list is reloaded, and if that is the
            // search list, the all list is marked stale.
            if (mIsSearchMode) {
                isDataChanged = true;
            }
            performPullDownToRefresh();
        }
    }

    /**
     * 显示进度条
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度条
     */
    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
}
