package com.brivazo.tt.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alvedex.android.libs.util.NetworkUtil;
import com.alvedex.android.libs.widget.EmptyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.event.Org_Struct_Event;
import com.brivazo.tt.imservice.event.UserEvent;
import com.brivazo.tt.imservice.event.UserInfoEvent;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.manager.IMInitDataManager;
import com.brivazo.tt.imservice.manager.IMSocketManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.brivazo.tt.ui.adapter.DepartmentTreeAdapter;
import com.alvedex.android.libs.util.Logger;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DepartmentFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener<ListView> {
    private static DepartmentFragment instance = null;
    private boolean isRefreshStatus = false;

    private Logger logger = Logger.getLogger(getClass());

    public static DepartmentFragment getInstance() {
        if (instance == null) {
            instance = new DepartmentFragment();
        }
        return instance;
    }

    private IMService imService;
    private IMContactManager contactMgr;
    private DepartmentTreeAdapter mAdapter;


    private PullToRefreshListView freshListView = null;
    private View view = null;
    public  Map<Integer,Integer> userStatus = new ConcurrentHashMap<Integer, Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTreeData_time = 0;
    }
    private int initTreeData_time = 0;
    private boolean isOrgDataUpdate = false,isContactDateReady = false;
    private ProgressBar progressBar;

    private IMInitDataManager imInitDataManager;
    private final int REFRESH_MODE_START = 1, REFRESH_MODE_DISABLE = 2,DATA_LOAD_ING = 3,DATA_LOAD_FINISH = 4;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_MODE_START:
                    freshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    break;
                case REFRESH_MODE_DISABLE:
                    freshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    break;
                case DATA_LOAD_ING:
                    showProgressBar();
                    break;
                case DATA_LOAD_FINISH:
                    hideProgressBar();
                default:break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tt_fragment_department, null);
        imServiceConnector.connect(getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        freshListView = (PullToRefreshListView) view.findViewById(R.id.id_tree);
        freshListView.setOnRefreshListener(this);

        if(!contactMgr.isNetOrgReqFinish()){
            handler.sendEmptyMessage(REFRESH_MODE_DISABLE);
        } else{
            isContactDateReady = true;
        }
        try {
            mAdapter = new DepartmentTreeAdapter<>(freshListView, getActivity(),
                    new ArrayList(), 1, false);
        } catch (Exception e) {
            logger.e("初始化适配器出异常了 ！！");
            e.printStackTrace();
        }
        freshListView.setAdapter(mAdapter);
        setData();

        if(contactMgr == null) contactMgr = IMContactManager.instance();
        contactMgr.setmOnDataLoadingListener(new IMContactManager.IOnDataLoadingListener() {
            @Override
            public void onDataLoading() {
                handler.sendEmptyMessage(DATA_LOAD_ING);
            }

            @Override
            public void onDataLoadFinish() {

                handler.sendEmptyMessage(DATA_LOAD_FINISH);
            }

            @Override
            public void onDataLoadError() {

            }
        });
    }
    private void setData(){
        if(imInitDataManager != null && imInitDataManager.getUserMap() != null && imInitDataManager.getmAllNodes() != null && imInitDataManager.getmNodes() != null){
            mAdapter.setData(imInitDataManager.getUserMap(), imInitDataManager.getmAllNodes(), imInitDataManager.getmNodes());
        }
        if(contactMgr.isNetOrgReqFinish() || !IMSocketManager.instance().isSocketConnect()){
            EmptyListView.setEmptyViewInternal(getActivity() , this.freshListView.getRefreshableView() , R.string.no_data);
            hideProgressBar();
        }
        updateUserStatus();
    }
    private void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
    }
    private void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
    }
    private synchronized void userDeptDateReady(){
        isContactDateReady = true;
        handler.sendEmptyMessage(REFRESH_MODE_START);
    }
    private synchronized void initTreeData(){
        initTreeData_time++;
        logger.d("initTreeData time : %d", initTreeData_time);
        setData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        imServiceConnector.disconnect(getActivity());
        instance = null;
    }

    public void onEventMainThread(UserInfoEvent event) {
        switch (event) {
            case USER_INFO_OK:
                if(!isRefreshStatus){
                    onLoadComplement(true , true);
                }
                break;
            case USER_INFO_FAIL:
                refreshFail();
                break;

            case USER_INFO_NO_UPDATE:
                onLoadComplement(true , true);
                break;
        }
    }
    private void refreshFail(){
        hideProgressBar();
        userDeptDateReady();
        onLoadComplement(true , false);
    }
    private void refreshSuccess(){
        onLoadComplement(true , true);
        if(!isOrgDataUpdate){
            hideProgressBar();
        }
    }
    private void refreshData(){
        onLoadComplement(true , true);
    }
    public void onEventMainThread(Org_Struct_Event event) {
        switch (event.getEvent()) {
            case DEPT_UPDATE://组织架构更新
                isOrgDataUpdate = true;
                break;
            case DEPT_FAIL:
            case DEPT_TIMEOUT:
                refreshFail();
                break;
            case USER_LATEST: //用户的刷新
                userDeptDateReady();
                refreshSuccess();
                break;
            case USER_UPDATE:
                refreshData();
                break;
            case USER_TIMEOUT:
            case USER_FAIL:
                refreshFail();

                break;
            case POSITION_FAIL:
            case POSITION_TIMEOUT:
                refreshFail();
                break;
            case ORG_LOCAL_READY:
            case ORG_UPDATE:
                initTreeData();
                break;
            default:break;
        }
    }

    public void onEventMainThread(UserEvent event){
        switch(event.getEvent()){
            case USER_AVATAR_UPDATE:
                onLoadComplement(true,true);
                break;
        }
    }
    private void onLoadComplement(boolean isRefreshStatus,boolean isSuccess){
        freshListView.onRefreshComplete(isRefreshStatus,isSuccess);
        this.isRefreshStatus = false;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (imService != null && imService.getContactManager().isNetOrgReqFinish() && NetworkUtil.isNetWorkAvalible(getActivity())) {
            isRefreshStatus = true;
            isOrgDataUpdate = false;
            imService.getContactManager().reqDepartments();
        } else {
            onLoadComplement(true,false);
            hideProgressBar();
        }
    }


    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {

            logger.d("DepartmentFragment contactUI#onIMServiceConnected");
            imService = imServiceConnector.getIMService();
            if (imService == null) {
                logger.e("DepartmentFragment#onIMServiceConnected# imservice is null!!");
            } else {
                if(contactMgr == null)contactMgr = imService.getContactManager();
                imInitDataManager = IMInitDataManager.instance();
                initListView();

                EventBus.getDefault().register(DepartmentFragment.this);
            }
        }

        @Override
        public void onServiceDisconnected() {
            if(EventBus.getDefault().isRegistered(DepartmentFragment.this)){
                EventBus.getDefault().unregister(DepartmentFragment.this);
            }
        }
    };

    public synchronized void updateUserStatus(){
        if(contactMgr != null){
            userStatus = contactMgr.getUserStatus();
            mAdapter.updateUserStatus(userStatus);
            freshListView.onRefreshComplete();
        }
    }


}
