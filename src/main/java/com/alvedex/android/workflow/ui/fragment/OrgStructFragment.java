/*
 * Shows an organization tree in a pull-to-refresh list and lets the user check or uncheck
 * executors on its leaf nodes. The caller's executor list and a single-choice flag arrive through
 * newInstance, and onCreate restores them and registers with the shared ExecutorObservable.
 * requestData and pull-down both run queryOrgsTree, which uses oaModel, so getContentView must
 * have run first. A successful query goes through update into UpdateAsyncTask, whose onPostExecute
 * fills the adapter, expands the first row and ends the progress display. Leaf clicks report the
 * toggled executor to the observable, whose notifications come back through the Observer update to
 * redraw the list, until onDestroy unregisters.
 */
package com.alvedex.android.workflow.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Executor;
import com.alvedex.android.workflow.bean.OrgStruct;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.observable.ExecutorObservable;
import com.alvedex.android.workflow.ui.adapter.OrgStructAdapter;
import com.alvedex.android.workflow.ui.base.SingleLoadFragment;
import com.alvedex.oatreeview.bean.Node;
import com.alvedex.oatreeview.bean.TreeListViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 组织结构
 */
public class OrgStructFragment extends SingleLoadFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        TreeListViewAdapter.OnTreeNodeClickListener, Observer{

    private Logger logger = Logger.getLogger(OrgStructFragment.class);

    /**
     * Holds the latest update task so that a newer result can cancel one whose onPostExecute has
     * not yet run.
     */
    AsyncTask mUpdateAsyncTask;

    private PullToRefreshListView ptrlvTree;

    private OrgStructAdapter orgStructAdapter;

    /**
     * Sent unchanged with every tree query; onCreate guarantees it is non-null, at worst an empty
     * list.
     */
    private ArrayList<Executor> mExecutorList;

    /**
     * In single-choice mode a leaf that is already checked is left alone, so a click there can
     * only check, never uncheck.
     */
    private boolean mIsSingleChoice = false;

    private ExecutorObservable mExecutorObservable;

    private IOAModel oaModel;

    /**
     * The executor list is also placed in the arguments, so a fragment the system recreates
     * through this constructor reads it back from there in onCreate.
     */
    public OrgStructFragment() {} //必须有公共构造方法

    /**
     * Keeps the list on the instance for direct use and also stores it and the flag in the
     * arguments that onCreate reads.
     */
    public static OrgStructFragment newInstance(ArrayList<Executor> executorList, boolean isSingleChoice){
        OrgStructFragment orgStructFragment = new OrgStructFragment();
        Bundle args = new Bundle();
        orgStructFragment.setExecutorList(executorList);
        args.putSerializable("executorList", executorList);
        args.putBoolean("isSingleChoice", isSingleChoice);
        orgStructFragment.setArguments(args);
        return orgStructFragment;
    }


    public void setExecutorList(ArrayList<Executor> executorList) {
        this.mExecutorList = executorList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.d("onCreate");
        // Requires arguments; a missing "isSingleChoice" key reads as false, meaning multi-choice.
        mIsSingleChoice = getArguments().getBoolean("isSingleChoice");
        logger.d("mIsSingleChoice = " + mIsSingleChoice);
        logger.d("mExecutorList = " + mExecutorList);
        // When the system recreates this fragment, setExecutorList has not been called, so the
        // list is read back from the arguments.
        if (mExecutorList == null) {
            mExecutorList = (ArrayList<Executor>) getArguments().getSerializable("executorList");
        }
        if (mExecutorList == null) {
            mExecutorList = new ArrayList<>();
        }
        mExecutorObservable = ExecutorObservable.getInstance();
        // Paired with deleteObserver in onDestroy, because the observable is a shared instance
        // that would otherwise keep calling this fragment.
        mExecutorObservable.addObserver(this);
    }

