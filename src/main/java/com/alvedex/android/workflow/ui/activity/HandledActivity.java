/*
 * Shows the user's handled cases as a paged list, plus a second paged list of results filtered by
 * case name. queryHandledCase fetches a page of rows items using the current search name. It
 * remembers which mode the request was made in and drops results that come back after the mode has
 * changed. Accepted results go through handledCallback to showResultView, which fills the list for
 * the current mode, replacing it on page 1 and appending on later pages. While search mode is on,
 * refresh requests for the full list are recorded in isDataChanged and carried out when search
 * mode ends. Pull-up loads the next page, and pull-down or a forced refresh reloads page 1.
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
 * “已办”页面
 *
 */
public class HandledActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, View.OnClickListener {

    private Logger logger = Logger.getLogger(HandledActivity.class);

    private Context mContext;
    private CustomSearchView csvSearch;
    private PullToRefreshListView ptrlvAll;

    private HandledAdapter handledAllAdapter;
    private HandledAdapter handledSearchAdapter;

    /**
     * Set by the IME search action and cleared when the search view leaves search mode; it decides
     * which list a result fills.
     */
    private boolean mIsSearchMode = false;

    /**
     * Case-name filter sent with every query: empty at first, set from the search box, and set to
     * null when search mode ends.
     */
    private String curCaseNameForSearch = "";

    View emptyViewAll;
    View emptyViewSearch;

    // 具体业务接口
    private IOAModel oaModel;

    private ProgressBar progressBar;

    private PullToRefreshListView ptrlvSearch;

    /**
     * Last page number loaded into each list; pull-up asks for the next one unless the matching
     * last-page flag is set.
     */
    private int curPageAll;
    private boolean mIsLastPageAll;

    private int curPageSearch = 1;
    /**
     * Page size sent with every query.
     */
    private int rows = 10;
    private boolean mIsLastPageSearch = false;

    private PullDownPop mPullDownPop;

    /**
     * Marks the full list as stale while the search list is showing, so it is reloaded once search
     * mode ends.
     */
    private boolean isDataChanged = false;

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        // The page layout is inflated into the base activity's topContentView, so initView's
        // findViewById calls depend on this coming first.
        LayoutInflater.from(this).inflate(R.layout.oa_activity_handled, topContentView);
        mContext = this;
        // 初始化控件
        initView();
        // 初始化适配器
        initAdapter();
        // 初始化监听器
        initListener();
        // 显示 "进度条"
        showProgressBar();
        // Must be set before the first queryHandledCase call below.
        oaModel = OARetryModel.getInstance(mContext);
        // 请求网络获取数据
        queryHandledCase(1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.d("onNewIntent");
        // In search mode the forced refresh below reloads the search list, so the full list is
        // marked to be reloaded when search mode ends.
        if (mIsSearchMode) {
            isDataChanged = true;
        }
        performPullDownToRefresh();
    }

