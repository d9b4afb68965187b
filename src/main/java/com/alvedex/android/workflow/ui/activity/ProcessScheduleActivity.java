/*
 * Shows the progress records of one case in a pull-to-refresh list, loaded from the model page by
 * page. The first page is requested on create while a progress bar is shown. Pulling down reloads
 * page 1, and pulling up asks for the page after mCurPage until the response reports the last
 * page. Every response goes to progressCallback, which stores the returned page number and
 * last-page flag, then replaces the list on page 1 and appends to it otherwise.
 */
package com.alvedex.android.workflow.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Schedule;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.ui.adapter.ScheduleAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 流程进度类详情页面
 *
 */
public class ProcessScheduleActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2 {

	private Logger logger = Logger.getLogger(ProcessScheduleActivity.class);
	private String mCaseId;
	/**
	 * Page of the latest successful response; the next pull-up requests mCurPage + 1.
	 */
	private int mCurPage = 1;
	/**
	 * Page size sent with every request.
	 */
	private int rows = 10;
	private boolean mIsLastPage = false;
	private ScheduleAdapter scheduleAdapter;
	private IOAModel oaModel;

	private ProgressBar progressBar;
	private PullToRefreshListView ptrlvContent;

	@Override
	protected void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);

		LayoutInflater.from(this).inflate(R.layout.oa_activity_process_schedule, topContentView);

		mContext = this;
		oaModel = OARetryModel.getInstance(mContext);

		initData();
		initView();
		initAdapter();
		initListener();

		showProgressBar();
		// progressCallback is a field initializer, so it already exists when this first request
		// passes it.
		queryProcessSchedules(1);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();

		String preClassName = bundle.getString("preClassName");
		logger.d("preClassName = " + preClassName);
		mCaseId = bundle.getString("caseId");
		logger.d("mCaseId = " + mCaseId);
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.pb_process_schedule_progerss_bar);
		ptrlvContent = (PullToRefreshListView) findViewById(R.id.ptrlv_process_schedule_content);

		setTitle(R.string.process_schedule_title);
		setLeftButton(R.drawable.tt_top_back);
	}

	private void initAdapter() {
		scheduleAdapter = new ScheduleAdapter(mContext);

		ptrlvContent.setAdapter(scheduleAdapter);
	}

	private void initListener() {
		topLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProcessScheduleActivity.this.finish();
			}
		});

		ptrlvContent.setOnRefreshListener(this);
	}

	/**
	 * 查询流程进度
	 * 
	 * @param curPage
     *            页码
     */
	private void queryProcessSchedules(int curPage) {
		IDataRequestHandle queryProcessSchedulesHandle = oaModel.queryProcessSchedules(mCaseId, curPage, rows, progressCallback);
		// The handle is stored under a fixed key in the base activity's map.
		putHandleToMap("queryProcessSchedulesHandle", queryProcessSchedulesHandle);
	}

	private ICallbackBase<List<Schedule>> progressCallback = new CallbackBaseImpl<List<Schedule>>() {

		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
			// Hides the bar shown before the first load; later calls find it already gone.
			hideProgressBar();
		}

		@Override
		public void onSuccess(List<Schedule> result, int curPage, boolean isLastPage) {
			// Page number and last-page flag come from the response, not the request, so pull-up
			// continues from what the server returned.
			mIsLastPage = isLastPage;
			mCurPage = curPage;
			// Page 1 replaces the list, so a pull-down refresh does not duplicate rows, and later
			// pages append. Example: with mCurPage 2 and not the last page, pull-up asks for page
			// 3 and its rows are added below.
			if (mCurPage == 1) {
				scheduleAdapter.clear();
			}

			ptrlvContent.onRefreshComplete(true, true);
			scheduleAdapter.addAll(result);
			scheduleAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailed(int statusCode, String errMsg) {

			// ErroCodeProcess gets the first chance to handle the status code; the raw message is
			// shown as a toast only when it reports the error as unhandled.
			boolean isProcessed = ErroCodeProcess.process(
					ProcessScheduleActivity.this, statusCode, errMsg);
			ptrlvContent.onRefreshComplete(true, false);

			if (!isProcessed) {
				ToastUtil.show(mContext, errMsg);
			}
		}
	};

	/**
	 * 展示进度条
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

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		queryProcessSchedules(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Once the last page is known, no request is sent; the refresh is closed and the user is
		// told everything is loaded.
		if (mIsLastPage) {
			ToastUtil.show(mContext, R.string.oa_toast_load_all);
			refreshView.onRefreshComplete(true, true);
		} else {
			queryProcessSchedules(mCurPage + 1);
		}
	}
}
