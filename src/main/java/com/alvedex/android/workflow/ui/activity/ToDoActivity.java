package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvedex.android.libs.constant.CheckState;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.BottomSelectBar;
import com.alvedex.android.libs.widget.CustomSearchView;
import com.alvedex.android.libs.widget.PullDownPop;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.annotation.QueryTypeType;
import com.alvedex.android.workflow.bean.BatchSubmitResult;
import com.alvedex.android.workflow.bean.CaseStep;
import com.alvedex.android.workflow.constant.ResultCode;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.observable.TodoObservable;
import com.alvedex.android.workflow.ui.adapter.ToDoAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the refresh and item-click listener of both lists, the editor-action listener of
 * the search field and the click listener of the title bar buttons, so each callback checks
 * mIsSearchMode or the clicked view to tell its source apart.
 */
public class ToDoActivity extends BaseActivity implements PullToRefreshBase
        .OnRefreshListener2, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, View.OnClickListener {
    private Logger logger = Logger.getLogger(ToDoActivity.class);


    /**
     * Set in onCreateBase before any other use; the callbacks use it for toasts, dialogs,
     * inflation and intents.
     */
    private Context mContext;



    // ---------------------------------
    // View

    private ProgressBar progressBar;
    private CustomSearchView csvSearch;
    private PullToRefreshListView ptrlvAll;
    private PullToRefreshListView ptrlvSearch;
    private BottomSelectBar bottomBar;

    // ---------------------------------
    // Adapter

    private ToDoAdapter toDoAllAdapter;
    private ToDoAdapter toDoSearchAdapter;

    // ---------------------------------
    // load data

    // load model
    private IOAModel ioaModel;


    // is search mode
    private boolean mIsSearchMode = false;

    // whether the result being shown was requested in search mode
    private boolean mIsSearchResult = false;

    // for load all caseSteps

    private int curPageAll;

    /**
     * Starts false, and curPageAll starts at 0, so nothing blocks paging before the first
     * full-list result arrives.
     */
    private boolean mIsLastPageAll;

    // for load matched caseSteps

    private String curCaseNameForSearch = null;

    private int curPageSearch = 1;

    /**
     * Page size sent with every query, so page n covers up to 10 items of the current filter.
     */
    private int rows = 10;

    private boolean mIsLastPageSearch = false;

    // ---------------------------------
    // Check Logic

    private boolean mIsCheckMode = false;

    /**
     * Kept in step with the title bar only through setCheckState, which redraws the bar only when
     * the value really changes.
     */
    private CheckState mCheckState = CheckState.STATE_NO_CHECK_MODE;

    /**
     * Set only while search mode is on, when a reload targets the search list; the search-mode
     * listener then reloads the full list once on leaving search and clears the flag.
     */
    private boolean isDataChanged = false;

    /**
     * Checked steps keyed by case id, so the same case checked in both lists counts once; the
     * value is the instance last checked or loaded for that id, so checkCheckState can compare it
     * against the adapter's items.
     */
    private Map<String, CaseStep> mCheckedMap = new HashMap<>();


    /**
     * Built on first use in showPullDownPopWindow and reused after that.
     */
    private PullDownPop mPullDownPop;

    /**
     * Stays null until the first query finishes, so the full list has no empty placeholder while
     * the first load is still running.
     */
    View emptyViewAll;

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        logger.d("onCreate");
        // The layout is inflated into the base class's content container before initView looks up
        // the child views.
        LayoutInflater.from(this).inflate(R.layout.oa_activity_to_do, topContentView);
        mContext = this;

        // initialize view
        initView();
        // initialize data
        initAdapter();
        // Listeners are attached only after the adapters exist, because item clicks and refreshes
        // read from the adapters.
        initListener();

        // first query data
        showProgressBar();
        ioaModel = OARetryModel.getInstance(mContext);
        queryTodoCaseSteps(1);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.d("onNewIntent");
        // in search mode, the full list is refreshed again when search mode is left
        if (mIsSearchMode) {
            isDataChanged = true;
        }
        // Reloads page 1 of whichever list is visible now.
        performPullDownToRefresh();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void initView() {

        progressBar = ((ProgressBar) findViewById(R.id.pb_to_do_progerss_bar));

        csvSearch = ((CustomSearchView) findViewById(R.id.csv_to_do_search));
        ptrlvAll = ((PullToRefreshListView) findViewById(R.id.ptrlv_to_do_all));

        ptrlvSearch = ((PullToRefreshListView) findViewById(R.id.ptrlv_to_do_search));

        bottomBar = ((BottomSelectBar) findViewById(R.id.bsb_to_do_bottom_select_bar));

        // Both title texts are only given their labels here; their visibility is switched later by
        // setCheckMode and notifyCheckStateChange.
        leftTitleTxt.setText(R.string.oa_cancel);
        rightTitleTxt.setText(R.string.lib_check_all);

        View emptyViewSearch = LayoutInflater.from(mContext).inflate(R.layout.oa_empty_list, null);
        TextView tvWarnMsg = (TextView) emptyViewSearch.findViewById(R.id.tv_warn_msg);
        tvWarnMsg.setText(R.string.msg_empty_search);

        ptrlvSearch.setEmptyView(emptyViewSearch);

        setTitle(R.string.to_do_title);
        setLeftButton(R.drawable.tt_top_back);
        setRightButton(R.drawable.oa_nav_menu);
        bottomBar.setButtonText(R.string.to_do_batch_agree);
    }


    private void initAdapter() {
        toDoAllAdapter = new ToDoAdapter(mContext);
        ptrlvAll.setAdapter(toDoAllAdapter);

        toDoSearchAdapter = new ToDoAdapter(mContext);
        ptrlvSearch.setAdapter(toDoSearchAdapter);
    }


    private void initListener() {

        topLeftBtn.setOnClickListener(this);
        leftTitleTxt.setOnClickListener(this);

        topRightBtn.setOnClickListener(this);
        rightTitleTxt.setOnClickListener(this);

        csvSearch.setOnEditorActionListener(this);
        csvSearch.setOnSearchModeChangeListener(mOnSearchModeChangeListener);

        ptrlvAll.setOnRefreshListener(this);
        ptrlvAll.setOnItemClickListener(this);

        ptrlvSearch.setOnRefreshListener(this);
        ptrlvSearch.setOnItemClickListener(this);

        bottomBar.setOnButtonClickListener(new BottomSelectBar.OnButtonClickListener() {
            @Override
            public void onButtonClick(BottomSelectBar bottomSelectBar) {
                batchSubmit();
            }
        });

        bottomBar.setOnSelectedCountChangeListener(new BottomSelectBar
                .OnSelectedCountChangeListener() {
            @Override
            public void onSelectedCountChange(BottomSelectBar bottomSelectBar, int count) {
                // The selection count is formatted into the shared string, and part of it is then
                // colored.
                String text = String.format(ToDoActivity.this.getString(R.string
                        .lib_format_bottom_select_bar_selected_count), count);
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                ForegroundColorSpan span = new ForegroundColorSpan(getResources()
                        .getColor(R.color.default_blue_color));
                // The color covers index 2 up to, but not including, the last character; for a
                // 10-character text that is indices 2 through 8.
                ssb.setSpan(span, 2, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bottomSelectBar.setDisplayText(ssb);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The back arrow and the cancel text both go to onBackPressed, which leaves check mode
        // first if it is on.
        if (v.equals(topLeftBtn) || v.equals(leftTitleTxt)) {
            onBackPressed();
        } else if (v.equals(topRightBtn)) {
            showPullDownPopWindow();
        } else if (v.equals(rightTitleTxt)) {
            // In check mode the right-hand text acts as a toggle: it checks all items of the
            // visible list, or unchecks them all, based on the current state.
            if (mIsCheckMode) {
                switch (mCheckState) {
                    case STATE_NOT_ALL_CHECKED:
                        checkAll();
                        break;
                    case STATE_ALL_CHECKED:
                        cancleAllCheck();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves check mode and keeps the screen open; only a second back, with check mode
        // off, closes it.
        if (mIsCheckMode) {
            cancleCheck();
        } else {
            this.finish();
        }
    }

    private void queryTodoCaseSteps(int page) {
        // The mode is captured when the request is sent, so a response that arrives after the user
        // has switched modes is still put into the list it was asked for.
        final boolean isSearchRequest = mIsSearchMode;
        ICallbackBase<List<CaseStep>> callbackBase = new CallbackBaseImpl<List<CaseStep>>() {
            @Override
            public void onStart() {
                todoCallback.onStart();
            }

            @Override
            public void onFinish() {
                todoCallback.onFinish();
            }

            @Override
            public void onSuccess(List<CaseStep> caseStepList, int curPage, boolean isLastPage) {
                mIsSearchResult = isSearchRequest;
                todoCallback.onSuccess(caseStepList, curPage, isLastPage);
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                todoCallback.onFailed(statusCode, errMsg);
            }
        };
        // curCaseNameForSearch is null outside search mode, so a full-list query is sent without a
        // case-name filter.
        IDataRequestHandle queryTodoCaseStepsHandle = ioaModel.queryTodoCaseSteps
                (curCaseNameForSearch, null, page, rows, callbackBase);
        putHandleToMap("queryTodoCaseStepsHandle", queryTodoCaseStepsHandle);
    }

    /**
     * Shared handling for every to-do query; queryTodoCaseSteps wraps it so that the search flag
     * is set first.
     */
    private ICallbackBase<List<CaseStep>> todoCallback = new CallbackBaseImpl<List<CaseStep>>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            hideProgressBar();
            OADialogManager.dismissDialog();
            if (emptyViewAll == null) {
                emptyViewAll = LayoutInflater.from(mContext).inflate(R.layout.oa_empty_list, null);
                TextView txt = (TextView) emptyViewAll.findViewById(R.id.tv_warn_msg);
                ImageView img = (ImageView) emptyViewAll.findViewById(R.id.iv_empty);
                img.setImageResource(R.drawable.hint002);
                txt.setText(R.string.msg_empty_todo);
                ptrlvAll.setEmptyView(emptyViewAll);
            }
        }


        @Override
        public void onSuccess(List<CaseStep> caseStepList, int curPage, boolean
                isLastPage) {
            // Both lists end their refresh indicator whatever list triggered the load, since only
            // one of them can be refreshing.
            ptrlvAll.onRefreshComplete(true, true);
            ptrlvSearch.onRefreshComplete(true, true);

            showResultView(caseStepList, curPage, isLastPage);
            TodoObservable.getInstance(mContext).updateCount();

        }

        @Override
        public void onFailed(int statusCode, String errMsg) {
            ptrlvAll.onRefreshComplete(true, false);
            ptrlvSearch.onRefreshComplete(true, false);

            // Known error codes are handled by ErroCodeProcess; any other failure only shows the
            // server message as a toast.
            boolean isProcessed = ErroCodeProcess.process(ToDoActivity.this, statusCode, errMsg);
            if (!isProcessed) {
                ToastUtil.show(mContext, errMsg);
            }
        }
    };

    private void showResultView(List<CaseStep> caseStepList, int
            curPage, boolean isLastPage) {
        logger.d("mIsSearchMode = " + mIsSearchMode);
        // The result goes to the list that was shown when the request was sent. Page
        // 1 replaces that list's contents, and later pages are appended.
        if (mIsSearchResult) {
            curPageSearch = curPage;
            mIsLastPageSearch = isLastPage;
            // Page 1 means a fresh load, so the old items are cleared first; for example, after
            // pages 1 to 3 are shown, a pull-down gives page 1 and the list drops back to 10
            // items.
            if (curPageSearch == 1) {
                toDoSearchAdapter.clear();
            }
            toDoSearchAdapter.addAll(caseStepList);
        } else {
            curPageAll = curPage;
            mIsLastPageAll = isLastPage;
            if (curPageAll == 1) {
                toDoAllAdapter.clear();
            }
            toDoAllAdapter.addAll(caseStepList);
        }

        // In check mode the new items must take their check marks from mCheckedMap, and the title
        // state is worked out again, because a new page can hold unchecked items.
        if (mIsCheckMode) {
            loadCheck(caseStepList);
            checkCheckState();
        } else {
            toDoAllAdapter.notifyDataSetChanged();
            toDoSearchAdapter.notifyDataSetChanged();
        }

        // Uses the current mode, not the mode of the request, so a search result from
        // onEditorAction is what first makes the search list visible.
        showSearch(mIsSearchMode);
    }

    /**
     * Syncs each loaded step with the map by case id and puts the new instance into the map, so
     * the map and the adapter hold the same objects for checkCheckState's containsAll.
     */
    private void loadCheck(List<CaseStep> caseStepList) {
        for (CaseStep caseStep : caseStepList) {
            String id = caseStep.getCaseId();
            if (mCheckedMap.containsKey(id)) {
                caseStep.setChecked(true);
                mCheckedMap.put(id, caseStep);
            } else {
                caseStep.setChecked(false);
            }
        }
        toDoSearchAdapter.notifyDataSetChanged();
        toDoAllAdapter.notifyDataSetChanged();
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
     * Redraws the title bar only on a real change of state, so calling it again with the same
     * state does nothing.
     */
    public void setCheckState(CheckState checkState) {
        if (mCheckState != checkState) {
            this.mCheckState = checkState;
            notifyCheckStateChange(checkState);
        }
    }

    private void notifyCheckStateChange(CheckState checkState) {
        switch (checkState) {
            case STATE_NOT_ALL_CHECKED:
                // While checking, the menu button is hidden and the right-hand text names the next
                // action: "check all" when some items are unchecked, "cancel check all" when all
                // are checked.
                topRightBtn.setVisibility(View.GONE);
                rightTitleTxt.setText(R.string.lib_check_all);
                rightTitleTxt.setVisibility(View.VISIBLE);
                break;
            case STATE_ALL_CHECKED:
                topRightBtn.setVisibility(View.GONE);
                rightTitleTxt.setText(R.string.lib_cancel_check_all);
                rightTitleTxt.setVisibility(View.VISIBLE);
                break;
            case STATE_NO_CHECK_MODE:
                topRightBtn.setVisibility(View.VISIBLE);
                rightTitleTxt.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Throws unless check mode is on; only the visible list's items are checked and added, and
     * items checked in the other list stay in the map.
     */
    public void checkAll() {
        if (!mIsCheckMode) {
            throw new RuntimeException("checkAll must be invoke in check mode");
        }
        if (mIsSearchMode) {
            for (CaseStep caseStep : toDoSearchAdapter.getData()) {
                caseStep.setChecked(true);
                mCheckedMap.put(caseStep.getCaseId(), caseStep);
            }
            toDoSearchAdapter.notifyDataSetChanged();
        } else {
            for (CaseStep caseStep : toDoAllAdapter.getData()) {
                caseStep.setChecked(true);
                mCheckedMap.put(caseStep.getCaseId(), caseStep);
            }
            toDoAllAdapter.notifyDataSetChanged();
        }

        logger.d("mCheckedMap.size()" + mCheckedMap.size());

        updateCheckCount();
        // Sets the state straight away instead of calling checkCheckState, since every visible
        // item has just been checked.
        setCheckState(CheckState.STATE_ALL_CHECKED);

    }

    /**
     * Throws unless check mode is on; only the visible list's items are removed from the map, so
     * steps checked in the other list stay selected and are still counted.
     */
    public void cancleAllCheck() {
        if (!mIsCheckMode) {
            throw new RuntimeException("cancleAllCheck must be invoke in check mode");
        }
        if (mIsSearchMode) {
            for (CaseStep caseStep : toDoSearchAdapter.getData()) {
                caseStep.setChecked(false);
                mCheckedMap.remove(caseStep.getCaseId());
            }
            toDoSearchAdapter.notifyDataSetChanged();
        } else {
            for (CaseStep caseStep : toDoAllAdapter.getData()) {
                caseStep.setChecked(false);
                mCheckedMap.remove(caseStep.getCaseId());
            }
            toDoAllAdapter.notifyDataSetChanged();
        }
        updateCheckCount();
        logger.d("mCheckedMap.size()" + mCheckedMap.size());

        setCheckState(CheckState.STATE_NOT_ALL_CHECKED);
    }

    /**
     * Sends one step id for each checked case id; the order follows HashMap iteration, not the
     * order of the list.
     */
    private void batchSubmit() {
        List<String> stepIdList = new ArrayList<>();
        for (CaseStep caseStep : mCheckedMap.values()) {
            stepIdList.add(caseStep.getStepId());
        }
        IDataRequestHandle batchSubmitHandle = ioaModel.batchSubmit
                (stepIdList, batchSubmitCallback);
        putHandleToMap("batchSubmitHandle", batchSubmitHandle);
    }

    private ICallbackBase<List<BatchSubmitResult>> batchSubmitCallback = new
            CallbackBaseImpl<List<BatchSubmitResult>>() {

                @Override
                public void onStart() {
                    OADialogManager.showProgressDialog(mContext, null);
                }

                @Override
                public void onFinish() {
                    OADialogManager.dismissDialog();
                }

                @Override
                public void onSuccess(List<BatchSubmitResult> result) {
                    logger.d("result.size() = " + result.size());
                    // An empty result list counts as full success: check mode is left and the
                    // visible list reloads, and in search mode the full list is marked stale as
                    // well.
                    if (result.size() == 0) {
                        ToastUtil.show(mContext, R.string.to_do_batch_agree_success);
                        cancleCheck();
                        if (mIsSearchMode) {
                            isDataChanged = true;
                        }
                        performPullDownToRefresh();
                    } else {
                        // The result screen is started before cancleCheck, because
                        // startBatchSubmitResultActivity reads mCheckedMap.size() as the submitted
                        // count and cancleCheck empties the map.
                        startBatchSubmitResultActivity((ArrayList<BatchSubmitResult>) result);
                        cancleCheck();
                    }
                }


                @Override
                public void onFailed(int errCode, String errMsg) {
                    boolean isProcessed = ErroCodeProcess.process(ToDoActivity.this, errCode,
                            errMsg);
                    if (!isProcessed) {
                        ToastUtil.show(mContext, errMsg);
                    }
                }
            };

    /**
     * Passes the per-step results together with how many steps were checked, so the next screen
     * can compare the two.
     */
    private void startBatchSubmitResultActivity(ArrayList<BatchSubmitResult>
                                                        batchSubmitResultList) {
        Intent intent = new Intent(mContext, BatchSubmitResultActivity.class);
        intent.putExtra("batchSubmitResultList", batchSubmitResultList);
        intent.putExtra("batchSubmitCount", mCheckedMap.size());
        startActivity(intent);
    }


    private void showPullDownPopWindow() {
        if (mPullDownPop == null) {
            mPullDownPop = new PullDownPop(mContext, DensityUtil.dp2px
                    (mContext, 125));

            // The first menu entry turns check mode on; the second opens advanced search.
            mPullDownPop.addItem(mPullDownPop.newPopItem(R.drawable.oa_batch, R.string
                    .to_do_batch_agree, new Runnable() {
                @Override
                public void run() {
                    setCheckMode(true);
                }
            }));

            mPullDownPop.addItem(mPullDownPop.newPopItem(R.drawable.oa_adv_search, R.string
                    .to_do_adv_search, new Runnable() {
                @Override
                public void run() {
                    startAdvancedSearchActivity();
                }
            }));

            mPullDownPop.setOnPopItemClickListener(new PullDownPop.IOnPopItemClickListener() {
                @Override
                public void onPopItemClick(PullDownPop.PopItem popItem) {
                    // The item's action runs before the pop-up is dismissed.
                    popItem.doAction();
                    mPullDownPop.dismiss();
                }
            });
        }
        // Shown under the menu button, moved 80dp to the left and 5dp up, with sizes converted
        // from dp to pixels for the screen density.
        mPullDownPop.showAsDropDown(topRightBtn, DensityUtil.dp2px(mContext,
                        -80), DensityUtil.dp2px(mContext, -5)
        );
        mPullDownPop.update();
    }

    private void startAdvancedSearchActivity() {
        Intent intent = new Intent(mContext, AdvancedSearchActivity.class);
        // queryType 0 mean to query todo caseSteps
        intent.putExtra("queryType", QueryTypeType.TYPE_TODO);
        // Any change made there is reported back through onActivityResult with this request code.
        startActivityForResult(intent, AdvancedSearchActivity.REQUEST_MONITOR_ADVANCED_SEARCH);
    }

    public void cancleCheck() {
        logger.d("mCheckedMap.size() = " + mCheckedMap.size());
        // Unchecks every item in both lists, since the map may hold only one list's copy of a case.
        for (CaseStep caseStep : mCheckedMap.values()) {
            caseStep.setChecked(false);
        }
        for (CaseStep caseStep : toDoAllAdapter.getData()) {
            caseStep.setChecked(false);
        }
        for (CaseStep caseStep : toDoSearchAdapter.getData()) {
            caseStep.setChecked(false);
        }
        // The map is cleared only after the loops, because the first loop reads its values.
        mCheckedMap.clear();
        // setCheckMode(false) is called only from here, after the clear, so mCheckedMap is always
        // empty when check mode is turned on again.
        setCheckMode(false);
    }

    private void setCheckMode(boolean isCheckMode) {
        // Does nothing when the mode is unchanged, so repeated calls do not reset the bars or the
        // adapters.
        if (mIsCheckMode != isCheckMode) {
            this.mIsCheckMode = isCheckMode;
            setBottomBarVisiable(isCheckMode);

            if (isCheckMode) {
                // While checking, only pull-up paging is allowed, so a pull-down reload cannot
                // replace the list the user is selecting from.
                ptrlvAll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                ptrlvSearch.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

                leftTitleTxt.setVisibility(View.VISIBLE);
                // The map is empty on entry, so the count starts at zero; checkCheckState then
                // gives NOT_ALL_CHECKED for a non-empty list.
                bottomBar.setSelectedCount(0);
                checkCheckState();
            } else {
                ptrlvAll.setMode(PullToRefreshBase.Mode.BOTH);
                ptrlvSearch.setMode(PullToRefreshBase.Mode.BOTH);

                leftTitleTxt.setVisibility(View.GONE);
                setCheckState(CheckState.STATE_NO_CHECK_MODE);
            }

            toDoAllAdapter.setCheckMode(isCheckMode);
            toDoSearchAdapter.setCheckMode(isCheckMode);
            toDoAllAdapter.notifyDataSetChanged();
            toDoSearchAdapter.notifyDataSetChanged();
        }
    }

    private void setBottomBarVisiable(boolean visiable) {
        bottomBar.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    /**
     * Throws unless check mode is on; compares the map's values with the visible list only.
     */
    private void checkCheckState() {
        if (!mIsCheckMode) {
            throw new RuntimeException("checkCheckState must be invoke in check mode");
        }

        boolean isAllCurItemChecked;
        Collection<CaseStep> caseStepCollection = mCheckedMap.values();

        if (mIsSearchMode) {
            // containsAll of an empty list is true, so an empty visible list reports
            // STATE_ALL_CHECKED.
            isAllCurItemChecked = caseStepCollection.containsAll(toDoSearchAdapter.getData());
        } else {
            isAllCurItemChecked = caseStepCollection.containsAll(toDoAllAdapter.getData());
        }

        if (isAllCurItemChecked) {
            setCheckState(CheckState.STATE_ALL_CHECKED);
        } else {
            setCheckState(CheckState.STATE_NOT_ALL_CHECKED);
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        logger.d("onPullDownToRefresh");
        // A pull-down always asks for page 1 of the current mode, using the search text when in
        // search mode.
        queryTodoCaseSteps(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        logger.d("onPullUpToRefresh");
        // Each list keeps its own page counter and last-page flag; for example, with curPageAll at
        // 3 and not the last page, the full list asks for page 4.
        if (mIsSearchMode) {
            if (mIsLastPageSearch) {
                // On the last page no request is sent, so the refresh indicator has to be ended
                // here.
                refreshView.onRefreshComplete(true, true);
                ToastUtil.show(mContext, R.string.oa_toast_load_all);
            } else {
                queryTodoCaseSteps(curPageSearch + 1);
            }
        } else {
            if (mIsLastPageAll) {
                refreshView.onRefreshComplete(true, true);
                ToastUtil.show(mContext, R.string.oa_toast_load_all);
            } else {
                queryTodoCaseSteps(curPageAll + 1);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the view's own adapter, which returns the step at that position.
        CaseStep caseStep = (CaseStep) parent.getAdapter().getItem(position);
        logger.d("caseStep = " + caseStep);
        if (mIsCheckMode) {
            toggleItem(caseStep);
        } else {
            jumpToToDoDetailPage(caseStep);
        }
    }

    private void toggleItem(CaseStep caseStep) {
        if (!mIsCheckMode) {
            throw new RuntimeException("toggleItem must be invoke in check mode");
        }

        // Flips the step and keeps the map in step with it: removed by case id when unchecked,
        // stored when checked.
        if (caseStep.isChecked()) {
            caseStep.setChecked(false);
            mCheckedMap.remove(caseStep.getCaseId());
        } else {
            caseStep.setChecked(true);
            mCheckedMap.put(caseStep.getCaseId(), caseStep);
        }

        // Both adapters are redrawn, since the same case can appear in both lists.
        toDoAllAdapter.notifyDataSetChanged();
        toDoSearchAdapter.notifyDataSetChanged();

        updateCheckCount();
        checkCheckState();
    }

    private void updateCheckCount() {
        bottomBar.setSelectedCount(mCheckedMap.size());
    }

    private void jumpToToDoDetailPage(CaseStep caseStep) {
        Intent intent = new Intent(mContext, ToDoDetailActivity.class);
        intent.putExtra("preClassName", ToDoActivity.class.getSimpleName());
        intent.putExtra("rootActivityClass", ToDoActivity.class);
        intent.putExtra("key_stepid", caseStep.getStepId());
        intent.putExtra("key_caseid", caseStep.getCaseId());
        // The collaborative flag is put in the intent only for collaborative steps; for any other
        // step type the extra is absent.
        if (caseStep.getStepType() == CaseStep.IS_COLLABORATIVE) {
            intent.putExtra("isCollaborative", true);
        }

        startActivity(intent);
    }


    private void performPullDownToRefresh() {
        if (mIsSearchMode) {
            // Switching to pull-from-start before setRefreshing makes the refresh run as a
            // pull-down, which reaches onPullDownToRefresh and reloads page 1; the mode is then
            // set back to BOTH.
            ptrlvSearch.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ptrlvSearch.setRefreshing();
            ptrlvSearch.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            ptrlvAll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ptrlvAll.setRefreshing();
            ptrlvAll.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }


    // on click soft search button
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the search action is handled; any other editor action returns false and takes its
        // default behaviour.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            logger.d("ime action search");
            // Search mode is set before the query, so the request records itself as a search and
            // the result is put into the search list.
            mIsSearchMode = true;

            OADialogManager.showProgressDialog(mContext, null);
            // The trimmed text becomes the filter for this query and for later search pages, until
            // search mode is left.
            curCaseNameForSearch = csvSearch.getSearchText().toString().trim();
            queryTodoCaseSteps(1);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.d("onDestroy");
    }

    private CustomSearchView.OnSearchModeChangeListener mOnSearchModeChangeListener = new
            CustomSearchView.OnSearchModeChangeListener() {
                @Override
                public void onSearchModeChange(boolean isSearchMode) {
                    logger.d("onSearchModeChange");
                    logger.d("isSearchMode = " + isSearchMode);
                    // Only leaving search mode does anything here; entering it happens in
                    // onEditorAction when a search is submitted.
                    if (!isSearchMode) {
                        // Clearing the filter makes the next query a full-list query.
                        curCaseNameForSearch = null;
                        ToDoActivity.this.mIsSearchMode = false;
                        if (mIsCheckMode) {
                            // Steps checked or unchecked during search share case ids with
                            // full-list items, so the full list's marks and the title state are
                            // rebuilt from the map.
                            loadCheck(toDoAllAdapter.getData());
                            checkCheckState();
                        }
                        showSearch(false);

                        // The full list missed reloads that happened while searching, so it
                        // reloads once now and the flag is reset.
                        if (isDataChanged) {
                            performPullDownToRefresh();
                            isDataChanged = false;
                        }
                    }
                }
            };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.d("onActivityResult");
        logger.d("requestCode = " + requestCode);
        logger.d("resultCode = " + resultCode);
        // startAdvancedSearchActivity uses REQUEST_MONITOR_ADVANCED_SEARCH. Only
        // RESULT_DATA_CHANGED from that request triggers a reload.
        if (requestCode == AdvancedSearchActivity.REQUEST_MONITOR_ADVANCED_SEARCH && resultCode == ResultCode.RESULT_DATA_CHANGED) {
            logger.d("data change");
            // In search mode the search list reloads now and the full list is marked to reload
            // once search mode is left.
            if (mIsSearchMode) {
                isDataChanged = true;
            }

            performPullDownToRefresh();
        }
    }
}
