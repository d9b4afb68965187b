package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.SearchHandler;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Executor;
import com.alvedex.android.workflow.bean.params.ToDoCommit;
import com.alvedex.android.workflow.constant.OperateType;
import com.alvedex.android.workflow.constant.ToDoAction;
import com.alvedex.android.workflow.helper.PinYinHelper;
import com.alvedex.android.workflow.helper.ToDoCommitHelper;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.observable.ExecutorObservable;
import com.alvedex.android.workflow.ui.adapter.CommonExecutorAdapter;
import com.alvedex.android.workflow.ui.adapter.OAPagertabAdapter;
import com.alvedex.android.workflow.ui.base.BasePagerTabActivity;
import com.alvedex.android.workflow.ui.fragment.CommonExecutorFragment;
import com.alvedex.android.workflow.ui.fragment.OrgStructFragment;
import com.utils.pinyin.PinYin;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 代办事项选择执行人页面
 *
 */
public class ExecutorSelectActivity extends BasePagerTabActivity implements Observer, AdapterView.OnItemClickListener {

    private Logger logger = Logger.getLogger(ExecutorSelectActivity.class);
    private Context mContext;
    /**
     * Used only in single-choice mode: it is the executor picked last, kept so it can be unchecked
     * when another one is picked.
     */
    private Executor mCheckedExecutor;

    private CommonExecutorFragment commonExecutorFragment;

    private OrgStructFragment orgStructFragment;

    /**
     * True only for DELEGATE, so a delegation goes to exactly one executor while COLLABORATIVE and
     * COPY allow several.
     */
    private boolean isSingleChoice;

    /**
     * User ids of the currently checked executors, built up by update() and sent with the commit
     * on confirm.
     */
    private List<String> mNextExecutorIdList = new ArrayList<String>();

    private ExecutorObservable mExecutorObservable;

    /**
     * The one executor list given to both tab fragments and scanned by the search handler, so a
     * check made in one view shows in the others.
     */
    private ArrayList<Executor> mExecutorList;

    private OperateType mOperateType;

    /**
     * Extra key holding the OperateType ordinal; initData indexes OperateType.values() with it, so
     * a missing extra reads as 0, the first constant.
     */
    public final static String KEY_OPERATE_TYPE_ORDINAL = "OperateTypeOrdinal";

    private ToDoCommit mToDoCommit;

    private IOAModel oaModel;

    private boolean isFromIM;

    private Class rootActivityClass;

    // 常量,代表无效的图标资源
    private final static int INDALID_RES = 0;

    private OAPagertabAdapter OAPagertabAdapter;

    private ArrayList<String> titleList;

    private ArrayList<Integer> iconResList;

    private ArrayList<Fragment> fragmentList;

    private Bundle mBundle;

    // 搜索用Adapter，用于搜索列表结果显示
    private CommonExecutorAdapter<Executor> searchedExecutorAdapter;
    // 搜索结果用数据源
    private List<Executor> searchedExecutorList = new ArrayList<Executor>();

    /**
     * doSearch gets a key already upper-cased by onSearch. It checks for cancellation before each
     * executor and stops early with the partial list if the search was cancelled. An executor
     * matches if the pinyin helper accepts it, or else if its upper-cased username contains the
     * key: key "LI" matches username "li ming" because "LI MING" contains "LI".
     */
    SearchHandler<Executor> mSearchHandler = new SearchHandler<Executor>() {
        @Override
        protected List<Executor> doSearch(SearchRunnable searchRunable, String key) {
            List<Executor> searchedExecutorList = new ArrayList<Executor>();
            for (Executor executor : mExecutorList) {
                if (searchRunable.isCancled()) {
                    break;
                }
                if (PinYinHelper.handlePinYinSearch(key, executor)) {
                    searchedExecutorList.add(executor);
                } else {
                    final String username = executor.getUsername();
                    if (username != null) {
                        final String USER_NAME = username.toUpperCase();
                        if (USER_NAME.contains(key)) {
                            searchedExecutorList.add(executor);
                        }
                    }
                }
            }
            return searchedExecutorList;
        }

        @Override
        protected void onResult(List<Executor> result) {
            // Replaces what the search list shows with the matches found for the latest key.
            searchedExecutorAdapter.setData(result);
        }
    };

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        // Must be set before OARetryModel.getInstance and the init methods, which all use
        // mContext.
        mContext = this;

