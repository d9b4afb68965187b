/*
 * Shows paged results of an advanced case search and opens a detail screen for a tapped item; the
 * search parameters arrive as a serialized extra. onCreateBase hides the list, shows the progress
 * bar and requests page 1. Pulling down reloads page 1, and pulling up requests the next page
 * until the server reports the last one. One shared callback records the page number and last-page
 * flag from each response, clears the adapter only when page 1 arrives, and in onFinish swaps the
 * progress bar for the list. A new intent marks the data as changed, so leaving the screen returns
 * RESULT_DATA_CHANGED.
 */
package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.bean.params.AdvancedSearchParams;
import com.alvedex.android.workflow.constant.ResultCode;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.ui.adapter.ToDoAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 高级查询结果页面
 * 
 */
public class SearchResultActivity extends BaseActivity
		implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2,
		AdapterView.OnItemClickListener {

	private Logger logger = Logger.getLogger(SearchResultActivity.class);

	public static final String KEY_ADVANCED_SEARCH_PARAMS = "advancedSearchParams";
	public static final int REQUEST_MONITOR_DATA = 0x101;

	private Context mContext;
	private IOAModel ioaModel;

	private View emptyView;
	private ProgressBar progressBar;
	private PullToRefreshListView ptrlvContent;

	private ToDoAdapter toDoAdapter;
	private AdvancedSearchParams mAdvancedSearchParams;

	/**
	 * Page size sent with every query; only the page number changes between requests.
	 */
	private final int rows = 10;
	/**
	 * Holds the page number the server reports in onSuccess, not the one requested; pull-up asks
	 * for mCurPage + 1, so after page 3 arrives the next request is for page 4.
	 */
	private int mCurPage = 1;
	/**
	 * Refreshed by each successful response; while true, a pull-up ends at once with a toast and
	 * makes no request.
	 */
	private boolean mIsLastPage = false;
	/**
	 * Set only by onNewIntent; it makes onBackPressed return RESULT_DATA_CHANGED so the caller can
	 * tell the results were reloaded.
	 */
	private boolean isDataChanged = false;

	@Override
	protected void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);
		this.getLayoutInflater().inflate(R.layout.oa_activity_search_result, topContentView);

		mContext = this;
		ioaModel = OARetryModel.getInstance(mContext);

		initData();
		initView();
		initAdapter();
		initListener();

		// The list, and with it the empty view, stays hidden until onFinish of the first request
		// makes it visible.
		setContentVisibility(false);
		showProgressBar();
		queryCaseByAdvanced(1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		logger.d("onNewIntent");
		isDataChanged = true;
		// Reloads from page 1 with the parameters read in initData, because the new intent's
		// extras are not read here.
		performPullDownToRefresh();
	}

	private void initData(){
		// Querying and navigation both dereference this object, so the extra must be present when
		// the activity starts.
		mAdvancedSearchParams = (AdvancedSearchParams) getIntent().getSerializableExtra(KEY_ADVANCED_SEARCH_PARAMS);
		logger.d("mAdvancedSearchParams = " + mAdvancedSearchParams);
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.pb_search_result_activity_progerss_bar);

		ptrlvContent = (PullToRefreshListView) findViewById(R.id.ptrlv_search_result_activity_content);

		setTitle(R.string.search_result_title);
		setLeftButton(R.drawable.tt_top_back);

		emptyView = LayoutInflater.from(mContext).inflate(R.layout.oa_empty_list,
				ptrlvContent, false);
		TextView tvWarnMsg = (TextView) emptyView.findViewById(R.id.tv_warn_msg);
		tvWarnMsg.setText(R.string.msg_empty_search);
		ptrlvContent.setEmptyView(emptyView);
	}

	private void initAdapter() {
		toDoAdapter = new ToDoAdapter(mContext);
		ptrlvContent.setAdapter(toDoAdapter);
	}

	private void initListener() {
		topLeftBtn.setOnClickListener(this);
		ptrlvContent.setOnRefreshListener(this);
		ptrlvContent.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
		// Only the top-left back button is acted on; any other clicked view does nothing.
		if (v.equals(topLeftBtn)) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Without the flag the result stays at its default, so the caller sees an ordinary back.
		if (isDataChanged) {
			setResult(ResultCode.RESULT_DATA_CHANGED);
		}
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		logger.d("position = " + position);
		// The item is read through the parent's adapter, so the position is resolved against
		// whatever adapter the list view actually holds.
		CaseStep caseStep = (CaseStep) parent.getAdapter().getItem(position);
		jumpToDetailPage(caseStep);
	}

	private void jumpToDetailPage(CaseStep caseStep) {
		Intent intent = new Intent();

		// 根据查询参数的查询类型决定跳转页面
		int queryType = 0;

		// param.queryType的可选值:0代办,1已办,2高级
		Integer queryTypeInteger = mAdvancedSearchParams
				.getQueryType();
		// A missing query type throws, because the detail screen cannot be chosen without it.
		if (queryTypeInteger == null) {
			throw new RuntimeException("queryType is not set in mAdvancedSearchParams");
		}
		queryType = queryTypeInteger;

		// Type 0 opens the to-do detail, types 1 and 2 open the handled detail, and any other
		// value throws.
		switch (queryType) {
		case 0: // 待办
			intent.setClass(mContext, ToDoDetailActivity.class);
			break;
		case 1: // 已办
		case 2: // 高级查询的查询状态中可能包含两者
			intent.setClass(mContext, HandledDetailActivity.class);
			break;
		default:
			throw new RuntimeException("unknow query type");
		}

		// 用于区分上一个页面,所以ToDoDetailActivity和HandledDetailActivity中的参数要一致
		intent.putExtra("preClassName",
				SearchResultActivity.class.getSimpleName());
		// The Class object travels as a Serializable extra; SendBackActivity reads this same key
		// back with getSerializable.
		intent.putExtra("rootActivityClass", SearchResultActivity.class);

		intent.putExtra("key_stepid", caseStep.getStepId());
		intent.putExtra("key_caseid", caseStep.getCaseId());
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		queryCaseByAdvanced(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (mIsLastPage) {
			// Stops the pull-up indicator without a request, since no further pages exist.
			refreshView.onRefreshComplete(true, true);
			ToastUtil.show(mContext, R.string.oa_toast_load_all);
		} else {
			queryCaseByAdvanced(mCurPage + 1);
		}
	}

	private void performPullDownToRefresh(){
		// Fix header Visible
		ptrlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrlvContent.setRefreshing();
		ptrlvContent.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * queryType: 0代办,1已办,2高级
	 * @param page
	 */
	private void queryCaseByAdvanced(int page) {
		// Every filter field comes unchanged from mAdvancedSearchParams; only the page differs
		// between the first load, a pull-down and a pull-up.
		IDataRequestHandle queryCaseByAdvancedHandle = ioaModel.queryCaseByAdvanced(
				mAdvancedSearchParams.getQueryType(), mAdvancedSearchParams.getCaseName(),
				mAdvancedSearchParams.getReason(), page, rows, mAdvancedSearchParams.getCategoryId(),
				mAdvancedSearchParams.getKeyinfo(), mAdvancedSearchParams.getPriority(),
				mAdvancedSearchParams.getInitiatorId(), mAdvancedSearchParams.getStartTimeBegin(),
				mAdvancedSearchParams.getStartTimeEnd(), mAdvancedSearchParams.getStatus(),
				queryCaseByAdvancedCallback);
		putHandleToMap("queryCaseByAdvancedHandle", queryCaseByAdvancedHandle);
	}

	/**
	 * Shared by all three kinds of load; curPage and isLastPage come from the response, not from
	 * the page that was requested.
	 */
	private ICallbackBase<List<CaseStep>> queryCaseByAdvancedCallback = new CallbackBaseImpl<List<CaseStep>>() {

		@Override
		public void onSuccess(List<CaseStep> result, int curPage, boolean isLastPage) {
			ptrlvContent.onRefreshComplete(true, true);
			mCurPage = curPage;
			mIsLastPage = isLastPage;

			// Page 1 replaces the list and later pages append, e.g. page 2's ten rows go after
			// page 1's ten.
			if (mCurPage == 1) {
				toDoAdapter.clear();
			}
			toDoAdapter.addAll(result);
			toDoAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailed(int errCode, String errMsg) {
			// mCurPage is left unchanged on failure, so the next pull-up asks for the same page
			// again.
			ptrlvContent.onRefreshComplete(true, false);
            // If the shared error handler does not take the code, the server's message is shown as
            // a toast.
            boolean isProcessed = ErroCodeProcess.process(SearchResultActivity.this, errCode, errMsg);
            if (!isProcessed) {
                ToastUtil.show(mContext, errMsg);
            }
		}

		@Override
		public void onFinish() {
			hideProgressBar();
			setContentVisibility(true);
		};
	};

	private void showProgressBar(){
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar(){
		progressBar.setVisibility(View.GONE);
	}

	private void setContentVisibility(boolean visibility){
		ptrlvContent.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
}