    //创建并返回Fragment的内容视图
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.oa_fragment_org_struct, null);

        initView(rootView);
        initAdapter();
        initListener();

        // Assigned only here, so queryOrgsTree cannot run before the content view has been
        // created.
        oaModel = OARetryModel.getInstance(mContext);
        return rootView;
    }


    private void initView(View rootView){
        ptrlvTree = (PullToRefreshListView) rootView.findViewById(R.id.ptrlv_org_struct_tree);
        initProgressBar(rootView, R.id.pb_org_struct_progerss_bar);
    }

    private void initAdapter(){
        try {
            // The adapter starts with null data; UpdateAsyncTask later supplies the tree through
            // putData.
            orgStructAdapter = new OrgStructAdapter(ptrlvTree, mContext, null, 0, false, true);
            ptrlvTree.setAdapter(orgStructAdapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initListener(){
        //上拉下拉监听
        ptrlvTree.setOnRefreshListener(this);
        //树形结构中对点击事件做了单独处理
        orgStructAdapter.setOnTreeNodeClickListener(this);
    }

    @Override
    public void requestData() {
        super.requestData();
        // The progress bar shown here is hidden either in onPostExecute or in onFailed.
        showProgressBar();
        queryOrgsTree();
    }

    public void update(List<OrgStruct> orgStructList){
        // Cancelling with true means a pending task's onPostExecute is skipped, so when two
        // results arrive close together only the later one reaches the adapter.
        if(mUpdateAsyncTask != null){
            mUpdateAsyncTask.cancel(true);
        }
        mUpdateAsyncTask = new UpdateAsyncTask();
        mUpdateAsyncTask.execute(orgStructList);
    }

    class UpdateAsyncTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            // No work happens off the UI thread; the list is passed through unchanged so that
            // onPostExecute handles it on the UI thread.
            List<OrgStruct> orgStructList = (List<OrgStruct>) params[0];
            return orgStructList;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            List<OrgStruct> orgStructList = (List<OrgStruct>) o;
            try {
                long s = System.currentTimeMillis();
                // putData replaces the nodes the list reads, so it runs here on the UI thread
                orgStructAdapter.putData(orgStructList, false);
                logger.d("onSuccess " + (System.currentTimeMillis() - s));

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            ptrlvTree.onRefreshComplete(true, true);
            // The first row is expanded only when the result has items, so an empty tree never
            // asks for row 0.
            if(orgStructList.size() > 0){
                orgStructAdapter.expandOrCollapse(0);
            }
            orgStructAdapter.notifyDataSetChanged();
            hideProgressBar();
        }
    }

    //查询组织结构树
    private void queryOrgsTree(){
        // Each query, from the first load or from a pull-down, sends the same executor list, and
        // its handle is stored under one fixed key.
        IDataRequestHandle queryOrgsTreeHandle = oaModel.queryOrgsTree(
                mExecutorList, new CallbackBaseImpl<List<OrgStruct>>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(List<OrgStruct> orgStructList) {
                        update(orgStructList);
                    }

                    @Override
                    public void onFailed(int statusCode, String errMsg) {
                        // process reports whether it handled the status code itself; the raw
                        // message is toasted only when it did not.
                        boolean isProcessed = ErroCodeProcess.process(OrgStructFragment.this.getActivity(), statusCode, errMsg);
                        ptrlvTree.onRefreshComplete(true, false);
                        if(!isProcessed){
                            ToastUtil.show(mContext, errMsg);
                        }
                        hideProgressBar();
                    }
                });
        putHandleToMap("queryOrgsTreeHandle", queryOrgsTreeHandle);
    }


    /**
     * 下拉刷新
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Unlike requestData this shows no progress bar, because the pull-to-refresh list displays
        // its own indicator.
        queryOrgsTree();
    }

    /**
     * 上拉刷新
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    //树形结构项点击
    @Override
    public void onClick(Node node, int position) {

        // Branch nodes are ignored here; only leaves are read as OrgStruct entries with an
        // executor.
        if(node.isLeaf()){
            OrgStruct orgStruct = (OrgStruct) node.getOrigin();
            Executor executor = orgStruct.getExecutor();
            //单选模式
            if(mIsSingleChoice){
                //已经是选中状态，则不处理
                if(!executor.isChecked()){
                    executor.toggle();
                    // Notifies every observer, this fragment included, whose update then redraws
                    // the list with the new check state.
                    mExecutorObservable.setExecutorChanged(executor);
                }
            }
            else{
                //切换选中状态
                executor.toggle();
                // For example, in multi-choice mode clicking a checked leaf unchecks it and
                // clicking it again checks it, and each click is reported.
                mExecutorObservable.setExecutorChanged(executor);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored.
        if(observable instanceof ExecutorObservable){
            orgStructAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.d("onDestroy");
        // The null check covers a destroy that happens without onCreate having registered this
        // fragment.
        if(mExecutorObservable != null){
            mExecutorObservable.deleteObserver(this);
        }
    }
}
