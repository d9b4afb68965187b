/*
 * Shows the workflow form categories as an expandable tree inside a pull-to-refresh list, and
 * opens the sponsor detail screen when a leaf is tapped. The view is built once and cached in
 * rootView, so later onCreateView calls reuse it. On that first build the tree is filled from the
 * category list held by SponsorActivity, if there is one. A pull-down queries the server through
 * OARetryModel, and a successful reply is stored back on that activity and redrawn. The first
 * query to finish reports ALL_LOADED to SponsorObservable.
 */
package com.alvedex.android.workflow.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseFragment;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Category;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.observable.SponsorObservable;
import com.alvedex.android.workflow.ui.activity.SponsorActivity;
import com.alvedex.android.workflow.ui.activity.SponsorDetailActivity;
import com.alvedex.android.workflow.ui.adapter.CategoryAdapter;
import com.alvedex.oatreeview.bean.Node;
import com.alvedex.oatreeview.bean.TreeListViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class AllWorkFlowFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,
        TreeListViewAdapter.OnTreeNodeClickListener {

    private Logger logger = Logger.getLogger(AllWorkFlowFragment.class);

    private View rootView;

    private ListView lvTreeContent;

    private PullToRefreshListView ptrlvTree;

    private Context mContext;

    private CategoryAdapter categoryAdapter;

    View emptyTreeView;

    /**
     * Becomes true when the first category query finishes and stays true for the life of this
     * instance.
     */
    private boolean isLoaded = false;

    private IOAModel oaModel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * @param inflater 从某个布局文件中创建相应的View
     * @param container 这个View的父容器
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.d("onCreateView");
        // 加载相应的布局
        if (rootView == null) {
            // Inflated with no parent so the same view can be handed to whichever container asks
            // later. A non-null rootView is what skips this whole setup on later calls.
            rootView = inflater.inflate(R.layout.oa_fragment_all_work_flow, null);

            // 初始化view
            initView(rootView);

            // 设置内部的适配器
            setInternalAdapter();

            // 设置相关的监听器
            setInternalListener();

            oaModel = OARetryModel.getInstance(mContext);

            // The cast requires the host activity to be a SponsorActivity. A null list leaves the
            // tree empty, so the empty view shows until a pull-down fetches data.
            List<Category> categoryList = ((SponsorActivity) getActivity()).getCategoryList();
            if(categoryList != null) {
                updateCategory(categoryList);
            }
        }

        // 一个View只能有一个父亲
        ViewGroup parent = (ViewGroup) rootView.getParent();

        // 判断这个控件是否已经有父亲
        if (parent != null) {
            // 如果有，就解除这个联系
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initView(View rootView) {
        // The wrapper handles refresh state, while the adapter and the empty view are set on the
        // inner ListView it returns.
        ptrlvTree = (PullToRefreshListView) rootView.findViewById(R.id.ptrlv_all_work_flow_tree);
        lvTreeContent = ptrlvTree.getRefreshableView();

        // 设置空视图
        emptyTreeView = LayoutInflater.from(mContext).inflate(R.layout.oa_empty_list, null);
        TextView txt = (TextView) emptyTreeView.findViewById(R.id.tv_warn_msg);
        txt.setText(R.string.msg_empty_start_all);
        lvTreeContent.setEmptyView(emptyTreeView);
    }

    private void setInternalAdapter() {
        // The CategoryAdapter constructor is declared to throw IllegalAccessException. If it does,
        // the exception is only printed and setup goes on.
        try {
            // 处理adapter
            categoryAdapter = new CategoryAdapter(ptrlvTree, mContext, null, 0, false);
            lvTreeContent.setAdapter(categoryAdapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void setInternalListener() {
        // 设置上,下拉刷新监听器
        ptrlvTree.setOnRefreshListener(this);

        // 设置节点点击监听器
        categoryAdapter.setOnTreeNodeClickListener(this);
    }

    /**
     * <p>Description: 查询所有的流程表单类型</p>
     */
    private void queryCategories() {
        // Each query's handle is filed under the same fixed key through putHandleToMap.
        IDataRequestHandle queryCategoriesInFragmentHandle = oaModel.queryCategories(queryCategoriesCallback);
        putHandleToMap("queryCategoriesInFragmentHandle", queryCategoriesInFragmentHandle);
    }

    private CallbackBaseImpl<List<Category>> queryCategoriesCallback = new CallbackBaseImpl<List<Category>>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            notifyLoaded();
        }

        // The list is saved on SponsorActivity first, so a rebuilt view of this fragment, which
        // reads getCategoryList in onCreateView, starts from the latest data.
        @Override
        public void onSuccess(List<Category> categorieList) {
            // 实现前一页面和后一页面之间的共享...
            ((SponsorActivity) getActivity()).setCategoryList(categorieList);

            ptrlvTree.onRefreshComplete(true, true);
            updateCategory(categorieList);
        }

        @Override
        public void onFailed(int statusCode, String errMsg) {
            // ErroCodeProcess gets the first chance at the error, and the raw message is toasted
            // only when it reports the code as not handled. The refresh spinner is stopped either
            // way.
            boolean isProcessed = ErroCodeProcess.process(getActivity(), statusCode, errMsg);

            ptrlvTree.onRefreshComplete(true, false);
            if (!isProcessed) {
                ToastUtil.show(mContext, errMsg);
            }
        }
    };

    /**
     * <p>Description: 更新要显示到UI上面的类目数据</p>
     *
     * @param categorieList
     */
    public void updateCategory(List<Category> categorieList) {
        // 设置顶级节点的数据
        try {
            // 将数据更新到adapter中
            categoryAdapter.putData(categorieList, false);

            // size() requires a non-null list. The guard matters for an empty list, where there is
            // no row 0 to expand. With three top-level categories, only the first opens.
            if(categorieList.size() > 0) {
                //默认展开第一个
                categoryAdapter.expandOrCollapse(0);
            }

            // 通知数据发该表了
            categoryAdapter.notifyDataSetChanged();
        } catch (IllegalAccessException e) {
            // If putData or expandOrCollapse throws, notifyDataSetChanged is skipped and the error
            // is only printed.
            e.printStackTrace();
        }
    }

    /**
     * <p>Description: 首次加载结束时通知观察者</p>
     */
    private void notifyLoaded() {
        // Sent once per fragment instance. This fragment passes ALL_LOADED and
        // CommonWorkFlowFragment passes COMMON_LOADED, so the two stay distinct to
        // SponsorObservable.
        if (! isLoaded) {
            SponsorObservable.getInstance().notifyLoaded(SponsorObservable.ALL_LOADED);
            isLoaded = true;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        logger.d("onPullDownToRefresh");
        // Pull-down is the only path in this fragment that queries the server, because
        // onPullUpToRefresh does nothing.
        queryCategories();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Only leaf nodes start a workflow. The leaf's origin is cast to Category, so each leaf the
     * adapter builds must wrap a Category.
     */
    @Override
    public void onClick(Node node, int position) {
        // 判断当前项是否是叶子节点(终端点)
        if (node.isLeaf()) {
            // 将这个item对应的category对象找到
            Category category = (Category) node.getOrigin();
            logger.d("category = " + category);

            // 跳到相应的页面
            jumpToSponsorDetailPage(category);
        }
    }

    /**
     * <p>Description: 跳转到发起流程页面</p>
     *
     * @param category
     */
    private void jumpToSponsorDetailPage(Category category) {
        Intent intent = new Intent(mContext, SponsorDetailActivity.class);

        // The extras name the form by id and name, record CategoryAdapter's simple name as the
        // predecessor, and pass SponsorActivity as the root activity class.
        Bundle bundle = new Bundle();
        // 存放前驱类名
        bundle.putString("preClassName", CategoryAdapter.class.getSimpleName());
        bundle.putSerializable("rootActivityClass", SponsorActivity.class);
        bundle.putString("modelId", category.getId());
        bundle.putString("modelName", category.getName());
        intent.putExtras(bundle);

        mContext.startActivity(intent);
    }
}
