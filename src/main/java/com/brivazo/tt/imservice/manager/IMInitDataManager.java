/*
 * Keeps an in-memory organization tree of departments and contacts for the logged-in user, and
 * announces readiness through sticky EventBus events. onLocalLoginOk registers the singleton and
 * loads the login identity and per-user configuration. After that, user, department and org-sync
 * events call initTreeData. initTreeData checks the stored user update time, then on a new thread
 * turns the contact manager's sorted lists into FileBeans (initData) and those into sorted and
 * visible tree nodes (putData). It then posts ORG_LOCAL_READY from the main thread. reset clears
 * the tree, the bean lists and the identity.
 */
package com.brivazo.tt.imservice.manager;

import android.text.TextUtils;

import com.alvedex.treeview.bean.FileBean;
import com.alvedex.treeview.bean.Node;
import com.alvedex.treeview.bean.TreeHelper;
import com.brivazo.tt.DB.entity.DepartmentEntity;
import com.brivazo.tt.DB.entity.DutyInfo;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.DB.sp.ConfigurationSp;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.imservice.event.DepartEvent;
import com.brivazo.tt.imservice.event.InitDataEvent;
import com.brivazo.tt.imservice.event.Org_Struct_Event;
import com.brivazo.tt.imservice.event.PositionEvent;
import com.brivazo.tt.imservice.event.UserEvent;
import com.brivazo.tt.imservice.event.UserInfoEvent;
import com.alvedex.android.libs.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IMInitDataManager extends IMManager {

    /**
     * Per-user configuration. It is null until onLocalLoginOk or onLocalNetOk sets it, and while
     * it is null isORGDataEventSuccess returns false, so no tree is built.
     */
    private ConfigurationSp configSp;
    /**
     * Created when the class loads. The private constructor makes this the only instance, and it
     * is the object registered with EventBus.
     */
    private static IMInitDataManager sIMInitDataManager = new IMInitDataManager();
    private Logger logger = Logger.getLogger(IMInitDataManager.class);

    private IMInitDataManager() {
    }

    public static IMInitDataManager instance() {
        return sIMInitDataManager;
    }

    @Override
    public void doOnStart() {
    }

    /**
     * The isRegistered check stops a repeated login from registering the same subscriber twice.
     * registerSticky also delivers the latest sticky event of each type handled below.
     */
    public void onLocalLoginOk() {
        if (!EventBus.getDefault().isRegistered(sIMInitDataManager)) {
            EventBus.getDefault().registerSticky(sIMInitDataManager);
        }
        loginUuid = IMLoginManager.instance().getLoginUuid();
        userName = IMLoginManager.instance().getLoginUserName();
        realName = IMLoginManager.instance().getLoginRealName();
        // The configuration is opened only when both uuid and real name are present. Otherwise
        // configSp keeps its previous value.
        if (!TextUtils.isEmpty(loginUuid) && !TextUtils.isEmpty(realName)) {
            this.configSp = ConfigurationSp.instance(ctx, loginUuid,realName);
        }
    }

    private String loginUuid;
    private String userName;
    private String realName;

    /**
     * Reloads the identity only when uuid or user name is empty, as after reset. It then always
     * reopens configSp, even if the values are still empty.
     */
    public void onLocalNetOk() {
        if (TextUtils.isEmpty(loginUuid)||TextUtils.isEmpty(userName)) {
            loginUuid = IMLoginManager.instance().getLoginUuid();
            userName = IMLoginManager.instance().getLoginUserName();
            realName = IMLoginManager.instance().getLoginRealName();
        }
        this.configSp = ConfigurationSp.instance(ctx, loginUuid,realName);
    }

    /**
     * Shares the lock held by the build block in initTreeData, so clearing cannot interleave with
     * a rebuild. configSp, userStatus and isOrgDataUpdate are left as they are.
     */
    @Override
    public synchronized void reset() {
        // 树数据可能尚未构建
        if (userMap != null) {
            userMap.clear();
        }
        if (mAllNodes != null) {
            mAllNodes.clear();
        }
        if (mNodes != null) {
            mNodes.clear();
        }
        // These two lists are created with the manager and never reassigned, so they need no null
        // check.
        contactDatas.clear();
        departDatas.clear();
        // Empty strings make the next onLocalNetOk reload the identity from IMLoginManager.
        userName = "";
        realName = "";
        loginUuid = "";
    }

    /**
     * -------------------------event 事件驱动----------------------------------------------------
     */

    public void onEventMainThread(UserInfoEvent event) {
        // Only a successful user-info load rebuilds the tree. Every other value is ignored.
        switch (event) {
            case USER_INFO_OK:
                initTreeData();
                break;
            default:
        }
    }

    public void onEventMainThread(UserEvent event) {
        switch (event.getEvent()) {
            case USER_AVATAR_UPDATE:
                // 列表渲染头像
                initTreeData();
                break;
            case USER_ADD:
            case USER_UPDATE:
            case USER_DELETE:
            case USER_DISABLE:
            case USER_ENABLE:
                // Skipped when IMLoginManager reports the entity as the login user.
                if (!IMLoginManager.instance().isLoginUser(event.getUserEntity())) {
                    initTreeData();
                }
                break;
            case USER_DUTY_UPDATE:
                initTreeData();
                break;
        }
    }

    public void onEventMainThread(PositionEvent event) {
        //维护变更 留待处理 positionInfo
        switch (event.getEvent()) {
            case POSITION_ADD:
                break;
            case POSITION_DELETE:
                break;
            case POSITION_UPDATE:
                break;
            default:
        }
    }

    /**
     * All three department changes rebuild the whole tree. The entity carried by the event is not
     * read.
     */
    public void onEventMainThread(DepartEvent event) {
        switch (event.getEvent()) {
            case DEPART_ADD:
            case DEPART_UPDATE:
            case DEPART_DELETE:
                initTreeData();
                break;
            default:
        }
    }

    /**
     * DEPT_UPDATE only raises isOrgDataUpdate, and USER_UPDATE rebuilds at once. DEPT_LATEST or
     * USER_LATEST rebuilds only when the flag is set, and the flag is not cleared afterwards.
     * Example: USER_LATEST alone gives no rebuild, but DEPT_UPDATE followed by USER_LATEST gives
     * one, and so does every later LATEST.
     */
    public void onEventMainThread(Org_Struct_Event event) {
        switch (event.getEvent()) {
            case DEPT_LATEST:
                refreshSuccess();
                break;
            case DEPT_UPDATE:
                isOrgDataUpdate = true;
                break;
            case USER_LATEST:
                refreshSuccess();
                break;
            case USER_UPDATE:
                refreshData();
                break;
        }
    }

    private IMContactManager contactMgr = IMContactManager.instance();
    /**
     * Contact nodes filled by TreeHelper in putData. Each build replaces this with a new map.
     */
    private Map<String, Node> userMap = null;
    private List<Node> mAllNodes = null; // 可以排序好的
    private List<Node> mNodes = null; // 当前可见的

    /**
     * Step codes for initData(int). Each code maps to one InitDataEvent kind, and any other value
     * posts nothing.
     */
    public static final int ALL_DATA_READY = 0;

    public static final int GROUP_DATA_OK = 10;
    public static final int DEPT_DATA_OK = 11;
    public static final int USER_DATA_OK = 12;
    public static final int UNREAD_MSG_DATA_OK = 13;
    public static final int SESSION_DATA_OK = 14;
    public static final int ALL_DATA_OK = 15;

    /**
     * 用户在线状态
     */
    public Map<Integer, Integer> userStatus = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Set by DEPT_UPDATE and never cleared in this class. It gates refreshSuccess.
     */
    private boolean isOrgDataUpdate = false;
    /**
     * Beans built by initData and consumed by putData. Both run under the manager's lock.
     */
    private List<FileBean> departDatas = new ArrayList<FileBean>();
    private List<FileBean> contactDatas = new ArrayList<FileBean>();


    /**
     * This public overload is separate from the private initData(). It only maps a step code to a
     * sticky InitDataEvent; for example, 11 posts DEPT_NET_OK.
     */
    public void initData(int step) {
        switch (step) {
            case ALL_DATA_READY:
                triggerEvent(new InitDataEvent(InitDataEvent.Event.ALL_NET_READY));
                break;
            case GROUP_DATA_OK:
                triggerEvent(new InitDataEvent(InitDataEvent.Event.GROUP_NET_OK));
                break;
            case DEPT_DATA_OK:
                triggerEvent(new InitDataEvent(InitDataEvent.Event.DEPT_NET_OK));
                break;
            case USER_DATA_OK:
                triggerEvent(new InitDataEvent(InitDataEvent.Event.USER_NET_OK));
                break;
            case UNREAD_MSG_DATA_OK:
                triggerEvent(new InitDataEvent(InitDataEvent.Event.UNREAD_MSG_NET_OK));
                break;
            case SESSION_DATA_OK:
                triggerEvent(new InitDataEvent(InitDataEvent.Event.SESSION_NET_OK));
                break;
            case ALL_DATA_OK:
                triggerEvent(new InitDataEvent(InitDataEvent.Event.ALL_NET_OK));
                break;
            default:
                break;
        }
    }

    /**
     * 数据完整性判断
     */
    private boolean isORGDataEventSuccess() {
        // The tree is built only when configSp exists and its stored USER_UPDATE_TIME is above
        // zero.
        return configSp != null && configSp.getTimeLine(ConfigurationSp.TimeLine.USER_UPDATE_TIME) > 0;
    }

    /**
     * Sticky posting keeps the last event of each type, so a subscriber that registers later still
     * receives it.
     */
    public void triggerEvent(InitDataEvent event) {
        EventBus.getDefault().postSticky(event);  // 把事件放到粘性事件中
    }

    public void triggerEvent(Org_Struct_Event event) {
        EventBus.getDefault().postSticky(event);  // 把事件放到粘性事件中
    }

    /**
     * Returns null instead of an empty list, so initData stops before touching the previous beans.
     */
    private List<DepartmentEntity> renderDeptList() {
        List<DepartmentEntity> departmentList = contactMgr.getDeptSortedList();
        logger.d("-------------> renderDeptList departmentListSize : %d", departmentList.size());
        if (departmentList.size() <= 0) {
            departmentList = null;
        }
        return departmentList;
    }

    /**
     * Returns null for an empty list. Otherwise it replaces userStatus with the contact manager's
     * current map before the beans read it.
     */
    private List<UserEntity> renderUserList() {
        List<UserEntity> contactList = contactMgr.getContactSortedList();
        logger.d("-------------> renderUserList userListSize : %d", contactList.size());
        if (contactList.size() <= 0) {
            contactList = null;
        } else {
            userStatus = contactMgr.getUserStatus();
        }
        return contactList;
    }


    /**
     * 初始化组织架构树
     */
    private synchronized void initTreeData() {
        // The lock covers only this check and the subscription. The build itself runs later on a
        // new thread, where initData and putData run together under the same lock.
        if (!isORGDataEventSuccess()) {
            return;
        }

        // A single ORG_LOCAL_READY is emitted from a new thread. observeOn hands it to the main
        // thread, where onNext reposts it as a sticky event.
        Observable.create(new Observable.OnSubscribe<Org_Struct_Event>() {
            @Override
            public void call(Subscriber<? super Org_Struct_Event> subscriber) {
                try {
                    synchronized (IMInitDataManager.this) {
                        initData();
                        // The fields are passed in so putData reads exactly what initData just
                        // built. false selects TreeHelper's non-search mode.
                        putData(departDatas, contactDatas, false);
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onNext(new Org_Struct_Event(Org_Struct_Event.Event.ORG_LOCAL_READY));
            }
            
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Org_Struct_Event>() {
                    @Override
                    public void onCompleted() {
                        logger.d("initTreeData onCompleted !!!");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.e("onError : %s", e.toString());
                    }

                    @Override
                    public void onNext(Org_Struct_Event event) {
                        logger.d("initTreeData onNext !!!");
                        triggerEvent(event);
                    }
                });
    }


    /**
     * Builds department nodes first, so departMap holds them when the contact nodes are placed.
     * mNodes then keeps only the visible part of mAllNodes. The method itself takes no lock.
     */
    public void putData(List<FileBean> departDatas,
                        List<FileBean> userDatas, boolean isSearchMode) throws IllegalArgumentException,
            IllegalAccessException {
        Map<String, Node> departMap = new ConcurrentHashMap<String, Node>();
        // The old map is emptied before replacement, so a caller still holding it from getUserMap
        // sees it empty.
        if (userMap != null) {
            userMap.clear();
            userMap = null;
        }
        userMap = new ConcurrentHashMap<String, Node>();
        mAllNodes = TreeHelper.getSortedDeptNodes(departDatas, departMap, 1,isSearchMode);
        TreeHelper.getSortedContactNodes(userDatas, departMap, userMap, 1,isSearchMode);
        // departMap is scratch space shared by the two helper calls and is discarded afterwards.
        departMap.clear();
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
    }


    /**
     * 组装数据
     */
    private synchronized void initData() {
        logger.d("初始化组织架构树---------------<111>--------");
        List<DepartmentEntity> departList = renderDeptList();
        if (departList == null) {
            logger.e("departList 222 is null: true");
            return;
        }
        // Clearing happens only after a department list exists, so an empty department list keeps
        // the previous beans.
        if (departDatas != null && departDatas.size() > 0)
            departDatas.clear();
        if (contactDatas != null && contactDatas.size() > 0)
            contactDatas.clear();
        // This runs after both lists are cleared, so an empty contact list leaves them empty for
        // the following putData.
        List<UserEntity> contactList = renderUserList();
        if (contactList == null) {
            return;
        }

        //1.拼装user，在线用户排在前面
        if (departList.size() > 0) {
            // Insertion index for the next status-1 bean. Each such bean goes in at this index,
            // which then grows, while the other beans are appended. Example: users A, B and C with
            // status 2, 1, 1 give [A], then [B,A], then [B,C,A].
            int newOnlineCount = 0;
            for (UserEntity entity : contactList) {
                // Skips peer ids below 10000, users that are not enabled, and users not shown as
                // contacts.
                if (entity.getPeerId() < 10000 || entity.getStatus() != DBConstant.USER_STATUS_ENABLE || entity.getContactStatus() != DBConstant.CONTACT_STATUS_SHOW) {
                    continue;
                }
                // Status defaults to 2 when userStatus has no entry for the peer.
                int userSta = 2;
                if (userStatus.containsKey(entity.getPeerId())) {
                    userSta = userStatus.get(entity.getPeerId());
                }
                // One bean is added for each duty with status 0, each parented by that duty's
                // department uuid. A user with several such duties appears several times, and a
                // user with none gets no node.
                for(DutyInfo dutyInfo : entity.getlistUserDuties()){
                    if (dutyInfo.getStatus()==0){
                        FileBean bean = new FileBean(entity.getPeerId(),entity.getUserUuid(), dutyInfo.getDepart_uuid(), entity.getMainName(),
                                userSta, true, entity.getAvatar(),
                                dutyInfo.getUserPosition(),entity.getPinyinElement(),0);
                        if (userSta == 1) {
                            contactDatas.add(newOnlineCount++, bean);
                        } else {
                            contactDatas.add(bean);
                        }
                    }
                }
            }
        }

        //2.拼装depart
        for (DepartmentEntity entity : departList) {
            // Only departments shown as contacts and with DEPT_STATUS_OK become beans. Peer id -1
            // and the false flag set them apart from user beans, and their priority is passed
            // through.
            if (entity.getContactStatus()!=DBConstant.CONTACT_STATUS_SHOW || entity.getStatus() != DBConstant.DEPT_STATUS_OK) continue;
            departDatas.add(new FileBean(-1, entity.getDeptUuid(), entity.getParentDeptUuid(), entity.getDepartName(),
                    2, false, "", "",entity.getPinyinElement(),entity.getPriority()));
        }
    }

    /**
     * 组织数据有更新时才重建树
     */
    private void refreshSuccess() {
        if (isOrgDataUpdate) {
            initTreeData();
        }
    }

    private void refreshData() {
        initTreeData();
    }

    /**
     * Returns the current list. Each build replaces it with a new object, and reset clears it in
     * place.
     */
    public List<Node> getmNodes() {
        return mNodes;
    }

    /**
     * Setters replace tree state without taking the lock used by builds and reset.
     */
    public void setmNodes(List<Node> mNodes) {
        this.mNodes = mNodes;
    }

    public List<Node> getmAllNodes() {
        return mAllNodes;
    }

    public void setmAllNodes(List<Node> mAllNodes) {
        this.mAllNodes = mAllNodes;
    }

    public Map<String, Node> getUserMap() {
        return userMap;
    }

    public void setUserMap(Map<String, Node> userMap) {
        this.userMap = userMap;
    }
}