    /**
     * 初始化页面压控件
     */
    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.pb_handled_progerss_bar);
        csvSearch = (CustomSearchView) findViewById(R.id.csv_handled_search);
        ptrlvAll = (PullToRefreshListView) findViewById(R.id.ptrlv_handled_all);
        ptrlvSearch = (PullToRefreshListView) findViewById(R.id.ptrlv_handled_search);
        // The search list gets its empty view now; the full list gets one only in the first
        // onFinish, so until the first load ends it shows no empty message.
        emptyViewSearch = LayoutInflater.from(mContext).inflate(R.layout.oa_empty_list, null);
        TextView tvWarnMsg = (TextView) emptyViewSearch.findViewById(R.id.tv_warn_msg);
        tvWarnMsg.setText(R.string.msg_empty_search);
        ptrlvSearch.setEmptyView(emptyViewSearch);

        setTitle(R.string.handled_title);
        setLeftButton(R.drawable.tt_top_back);
        setRightButton(R.drawable.oa_nav_menu);
    }

    private CustomSearchView.OnSearchModeChangeListener mOnSearchModeChangeListener = new CustomSearchView.OnSearchModeChangeListener() {

        @Override
        public void onSearchModeChange(boolean isSearchMode) {
            logger.d("onSearchModeChange");
            logger.d("isSearchMode = " + isSearchMode);
            if (!isSearchMode) {
                // Drops the search name so later full-list queries do not send it.
                curCaseNameForSearch = null;
                mIsSearchMode = false;
                showSearch(false);
                logger.d("isDataChanged = " + isDataChanged);
                // Reloads the full list once if a refresh was put off during search mode, then
                // clears the flag.
                if (isDataChanged) {
                    performPullDownToRefresh();
                    isDataChanged = false;
                }
            }
        }
    };

    /**
     * 初始化适配器
     */
    private void initAdapter() {

        handledAllAdapter = new HandledAdapter(mContext);
        ptrlvAll.setAdapter(handledAllAdapter);

        handledSearchAdapter = new HandledAdapter(mContext);
        ptrlvSearch.setAdapter(handledSearchAdapter);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        topLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the right button is routed to this activity's onClick; the left button keeps the
        // listener above that finishes the activity.
        topRightBtn.setOnClickListener(this);
        csvSearch.setOnEditorActionListener(this);
        csvSearch.setOnSearchModeChangeListener(mOnSearchModeChangeListener);
        ptrlvAll.setOnRefreshListener(this);
        ptrlvAll.setOnItemClickListener(this);
        ptrlvSearch.setOnRefreshListener(this);
        ptrlvSearch.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

        v.getId();
        if (v.equals(topLeftBtn)) {
            onBackPressed();
        }

        if (v.equals(topRightBtn)) {
            showPullDownPopWindow();
        }
    }

    // 网络请求回调函数
    private ICallbackBase<List<CaseStep>> handledCallback = new CallbackBaseImpl<List<CaseStep>>() {

        @Override
        public void onStart() {

        }

        // Runs for every request, including ones whose result is dropped. It hides the first-load
        // progress bar and closes the dialog opened by the IME search action.
        @Override
        public void onFinish() {
            // 隐藏 "进度条"
            hideProgressBar();
            OADialogManager.dismissDialog();
            if (emptyViewAll == null) {
                emptyViewAll = LayoutInflater.from(mContext).inflate(R.layout.oa_empty_list, null);
                TextView txt = (TextView) emptyViewAll.findViewById(R.id.tv_warn_msg);
                txt.setText(R.string.msg_empty_handled);
                ptrlvAll.setEmptyView(emptyViewAll);
            }
        }

        @Override
        public void onSuccess(List<CaseStep> caseStepList, int curPage, boolean isLastPage) {
            // 刷新结束
            ptrlvAll.onRefreshComplete(true, true);
            ptrlvSearch.onRefreshComplete(true, true);
            // 显示结果
            showResultView(caseStepList, curPage, isLastPage);
        }

        @Override
        public void onFailed(int statusCode, String errMsg) {
            // 返回值表示这个异常错误是否处理完毕
            boolean isProcessed = ErroCodeProcess.process(HandledActivity.this, statusCode, errMsg);
            ptrlvAll.onRefreshComplete(true, false);
            ptrlvSearch.onRefreshComplete(true, false);
            // 如果这个异常已经被处理完，则不会进行下面异常处理
            if (!isProcessed) {
                ToastUtil.show(mContext, errMsg);
            }
        }
    };

    /**
     * 根据当前页数，查询任务列表
     *
     * @param page
     *            当前页数
     */
    private void queryHandledCase(int page) {
        // The mode at request time, so a response can be checked against the mode when it arrives.
        final boolean isSearchRequest = mIsSearchMode;
        IDataRequestHandle queryHandledCaseHandle = oaModel.queryHandledCase(curCaseNameForSearch, null, page, rows,
                new CallbackBaseImpl<List<CaseStep>>() {

                    @Override
                    public void onStart() {
                        handledCallback.onStart();
                    }

                    @Override
                    public void onFinish() {
                        handledCallback.onFinish();
                    }

                    @Override
                    public void onSuccess(List<CaseStep> caseStepList, int curPage, boolean isLastPage) {
                        // A response for the other mode only stops that list's refresh indicator.
                        // A full-list page that arrives during search marks the full list as stale
                        // so it is reloaded on leaving search. A search page that arrives after
                        // leaving search is discarded.
                        if (isSearchRequest != mIsSearchMode) {
                            // The mode changed while this request was pending; its result belongs to the other list.
                            (isSearchRequest ? ptrlvSearch : ptrlvAll).onRefreshComplete(true, true);
                            if (!isSearchRequest) {
                                isDataChanged = true;
                            }
                            return;
                        }
                        handledCallback.onSuccess(caseStepList, curPage, isLastPage);
                    }

                    @Override
                    public void onFailed(int statusCode, String errMsg) {
                        handledCallback.onFailed(statusCode, errMsg);
                    }
                });
        putHandleToMap("queryHandledCaseHandle", queryHandledCaseHandle);
    }

    /**
     * 显示结果
     */
    private void showResultView(List<CaseStep> caseStepList, int curPage, boolean isLastPage) {
        logger.d("mIsSearchMode = " + mIsSearchMode);
        if (mIsSearchMode) { // 搜索模式
            curPageSearch = curPage;
            mIsLastPageSearch = isLastPage;
            if (curPageSearch == 1) {
                handledSearchAdapter.clear();
            }
            handledSearchAdapter.addAll(caseStepList);
            handledSearchAdapter.notifyDataSetChanged();
        } else { // 全列表模式
            curPageAll = curPage;
            mIsLastPageAll = isLastPage;
            if (curPageAll == 1) {
                handledAllAdapter.clear();
            }
            handledAllAdapter.addAll(caseStepList);
            handledAllAdapter.notifyDataSetChanged();
        }
        // Keeps the visible list in step with the mode that received the data, for example after
        // the first search result arrives.
        showSearch(mIsSearchMode);
    }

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
     * 这里是下拉菜单的具体实现
     */
    private void showPullDownPopWindow() {
        // The popup and its single advanced-search item are built on first use and reused
        // afterwards.
        if (null == mPullDownPop) {
            mPullDownPop = new PullDownPop(mContext, DensityUtil.dp2px(mContext, 125));

            PullDownPop.PopItem advSearchItem = mPullDownPop.newPopItem(R.drawable.oa_adv_search,
                    R.string.to_do_adv_search, new Runnable() {

                        @Override
                        public void run() {
                            startAdvancedSearchActivity();
                        }
                    });
            mPullDownPop.addItem(advSearchItem);

            mPullDownPop.setOnPopItemClickListener(new PullDownPop.IOnPopItemClickListener() {

                @Override
                public void onPopItemClick(PullDownPop.PopItem popItem) {
                    popItem.doAction();
                    mPullDownPop.dismiss();
                }
            });
        }

        // Placed under the right menu button, moved 80dp left and 5dp up, with its width set to
        // 125dp when it was built.
        mPullDownPop.showAsDropDown(topRightBtn, DensityUtil.dp2px(mContext, -80), DensityUtil.dp2px(mContext, -5));
        mPullDownPop.update();
    }

    private void startAdvancedSearchActivity() {
        Intent intent = new Intent(mContext, AdvancedSearchActivity.class);
        intent.putExtra("queryType", QueryTypeType.TYPE_HANDLED); // queryType 1: 已办
        // A RESULT_DATA_CHANGED reply to this request code triggers a refresh in onActivityResult.
        startActivityForResult(intent, AdvancedSearchActivity.REQUEST_MONITOR_ADVANCED_SEARCH);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        queryHandledCase(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Example: with curPageAll 3 and not the last page, page 4 is requested. On the last page
        // a toast is shown and the indicator is stopped at once, since no request will complete
        // it.
        if (mIsSearchMode) {
            if (mIsLastPageSearch) {
                ToastUtil.show(mContext, R.string.oa_toast_load_all);
                refreshView.onRefreshComplete(true, true);
            } else {
                queryHandledCase(curPageSearch + 1);
            }
        } else {
            if (mIsLastPageAll) {
                ToastUtil.show(mContext, R.string.oa_toast_load_all);
                refreshView.onRefreshComplete(true, true);
            } else {
                queryHandledCase(curPageAll + 1);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        logger.d("position = " + position);
        CaseStep caseStep = (CaseStep) parent.getAdapter().getItem(position);
        jumpToHandledDetailPage(caseStep);
    }

    private void jumpToHandledDetailPage(CaseStep caseStep) {
        Intent intent = new Intent(mContext, HandledDetailActivity.class);
        intent.putExtra("preClassName", HandledActivity.class.getSimpleName());
        // Passed on as the Class object so the detail page knows which activity the flow started
        // from.
        intent.putExtra("rootActivityClass", HandledActivity.class);
        intent.putExtra("key_caseid", caseStep.getCaseId());
        intent.putExtra("key_stepid", caseStep.getStepId());
        startActivity(intent);
    }

    /**
     * 在代码中手动下拉刷新
     */
    private void performPullDownToRefresh() {
        if (mIsSearchMode) {
            // The mode is narrowed to PULL_FROM_START so setRefreshing runs as a pull from the
            // top, which reloads page 1, and is then set back to BOTH so pull-up paging works
            // again.
            ptrlvSearch.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ptrlvSearch.setRefreshing();
            ptrlvSearch.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            ptrlvAll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ptrlvAll.setRefreshing();
            ptrlvAll.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /*
     * 实现点击搜索按钮 进行查询
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            logger.d("ime action search");
            // Search mode is switched on before querying, so the response is routed to the search
            // list. The progress dialog opened here is closed in the callback's onFinish.
            mIsSearchMode = true;
            OADialogManager.showProgressDialog(mContext, null);
            curCaseNameForSearch = csvSearch.getSearchText().toString().trim();
            queryHandledCase(1);
            handled = true;
        }
        return handled;
    }

    /*
     * 功能： 回调刷新界面
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.d("onActivityResult");
        logger.d("requestCode = " + requestCode);
        logger.d("resultCode = " + resultCode);
        // Only RESULT_DATA_CHANGED from the advanced search started with its request code triggers
        // a refresh.
        if(requestCode == AdvancedSearchActivity.REQUEST_MONITOR_ADVANCED_SEARCH && resultCode == ResultCode.RESULT_DATA_CHANGED){
            logger.d("data change");
            // The refresh below reloads only the list for the current mode, so in search mode the
            // full list is marked to be reloaded on leaving search.
            if (mIsSearchMode) {
                isDataChanged = true;
            }
            performPullDownToRefresh();
        }


    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
}
