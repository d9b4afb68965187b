/*
 * Lets the user pick one person as sponsor from an organisation tree that is fetched from the
 * server, then returns the choice to the calling activity. The tree request runs on create and on
 * pull-down, its result goes through UpdateAsyncTask into the tree adapter, and initResultStatus
 * restores any sponsor passed in through the "checkedSponsor" extra. A search box switches to a
 * flat list of leaf nodes filtered after a 200 ms pause in typing. Both lists and the tree click
 * share mCheckNodeList, which checkSponsor keeps in step with the nodes' checked flags, and the
 * confirm button returns its first entry.
 */
package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.CustomSearchView;
import com.alvedex.android.libs.widget.SearchHandler;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.OrgNode;
import com.alvedex.android.workflow.helper.PinYinHelper;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.ui.adapter.CommonExecutorAdapter;
import com.alvedex.android.workflow.ui.adapter.OrgNodeAdapter;
import com.alvedex.oatreeview.bean.Node;
import com.alvedex.oatreeview.bean.TreeListViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.pinyin.PinYin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SponsorSelectActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Milliseconds to wait after the last text change before searching, so fast typing starts one
     * search rather than one per key.
     */
    private static final int SEARCH_DELAY = 200;

    /**
     * Public request code for callers that start this activity for a result.
     */
    public static final int REQUEST_CHOOSE_SPONSOR = 18;

    private Logger logger = Logger.getLogger(SponsorSelectActivity.class);

    private Context mContext;

    private ProgressBar progressBar;
    private LinearLayout llContent;
    private CustomSearchView csvSearch;
    private PullToRefreshListView ptrlvTree;
    private FrameLayout flSearch;
    private ListView lvSearch;

    private OrgNodeAdapter orgNodeAdapter;
    private CommonExecutorAdapter<OrgNode> searchAdapter;

    private IOAModel ioaModel;

    /**
     * Holds the nodes currently marked checked; empty means no sponsor, and only the first entry
     * is ever returned or compared against.
     */
    private List<OrgNode> mCheckNodeList = new ArrayList<>();
    private Handler mHandler = new Handler();

    /**
     * Order matters: initData must fill mCheckNodeList before the tree arrives so initResultStatus
     * can restore it, and initListener needs the adapter built by initAdapter. Content stays
     * hidden behind the progress bar until the tree request succeeds or fails.
     */
    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        getLayoutInflater().inflate(R.layout.oa_activity_sponsor_select, topContentView);
        mContext = this;
        ioaModel = OARetryModel.getInstance(mContext);
        initData();
        initView();
        initAdapter();
        initListener();
        setContentVisibility(false);
        showProgressBar();
        queryUserTree();
    }

    private void initData() {
        // A sponsor chosen earlier by the caller, restored later by id once the fresh tree is
        // loaded.
        OrgNode checkedSponsor = (OrgNode) getIntent().getSerializableExtra("checkedSponsor");
        if (checkedSponsor != null) {
            mCheckNodeList.add(checkedSponsor);
            logger.d("checkedSponsor = " + checkedSponsor);
        }
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.pb_sponsor_select_activity_progerss_bar);
        llContent = (LinearLayout) findViewById(R.id.ll_sponsor_select_activity_content);
        csvSearch = (CustomSearchView) findViewById(R.id.csv_sponsor_select_activity_search);
        ptrlvTree = (PullToRefreshListView) findViewById(R.id.ptrlv_sponsor_select_activity_tree);
        flSearch = (FrameLayout) findViewById(R.id.fl_sponsor_select_activity_search);
        lvSearch = (ListView) findViewById(R.id.lv_sponsor_select_activity_search);
        setTitle(R.string.sponsor_select_title);
        setLeftButton(R.drawable.tt_top_back);
        setRightText(getString(R.string.oa_confirm));
        csvSearch.setHint(R.string.oa_executor_search);
        //设置空View
        View emptyViewSearch = findViewById(R.id.empty_view);
        TextView tvWarnMsg = (TextView) emptyViewSearch.findViewById(R.id.tv_warn_msg);
        tvWarnMsg.setText(R.string.msg_empty_search);
        lvSearch.setEmptyView(emptyViewSearch);
    }

    private void initAdapter() {
        try {
            // The tree adapter starts with no data; it is filled later by UpdateAsyncTask.
            orgNodeAdapter = new OrgNodeAdapter(ptrlvTree, mContext, null, 0, false, true);
            ptrlvTree.setAdapter(orgNodeAdapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // 执行人 搜索适配器
        searchAdapter = new CommonExecutorAdapter<OrgNode>(mContext);
        searchAdapter.setShowCheckMark(true);
        lvSearch.setAdapter(searchAdapter);
    }

    private void initListener() {
        topLeftBtn.setOnClickListener(this);
        rightTitleTxt.setOnClickListener(this);
        csvSearch.addTextChangedListener(this);
        csvSearch.setOnSearchModeChangeListener(mOnSearchModeChangeListener);
        ptrlvTree.setOnRefreshListener(this);
        orgNodeAdapter.setOnTreeNodeClickListener(mOnTreeNodeClickListener);
        lvSearch.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (v.equals(topLeftBtn)) {
            onBackPressed();
        } else if (v.equals(rightTitleTxt)) {
            Intent intent = new Intent();
            if (mCheckNodeList.size() != 0) {
                intent.putExtra("checkedSponsor", mCheckNodeList.get(0));
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Entering search mode runs an empty search at once, so the result list is filled before any
     * text is typed.
     */
    private CustomSearchView.OnSearchModeChangeListener mOnSearchModeChangeListener = new CustomSearchView.OnSearchModeChangeListener() {
        @Override
        public void onSearchModeChange(boolean isSearchMode) {
            if (isSearchMode) {
                SponsorSelectActivity.this.search("");
            }
            showSearchResult(isSearchMode);
        }
    };

    /**
     * Only leaf nodes are selectable here; clicks on other nodes are ignored by this listener.
     */
    private TreeListViewAdapter.OnTreeNodeClickListener mOnTreeNodeClickListener = new TreeListViewAdapter.OnTreeNodeClickListener() {
        @Override
        public void onClick(Node node, int position) {
            if (node.isLeaf()) {
                OrgNode orgNode = (OrgNode) node.getOrigin();
                checkSponsor(orgNode);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrgNode orgNode = (OrgNode) parent.getItemAtPosition(position);
        checkSponsor(orgNode);
    }

    /**
     * Toggles the selection by id: clicking the node that is already first in mCheckNodeList
     * unchecks it and leaves nothing selected, while any other id clears the old selection and
     * checks it. For example, with A checked, clicking A gives an empty list, and clicking B gives
     * [B].
     */
    private void checkSponsor(OrgNode orgNode) {
        boolean isNeedAdd = false;
        String id = orgNode.getId();
        if (mCheckNodeList.size() != 0) {
            if (!id.equals(mCheckNodeList.get(0).getId())) {
                isNeedAdd = true;
            }
            for (OrgNode checkedOrgNode : mCheckNodeList) {
                checkedOrgNode.setChecked(false);
            }
            mCheckNodeList.clear();
        } else {
            isNeedAdd = true;
        }
        if (isNeedAdd) {
            // Every node in the tree data with a matching id is checked and added, so a person
            // listed under several branches shows as checked in each place.
            for (OrgNode tempNode : orgNodeAdapter.getData()) {
                if (id.equals(tempNode.getId())) {
                    tempNode.setChecked(true);
                    mCheckNodeList.add(tempNode);
                }
            }
        }
        // Both adapters show the same OrgNode objects, so both are refreshed to show the changed
        // checked flags.
        orgNodeAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
    }

    private void queryUserTree() {
        IDataRequestHandle queryUserTreeHandle = ioaModel.queryUserTree(queryUserTreeCallback);
        // The request handle is stored in the base activity's map under this key.
        putHandleToMap("queryUserTreeHandle", queryUserTreeHandle);
    }

    private ICallbackBase<List<OrgNode>> queryUserTreeCallback = new CallbackBaseImpl<List<OrgNode>>() {
        @Override
        public void onSuccess(List<OrgNode> result) {
            update(result);
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            // Ends the pull-to-refresh state so the user can pull again after a failure.
            ptrlvTree.onRefreshComplete(true, false);
            //token验证
            boolean isProcessed = ErroCodeProcess.process(SponsorSelectActivity.this, errCode, errMsg);
            //Token验证通过后提示错误
            if (!isProcessed) {
                ToastUtil.show(mContext, errMsg);
            }
            SponsorSelectActivity.this.hideProgressBar();
            // Content is shown even on failure, so the user can pull down to retry.
            SponsorSelectActivity.this.setContentVisibility(true);
        }

        @Override
        public void onFinish() {

        }
    };

    AsyncTask mUpdateAsyncTask;

    // 更新tree控制
    public void update(List<OrgNode> orgStructList) {
        if (mUpdateAsyncTask != null) {
            mUpdateAsyncTask.cancel(true);
        }
        mUpdateAsyncTask = new UpdateAsyncTask();
        mUpdateAsyncTask.execute(orgStructList);
    }

    class UpdateAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            List<OrgNode> orgStructList = (List<OrgNode>) params[0];
            return orgStructList;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            ptrlvTree.onRefreshComplete(true, true);
            List<OrgNode> orgStructList = (List<OrgNode>) o;
            try {
                long startTime = System.currentTimeMillis();
                initResultStatus(orgStructList);
                orgNodeAdapter.putData(orgStructList, false);
                logger.d("onSuccess " + (System.currentTimeMillis() - startTime));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // The call on position 0 is skipped for an empty tree, which has no first row.
            if (orgStructList.size() > 0) {
                orgNodeAdapter.expandOrCollapse(0);
            }
            orgNodeAdapter.notifyDataSetChanged();
            SponsorSelectActivity.this.hideProgressBar();
            SponsorSelectActivity.this.setContentVisibility(true);
        }
    }

    /**
     * Reads the selected id and then clears mCheckNodeList, so the selection survives a reload
     * only if a leaf with the same id is in the new list; otherwise nothing is selected. Also
     * fills each node's pinyin element from its name, which the search below uses.
     */
    private void initResultStatus(List<OrgNode> orgNodeList) {
        boolean isNeedLoadCheck = mCheckNodeList.size() > 0;
        String id = null;
        if (isNeedLoadCheck) {
            id = mCheckNodeList.get(0).getId();
            mCheckNodeList.clear();
        }
        for (OrgNode orgNode : orgNodeList) {
            PinYin.getPinYin(orgNode.getOrigName(), orgNode.getPinYinElement());
            // Only leaves can be restored, matching the rule in the tree click listener.
            if (isNeedLoadCheck && orgNode.isLeaf() && id.equals(orgNode.getId())) {
                orgNode.setChecked(true);
                mCheckNodeList.add(orgNode);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        queryUserTree();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        logger.d("s = " + s);
        mHandler.removeCallbacks(mSearchRun);
        mHandler.postDelayed(mSearchRun, SEARCH_DELAY);
    }

    Runnable mSearchRun = new Runnable() {
        @Override
        public void run() {
            // Reads the current box text when the delay ends rather than using the Editable
            // captured at change time.
            search(csvSearch.getSearchText().toString());
        }
    };

    public void showSearchResult(boolean isSearchMode) {
        if (isSearchMode) {
            ptrlvTree.setVisibility(View.GONE);
            flSearch.setVisibility(View.VISIBLE);
        } else {
            flSearch.setVisibility(View.GONE);
            ptrlvTree.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the key to mSearchHandler, which calls doSearch with it and passes the list it returns
     * to onResult.
     */
    private void search(String content) {
        mSearchHandler.search(content);
    }

    SearchHandler<OrgNode> mSearchHandler = new SearchHandler<OrgNode>() {
        @Override
        protected List<OrgNode> doSearch(SearchRunnable searchRunable, String key) {
            Set<String> mSearchIdSet = new HashSet<String>();
            List<OrgNode> resultList = new ArrayList<OrgNode>();
            String s = key.toUpperCase();
            List<OrgNode> allSponsorList = orgNodeAdapter.getData();
            // The tree data can be null before the first load; the search then returns an empty
            // list.
            if (allSponsorList != null) {
                for (OrgNode orgNode : allSponsorList) {
                    String id = orgNode.getId();
                    if (orgNode.isLeaf() && !mSearchIdSet.contains(id)) {
                        if (PinYinHelper.handlePinYinSearch(s, orgNode)) {
                            resultList.add(orgNode);
                            mSearchIdSet.add(id);
                        } else {
                            //UserName
                            String username = orgNode.getUserName();
                            if (username != null) {
                                username = username.toUpperCase();
                                //名称
                                if (username.contains(s)) {
                                    resultList.add(orgNode);
                                    mSearchIdSet.add(id);
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
            return resultList;
        }

        @Override
        protected void onResult(List<OrgNode> result) {
            // The result list is the same OrgNode objects as the tree, so checked flags set by
            // checkSponsor show in both.
            searchAdapter.setData(result);
        }
    };

    private void setContentVisibility(boolean visibility) {
        llContent.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSearchHandler.destory();
        mHandler.removeCallbacks(mSearchRun);
        if (mUpdateAsyncTask != null) {
            mUpdateAsyncTask.cancel(true);
        }
    }
}
