/*
 * Pages bulletins ROWS at a time through BRetryModel into a pull-to-refresh list. The first page
 * loads in onCreateBase. Pulling down reloads page 1, and pulling up asks for mCurPage + 1 unless
 * the last reply said it was the last page. Each successful reply records the page and last-page
 * flag, clears the adapter when the page is 1, and appends the rows. A tap marks the row read
 * locally and opens BulletinDetailActivity with the bulletin id.
 */
package com.alvedex.android.bulletin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvedex.android.bulletin.R;
import com.alvedex.android.bulletin.bean.BulletinDetail;
import com.alvedex.android.bulletin.http.model.BRetryModel;
import com.alvedex.android.bulletin.ui.adapter.BulletinListAdapter;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 公告列表：下拉刷新第一页，上拉加载下一页，点击打开公告详情
 */
public class BulletinListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {

    /**
     * Page size sent as the rows parameter on every query.
     */
    private static final int ROWS = 20;

    private PullToRefreshListView ptrlvList;
    private ProgressBar progressBar;
    private BulletinListAdapter mAdapter;
    /**
     * Page number of the last successful reply, 0 until the first reply arrives.
     */
    private int mCurPage;
    /**
     * False until a reply says otherwise, so a pull-up before any reply asks for page mCurPage +
     * 1, which is 1.
     */
    private boolean mIsLastPage;

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        getLayoutInflater().inflate(R.layout.bulletin_activity_list, topContentView);
        setTitle(R.string.bulletin_list_title);
        setLeftButton(R.drawable.lib_top_back);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pb_bulletin_list_progress_bar);
        ptrlvList = (PullToRefreshListView) findViewById(R.id.ptrlv_bulletin_list);
        // The list shows this view when the adapter has no rows, with the bulletin-specific empty
        // message.
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.lib_empty_list, null);
        ((TextView) emptyView.findViewById(R.id.tv_warn_msg)).setText(R.string.bulletin_msg_empty_list);
        ptrlvList.setEmptyView(emptyView);
        mAdapter = new BulletinListAdapter(mContext);
        ptrlvList.setAdapter(mAdapter);
        // BOTH enables pull-down and pull-up, which call onPullDownToRefresh and onPullUpToRefresh
        // respectively.
        ptrlvList.setMode(PullToRefreshBase.Mode.BOTH);
        ptrlvList.setOnRefreshListener(this);
        ptrlvList.setOnItemClickListener(this);

        progressBar.setVisibility(View.VISIBLE);
        queryBulletins(1);
    }

    private void queryBulletins(int page) {
        putHandleToMap("queryBulletinsHandle", BRetryModel.getInstance(mContext).queryBulletins(page, ROWS,
                new CallbackBaseImpl<List<BulletinDetail>>() {
                    @Override
                    public void onSuccess(List<BulletinDetail> list, int curPage, boolean isLastPage) {
                        ptrlvList.onRefreshComplete(true, true);
                        // Page state comes from the reply, not from the page that was requested.
                        // For example, a reply for page 3 with isLastPage true makes the next
                        // pull-up close without sending a request.
                        mCurPage = curPage;
                        mIsLastPage = isLastPage;
                        // Page 1, whether from the first load or a pull-down, replaces the list;
                        // later pages are appended.
                        if (curPage == 1) {
                            mAdapter.clear();
                        }
                        mAdapter.addAll(list);
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        ptrlvList.onRefreshComplete(true, false);
                        if (!ErroCodeProcess.process(BulletinListActivity.this, errCode, errMsg)) {
                            ToastUtil.show(mContext, errMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                    }
                }));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        queryBulletins(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // On the last page the refresh indicator is simply closed and no request is sent.
        if (mIsLastPage) {
            ptrlvList.onRefreshComplete();
        } else {
            // For example, after page 2 arrives with isLastPage false, a pull-up asks for page 3.
            queryBulletins(mCurPage + 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the parent's adapter, which uses the same positions that
        // onItemClick reports.
        BulletinDetail bulletin = (BulletinDetail) parent.getAdapter().getItem(position);
        // 详情页负责通知服务器已读，这里只更新本地显示
        bulletin.setRead(true);
        // Redraws the rows so the unread dot disappears before the detail screen opens.
        mAdapter.notifyDataSetChanged();
        Intent intent = new Intent(mContext, BulletinDetailActivity.class);
        intent.putExtra(BulletinDetailActivity.KEY_BULLETIN_ID, bulletin.getBulletinId());
        startActivity(intent);
    }
}
