/*
 * Shows a list of common executors handed in through newInstance and lets the user tick them, with
 * no server query and no progress bar. onCreate reads the list and the choice mode from the
 * arguments and registers with the shared ExecutorObservable, and onDestroy unregisters. Taps
 * toggle an executor and publish it through that observable, and each notice from it redraws this
 * list.
 */
package com.alvedex.android.workflow.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Executor;
import com.alvedex.android.workflow.observable.ExecutorObservable;
import com.alvedex.android.workflow.ui.adapter.CommonExecutorAdapter;
import com.alvedex.android.workflow.ui.base.SingleLoadFragment;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class CommonNextExecutorFragment extends SingleLoadFragment implements AdapterView.OnItemClickListener,
        Observer {

    private static Logger logger = Logger.getLogger(CommonNextExecutorFragment.class);

    private CommonExecutorAdapter<Executor> commonExecutorAdapter;

    private ListView lvContent;

    /**
     * 通用执行人列表
     */
    private ArrayList<Executor> mCommonExecutorList;

    /**
     * 是否单选,默认多选
     */
    private boolean mIsSingleChoice = false;

    /**
     * 被观察者对象,用于将点击更改的对象数据告诉其他观察者(CommonExecutorFragment列表)
     */
    private ExecutorObservable mExecutorObservable;

    /**
     * <p>Description: 得到实例</p>
     *
     * @return
     */
    public static CommonNextExecutorFragment newInstance(ArrayList<Executor> commonExecutorList, boolean isSingleChoice) {
        CommonNextExecutorFragment commonNextExecutorFragment = new CommonNextExecutorFragment();
        Bundle args = new Bundle();
        logger.d("commonExecutorList = " + commonExecutorList);
        args.putSerializable("commonExecutorList", commonExecutorList);
        args.putBoolean("isSingleChoice", isSingleChoice);
        commonNextExecutorFragment.setArguments(args);
        return commonNextExecutorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.d("onCreate");
        // 得到传递数据
        Bundle args = getArguments();
        // A missing key reads as false, so an argument bundle without it means multi-choice.
        mIsSingleChoice = args.getBoolean("isSingleChoice");
        logger.d("mIsSingleChoice = " + mIsSingleChoice);
        // Read only from the arguments and handed to the adapter as is in setInternalAdapter.
        // Nothing later in this class clears or refills the rows.
        mCommonExecutorList = (ArrayList<Executor>)args.getSerializable("commonExecutorList");
        logger.d("mCommonExecutorList = " + mCommonExecutorList);
        mExecutorObservable = ExecutorObservable.getInstance();
        // Stays registered with the singleton until onDestroy, which removes it.
        mExecutorObservable.addObserver(this);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.oa_fragment_common_executor, null);
        // 初始化view
        initView(rootView);

        // 设置内部适配器
        setInternalAdapter();

        // 设置相关的监听器
        initListener();

        return rootView;
    }

    /**
     * <p>Description: 初始化view</p>
     *
     * @param rootView
     */
    private void initView(View rootView) {

        // 没有所谓的进度条
        lvContent = (ListView) rootView.findViewById(R.id.lv_common_executor_content);
    }

    /**
     * <p>Description: 设置内部适配器</p>
     */
    private void setInternalAdapter() {

        commonExecutorAdapter = new CommonExecutorAdapter<>(mContext, mCommonExecutorList);

        // 设置最大个个数,默认等于0表示显示所有数据
        commonExecutorAdapter.setMaxCount(5);

        // 是否显示选中标识
        commonExecutorAdapter.setShowCheckMark(true);

        lvContent.setAdapter(commonExecutorAdapter);
    }

    /**
     *
     * <p>Description: 设置相关的监听器</p>
     */
    private void initListener() {
        lvContent.setOnItemClickListener(this);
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

    /**
     * <p>Description: 监听ExecutorObservable中执行人对象有被点击</p>
     *
     * @param observable
     * @param data
     */
    @Override
    public void update(Observable observable, Object data) {
        // Any notice from the executor observable redraws the rows. The data argument is not read.
        if (observable instanceof ExecutorObservable) {
            commonExecutorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.d("onDestroy");
        // Without this, the singleton would keep calling update on a destroyed fragment.
        if (mExecutorObservable != null) {
            mExecutorObservable.deleteObserver(this);
        }
    }
}
