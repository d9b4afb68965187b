/*
 * Lists copied case steps of one read status in a paged pull-to-refresh list and opens the detail
 * screen for a tapped row. requestData and pull-down load page 1, and pull-up loads the next page
 * until the last page has been reached. All pages share one callback that clears the adapter when
 * the answered page is 1 and otherwise appends. The host can mark the data as stale with
 * setDataChange, and checkDataChange then starts one programmatic pull-down refresh.
 */
package com.alvedex.android.workflow.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.ui.activity.CopyDetailActivity;
import com.alvedex.android.workflow.ui.adapter.ToDoAdapter;
import com.alvedex.android.workflow.ui.base.SingleLoadFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ToDoCopyFragment extends SingleLoadFragment implements PullToRefreshBase.OnRefreshListener2 {

    private Logger logger = Logger.getLogger(ToDoCopyFragment.class);

    /**未读*/
    public static final int STATUS_TO_READ = 0;

    /**已读*/
    public static final int STATUS_HAVE_READ = 1;

    public static final String KEY_STATUS = "status";
    /**
     * Request code used for unread items; the result goes to the hosting activity, because
     * startActivityForResult is called on getActivity().
     */
    public static final int REQUEST_MONITOR_DATA = 1003;

    private PullToRefreshListView ptrlvContent;

    private ToDoAdapter toDoCopyAdapter;

    private IOAModel oaModel;

    /**
     * Set in onAttach; the views, the adapter and the model all depend on it, so it must be set
     * before getContentView.
     */
    private Context mContext;

    private View emptyView;

    /**每页多少条数据*/
    private int rows = 10;
    /**当前页码数*/
    private int mCurPage = 1;
    /**是否是最后一页*/
    private boolean mIsLastPage = false;

    private int mStatus;

    /**
     * Set by the host and consumed by checkDataChange, which resets it after starting a refresh.
     */
    private boolean mIsDataChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments; a missing "status" key reads as 0, which is STATUS_TO_READ.
        mStatus = getArguments().getInt(KEY_STATUS);
        logger.e("mStatus = " + mStatus);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.oa_fragment_to_do_copy, container, false);

        initView(rootView);
        initAdapter();
        initListener();

        // The list stays hidden behind the progress bar until the first response; the callback's
        // onFinish reverses both.
        showProgressBar();
        setContentVisibility(false);
        oaModel = OARetryModel.getInstance(mContext);
        return rootView;
    }


    private void initView(View rootView){
        initProgressBar(rootView, R.id.pb_to_do_copy_progerss_bar);
        ptrlvContent = (PullToRefreshListView) rootView.findViewById(R.id.ptrlv_to_do_copy_content);

        // The empty message is the unread one whatever mStatus is.
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.oa_empty_list, null);
        TextView txt = (TextView) emptyView.findViewById(R.id.tv_warn_msg);
        txt.setText(R.string.msg_empty_to_read);
        ptrlvContent.setEmptyView(emptyView);
    }

    private void initAdapter(){
        toDoCopyAdapter = new ToDoAdapter(mContext);
        toDoCopyAdapter.setCopyMode(true);
        ptrlvContent.setAdapter(toDoCopyAdapter);
        ptrlvContent.setOnItemClickListener(mOnItemClickListener);
    }

    private void initListener(){
        ptrlvContent.setOnRefreshListener(this);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read through the AdapterView's own adapter, so the position and the item
            // come from the same adapter.
            CaseStep caseStep = (CaseStep) parent.getAdapter().getItem(position);
            startCopyDetailActivity(caseStep);
        }
    };

    private void startCopyDetailActivity(CaseStep caseStep){
        Intent intent = new Intent(mContext, CopyDetailActivity.class);
        intent.putExtra("preClassName", CopyDetailActivity.class.getSimpleName());
        intent.putExtra("rootActivityClass", CopyDetailActivity.class);
        intent.putExtra("key_caseid", caseStep.getCaseId());
        intent.putExtra("key_stepid", caseStep.getStepId());
        intent.putExtra("copyId", caseStep.getCopyId());
        intent.putExtra("copyUserId", caseStep.getCopyUserId());
        int status = caseStep.getStatus();
        logger.d("status = " + status);
        // For example, a step with status 0 opens for a result so the host can react, and status 1
        // opens as a plain activity.
        if(status == STATUS_TO_READ){
            getActivity().startActivityForResult(intent, REQUEST_MONITOR_DATA);
        }
        else{
            startActivity(intent);
        }
    }

    @Override
    public void requestData() {
        super.requestData();
        queryTodoCopy(1);
    }

    private void queryTodoCopy(int page){
        // Every page request stores its handle under the same key.
        IDataRequestHandle queryTodoCopyHandle = oaModel.queryTodoCopy(
                page, rows, mStatus, null, null, null, null, null, null, queryTodoCopyCallback);
        putHandleToMap("queryTodoCopyHandle", queryTodoCopyHandle);
    }

    /**
     * The page number in the response, not the page requested, decides whether the list is cleared
     * or extended.
     */
    private ICallbackBase<List<CaseStep>> queryTodoCopyCallback = new CallbackBaseImpl<List<CaseStep>>(){

        @Override
        public void onFinish() {
            setContentVisibility(true);
            hideProgressBar();
        }

        @Override
        public void onSuccess(List<CaseStep> result, int curPage, boolean isLastPage) {
            ptrlvContent.onRefreshComplete(true, true);
            mCurPage = curPage;
            mIsLastPage = isLastPage;
            // For example, a refresh answered as page 1 replaces all rows, while a pull-up
            // answered as page 3 appends to pages 1 and 2.
            if(mCurPage == 1){
                toDoCopyAdapter.clear();
            }
            toDoCopyAdapter.addAll(result);
            toDoCopyAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            boolean isProcessed = ErroCodeProcess.process(ToDoCopyFragment.this.getActivity(), errCode, errMsg);
            // mCurPage and mIsLastPage stay unchanged on failure, so the next pull-up asks for the
            // same page again.
            ptrlvContent.onRefreshComplete(true, false);
            if(!isProcessed){
                ToastUtil.show(mContext, errMsg);
            }
        }
    };

    public void setDataChange(boolean isDataChange) {
        this.mIsDataChange = isDataChange;
    }

    public void checkDataChange(){
        if(mIsDataChange){
            // The flag is cleared after the refresh starts, so repeated calls do nothing until
            // setDataChange(true) is called again.
            performPullDownToRefresh();
            mIsDataChange = false;
        }
    }

    private void performPullDownToRefresh(){
        // setRefreshing follows the current mode, so the mode is narrowed to PULL_FROM_START so
        // that it runs as a pull-down, which calls onPullDownToRefresh and loads page 1, and then
        // both directions are restored.
        ptrlvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptrlvContent.setRefreshing();
        ptrlvContent.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        queryTodoCopy(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Once the last page has loaded, a pull-up only shows a toast and closes the indicator
        // without sending a request.
        if(mIsLastPage){
            ToastUtil.show(mContext, R.string.oa_toast_load_all);
            refreshView.onRefreshComplete(true, true);
            return;
        }
        queryTodoCopy(mCurPage+1);
    }

    private void setContentVisibility(boolean visibility){
        // GONE rather than INVISIBLE, so the hidden list takes no space while the progress bar
        // shows.
        ptrlvContent.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
