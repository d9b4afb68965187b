/*
 * Lists the user's frequently used executors for one workflow step, fetched from the server, and
 * lets the user tick them. In onCreate, the executors given through newInstance or setExecutorList
 * are indexed by user ID. That map is sent with the query, along with the step ID and the operate
 * type's ordinal. The operate type must therefore be set, or restored from the arguments, before
 * requestData runs. A tap toggles the executor and publishes it through the shared
 * ExecutorObservable, and this fragment redraws its rows whenever that observable notifies it.
 */
package com.alvedex.android.workflow.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Executor;
import com.alvedex.android.workflow.constant.OperateType;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.observable.ExecutorObservable;
import com.alvedex.android.workflow.ui.adapter.CommonExecutorAdapter;
import com.alvedex.android.workflow.ui.base.SingleLoadFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class CommonExecutorFragment extends SingleLoadFragment implements AdapterView.OnItemClickListener,
        Observer {

    private static Logger logger = Logger.getLogger(CommonExecutorFragment.class);

    private IOAModel oaModel;

    private ListView lvContent;

    private CommonExecutorAdapter<Executor> commonExecutorAdapter;

    /**
     * 是否单选,默认多选
     */
    private boolean mIsSingleChoice = false;

    /**
     * 用户ID到执行人对象的映射
     */
    private Map<String, Executor> mIdExecutorMap;

    /**
     * 被观察者对象,用于将点击更改的对象数据告诉其他观察者(CommonExecutorFragment列表)
     */
    private ExecutorObservable mExecutorObservable;

    /**
     * 当前的流步骤ID
     */
    private String mStepId;

    /**
     * 常用执行人对应的列表
     */
    private ArrayList<Executor> mExecutorList;

    /**
     * Its ordinal is sent with the query, so it must be non-null by the time queryHabitExecutors
     * runs.
     */
    private OperateType mOperateType;

    /**
     * <p>Description: 得到实例</p>
     *
     * @return
     */
    public static CommonExecutorFragment newInstance(ArrayList<Executor> executorList, boolean isSingleChoice, String stepId) {
        // The executor list is set as a field and also put in the arguments with the choice mode
        // and step ID, so a fragment the system recreates gets it back in onCreate.
        CommonExecutorFragment commonExecutorFragment = new CommonExecutorFragment();
        Bundle args = new Bundle();
        logger.d("executorList = " + executorList);
        commonExecutorFragment.setExecutorList(executorList);
        args.putSerializable("executorList", executorList);
        args.putBoolean("isSingleChoice", isSingleChoice);
        args.putString("stepId", stepId);
        commonExecutorFragment.setArguments(args);
        return commonExecutorFragment;
    }

    /**
     * A list set here takes precedence over the arguments copy in onCreate. The reference is kept
     * as given, so its executors are the ones the ID map is built from.
     */
    public void setExecutorList(ArrayList<Executor> executorList) {
        mExecutorList = executorList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 得到传递数据
        Bundle args = getArguments();

        // 初始化id->user映射
        if (mExecutorList == null) {
            // Fallbacks in order: a list set directly, then the arguments copy, then an empty
            // list. mExecutorList is therefore never null when the map is built.
            mExecutorList = (ArrayList<Executor>) args.getSerializable("executorList");
        }
        if (mExecutorList == null) {
            mExecutorList = new ArrayList<>();
        }
        initIdExecutorMap(mExecutorList);

        // When the system recreates this fragment, setExecutorList and setOperateType have not
        // been called, so both are read back from the arguments.
        if (mOperateType == null) {
            mOperateType = (OperateType) args.getSerializable("operateType");
        }
        // The choice mode and step ID are always taken from the arguments. A missing key gives
        // false (multi-choice) and null respectively.
        mIsSingleChoice = args.getBoolean("isSingleChoice");
        logger.d("mIsSingleChoice = " + mIsSingleChoice);

        mStepId = args.getString("stepId");
        logger.d("mStepId = " + mStepId);

        mExecutorObservable = ExecutorObservable.getInstance();
        // Registered here and removed in onDestroy. Until then the singleton observable holds a
        // reference to this fragment.
        mExecutorObservable.addObserver(this);
    }

    /**
     * <p>Description: 根据用户ID初始化对应的执行人对象</p>
     *
     * @param executorList
     */
    private void initIdExecutorMap(ArrayList<Executor> executorList) {
        // A new map is built on each call. When two executors share a user ID, the later one in
        // the list replaces the earlier.
        mIdExecutorMap = new HashMap<>();
        for(Executor delegate : executorList) {
            mIdExecutorMap.put(delegate.getUserId(), delegate);
        }
        logger.d("mIdExecutorMap = " + mIdExecutorMap);
    }

    /**
     * <p>Description: 初始化内容视图</p>
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.oa_fragment_common_executor, null);
        // 初始化view
        initView(rootView);

        // 初始化适配器
        initAdapter();

        // 设置监听器
        initListener();

        // oaModel is assigned only here, and queryHabitExecutors calls through it. requestData
        // must therefore not run before getContentView.
        oaModel = OARetryModel.getInstance(mContext);

        return rootView;
    }

    /**
     * <p>Description: 初始化视图</p>
     */
    private void initView(View rootView) {
        // 初始化进度条
        initProgressBar(rootView, R.id.pb_common_executor_progerss_bar);

        // 设置列表视图
        lvContent = (ListView) rootView.findViewById(R.id.lv_common_executor_content);

    }

    /**
     * <p>Description: 初始化适配器</p>
     */
    private void initAdapter() {
        commonExecutorAdapter = new CommonExecutorAdapter<>(mContext);
        // 设置最大个个数,默认等于0表示显示所有数据
        commonExecutorAdapter.setMaxCount(5);

        // 是否显示选中标识
        commonExecutorAdapter.setShowCheckMark(true);

        lvContent.setAdapter(commonExecutorAdapter);
    }

    /**
     * <p>Description: 初始化列表项监听器</p>
     */
    private void initListener() {
        lvContent.setOnItemClickListener(this);
    }

    @Override
    public void requestData() {
        super.requestData();
        // 请求数据
        queryHabitExecutors();
    }

    /**
     * <p>Description: 给当前设置操作类型</p>
     *
     * @param operateType
     */
    public void setOperateType(OperateType operateType) {
        mOperateType = operateType;
        // Also written into the arguments so a recreated fragment can read it back in onCreate.
        // This needs getArguments to be non-null, which holds for instances made by newInstance.
        getArguments().putSerializable("operateType", operateType);
    }

    /**
     * <p>Description: 联网查询常用执行人</p>
     */
    private void queryHabitExecutors() {
        // Sends the ID-to-executor map built in onCreate, the step ID and the operate type's
        // ordinal. The progress bar is shown on start and hidden on finish.
        IDataRequestHandle queryHabitExecutorsHandle = oaModel.queryHabitExecutors(mIdExecutorMap, mStepId, mOperateType.ordinal(), new CallbackBaseImpl<List<Executor>>() {
            @Override
            public void onStart() {
                showProgressBar();
            }

            @Override
            public void onFinish() {
                hideProgressBar();
            }

            @Override
            public void onSuccess(List<Executor> executorList) {
                // 添加数据,更新视图
                commonExecutorAdapter.clear();
                commonExecutorAdapter.addAll(executorList);
                commonExecutorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                // When the error leads to a login and that login succeeds, the same query is sent
                // again; a failed login does nothing more. The message is toasted only if
                // ErroCodeProcess did not handle the code.
                boolean isProcessed = ErroCodeProcess.process(getActivity(), statusCode, errMsg, new AuthCodeDialog.ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        queryHabitExecutors();
                    }

                    @Override
                    public void onLoginFailed() {

                    }
                });
                if (! isProcessed) {
                    ToastUtil.show(mContext, errMsg);
                }
            }
        });
        putHandleToMap("queryHabitExecutorsHandle", queryHabitExecutorsHandle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Executor executor = (Executor) parent.getItemAtPosition(position);

        // 如果是单选,并且当前已经被选择,就不用管它
        if (! (mIsSingleChoice && executor.isChecked())) {
            executor.toggle();

            // 通知所有的列表数据点击改变过
            mExecutorObservable.setExecutorChanged(executor);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.d("onDestroy");
        if (mExecutorObservable != null) {
            // Unregistering stops the singleton from calling update on a destroyed fragment.
            mExecutorObservable.deleteObserver(this);
        }
    }

    /**
     * <p>Description: 监听ExecutorObservable中执行人对象有被点击</p>
     *
     * @param observable
     * @param data
     */
    @Override
    public void update(Observable observable, Object data) {
        // The data argument is not read. Any notice from the executor observable simply redraws
        // the rows so their check marks match the current state.
        if (observable instanceof ExecutorObservable) {
            commonExecutorAdapter.notifyDataSetChanged();
        }
    }
}
