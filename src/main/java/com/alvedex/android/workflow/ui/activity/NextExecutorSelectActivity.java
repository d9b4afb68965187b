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
import com.alvedex.android.workflow.bean.NextStep;
import com.alvedex.android.workflow.bean.params.SponsorCommit;
import com.alvedex.android.workflow.bean.params.ToDoCommit;
import com.alvedex.android.workflow.constant.BundleConstant;
import com.alvedex.android.workflow.constant.ToDoAction;
import com.alvedex.android.workflow.helper.PinYinHelper;
import com.alvedex.android.workflow.helper.SponsorCommitHelper;
import com.alvedex.android.workflow.helper.ToDoCommitHelper;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.observable.ExecutorObservable;
import com.alvedex.android.workflow.ui.adapter.CommonExecutorAdapter;
import com.alvedex.android.workflow.ui.adapter.OAPagertabAdapter;
import com.alvedex.android.workflow.ui.base.BasePagerTabActivity;
import com.alvedex.android.workflow.ui.fragment.CommonNextExecutorFragment;
import com.alvedex.android.workflow.ui.fragment.OrgStructFragment;
import com.utils.pinyin.PinYin;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 类: NextExecutorSelectActivity <br>
 * 描述: 提交界面里点击“选择下一步执行人”后跳转的页面 （该页面继承滑动tab页的基类）<br>
 */
public class NextExecutorSelectActivity extends BasePagerTabActivity implements Observer, AdapterView.OnItemClickListener {
    /**
     * 工具
     */
    private Logger logger = Logger.getLogger(NextExecutorSelectActivity.class);

    /**
     * 适配器
     */
    private OAPagertabAdapter OAPagertabAdapter; //通过BasePagerTabActivity的setPagertabAdapter绑定该适配器，将Fragment逐个显示出来
    /**
     * Shows searchedExecutorList with check marks; each search result replaces its data through
     * setData in mSearchHandler.onResult.
     */
    private CommonExecutorAdapter<Executor> searchedExecutorAdapter;

    /**
     * 新建的两个Fragemnt —— CommonNextExecutorFragment、OrgStructFragment
     */
    private CommonNextExecutorFragment commonNextExecutorFragment;
    private OrgStructFragment orgStructFragment;
    /**
     * Fragment列表
     */
    private ArrayList<Fragment> fragmentList;          //定义一个Fragment的list，用于添加commonNextExecutorFragment和orgStructFragment，同时给OAPagertabAdapter提供数据来源
    /**
     * 标题列表
     */
    private ArrayList<String> titleList;
    /**
     * 图标列表
     */
    private ArrayList<Integer> iconResList;

    private Context mContext;
    private Bundle mBundle;
    /**
     * Passed into the commit helpers when the selection is submitted.
     */
    private IOAModel oaModel;

    /**
     * 上一个Activity传递过来的SponsorCommit对象
     */
    private SponsorCommit mSponsorCommit;
    /**
     * 上一个Activity传递过来的ToDoCommit对象
     */
    private ToDoCommit mToDoCommit;

    /**
     * 用于提交的流程标识
     */
    private BundleConstant.FlowFlag mFlowFlag;

    /**
     * KEY: "key_is_from_im" <b>(上一个Activity传递过来的参数)</b>
     * 是否是从IM过来的流程
     */
    private boolean isFromIM;
    /**
     * KEY: "rootActivityClass" <b>(上一个Activity传递过来的参数)</b>
     * 用于启动提交流程的Activity
     */
    private Class rootActivityClass;

    /**
     * 被观察者(在更新执行人对象的选中状态后，会依次通知观察者更新数据)
     */
    private ExecutorObservable mExecutorObservable;

    /**
     * 常用执行人最多从所有执行人列表的前几个中选取
     */
    private final int MAX_COMMON_EXECUTOR_COUNT = 5;
    /**
     * 所有执行人列表
     */
    private ArrayList<Executor> mAllList;
    /**
     * 常用执行人列表
     */
    private ArrayList<Executor> mCommonList = new ArrayList<Executor>();

    /**
     * 单选列表 / 多选列表
     * 注：单选列表只能选中一个执行人 / 多选列表可以选中多个执行人
     */
    private boolean isSingleChoice;

    /**
     * 选中的执行人(在isSingleChoice为true，即单选列表时使用)
     */
    private Executor mCheckedExecutor;

    /**
     * KEY: "isNextCounterSignStep" <b>(上一个Activity传递过来的参数)</b>
     * 下一步是否是会签
     */
    private boolean isNextCounterSignStep = false;
    /**
     * KEY: "userCount" <b>(上一个Activity传递过来的参数)</b>
     * 至少需要选中的执行人数量
     */
    private int userCount;

