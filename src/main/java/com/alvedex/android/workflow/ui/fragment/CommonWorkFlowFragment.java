/*
 * Loads the user's common workflows into a pull-to-refresh list and opens the sponsor detail
 * screen for the tapped one. The view is built once and cached in rootView, and that first build
 * also starts the first load. Each pull-down loads again. A reply replaces the adapter's rows and
 * stops the refresh spinner, and the first load to finish sends COMMON_LOADED to
 * SponsorObservable.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseFragment;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.WorkFlow;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.observable.SponsorObservable;
import com.alvedex.android.workflow.ui.activity.SponsorActivity;
import com.alvedex.android.workflow.ui.activity.SponsorDetailActivity;
import com.alvedex.android.workflow.ui.adapter.WorkFlowAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class CommonWorkFlowFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {

    private Logger logger = Logger.getLogger(CommonWorkFlowFragment.class);

    private View rootView;

    private PullToRefreshListView mPullToRefreshListView;

    private ListView lvContent;

    private Context mContext;

    private WorkFlowAdapter workFlowAdapter;

    private IOAModel oaModel;

    /**
     * Set when the first load finishes, so COMMON_LOADED goes out once per instance.
     */
    private boolean isLoaded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.d("onCreateView");
        // Setup and the first load run only on the first call. Later calls return the cached view,
        // detached from its old parent, without loading again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.oa_fragment_common_work_flow, null);

            // 初始化view
            initView(rootView);

            // 初始化内部适配器
            initAdapter();

            // 设置监听
            initListener();

            // Must be set before loadCommonWorkFlowList just below, which calls through it.
            oaModel = OARetryModel.getInstance(mContext);

            // 加载常用流程列表
            loadCommonWorkFlowList();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * <p>Description: 初始化view</p>
     *
     * @param rootView
     */
    private void initView(View rootView) {

        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.ptrlv_common_work_flow);

        lvContent = mPullToRefreshListView.getRefreshableView();

        // 设置空视图
        setEmptyViewInternal();

    }

    /**
     * <p>Description: 设置空视图</p>
     */
    private void setEmptyViewInternal() {
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.oa_empty_list, null);
        TextView txt = (TextView) emptyView.findViewById(R.id.tv_warn_msg);
        txt.setText(R.string.msg_empty_start);
        lvContent.setEmptyView(emptyView);
    }

    /**
     * <p>Description: 初始化适配器</p>
     */
    private void initAdapter() {
        workFlowAdapter = new WorkFlowAdapter(mContext, true);
        lvContent.setAdapter(workFlowAdapter);
    }

    /**
     * <p>Description: 设置相关监听</p>
     */
    private void initListener() {

        // 设置刷新监听器
        mPullToRefreshListView.setOnRefreshListener(this);

        // 设置列表项监听器
        lvContent.setOnItemClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadCommonWorkFlowList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * <p>Description: 加载常用流程列表</p>
     */
    private void loadCommonWorkFlowList() {
        // Every load shares the one callback, and its handle is filed under the same fixed key
        // through putHandleToMap.
        IDataRequestHandle loadCommonWorkFlowListHandle = oaModel.loadCommonWorkFlowList(8, callback);
        putHandleToMap("loadCommonWorkFlowListHandle", loadCommonWorkFlowListHandle);
    }

    /**
     * 数据加载回调
     */
    private CallbackBaseImpl<List<WorkFlow>> callback = new CallbackBaseImpl<List<WorkFlow>>() {

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            //到达一个阶段,通知activity还有谁没好
            notifyLoaded();
        }

        // Rows are replaced, not appended. For example, a reload that returns three workflows
        // shows exactly those three.
        @Override
        public void onSuccess(List<WorkFlow> workFlowList) {
            workFlowAdapter.clear();
            workFlowAdapter.addAll(workFlowList);
            mPullToRefreshListView.onRefreshComplete(true, true);
            workFlowAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailed(int statusCode, String errMsg) {
            // ErroCodeProcess gets the first chance at the error, and the message is toasted only
            // when it reports the code as not handled. The spinner stops either way.
            boolean isProcessed = ErroCodeProcess.process(getActivity(), statusCode, errMsg);

            mPullToRefreshListView.onRefreshComplete(true, false);
            if (!isProcessed) {
                ToastUtil.show(mContext, errMsg);
            }
        }
    };

    private void notifyLoaded() {
        // Only the first completion is reported, with COMMON_LOADED; AllWorkFlowFragment sends
        // ALL_LOADED. Later refreshes do not notify.
        if (! isLoaded) {
            SponsorObservable.getInstance().notifyLoaded(SponsorObservable.COMMON_LOADED);
            isLoaded = true;
        }
    }

    /**
     * <p>Description: 列表项被点击了</p>
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up in the adapter the list actually uses, by the clicked position,
        // and cast to WorkFlow.
        WorkFlow workFlow = (WorkFlow) parent.getAdapter().getItem(position);

        // 页面跳转
        jumpToSponsorDetailPage(workFlow);
    }

    /**
     * <p>Description: 跳转到发起流程页面</p>
     *
     * @param workFlow
     */
    private void jumpToSponsorDetailPage(WorkFlow workFlow) {
        Intent intent = new Intent(mContext, SponsorDetailActivity.class);


        // Unlike the category path, the extras also set showLastCommitDialogFlag and record this
        // fragment's simple name as the predecessor. The model id and name come from the workflow.
        Bundle bundle = new Bundle();
        // 存放前驱类名
        bundle.putString("preClassName", CommonWorkFlowFragment.class.getSimpleName());
        bundle.putSerializable("rootActivityClass", SponsorActivity.class);
        bundle.putBoolean("showLastCommitDialogFlag", true);
        bundle.putString("modelId", workFlow.getModelId());
        bundle.putString("modelName", workFlow.getModelName());
        intent.putExtras(bundle);

        // Fragment.startActivity needs the fragment to be attached to its activity when the click
        // arrives.
        startActivity(intent);
    }
}
