/*
 * Shows the group list in a pull-to-refresh list fed by the IM service's group manager.
 * onCreateView only starts the service connection; once connected, the adapter is built, an
 * already loaded list is drawn at once, and the fragment registers for sticky GroupEvents. Those
 * events drive every later redraw and end the refresh indicator with a success or failure flag. A
 * pull starts a full group-list request that finishes through the same events, or ends immediately
 * as failed when there is no service or network. onDestroy unregisters from the event bus and
 * disconnects from the service.
 */
package com.brivazo.tt.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvedex.android.libs.util.NetworkUtil;
import com.alvedex.android.libs.widget.EmptyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.event.GroupEvent;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.brivazo.tt.ui.adapter.GroupAdapter;
import com.alvedex.android.libs.util.Logger;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 群组列表页面
 */
public class GroupFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    protected static Logger logger = Logger.getLogger(GroupFragment.class);
    /**
     * A single instance built when the class loads; getInstance always returns this same object
     * rather than a new fragment.
     */
    private static GroupFragment groupFragment=new GroupFragment();
    public static GroupFragment getInstance(){
        return groupFragment;
    }

    private View view;
    private PullToRefreshListView groupListView = null;
    private GroupAdapter groupAdapter = null;
    private IMService imService;
    private boolean isGroupReady = false;

    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            logger.d("contactUI#onIMServiceConnected");
            imService = imServiceConnector.getIMService();
            // Without a service the method stops here, so no adapter is built and no events are
            // registered.
            if (imService == null) {
                // should not happen
                logger.e("ContactFragment#onIMServiceConnected# imservice is null!!");
                return;
            }
            initAdapter();

            // The groups may already be loaded before this fragment connects, so they are drawn
            // here, with both flags false because no request from this screen is pending.
            if (imService.getGroupManager().isGroupReady()) {
                renderGroupList();
                //第一次
                onLoadComplement(false, false);
            }

            // Registered last because the event handlers use groupAdapter and groupListView;
            // sticky registration delivers an already posted sticky GroupEvent right away.
            EventBus.getDefault().registerSticky(GroupFragment.this);
        }

        @Override
        public void onServiceDisconnected() {
            // Checked first because disconnection may come before registration happened or after
            // onDestroy has already unregistered.
            if (EventBus.getDefault().isRegistered(GroupFragment.this)) {
                EventBus.getDefault().unregister(GroupFragment.this);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the view is kept in a field because initAdapter looks up the
        // list in it after the service connects.
        view = inflater.inflate(R.layout.tt_fragment_group, null);

        // Setup beyond inflation waits for onIMServiceConnected, which runs after this connection
        // succeeds.
        imServiceConnector.connect(getActivity());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-time statistics are started here and ended in onPause under the same page name.
        MobclickAgent.onPageStart("MainScreen"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }




    private void initAdapter() {
        groupListView = (PullToRefreshListView) view.findViewById(R.id.group_listview);
        groupListView.setOnRefreshListener(this);
        groupAdapter = new GroupAdapter(getActivity(), imService);
        groupListView.setAdapter(groupAdapter);
        // Shows the no_group text when the adapter holds no groups.
        EmptyListView.setEmptyViewInternal(getActivity(),groupListView.getRefreshableView(), R.string.no_group);
        // The adapter also serves as the item click handler.
        groupListView.setOnItemClickListener(groupAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        imServiceConnector.disconnect(getActivity());
    }



    public void onEventMainThread(GroupEvent event) {
        logger.e("event : %s", event.getEvent().toString());

        // Request outcomes (info ready or update, latest, failure, timeout, group created) pass
        // true as the first flag with success or failure as the second; local change notifications
        // redraw and pass false, false. GROUP_INFO_LATEST ends the refresh as successful without
        // redrawing.
        switch (event.getEvent()) {
            case GROUP_INFO_UPDATE:
            case GROUP_INFO_READY:
                isGroupReady = true;
                renderGroupList();
                onLoadComplement(true, true);
                break;
            case GROUP_INFO_LATEST:
                onLoadComplement(true, true);
                break;
            case GROUP_INFO_REQ_FAIL:
            case GROUP_INFO_REQ_TIMEOUT:
                onLoadComplement(true, false);
                break;
            case GROUP_MEMBER_CHANGE_NOTIFY: // 成员变动通知
                renderGroupList();
                onLoadComplement(false, false);
                break;
            case GROUP_NAME_CHANGE_NOTIFY:
                renderGroupList();
                onLoadComplement(false, false);
                break;
            case SHIELD_GROUP_SUCCESS:
                renderGroupList();
                onLoadComplement(false, false);
                break;
            case CREATE_GROUP_SUCCESS: //组群添加之后刷新数据
                renderGroupList();
                onLoadComplement(true, true);
                break;
            case GROUP_MEMBER_CHANGE_SUCCESS: // 变成成员操作成功
                renderGroupList();
                onLoadComplement(false, false);
                break;
            case GROUP_NAME_CHANGE_SUCCESS: // 组群名更新完毕之后
                renderGroupList();
                onLoadComplement(false, false);
                break;
            default:
                break;
        }
    }

    /**
     * 数据刷新操作 界面刷新
     */
    private void renderGroupList() {
        logger.d("group#onGroupReady");
        // Reads the manager's already sorted list on each call and hands it to the adapter, so
        // every event path draws the current state.
        List<GroupEntity> originList = imService.getGroupManager().getSortedGroupList();
        groupAdapter.putGroupList(originList);
    }

    /**
     * 只用来显示请求结果
     */
    private void onLoadComplement(boolean isRefreshStatus,boolean isSuccess) {
        // Both flags go straight to the list's onRefreshComplete; the first is true only when a
        // group request has finished.
        groupListView.onRefreshComplete(isRefreshStatus,isSuccess);
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both a connected service and a network are required; otherwise the indicator is closed
        // at once as a failure instead of waiting for a request event.
        if(imService!=null && NetworkUtil.isNetWorkAvalible(getActivity())){
            imService.getGroupManager().reqAllGroupList();
        }else{
            onLoadComplement(true,false);
        }
    }
}