    /**
     * 选中的执行人ID列表
     */
    private List<String> mNextExecutorIdList = new ArrayList<String>();

    /**
     * 被搜索出来的所有执行人列表
     */
    private List<Executor> searchedExecutorList = new ArrayList<Executor>();


    /**
     * onCreate
     *   - onCreateBase:
     *     - 初始化数据源
     *     - 设置TAB选项卡
     * @param savedInstanceState
     */
    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        mContext = this;

        // Registered before the tabs are built, and removed again in onDestroy so the singleton
        // stops notifying this activity after it is gone.
        mExecutorObservable = ExecutorObservable.getInstance();     //向被观察者注册当前观察者，方法：addObserver
        mExecutorObservable.addObserver(this);

        oaModel = OARetryModel.getInstance(mContext);               //初始化Model

        // Must run before initTab, because the fragments are created from mCommonList, mAllList
        // and isSingleChoice.
        initData();     //初始化数据源

        initView();     //初始化View
        initTab();      //初始化tab
        // Runs after initTab because the pager adapter is built from fragmentList, titleList and
        // iconResList.
        initAdapter();  //初始化Adapter
        initListener(); //初始化监听器
    }

    /**
     * 初始化数据源，根据上一个Activity传递过来的Bundle对象的key，解析出数据，赋值给各自的变量进行保存<br>
     *     - 1、从上一个Activity传递过来的Bundle可以取得的值有： <br>
     *         - 是否会签（isNextCounterSignStep） <br>
     *         - Bundle（mBundle） <br>
     *         - SponsorCommit（mSponsorCommit） <br>
     *         - ToDoCommit（mToDoCommit） <br>
     *         - NextStep（mAllList） <br>
     *         - rootActivityClass <br>
     *         - isFromIM <br>
     *         - flowFlag <br>
     *     - 2、通过逻辑判断得到的 <br>
     *         - isSingleChoice <br>
     *         - 常用执行人列表（mCommonList） <br>
     *         - userCount(至少需选中的人数，会签节点时，从上个Activity页面传递过来) <br>
     *     - 3、其他 <br>
     *         - PinYin.getPinYin(executor.getOrigName(), executor.getPinYinElement()); <br>
     */
    private void initData() {
        // The intent extras must be present; every field below is read from this bundle.
        mBundle = getIntent().getExtras();

        String preClassName =  mBundle.getString("preClassName");
        logger.d("preClassName = " + preClassName);

        /** 是否是从IM过来的流程 */
        isFromIM =  mBundle.getBoolean("key_is_from_im", false);
        logger.d("isFromIM = " + isFromIM);
        /** 用于启动提交流程的Activity */
        rootActivityClass = (Class) mBundle.getSerializable("rootActivityClass");
        logger.d("rootActivityClass = " + rootActivityClass);

        /** 流程标识，注意：目前只支持 发起流程、草稿编辑、待办审批流程 */
        mFlowFlag = BundleConstant.FlowFlag.values()[mBundle.getInt("flowFlagOrdinal")];
        logger.d("mFlowFlag = " + mFlowFlag);

        // The sender passes the enum ordinal; a missing key reads as 0, which selects the first
        // FlowFlag constant.
        switch (mFlowFlag) {
            // SPONSOR falls through to DRAFT, so both flows read the same "sponsorCommit" extra.
            case SPONSOR: //发起流程
                /** 发起流程输入封装类 */
            case DRAFT: //草稿编辑
                /** 草稿编辑输入封装类（非发起，但也是封装发起流程Commit输入的类 */
                mSponsorCommit = (SponsorCommit) mBundle.getSerializable("sponsorCommit");
                logger.d("mSponsorCommit = " + mSponsorCommit);
                break;
            // Other flags leave both commit objects null, and commit then submits nothing for
            // them.
            case TO_DO:
                /** 待办流程输入封装类 */
                mToDoCommit = (ToDoCommit) mBundle.getSerializable("toDoCommit");
                logger.d("mToDoCommit = " + mToDoCommit);
                break;
            default:
                break;
        }

        //上一个页面传递过来的是否是会签
        isNextCounterSignStep = mBundle.getBoolean("isNextCounterSignStep", false);
        logger.d("isNextCounterSignStep = " + isNextCounterSignStep);

        // A counter-sign step allows several executors; every other step allows exactly one.
        isSingleChoice = !isNextCounterSignStep; //通过是否是会签，来判断是否为单选

        if (isNextCounterSignStep) {
            //如果下一个执行人选择步骤为会签，则获取最小选择执行人人数的限制
            userCount = mBundle.getInt("userCount", 1);
            logger.d("userCount = " + userCount);
        } else {
            userCount = 1;
        }

        /** 下一步步骤的执行人信息，封装在NextStep对象中，通过getExecutors()方法获取返回执行人列表 */
        NextStep nextStep = (NextStep) mBundle.getSerializable("nextStep");
        logger.d("nextStep = " + nextStep);
        // nextStep must be present and its executor list must be an ArrayList, or the cast fails.
        mAllList = (ArrayList<Executor>) nextStep.getExecutors();   //获取执行人列表，保存到全局变量mAllList中
        logger.d("mAllList = " + mAllList);

        //对执行人列表进行简单的数据处理
        for (int i = 0; i < mAllList.size(); i++) {
            Executor executor = mAllList.get(i);
            /** 获取执行人姓名的拼音 */
            PinYin.getPinYin(executor.getOrigName(), executor.getPinYinElement());
            // Example: for scores [-1, 2, -3, -5, 0, -2], indexes 0, 2 and 3 join the common list,
            // while index 5 is skipped because only the first five are checked.
            if (i < MAX_COMMON_EXECUTOR_COUNT && executor.getScore() < 0) {
                mCommonList.add(executor);  //将执行人列表前几个中得分值小于0的人加到常用执行人列表
            }
        }
    }

    /**
     * initView
     */
    private void initView() {
        setTitle(getString(R.string.next_executor_select_title));
        setLeftButton(R.drawable.tt_top_back);
        setRightText(getString(R.string.oa_confirm));
    }

    /**
     * initTab
     */
    private void initTab() {
        /** Tab 标题列 */
        titleList = new ArrayList<String>();
        titleList.add(getString(R.string.next_executor_tab_comnmon));
        titleList.add(getString(R.string.next_executor_tab_org_struct));

        /** Tab图标列 */
        iconResList = new ArrayList<Integer>();
        // Two icons are added per tab, in the same order as the titles.
        iconResList.add(R.drawable.group);
        iconResList.add(R.drawable.group_grey);
        iconResList.add(R.drawable.organizational);
        iconResList.add(R.drawable.organizational_grey);

        /** Fragment列 */
        fragmentList = new ArrayList<Fragment>();
        // mCommonList holds the same Executor objects as mAllList, so a checked flag set on an
        // executor here is the same flag whichever list it is reached through.
        commonNextExecutorFragment = CommonNextExecutorFragment.newInstance(mCommonList, isSingleChoice);
        orgStructFragment = OrgStructFragment.newInstance(mAllList, isSingleChoice);

        fragmentList.add(commonNextExecutorFragment);
        fragmentList.add(orgStructFragment);
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        OAPagertabAdapter = new OAPagertabAdapter(getSupportFragmentManager(), fragmentList, titleList, iconResList);
        setPagertabAdapter(OAPagertabAdapter);


        /** 搜索Adapter （注意：如果用户需要选中/取消选中执行人，Adapter必须显示 CheckMark的控件）*/
        searchedExecutorAdapter = new CommonExecutorAdapter<Executor>(mContext, searchedExecutorList);
        // Check marks must be visible so the user can see which searched executors are selected.
        searchedExecutorAdapter.setShowCheckMark(true);
        setSearchListAdapter(searchedExecutorAdapter);
    }





    /**
     * initListener
     */
    private void initListener() {

        /** 头部控件监听器 */
        rightTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with userCount 2 and one id selected, the toast is formatted with 2 and
                // nothing is submitted.
                if (mNextExecutorIdList.size() < userCount) {
                    /** 如果选择人数不足够，则toast提示 */
                    ToastUtil.show(mContext, String.format(getString(R.string.format_next_executor_choose_next_executor_toast_tip), userCount));
                } else {
                    commit(mNextExecutorIdList);
                }
            }
        });

        /** 搜索结果集监听器 */
        setSearchItemClickListener(this);
    }



    /**
     * 发起流程 / 草稿编辑提交
     */
    private void attemptToSponsorCommit(SponsorCommit sponsorCommit) {
        // Hands the request to SponsorCommitHelper with the IM flag and root activity read in
        // initData.
        SponsorCommitHelper.commit(mContext, oaModel, isFromIM, rootActivityClass, sponsorCommit);
    }

    /**
     * 待办流程审批
     */
    private void attemptToToDoAgree(ToDoCommit toDoCommit) {
        // For to-do flows the selection is always submitted as an AGREE action.
        ToDoCommitHelper.execute(mContext, ToDoAction.AGREE, oaModel, isFromIM, rootActivityClass, toDoCommit);
    }


    /**
     * 来自被观察者的统一更新通知
     *
     * @param observable 被观察者
     * @param data 透传数据
     */
    @Override
    public void update(Observable observable, Object data) {
        logger.d("update");
        if (observable instanceof ExecutorObservable) {
            // Each notification from ExecutorObservable is expected to carry the changed Executor
            // as its data.
            Executor executor = (Executor) data;
            String nextExecutorId = executor.getUserId();
            logger.d("nextExecutorId = " + nextExecutorId);
            boolean checked = executor.isChecked();
            logger.d("checked = " + checked);

            // Single choice: the previous executor is unchecked and its id removed before the new
            // one is stored, so the list never holds more than one id. On the first selection
            // mCheckedExecutor is null and the list is still empty.
            if (isSingleChoice) {
                // 将上一个选中的执行人设置为未选中
                if (mCheckedExecutor != null) {
                    mCheckedExecutor.setChecked(false);
                    mNextExecutorIdList.clear();
                }
                mCheckedExecutor = executor;
                mNextExecutorIdList.add(nextExecutorId);
            } else { // 可多选
                // Multi choice: a checked executor adds its id, and an unchecked one removes it
                // only if it is present.
                if (checked) {
                    mNextExecutorIdList.add(nextExecutorId);
                } else if (mNextExecutorIdList.contains(nextExecutorId)) {
                    mNextExecutorIdList.remove(nextExecutorId);
                }
            }

            // Refreshes the search list so its check marks follow changes made anywhere.
            searchedExecutorAdapter.notifyDataSetChanged();
        }
    }



    /**
     * 根据不同的流程标识调用不同的提交方法
     * <p/>
     */
    private void commit(List<String> nextExecutorIdList) {
        logger.d("nextExecutorIdList = " + nextExecutorIdList);

        // Same fall-through as in initData: SPONSOR and DRAFT both submit through mSponsorCommit,
        // which must have been read from the bundle.
        switch (mFlowFlag) {
            case SPONSOR: //发起流程
            case DRAFT: //草稿编辑
                mSponsorCommit.setNextExecutorIdList(nextExecutorIdList);
                attemptToSponsorCommit(mSponsorCommit);
                break;
            case TO_DO:
                mToDoCommit.setTargetExecutorIds(nextExecutorIdList);
                attemptToToDoAgree(mToDoCommit);
                break;
            default:
                break;
        }



    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the singleton observable so that it keeps no reference to this destroyed
        // activity.
        if (mExecutorObservable != null) {
            mExecutorObservable.deleteObserver(this);
        }

        // Also shuts down the search handler created with this activity.
        mSearchHandler.destory();
    }

    /**
     * 执行搜索的Handler对象
     */
    private SearchHandler<Executor> mSearchHandler = new SearchHandler<Executor>() {
        /**
         * 执行具体的搜索过程
         * @param searchRunable 搜索Runnable
         * @param key 关键字（在输入框输入的字符，已转成大写）
         * @return 返回搜索结果
         */
        @Override
        protected List<Executor> doSearch(SearchRunnable searchRunable, String key) {
            // This local list is separate from the field of the same name; the result reaches the
            // adapter only through onResult.
            List<Executor> searchedExecutorList = new ArrayList<Executor>();
            for (Executor executor : mAllList) { //遍历查找
                // A cancelled search stops early and returns only the matches found so far.
                if (searchRunable.isCancled()) {
                    break;
                }

                // A pinyin match is tried first; otherwise the upper-cased username is matched by
                // substring, for example key "AB" matches username "xAbc".
                if (PinYinHelper.handlePinYinSearch(key, executor)) {
                    searchedExecutorList.add(executor);
                } else {
                    String username = executor.getUsername();
                    // Executors without a username can match only through pinyin.
                    if (username != null && username.toUpperCase().contains(key)) {
                        searchedExecutorList.add(executor);
                    }
                }
            }
            return searchedExecutorList;
        }

        /**
         * 搜索结果回调
         * @param result 搜索结果对象
         */
        @Override
        protected void onResult(List<Executor> result) {
            // Replaces the search list's contents with the latest result.
            searchedExecutorAdapter.setData(result);
        }
    };

    /**
     * 执行搜索
     *
     * @param contentForSearch 搜索输入框的CharSequence
     */
    @Override
    protected void onSearch(CharSequence contentForSearch) {
        super.onSearch(contentForSearch);
        // The key is upper-cased here because doSearch compares it with upper-cased usernames.
        String key = contentForSearch.toString().toUpperCase(); //转换成大写
        mSearchHandler.search(key); //执行搜索
    }

    /**
     * onItemClick
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Executor executor = (Executor) parent.getItemAtPosition(position);
        // In single-choice mode, clicking the executor that is already checked does nothing, so
        // one executor always stays selected; in multi-choice mode every click toggles the
        // executor.
        if (!isSingleChoice || !executor.isChecked()) // 多选列表 or 当前单选且执行人不是选中状态 —— 切换执行人的选中状态，并通过被观察者ExecutorObservable通知观察者更新
            {
            executor.toggle();  //切换选中与不选中的状态
            mExecutorObservable.setExecutorChanged(executor);
        }
    }

}
