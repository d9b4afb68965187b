/*
 * Lists the user's drafts in a pull-to-refresh swipe list, loaded 10 rows at a time with the
 * caseId of the last loaded draft used as a paging cursor. Pulling down, or a new Intent, reloads
 * from the first page and replaces the adapter contents on success; pulling up appends the next
 * page until the server reports the last page. Swiping a row offers a delete action that calls the
 * server and then removes the matching draft locally. Tapping a row opens SponsorDetailActivity
 * with that draft.
 */
package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Draft;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.ui.adapter.DraftBoxAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenu;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenuItem;
import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenuXListView;

import java.util.List;

/**
 * 草稿箱列表界面
 */
public class DraftBoxActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * Empty-list view; it is inflated and set in the first onFinish and reused after that.
     */
    View emptyViewAll;

    private Context mContext;

    private ProgressBar progressBar;

    private PullToRefreshSwipeMenuListView pullToRefreshSwipeMenuListView;

    private SwipeMenuXListView mSwipeMenuXListView;

    private IOAModel oaModel;

    private DraftBoxAdapter mDraftBoxAdapter;

    private Logger logger = Logger.getLogger(DraftBoxActivity.class);

    /**
     * Page size sent with every queryDraftbox request.
     */
    private int rows = 10;

    /**
     * Set from each successful response; pull-up checks it to stop paging.
     */
    private boolean mIsLastPage = false;

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);

        getLayoutInflater().inflate(R.layout.oa_activity_draft_box, topContentView);

        mContext = this;
        oaModel = OARetryModel.getInstance(mContext);

        // initView must come first because the adapter and the listeners attach to the views it
        // finds.
        initView();

        // The progress bar is hidden again in the request's onFinish.
        showProgressBar();

        setInternalAdapter();
        setInternalListener();
        // 加载第一页数据
        queryDraftbox(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.d("onNewIntent");
        // 显示进度条，刷新列表
        PullDownToRefresh();
    }

    /**
     * 初始化View
     */
    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.pb_draft_box_progerss_bar);
        pullToRefreshSwipeMenuListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.ptrsmlv_draft_box_content);
        mSwipeMenuXListView = pullToRefreshSwipeMenuListView.getRefreshableView();

        setTitle(getString(R.string.draft_box_title));
        setLeftButton(R.drawable.tt_top_back);

        mSwipeMenuXListView.setOnMenuItemClickListener(new SwipeMenuXListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // 删除草稿箱中的数据
                Draft draft = mDraftBoxAdapter.getItem(position);
                // The adapter item at the swiped position is deleted. On success, the draft with
                // that caseId is removed locally.
                deleteDraft(draft.getCaseId(), position);
                return false;
            }
        });
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteMenuItem = new SwipeMenuItem(
                        mContext);
                deleteMenuItem.setBackground(R.color.oa_delete_menu_item_bg);
                deleteMenuItem.setTitleColor(Color.WHITE);
                deleteMenuItem.setTitleSize(16);
                // 62 dp converted to pixels for the current screen density.
                deleteMenuItem.setWidth(DensityUtil.dp2px(mContext, 62));
                deleteMenuItem.setTitle(R.string.draft_box_delete);
                menu.addMenuItem(deleteMenuItem);

            }
        };
        mSwipeMenuXListView.setMenuCreator(swipeMenuCreator);
    }

    private void setInternalAdapter() {
        mDraftBoxAdapter = new DraftBoxAdapter(mContext);
        pullToRefreshSwipeMenuListView.setAdapter(mDraftBoxAdapter);
    }

    private void setInternalListener() {
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pullToRefreshSwipeMenuListView.setOnRefreshListener(this);
        pullToRefreshSwipeMenuListView.setOnItemClickListener(this);
    }

    /**
     * 请求草稿箱列表
     *
     * @param caseId 最后一项的caseId，为null时加载第一页
     */
    private void queryDraftbox(final String caseId) {
        // The other query filters are passed as null; a null caseId asks for the first page.
        IDataRequestHandle queryDraftboxHandle = oaModel.queryDraftbox(null, caseId, null, rows,
                new CallbackBaseImpl<List<Draft>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {
                        hideProgressBar();
                        // The empty view is set only once, after the first response, so it does
                        // not appear while the first load is running.
                        if (null == emptyViewAll) {
                            emptyViewAll = LayoutInflater.from(mContext).inflate(R.layout.oa_empty_list, null);
                            TextView txt = (TextView) emptyViewAll.findViewById(R.id.tv_warn_msg);
                            txt.setText(R.string.msg_empty_draft);
                            pullToRefreshSwipeMenuListView.setEmptyView(emptyViewAll);
                        }

                    }

                    @Override
                    public void onSuccess(List<Draft> draftList, int curPage, boolean isLastPage) {
                        mIsLastPage = isLastPage;
                        // A first-page load replaces the list and a later page is appended; for
                        // example, a refresh after 25 loaded drafts clears them and adds the 10
                        // returned.
                        if (caseId == null) {
                            mDraftBoxAdapter.clear();
                        }
                        pullToRefreshSwipeMenuListView.onRefreshComplete(true, true);
                        mDraftBoxAdapter.addAll(draftList);
                        mDraftBoxAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        boolean isProcessed = ErroCodeProcess.process(DraftBoxActivity.this, errCode, errMsg);
                        // Ends the refresh indicator on failure as well; the items already loaded
                        // are kept.
                        pullToRefreshSwipeMenuListView.onRefreshComplete(true, false);
                        if (!isProcessed) {
                            ToastUtil.show(mContext, errMsg);
                        }
                    }
                });
        putHandleToMap("queryDraftboxHandle", queryDraftboxHandle);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 下拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        logger.d("onPullDownToRefresh");
        queryDraftbox(null);
    }

    /**
     * 上拉加载更多
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        logger.d("onPullUpToRefresh");
        logger.d("onLoadMore");
        // After the last page, pulling up only shows a toast and ends the indicator without
        // sending a request.
        if (mIsLastPage) {
            ToastUtil.show(mContext, R.string.oa_toast_load_all);
            refreshView.onRefreshComplete(true, true);
        } else {
            String caseId = null;
            // With an empty list the cursor stays null, so pulling up loads the first page again.
            if (mDraftBoxAdapter.getCount() != 0) {
                Draft draft = mDraftBoxAdapter.getItem(mDraftBoxAdapter.getCount() - 1);
                caseId = draft.getCaseId();
            }
            queryDraftbox(caseId);
        }
    }

    private void deleteDraft(final String caseId, final int position) {
        IDataRequestHandle deleteDraftHandle = oaModel.deleteDraft(caseId, new CallbackBaseImpl<Void>() {
            @Override
            public void onStart() {
                OADialogManager.showProgressDialog(mContext, null);
            }

            @Override
            public void onFinish() {
                OADialogManager.dismissDialog();
            }

            @Override
            public void onSuccess() {
                ToastUtil.show(mContext, getString(R.string.toast_sponsor_detail_delete_success));
                // Looks the draft up by caseId instead of using the swiped position, which is
                // valid only if the list did not change during the request; only the first match
                // is removed.
                for (int i = 0; i < mDraftBoxAdapter.getCount(); i++) {
                    if (TextUtils.equals(caseId, ((Draft) mDraftBoxAdapter.getItem(i)).getCaseId())) {
                        mDraftBoxAdapter.remove(i);
                        break;
                    }
                }
                mDraftBoxAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                boolean isProcessed = ErroCodeProcess.process(DraftBoxActivity.this, errCode, errMsg);
                if (!isProcessed) {
                    ToastUtil.show(mContext, errMsg);
                }
            }
        });
        putHandleToMap("deleteDraftHandle", deleteDraftHandle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition on the parent accounts for list header rows, which indexing the
        // adapter directly would not.
        Draft draft = (Draft) parent.getItemAtPosition(position);
        jumpToSponsorDetailPage(draft);
    }

    /**
     * 跳转到发起人详情页面
     *
     * @param draft
     */
    private void jumpToSponsorDetailPage(Draft draft) {
        Intent intent = new Intent(mContext, SponsorDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("preClassName", DraftBoxActivity.class.getSimpleName());

        // Passes this class as the root activity class for the detail page.
        intent.putExtra("rootActivityClass", DraftBoxActivity.class);

        bundle.putSerializable("draft", draft);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * 显示进度条并且下拉刷新
     */
    private void PullDownToRefresh() {
        // The mode is narrowed to pull-from-start so that setRefreshing starts a top, first-page
        // refresh; it is then restored so both pull directions work again.
        pullToRefreshSwipeMenuListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshSwipeMenuListView.setRefreshing();
        pullToRefreshSwipeMenuListView.setMode(PullToRefreshBase.Mode.BOTH);
    }
}