        // 注册到观察者列表
        mExecutorObservable = ExecutorObservable.getInstance();
        // Registered before the tabs are built, so selection events from the fragments reach
        // update() from the start.
        mExecutorObservable.addObserver(this);

        oaModel = OARetryModel.getInstance(mContext);

        // 初始化成员数据
        initData();

        // 初始化菜单栏
        initView();

        // 初始化选项卡
        initTab();


        // 初始化适配器
        initAdapter();

        // 初始化监听器
        initListener();
    }

    /**
     * 成员数据初始化
     */
    private void initData() {
        // Assumes the launching Intent carries extras; every read below depends on this bundle.
        mBundle = getIntent().getExtras();
        final String preClassName = mBundle.getString("preClassName");
        logger.d("preClassName = " + preClassName);
        isFromIM = mBundle.getBoolean("key_is_from_im", false);
        logger.d("isFromIM = " + isFromIM);
        rootActivityClass = (Class<?>) mBundle.getSerializable("rootActivityClass");
        logger.d("rootActivityClass = " + rootActivityClass);
        mToDoCommit = (ToDoCommit) mBundle.getSerializable("toDoCommit");
        logger.d("mToDoCommit = " + mToDoCommit);
        mOperateType = OperateType.values()[mBundle.getInt(KEY_OPERATE_TYPE_ORDINAL)];
        logger.d("mOperateType = " + mOperateType);
        // DELEGATE is the only single-choice type.
        isSingleChoice = (mOperateType == OperateType.DELEGATE) ? true : false;
        // Fills each executor's pinyin element from its original name, so the search handler can
        // match pinyin keys.
        mExecutorList = Executor.getExecutorList();
        for (int i = 0; i < mExecutorList.size(); i++) {
            final Executor executor = mExecutorList.get(i);
            PinYin.getPinYin(executor.getOrigName(), executor.getPinYinElement());
        }
    }

    /**
     * 初始化页面UI控件
     */
    private void initView() {
        // Stays INDALID_RES when the operate type has no case below, and then the title is left
        // unchanged.
        int strRes = INDALID_RES;
        switch (mOperateType) {
            case COLLABORATIVE:
                strRes = R.string.executor_select_title;
                break;
            case COPY:
                strRes = R.string.cc_select_title;
                break;
            case DELEGATE:
                strRes = R.string.delegate_select_title;
                break;
        }
        if (strRes != INDALID_RES) {
            setTitle(strRes);
        }
        setLeftButton(R.drawable.tt_top_back);
        // This right-hand text is the confirm control; its click listener is set in initListener.
        setRightText(getString(R.string.oa_confirm));
    }

    /**
     * 初始化选项卡数据
     */
    private void initTab() {
        titleList = new ArrayList<String>();
        titleList.add(getString(R.string.next_executor_tab_comnmon));
        titleList.add(getString(R.string.next_executor_tab_org_struct));

        // Two icons per tab, in the same order as titleList.
        iconResList = new ArrayList<Integer>();
        iconResList.add(R.drawable.group);
        iconResList.add(R.drawable.group_grey);
        iconResList.add(R.drawable.organizational);
        iconResList.add(R.drawable.organizational_grey);

        fragmentList = new ArrayList<Fragment>();
        // mToDoCommit must be non-null here, since its step id is read directly.
        commonExecutorFragment = CommonExecutorFragment.newInstance(mExecutorList,
                isSingleChoice, mToDoCommit.getStepId());
        commonExecutorFragment.setOperateType(mOperateType);
        orgStructFragment = OrgStructFragment.newInstance(mExecutorList, isSingleChoice);

        fragmentList.add(commonExecutorFragment);
        fragmentList.add(orgStructFragment);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        OAPagertabAdapter = new OAPagertabAdapter(getSupportFragmentManager(), fragmentList, titleList,
                iconResList);

        setPagertabAdapter(OAPagertabAdapter);

        searchedExecutorAdapter = new CommonExecutorAdapter<Executor>(mContext, searchedExecutorList);
        // Search rows show check marks, so picks made from the search list look the same as picks
        // made in the tabs.
        searchedExecutorAdapter.setShowCheckMark(true);
        setSearchListAdapter(searchedExecutorAdapter);
    }

    /**
     * 初始化页面监听器
     */
    private void initListener() {
        rightTitleTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing checked: the toast text is formatted with 1, the least number of
                // executors that must be chosen.
                if (mNextExecutorIdList.size() == 0) {
                    ToastUtil.show(mContext, String.format(getString(R.string.format_next_executor_choose_next_executor_toast_tip), 1));
                } else {
                    // The id list is attached to the commit only at confirm time, so it carries
                    // the final selection.
                    mToDoCommit.setTargetExecutorIds(mNextExecutorIdList);
                    confirm(mOperateType, mToDoCommit);
                }
            }
        });

        setSearchItemClickListener(this);
    }

    @Override
    protected void onSearch(CharSequence contentForSearch) {
        super.onSearch(contentForSearch);
        // Upper-cased once here so doSearch can compare it with upper-cased usernames.
        final String keyUpperCase = contentForSearch.toString().toUpperCase();
        mSearchHandler.search(keyUpperCase);
    }

    /**
     * 根据不同操作类型提交
     */
    private void confirm(OperateType operateType, ToDoCommit toDoCommit) {
        switch (operateType) {
            case COLLABORATIVE:
                ToDoCommitHelper.execute(mContext, ToDoAction.COLLABORATIVE, oaModel, isFromIM, rootActivityClass, toDoCommit);
                break;
            case COPY:
                ToDoCommitHelper.execute(mContext, ToDoAction.COPY, oaModel, isFromIM, rootActivityClass, toDoCommit);
                break;
            case DELEGATE:
                ToDoCommitHelper.execute(mContext, ToDoAction.DELEGATE, oaModel, isFromIM, rootActivityClass, toDoCommit);
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        logger.d("update");
        if (observable instanceof ExecutorObservable) {
            // Data published by ExecutorObservable is expected to be an Executor.
            final Executor executor = (Executor) data;
            final String nextExecutorId = executor.getUserId();
            logger.d("nextExecutorId = " + nextExecutorId);
            final boolean checked = executor.isChecked();
            logger.d("checked = " + checked);

            if (isSingleChoice) {
                // Example: A is checked, then B. A is unchecked and the list is cleared, so only
                // B's id remains and B becomes mCheckedExecutor.
                if (mCheckedExecutor != null) {
                    mCheckedExecutor.setChecked(false);
                    // 清空List
                    mNextExecutorIdList.clear();
                }
                mCheckedExecutor = executor;
                mNextExecutorIdList.add(nextExecutorId);
            } else {
                // Multi-choice: a checked executor adds its id, and an unchecked one removes its
                // id if the id is present.
                if (checked) {
                    mNextExecutorIdList.add(nextExecutorId);
                } else if (mNextExecutorIdList.contains(nextExecutorId)) {
                    mNextExecutorIdList.remove(nextExecutorId);
                }
            }

            // Redraws the search list so its check marks follow changes made in the tabs.
            searchedExecutorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExecutorObservable != null) {
            // Removes this activity from the singleton's observer list so the observable no longer
            // refers to it after it is destroyed.
            mExecutorObservable.deleteObserver(this);
        }
        mSearchHandler.destory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Executor executor = (Executor) parent.getItemAtPosition(position);
        // In single-choice mode a tap on the already-checked executor does nothing, so the single
        // pick cannot be cleared this way. Any other tap toggles the executor and publishes it
        // through the shared observable, which includes this activity as an observer.
        if (!isSingleChoice || !executor.isChecked()) {
            executor.toggle();
        } else {
            return;
        }
        mExecutorObservable.setExecutorChanged(executor);
    }

}
