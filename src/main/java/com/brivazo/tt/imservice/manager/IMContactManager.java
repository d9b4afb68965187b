/*
 * Keeps the in-memory contact directory of users, departments and positions in step with the local
 * database and the IM server, and posts EventBus events for the UI. After login, onLocalLoginOk
 * fills the caches from the database, then onLocalNetOk starts a network chain. The department
 * reply's sticky Org_Struct_Event reaches onEventMainThread, which requests positions, and the
 * position reply in turn requests the lite user list, so users are converted with the department
 * and position maps already loaded. Each list reply may arrive in several parts; a positive
 * latestUpdateTime marks the final one, which saves the timeline in ConfigurationSp and moves the
 * chain on, while timers and the handler post timeout events when parts stop arriving. Server
 * notify methods then patch the caches, the database and the sorted lists one record at a time,
 * and reset clears everything.
 */
package com.brivazo.tt.imservice.manager;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.protobuf.CodedInputStream;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.DepartmentEntity;
import com.brivazo.tt.DB.entity.DutyInfo;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.DB.entity.PositionInfo;
import com.brivazo.tt.DB.entity.UserDetail;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.DB.sp.ConfigurationSp;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.imservice.callback.Packetlistener;
import com.brivazo.tt.imservice.event.DepartEvent;
import com.brivazo.tt.imservice.event.InitDataEvent;
import com.brivazo.tt.imservice.event.Org_Struct_Event;
import com.brivazo.tt.imservice.event.PositionEvent;
import com.brivazo.tt.imservice.event.UserEvent;
import com.brivazo.tt.imservice.event.UserInfoEvent;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMBuddy;
import com.brivazo.tt.protobuf.helper.EntityChangeEngine;
import com.brivazo.tt.protobuf.helper.Java2ProtoBuf;
import com.brivazo.tt.protobuf.helper.ProtoBuf2JavaBean;
import com.brivazo.tt.utils.DeptTreeHelper;
import com.brivazo.tt.utils.IMUIHelper;
import com.alvedex.android.libs.util.Logger;
import com.utils.pinyin.PinYin;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 依赖网络数据的加载：部门数据、用户数据
 * */
public class IMContactManager extends IMManager {
    private Logger logger = Logger.getLogger(IMContactManager.class);
    // ---------------------------业务cache-------------------------------
    private static IMContactManager inst = new IMContactManager();

    /**
     * Returns the one shared instance created at class load; callers and the EventBus registration
     * in onLocalNetOk all use this same object.
     */
    public static IMContactManager instance() {
        return inst;
    }

    /**
     * Shared socket manager; every request here goes through it, and the org-structure failure and
     * timeout paths call its onMsgServerDisconn.
     */
    private IMSocketManager imSocketManager = IMSocketManager.instance();
    private DBInterface dbInterface = DBInterface.instance();
    /**
     * Per-login preferences holding the last update time for departments, positions and users. It
     * is null until a login sets it and again after reset, and reqDepartments checks for that null
     * before starting a refresh.
     */
    private ConfigurationSp configSp;
    private String loginUuid;
    private String userName;
    private String realName;
    /**
     * Set only when USER_INFO_OK passes through triggerEvent while logged in, and cleared by
     * reset; isUserDataReady exposes it.
     */
    private boolean userDataReady = false;
    /**
     * Cache of users keyed by peer id. Replies and notifies replace or patch entries here, and the
     * sorted contact list, the search and the id list are all built from its values.
     */
    private Map<Integer, UserEntity> userMap = new ConcurrentHashMap<Integer, UserEntity>();
    /**
     * Departments keyed by department uuid. Parent links in these entities are followed by
     * isVisibiableDept and getUserDepart, and the map is passed to the lite user conversion.
     */
    private Map<String, DepartmentEntity> departmentMap = new ConcurrentHashMap<String, DepartmentEntity>();
    /**
     * Positions keyed by position uuid; like departmentMap it is passed to the lite user
     * conversion, and positions are requested before users in the loading chain.
     */
    private Map<String, PositionInfo> positionMap = new ConcurrentHashMap<String, PositionInfo>();
    /**
     * Replaced as a whole when a SortedDeptList task finishes, and passed to
     * DeptTreeHelper.insertUser when search results are placed.
     */
    private Map<String, DepartmentEntity> deptVisibilityMap = new ConcurrentHashMap<String, DepartmentEntity>();
    /**
     * Online status per peer id, stored as the number of the protobuf UserStatType; filled by the
     * status reply and by single status notifies.
     */
    private Map<Integer, Integer> userStatus = new ConcurrentHashMap<Integer, Integer>();

    /**
     * Maps a user uuid to the peer id, so uuid-based notifies and findContact type 1 can reach
     * userMap. The merge and sync code writes it beside userMap.
     */
    private Map<String, Integer> uuidMap = new ConcurrentHashMap<String, Integer>();
    /**
     * Maps a user name to the peer id, written only for users whose status is USER_STATUS_ENABLE
     * at the time of the write; findContact type 2 reads it.
     */
    private Map<String, Integer> mailMap = new ConcurrentHashMap<String, Integer>();

    /**
     * True between onLocalLoginOk and reset. UserInfoEvent posting, onDataloading and the all-user
     * reply handlers stop early while it is false.
     */
    private boolean isLogined = false;
    boolean isNetDeptInitOk = false;// 网络请求是否完成并入库完成
    /**
     * Each of these flags is set once its list's final reply, or an empty reply, has been handled.
     */
    boolean isNetUserInitOk = false;
    boolean isNetPositionInitOk = false;
    // org_struf_event
    private boolean isNetOrgReqFinish = false;
    // 上次请求的时间
    private int onRepAllUsersTime = 0;
    /**
     * Counts reply parts received since the last request for that list. Each request resets its
     * counter to 0 and replies increment it, so the timeout handler can tell whether parts are
     * still arriving.
     */
    private int onRepAllDeptTime = 0;
    private int onRepAllPositionTime = 0;
    // 上次已经响应的时间
    private int onPreRepAllUsersTime = 0;
    /**
     * Value of the matching reply counter at the last timeout check; the handler compares the two
     * to decide whether any part arrived since then.
     */
    private int onPreRepAllDeptTime = 0;
    private int onPreRepAllPositionTime = 0;

    /**
     * Last status passed to onDataloading, one of the DATA_LOAD_ constants; it stays 0 until the
     * first reply that carries data.
     */
    private int currentLoadStatus = 0;

    /**
     * Load states reported through onDataloading and getCurrentLoadStatus; each maps to one
     * IOnDataLoadingListener callback.
     */
    public final static int DATA_LOAD_ERROR = 1;
    public final static int DATA_LOAD_ING = 2;
    public final static int DATA_LOAD_FINISH = 3;

    /**
     * Receives load progress while a list reply is merged: onDataLoading before the merge,
     * onDataLoadFinish after the database write, onDataLoadError for DATA_LOAD_ERROR.
     */
    public interface IOnDataLoadingListener {
        void onDataLoading();
        void onDataLoadError();
        void onDataLoadFinish();
    }

    /**
     * Only one listener is kept; setting a new one replaces the previous one, and null turns the
     * callbacks off.
     */
    private IOnDataLoadingListener mOnDataLoadingListener;

    /**
     * Nothing to start here; loading begins with the login callbacks.
     */
    @Override
    public void doOnStart() {

    }

    /**
     * Order matters: the local step sets isLogined first, and the reply handlers and onDataloading
     * started by the network step ignore their work while it is false.
     */
    public void onNormalLoginOk() {
        // 将本地数据提供到上层使用
        onLocalLoginOk();
        // 网络数据的加载
        onLocalNetOk();
    }

    // 本地数据加载完成
    public void onLocalLoginOk() {
        // Copies the login identity from IMLoginManager, loads departments, positions and users
        // from the database into the caches, computing pinyin for department and user names on the
        // way, and finally posts USER_INFO_OK, which marks data ready and starts both background
        // sorts.
        isLogined = true;
        logger.d("contact#loadAllUserInfo");
        loginUuid = IMLoginManager.instance().getLoginUuid();
        userName = IMLoginManager.instance().getLoginUserName();
        realName = IMLoginManager.instance().getLoginRealName();
        // configSp needs both values; if either is empty it is left as it was, and onLocalNetOk
        // builds it later.
        if (!TextUtils.isEmpty(loginUuid) && !TextUtils.isEmpty(realName)) {
            configSp = ConfigurationSp.instance(ctx, loginUuid, realName);
        }

        List<DepartmentEntity> deptlist = getDeptList();
        logger.d("contact#loadAllDept dbsuccess");

        List<PositionInfo> positionList = getPositionList();

        List<UserEntity> userlist = getUserList();
        logger.d("contact#loadAllUserInfo dbsuccess");

        // 逻辑部分
        logger.d("总共的部门数为： --------《》-----" + deptlist.size());
        // Pinyin is filled into the entity's own pinyin element before caching, so later sorts and
        // searches find it ready.
        for (DepartmentEntity deptInfo : deptlist) {
            PinYin.getPinYin(deptInfo.getDepartName(), deptInfo.getPinyinElement());
            departmentMap.put(deptInfo.getDeptUuid(), deptInfo);
        }
        logger.d("总共的部门数为： -------MM----" + departmentMap.size());

        logger.d("总共的岗位数为： --------《》-----" + positionList.size());
        for (PositionInfo positionInfo : positionList) {
            positionMap.put(positionInfo.getPosition_uuid(), positionInfo);
            logger.d("加载本地数据库的岗位名 ： " + positionInfo.getPosition_name() + "--" + positionInfo.getPosition_type());
        }

        logger.d("总共的用户人数为： --------《》-----" + userlist.size());
        // Each user goes into all three lookup maps. A repeated uuid overwrites the earlier
        // uuidMap entry, and disabled users are left out of mailMap.
        for (UserEntity userInfo : userlist) {
            PinYin.getPinYin(userInfo.getMainName(), userInfo.getPinyinElement());
            userMap.put(userInfo.getPeerId(), userInfo);
            uuidMap.put(userInfo.getUserUuid(), userInfo.getPeerId());
            if (userInfo.getStatus() == DBConstant.USER_STATUS_ENABLE)
                mailMap.put(userInfo.getUserName(), userInfo.getPeerId());
        }

        // Posted after all maps are filled, because handling USER_INFO_OK sorts from departmentMap
        // and userMap.
        triggerEvent(UserInfoEvent.USER_INFO_OK);
    }

    /**
     * The three loaders read straight from the database on each call; they neither consult nor
     * change the caches.
     */
    public List<PositionInfo> getPositionList() {
        return dbInterface.loadAllPosition();
    }

    public List<DepartmentEntity> getDeptList() {
        return dbInterface.loadAllDept();
    }

    public List<UserEntity> getUserList() {
        return dbInterface.loadAllUsers();
    }

    public void setmOnDataLoadingListener(IOnDataLoadingListener listener) {
        mOnDataLoadingListener = listener;
    }

    /**
     * Returns the last value set by onDataloading, or 0 before any.
     */
    public int getCurrentLoadStatus() {
        return currentLoadStatus;
    }

    /**
     * Load失败包含了：
     *
     * 1.data 2.header dbloading包含的状态 请求数据前记为 loading s
     */
    private void onDataloading(int loadStatus) {
        // After logout nothing is stored and no listener is called, so a reply handled after reset
        // leaves currentLoadStatus as it was.
        if (!isLogined) {
            logger.e("isLogout");
            return;
        }

        // The status is stored even when no listener is set, so getCurrentLoadStatus stays
        // current.
        currentLoadStatus = loadStatus;
        if (mOnDataLoadingListener != null) {
            if (DATA_LOAD_ING == loadStatus) {
                mOnDataLoadingListener.onDataLoading();
            } else if (DATA_LOAD_FINISH == loadStatus) {
                mOnDataLoadingListener.onDataLoadFinish();
            } else if (DATA_LOAD_ERROR == loadStatus) {

                mOnDataLoadingListener.onDataLoadError();
            }
        }

    }

    // socket连接成功
    public void onLocalNetOk() {
        // Registers for the sticky org events, refreshes the login identity if the local step left
        // it empty, builds configSp, and starts the department request that begins the department,
        // position, user chain.
        logger.d("IMContactManager onLocalNetOk");
        // registerSticky also delivers the most recent sticky event of each subscribed type to
        // onEventMainThread at once; the check keeps a second call from registering twice.
        if (!EventBus.getDefault().isRegistered(inst)) {
            EventBus.getDefault().registerSticky(inst);
        }
        // 数据还没有就绪情况
        if (TextUtils.isEmpty(loginUuid) || TextUtils.isEmpty(userName)) {
            // All three values are reloaded only when the uuid or user name is missing, for
            // example when onLocalLoginOk found them empty.
            loginUuid = IMLoginManager.instance().getLoginUuid();
            userName = IMLoginManager.instance().getLoginUserName();
            realName = IMLoginManager.instance().getLoginRealName();
        }
        // 这里应该已经建立了长连接
        configSp = ConfigurationSp.instance(ctx, loginUuid, realName);
        // configSp must be set before this call, since initNetDept reads the department update
        // time from it.
        initNetDept();
    }

    // 获取部门的信息
    private void initNetDept() {
        // Sends the stored department update time so the server can reply with what changed since
        // then; the 60 s check timer is armed before the request goes out.
        int deptUpdateTime = configSp.getTimeLine(ConfigurationSp.TimeLine.DEPT_UPDATE_TIME);
        logger.d("contact#loadADeptInfo req-updateTime:%d", deptUpdateTime);
        startDeptTask(60 * 1000);
        reqGetDepartment(deptUpdateTime);
    }

    // 获取用户的信息
    private void initNetUser() {
        // Same as initNetDept for users, using the lite request; it runs only after positions are
        // done, from onEventMainThread.
        int userUpdateTime = configSp.getTimeLine(ConfigurationSp.TimeLine.USER_UPDATE_TIME);
        logger.d("contact#loadUserInfo req-updateTime:%d", userUpdateTime);
        startUserTask(60 * 1000);
        reqIMAllUserLite(userUpdateTime);
    }

    // 获取岗位的信息
    private void initNetPosition() {
        // Same as initNetDept for positions; called from onEventMainThread once departments are
        // done.
        int positionUpdateTime = configSp.getTimeLine(ConfigurationSp.TimeLine.POSITION_UPDATE_TIME);
        logger.d("contact#loadPositionInfo req-updateTime:%d", positionUpdateTime);
        startPositionTask(60 * 1000);
        reqIMPosition(positionUpdateTime);
    }

    /**
     * 用于用户手动刷新组织架构或者登录初始化组织架构时调用 1：当前认为是正在初始化中 由于刷新之前这种状态可能是非loading
     * 这里需要设置为loading
     */

    public void reqDepartments() {
        // Marks the org request as not finished and restarts the chain from departments. Without
        // configSp it posts USER_INFO_FAIL instead, which triggerEvent drops when not logged in.
        isGetAllDataFlag = true;
        isNetOrgReqFinish = false;
        if (null == configSp) {
            logger.e("please connect network first !");
            triggerEvent(UserInfoEvent.USER_INFO_FAIL);
        } else
            initNetDept();
    }

    @Override
    public void reset() {
        // Clears login state, every cache and lookup map, the in-flight lite id list and the reply
        // counters. isLogined is cleared first, so handlers that check it stop touching the
        // caches.
        isLogined = false;
        userDataReady = false;
        loginUuid = "";
        userMap.clear();
        uuidMap.clear();
        mailMap.clear();
        departmentMap.clear();
        userStatus.clear();
        configSp = null;
        isNetOrgReqFinish = false;
        positionMap.clear();
        deptVisibilityMap.clear();

        // Dropping in-flight lite ids lets the next session request the same users again.
        reqLiteList.clear();

        userName = "";
        realName = "";

        clearReqTime();
    }

    /**
     * Resets both counters of every list, so the next session's timeout checks start from zero.
     */
    private void clearReqTime() {
        clearDeptReqTime();
        clearPositionReqTime();
        clearUserReqTime();
    }

    private void clearDeptReqTime() {
        onRepAllDeptTime = 0;
        onPreRepAllDeptTime = 0;
    }

    private void clearPositionReqTime() {
        onRepAllPositionTime = 0;
        onPreRepAllPositionTime = 0;
    }

    private void clearUserReqTime() {
        onRepAllUsersTime = 0;
        onPreRepAllUsersTime = 0;
    }

    /**
     * Posts a UserInfoEvent sticky, but only while logged in. USER_INFO_OK first marks data ready
     * and starts background re-sorts of departments and contacts, so new sorted data is on the way
     * when subscribers react.
     */
    public void triggerEvent(UserInfoEvent event) {
        if (!isLogined) {
            logger.e("isLogout");
            return;
        }
        switch (event) {
            case USER_INFO_OK:
                userDataReady = true;
                doGetSortedDeptList();
                doGetSortedContactList();
                break;

            default:
                break;
        }

        // Sticky posting keeps the last event of this type available to subscribers that register
        // later.
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Handles side effects of org-structure events before posting them sticky: department and
     * position failures and timeouts mark the org request finished and drop the message-server
     * connection.
     */
    public void triggerEvent(Org_Struct_Event event) {
        switch (event.getEvent()) {

            // 错误的处理
            case USER_FAIL:
            // No break here: user failure and timeout disconnect and then fall through into the
            // USER_LATEST case, so they also set isNetOrgReqFinish.
            case USER_TIMEOUT: {
                // user失败 需要重连
                imSocketManager.onMsgServerDisconn();
                // 对于上层而言 还是继续事件的通知
            }
            case USER_LATEST:
            case USER_UPDATE: {
                isNetOrgReqFinish = true;

            }

                break;

            case DEPT_FAIL:
            case DEPT_TIMEOUT: {
                isNetOrgReqFinish = true;
                imSocketManager.onMsgServerDisconn();

            }
                break;

            case POSITION_FAIL:
            case POSITION_TIMEOUT: {
                isNetOrgReqFinish = true;
                imSocketManager.onMsgServerDisconn();

            }
                break;
            default:
                break;
        }

        // Every type is posted sticky, and onEventMainThread of this same instance receives it on
        // the main thread to drive the next step.
        EventBus.getDefault().postSticky(event);
    }

    /**
     * The remaining overloads post sticky with no side effects and no login check.
     */
    public void triggerEvent(InitDataEvent event) {
        EventBus.getDefault().postSticky(event);
    }

    public void triggerEvent(UserEvent event) {
        EventBus.getDefault().postSticky(event);
    }

    public void triggerEvent(DepartEvent event) {
        EventBus.getDefault().postSticky(event);
    }

    public void triggerEvent(PositionEvent event) {
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Drives the loading chain on the main thread: departments done leads to positions, positions
     * done leads to users, users done posts InitDataEvent USER_NET_OK. Failure and timeout events
     * fall to default, so the chain stops at them.
     */
    public void onEventMainThread(Org_Struct_Event event) {
        switch (event.getEvent()) {

            case USER_LATEST:
            case USER_UPDATE: {
                triggerEvent(new InitDataEvent(InitDataEvent.Event.USER_NET_OK));
            }
                break;

            case DEPT_LATEST:
            case DEPT_UPDATE: {
                initNetPosition();
            }
                break;

            case POSITION_LATEST:
            case POSITION_UPDATE: {
                initNetUser();
            }
                break;
            default:
                break;
        }

    }

    // ---------------------------IM请求 && IM响应-------------------------------
    // 请求获取所有用户信息

    private void reqGetAllUsers(int lastUpdateTime) {
        // Non-lite variant of the user request: resets the reply counter, then asks for users
        // changed since lastUpdateTime with a 60 s retry listener.
        onRepAllUsersTime = 0;
        logger.i("contact#reqGetAllUsers lastUpdateTime : %d", lastUpdateTime);
        int userId = IMLoginManager.instance().getLoginId();
        IMBuddy.IMAllUserReq imAllUserReq = IMBuddy.IMAllUserReq.newBuilder().setUserId(userId)
                .setLatestUpdateTime(lastUpdateTime).build();
        int sid = IMBaseDefine.ServiceID.SID_BUDDY_LIST_VALUE;
        int cid = IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_ALL_USER_REQUEST_VALUE;
        imSocketManager.sendRetryRequest(imAllUserReq, sid, cid, new Packetlistener(60 * 1000) {

            @Override
            public void onSuccess(Object response) {
                logger.d("reqGetAllUsers onSuccess" + Thread.currentThread());
                // A reply that arrives after logout is ignored and posts nothing.
                if (!isLogined) {
                    logger.e("isLogout");
                    return;
                }

                try {
                    // The socket layer passes the body as a CodedInputStream; a parse error is
                    // reported as USER_FAIL.
                    IMBuddy.IMAllUserRsp imAllUserRsp = IMBuddy.IMAllUserRsp.parseFrom((CodedInputStream) response);

                    long startTime = System.currentTimeMillis();
                    logger.i("current thread name reqGetAllUsers 1: %s", Thread.currentThread().getName());
                    onRepAllUsers(imAllUserRsp);
                    long endTime = System.currentTimeMillis();

                    logger.d("Time:: " + (endTime - startTime));
                } catch (IOException e) {
                    triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_FAIL));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaild() {
                logger.d("reqGetAllUsers onFailed");
                if (!isLogined) {
                    logger.e("isLogout");
                    return;
                }
                triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_FAIL));
            }

            @Override
            public void onTimeout() {
                logger.d("reqGetAllUsers onTimeout");
                triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_TIMEOUT));
            }

        });
    }

    /**
     * Merges one part of the full user list. It checks the reply belongs to the login user, queues
     * or clears a timeout check, diffs each user against userMap, writes changed ones to the
     * caches and database, and on the final part requests online status, saves the timeline,
     * re-sorts and posts USER_UPDATE.
     */
    public void onRepAllUsers(IMBuddy.IMAllUserRsp imAllUserRsp) {
        logger.i("contact#onRepAllUsers");
        int userId = imAllUserRsp.getUserId();
        int latestUpdateTime = imAllUserRsp.getLatestUpdateTime();
        boolean isAllData = false;
        logger.i("contact#onRepAllUsers latestUpdateTime : %d", latestUpdateTime);
        // Only the final part carries a positive update time. For example 0 means more parts
        // follow, while a value above 0 both marks the end and is saved as the next request's
        // starting point.
        if (latestUpdateTime > 0) {
            // 表示可以设置时间
            isAllData = true;
        }

        int loginId = IMLoginManager.instance().getLoginId();

        // A reply for another user id is rejected as a whole and reported as USER_FAIL, which also
        // drops the connection.
        if (userId != loginId) {
            logger.e("[fatal error] userId not equels loginId ,cause by onRepAllUsers");
            // 触发错误
            triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_FAIL));
            return;
        }

        // A final part clears pending WAIT_FOR_USER_TIME_OUT checks. A partial part queues one at
        // once.
        waitOutOfTime(60 * 1000, isAllData, WAIT_FOR_USER_TIME_OUT);

        int count = imAllUserRsp.getUserListCount();
        logger.d("contact#user time %d -- cnt:%d", onRepAllUsersTime++, count);
        // An empty reply means nothing changed since the saved time, so the else branch finishes
        // at once with USER_LATEST.
        if (count > 0) {
            SparseArray<Integer> userSparseArray = new SparseArray<Integer>();
            List<IMBaseDefine.UserInfo> changeList = imAllUserRsp.getUserListList();
            // 需要存储的
            ArrayList<UserEntity> needDb = new ArrayList<UserEntity>();
            // userLoading 状态
            onDataloading(DATA_LOAD_ING);
            for (IMBaseDefine.UserInfo userInfo : changeList) {
                if (!isLogined) {
                    logger.e("isLogout");
                    return;
                }

                UserEntity entity = ProtoBuf2JavaBean.getUserEntity(userInfo);
                if (null != entity) {
                    int curUserId = entity.getPeerId();
                    userSparseArray.put(curUserId, curUserId);
                    // Users equal to the cached entry are skipped, so only new or changed users
                    // reach the maps and the database write.
                    boolean isContainAndSame = false;
                    UserEntity userEntity = userMap.get(curUserId);
                    if (userEntity != null)
                        isContainAndSame = userEntity.equals(entity);
                    if (!isContainAndSame) {
                        userMap.put(curUserId, entity);
                        uuidMap.put(entity.getUserUuid(), curUserId);
                        if (entity.getStatus() == DBConstant.USER_STATUS_ENABLE)
                            mailMap.put(entity.getUserName(), curUserId);

                        needDb.add(entity);
                        logger.d("请求获取用户数据 0: " + entity.toString());
                    }
                }
            }

            // Any change marks the contact list for re-sorting, so getContactSortedList sorts
            // afresh instead of returning the cached list.
            if (!needDb.isEmpty())
                isNeedResortContactList = true;

            logger.d("获取所有用户的信息！！-------===one part of users size ====---------" + needDb.size());

            long startTime = System.currentTimeMillis();
            dbInterface.batchInsertOrUpdateUser(needDb);
            long endTime = System.currentTimeMillis();
            logger.d("insert db time:" + (endTime - startTime));

            // The database write comes between the two checks, so logout is checked again before
            // reporting progress.
            if (!isLogined) {
                logger.e("isLogout");
                return;
            }

            onDataloading(DATA_LOAD_FINISH);

            // Non-final parts end here without an event; only the final part moves the chain
            // forward.
            if (isAllData) {
                reqGetIMUsersStat(getContactIdList());
                configSp.setTimeLine(ConfigurationSp.TimeLine.USER_UPDATE_TIME, latestUpdateTime);
                doGetSortedContactList();
                isNetUserInitOk = true;
                triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_UPDATE));
            }
        } else {
            // 用户没有更新
            reqGetIMUsersStat(getContactIdList());
            // Online status is still refreshed for all enabled users even when the user list
            // itself is unchanged.
            isNetUserInitOk = true;
            triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_LATEST));
        }

    }

    /**
     * For a final part (isAllData true) it removes pending checks of handleWhat. Otherwise it
     * posts a check message at once; the delay comes from the caller, such as a timer that fired
     * after 60 s, and the handler decides from the reply counters whether to report a timeout.
     */
    public void waitOutOfTime(long timeout, boolean isAllData, int handleWhat) {
        if (isAllData) {
            if (handler != null) {
                handler.removeMessages(handleWhat);
            }
        } else {
            // arg1 repeats the code and arg2 carries the timeout in ms, cast to int; handleMessage
            // switches on what.
            Message message = new Message();
            message.what = handleWhat;
            message.arg1 = handleWhat;
            message.arg2 = (int) timeout;
            handler.sendMessage(message);
        }
    }

    /**
     * The timer tasks and onRepAllUsers pass these codes to waitOutOfTime.
     */
    private final int WAIT_FOR_DEPT_TIME_OUT = 1;
    private final int WAIT_FOR_USER_TIME_OUT = 2;
    private final int WAIT_FOR_POSITION_TIME_OUT = 3;

    /**
     * Runs timeout checks posted by waitOutOfTime. For each list, if replies were counted since
     * the previous check it records the new count and stays quiet; otherwise it posts the matching
     * timeout Org_Struct_Event.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WAIT_FOR_DEPT_TIME_OUT: {
                    // Example: two parts arrived (onRepAllDeptTime 2, previous 0), so previous
                    // becomes 2 and no timeout is posted; if the next check still sees 2 against
                    // 2, DEPT_TIMEOUT is posted.
                    if (onRepAllDeptTime > onPreRepAllDeptTime) {
                        onPreRepAllDeptTime = onRepAllDeptTime;
                        return;
                    }
                    logger.e("----- onRepAllUsers ,cause by out of time !!");
                    triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.DEPT_TIMEOUT));
                }
                    break;

                // Same counter comparison for positions, posting POSITION_TIMEOUT when no part
                // arrived since the last check.
                case WAIT_FOR_POSITION_TIME_OUT: {
                    if (onRepAllPositionTime > onPreRepAllPositionTime) {
                        onPreRepAllPositionTime = onRepAllPositionTime;
                        return;
                    }
                    logger.e("----- onRepAllUsers ,cause by out of time !!");
                    triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.POSITION_TIMEOUT));
                }
                    break;

                // Same for users. Both user reply handlers increment onRepAllUsersTime, so either
                // one can satisfy this check.
                case WAIT_FOR_USER_TIME_OUT: {
                    if (onRepAllUsersTime > onPreRepAllUsersTime) {
                        onPreRepAllUsersTime = onRepAllUsersTime;
                        return;
                    }
                    logger.e("----- onRepAllUsers ,cause by out of time !!");
                    triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_TIMEOUT));
                }
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Whether the last reply of each list was its final part; the timer tasks pass these to
     * waitOutOfTime, so a completed list only clears pending checks.
     */
    private boolean isGetAllDeptData = false;
    private boolean isGetAllPositionData = false;
    private boolean isGetAllUserData = false;
    private int reqAllDeptTimeOut = 5000;
    private int reqAllPositionTimeOut = 5000;
    private int reqAllUserTimeOut = 5000;

    /**
     * One java.util.Timer per list; each start cancels the old one, and a final reply cancels it,
     * which drops its pending task.
     */
    private Timer deptTimer = null;
    private Timer positionTimer = null;
    private Timer userTimer = null;

    /**
     * One-shot check, timeout ms after the request. If isGetAllDeptData is already true it only
     * clears pending WAIT_FOR_DEPT_TIME_OUT messages. Otherwise it queues a check. onRepDepartment
     * cancels deptTimer on a complete reply.
     */
    private void startDeptTask(long timeout) {
        // A Timer cannot be scheduled again after cancel, so a new one is created for every
        // request.
        if (deptTimer != null) {
            deptTimer.cancel();
        }
        deptTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer's own thread; waitOutOfTime hands the check to the handler.
                // The flag is read when the task runs, not when it is scheduled.
                waitOutOfTime(60 * 1000, isGetAllDeptData, WAIT_FOR_DEPT_TIME_OUT);
            }
        };
        deptTimer.schedule(task, timeout);
    }

    /**
     * Same one-shot pattern with WAIT_FOR_POSITION_TIME_OUT. onRepPosition cancels positionTimer
     * on a complete reply.
     */
    private void startPositionTask(long timeout) {
        // Cleared first so the final flag from the previous round cannot suppress this round's
        // check.
        isGetAllPositionData = false;
        if (positionTimer != null) {
            positionTimer.cancel();
        }
        positionTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                waitOutOfTime(60 * 1000, isGetAllPositionData, WAIT_FOR_POSITION_TIME_OUT);
            }
        };
        positionTimer.schedule(task, timeout);
    }

    /**
     * Same one-shot pattern with WAIT_FOR_USER_TIME_OUT. onRepIMAllUserLite cancels userTimer on a
     * complete reply.
     */
    private void startUserTask(long timeout) {
        // Cleared first, like the position flag, so each user round starts as not complete.
        isGetAllUserData = false;
        if (userTimer != null) {
            userTimer.cancel();
        }
        userTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                waitOutOfTime(60 * 1000, isGetAllUserData, WAIT_FOR_USER_TIME_OUT);
            }
        };
        userTimer.schedule(task, timeout);
    }

    /**
     * Returns the cached user only when enabled; disabled and unknown ids both give null, so
     * callers cannot tell the two apart.
     */
    public UserEntity findContact(int buddyId) {
        UserEntity entity = userMap.get(buddyId);

        if (entity != null) {
            if (entity.getStatus() != DBConstant.USER_STATUS_ENABLE)
                entity = null;
        }
        return entity;
    }

    /**
     * Looks a user up by uuid (type 1) or user name (type 2), then applies findContact's enabled
     * filter. Empty input, a type of 0 or less, any other type, or a miss returns null.
     */
    public UserEntity findContact(String input, int type) {

        UserEntity entity = null;
        if (TextUtils.isEmpty(input) || type <= 0)
            return entity;

        Integer userId = null;
        if (type == 1)
            userId = uuidMap.get(input);
        else if (type == 2)
            userId = mailMap.get(input);
        if (userId != null)
            entity = findContact(userId);

        return entity;
    }

    /**
     * Returns 0 when the uuid is not cached; the sync notify handlers treat 0 as unknown.
     */
    public int getUserPeerId(String uuid) {
        if (uuidMap.containsKey(uuid))
            return uuidMap.get(uuid);
        else
            return 0;
    }

    // ---------------------------模块间BusinessLogic-------------------------------

    // 请求获取详细信息--批量获取
    private List<Integer> reqDetailList = new ArrayList<Integer>();

    /**
     * Wraps one id in a new mutable list, since reqGetDetaillUsers may remove items from the list
     * it is given.
     */
    public void reqGetDetaillUser(int userId) {
        List<Integer> userIds = new ArrayList<Integer>();
        userIds.add(userId);
        reqGetDetaillUsers(userIds);
    }

    /**
     * Requests full details for users not already being fetched. reqDetailList holds ids in
     * flight; they are removed again on success, failure or timeout, so a later call can ask for
     * them again.
     */
    public void reqGetDetaillUsers(final List<Integer> userIds) {

        logger.i("contact#contact#reqGetDetaillUsers");
        if (userIds == null || userIds.size() <= 0) {
            logger.i("contact#contact#reqGetDetaillUsers return,cause by null or empty");
            return;
        }

        // Removes from the caller's own list every id already in flight and records the rest.
        // Example: with 5 in flight, a call with [5, 7] sends only [7] and leaves 5 and 7 in
        // reqDetailList.
        Iterator<Integer> iterator = userIds.iterator();
        Integer userId = null;
        while (iterator.hasNext()) {
            userId = iterator.next();
            if (reqDetailList.contains(userId)) {
                iterator.remove();
            } else {
                reqDetailList.add(userId);
            }
        }

        // If every id was already in flight, no request is sent.
        if (userIds.isEmpty()) {
            logger.d("contact#contact#reqGetDetaillUsers return,cause by empty");
            return;
        }

        int loginId = IMLoginManager.instance().getLoginId();
        IMBuddy.IMUsersInfoReq imUsersInfoReq = IMBuddy.IMUsersInfoReq.newBuilder().setUserId(loginId)
                .addAllUserIdList(userIds).build();
        int sid = IMBaseDefine.ServiceID.SID_BUDDY_LIST_VALUE;
        int cid = IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_USER_INFO_REQUEST_VALUE;
        // Uses sendRequest, not sendRetryRequest; the callbacks hold userIds, the filtered list,
        // so they release exactly what this call added.
        imSocketManager.sendRequest(imUsersInfoReq, sid, cid, new Packetlistener() {
            @Override
            public void onSuccess(Object response) {
                // Ids are released before parsing, so a parse error does not leave them stuck in
                // the in-flight list.
                removeRepIds(reqDetailList, userIds);
                try {
                    IMBuddy.IMUsersInfoRsp imUsersInfoRsp = IMBuddy.IMUsersInfoRsp.parseFrom((CodedInputStream) response);
                    onRepDetailUsers(imUsersInfoRsp);
                } catch (IOException e) {
                    triggerEvent(UserInfoEvent.USER_INFO_NO_UPDATE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaild() {
                removeRepIds(reqDetailList, userIds);
                triggerEvent(UserInfoEvent.USER_INFO_NO_UPDATE);
            }

            @Override
            public void onTimeout() {
                removeRepIds(reqDetailList, userIds);
                triggerEvent(UserInfoEvent.USER_INFO_NO_UPDATE);
            }
        });
    }

    /**
     * removeAll drops every occurrence of each id in currentReqIds.
     */
    private void removeRepIds(List<Integer> allReqIds, List<Integer> currentReqIds) {
        allReqIds.removeAll(currentReqIds);
    }

    /**
     * Merges detailed user records: unchanged users are skipped, changed or new ones go into the
     * caches and database, and the login user's record also updates IMLoginManager. It posts
     * USER_UPDATE after a re-sort when anything changed, else USER_INFO_NO_UPDATE.
     */
    public void onRepDetailUsers(IMBuddy.IMUsersInfoRsp imUsersInfoRsp) {
        // Here the id is taken from the reply itself, not from IMLoginManager; it is only used to
        // spot the login user's own record.
        int loginId = imUsersInfoRsp.getUserId();

        boolean needEvent = false;
        List<IMBaseDefine.UserInfo> userInfoList = imUsersInfoRsp.getUserInfoListList();
        ArrayList<UserEntity> dbNeed = new ArrayList<UserEntity>();

        for (IMBaseDefine.UserInfo userInfo : userInfoList) {
            UserEntity userEntity = ProtoBuf2JavaBean.getUserEntity(userInfo);
            int userId = userEntity.getPeerId();
            UserEntity entity = userMap.get(userId);
            // An entry equal to the cached one is skipped.
            if (entity != null && entity.equals(userEntity)) {
                continue;
            }
            // 更新存在的用户
            needEvent = true;

            userMap.put(userId, userEntity);
            uuidMap.put(userEntity.getUserUuid(), userId);
            if (userEntity.getStatus() == DBConstant.USER_STATUS_ENABLE)
                mailMap.put(userEntity.getUserName(), userId);
            dbNeed.add(userEntity);

            if (userInfo.getUserId() == loginId) {
                IMLoginManager.instance().setLoginInfo(userEntity);
            }
        }
        logger.e("获取用户详细的信息-------------===one===---------------" + dbNeed.size());
        dbInterface.batchInsertOrUpdateUser(dbNeed);

        // 更新界面
        if (needEvent) {
            // The re-sort starts before the event, so the new sorted list is already being built
            // when subscribers react.
            doGetSortedContactList();
            triggerEvent(new UserEvent(UserEvent.Event.USER_UPDATE));
        } else {
            triggerEvent(UserInfoEvent.USER_INFO_NO_UPDATE);
        }

    }

    /**
     * Background task that rebuilds the department visibility map from departmentMap through
     * DeptTreeHelper. The new map is built into its own field and swapped into deptVisibilityMap
     * only in onPostExecute, so readers never see a half-filled map.
     */
    private class SortedDeptList extends AsyncTask<Object, Object, Object> {

        Map<String, DepartmentEntity> deptVisibilityMaps = new ConcurrentHashMap<String, DepartmentEntity>();

        @Override
        protected Object doInBackground(Object... params) {
            // do nothing for list deptinfo
            getDeptSortedList();
            // getDeptSortedList runs first and may clear isNeedResortDeptList; its returned list
            // is not kept by this task.
            DeptTreeHelper.getSortedDeptMap(deptVisibilityMaps, departmentMap);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, so the swap happens there; a cancelled task
            // never reaches it and the previous map stays.
            super.onPostExecute(o);
            // 获取完成可见范围内的人
            deptVisibilityMap = deptVisibilityMaps;
        }
    }

    /**
     * Set when department or position replies change anything; getDeptSortedList clears it when it
     * sorts.
     */
    private boolean isNeedResortDeptList = false;
    private List<DepartmentEntity> departList = new ArrayList<DepartmentEntity>();
    private SortedDeptList sortedDeptList = null;

    /**
     * Returns a new list of all cached departments, ascending by priority; equal priorities keep
     * the order the map's values came in, as Collections.sort is stable.
     */
    public List<DepartmentEntity> getDepartmentSortedList() {

        List<DepartmentEntity> departmentList = new ArrayList<DepartmentEntity>(departmentMap.values());
        Collections.sort(departmentList, new Comparator<DepartmentEntity>() {
            public int compare(DepartmentEntity node1, DepartmentEntity node2) {
                int node1Priority = node1.getPriority();
                int node2Priority = node2.getPriority();
                if (node1Priority > node2Priority)
                    return 1;
                else if (node1Priority < node2Priority)
                    return -1;
                else
                    return 0;
            }
        });

        return departmentList;
    }

    public List<DepartmentEntity> getDeptSortedList() {
        // Returns departList when its size matches departmentMap and no re-sort is pending;
        // otherwise clears the flag and returns a fresh priority sort.
        if ((departmentMap.size() == departList.size()) && !isNeedResortDeptList) {
            return departList;
        } else {
            isNeedResortDeptList = false;
            return getDepartmentSortedList();
        }
    }

    private void doGetSortedDeptList() {
        // A task still running is cancelled before the new one starts, so the older result is not
        // applied.
        if (sortedDeptList != null && sortedDeptList.getStatus() == AsyncTask.Status.RUNNING) {
            sortedDeptList.cancel(true);
            sortedDeptList = null;
        }
        sortedDeptList = new SortedDeptList();
        sortedDeptList.execute();
    }

    /**
     * Background task that sorts all cached users by pinyin and, on the main thread, replaces
     * contactList with the result.
     */
    private class SortedContactList extends AsyncTask<Object, Object, Object> {

        List<UserEntity> tempUserList = null;

        @Override
        protected Object doInBackground(Object... params) {
            tempUserList = getContactSortedList(userMap);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            contactList = tempUserList;
        }
    }

    /**
     * Last sorted contacts published by SortedContactList; getContactSortedList and
     * getSearchContactList use it while its size still matches userMap.
     */
    private List<UserEntity> contactList = new ArrayList<UserEntity>();
    /**
     * Set by user list replies that changed anything; the no-argument getContactSortedList clears
     * it when it sorts afresh.
     */
    private boolean isNeedResortContactList = false;
    private SortedContactList sortedContactList = null;

    /**
     * Sorts a copy of the given map's values; the map itself is not changed, but missing pinyin is
     * written into the user entities during comparison.
     */
    public List<UserEntity> getContactSortedList(final Map<Integer, UserEntity> userMap) {

        List<UserEntity> contactList = new ArrayList<UserEntity>(userMap.values());
        Collections.sort(contactList, new Comparator<UserEntity>() {
            public int compare(UserEntity user1, UserEntity user2) {
                int result;

                // 拼音可能尚未生成，先补齐再比较
                if (null == user1.getPinyinElement().pinyin)
                    PinYin.getPinYin(user1.getMainName(), user1.getPinyinElement());
                if (null == user2.getPinyinElement().pinyin)
                    PinYin.getPinYin(user2.getMainName(), user2.getPinyinElement());

                // A pinyin starting with "#" sorts after every name without one. All other pairs
                // compare ignoring case. Example: "#abc" against "li" puts "li" first.
                if (user1.getPinyinElement().pinyin.startsWith("#")
                        && user2.getPinyinElement().pinyin.startsWith("#"))
                    result = user1.getPinyinElement().pinyin.compareToIgnoreCase(user2.getPinyinElement().pinyin);
                else if (user2.getPinyinElement().pinyin.startsWith("#"))
                    result = -1;
                else if (user1.getPinyinElement().pinyin.startsWith("#"))
                    result = 1;
                else {
                    result = user1.getPinyinElement().pinyin.compareToIgnoreCase(user2.getPinyinElement().pinyin);
                }
                return result;
            }
        });

        return contactList;
    }

    /**
     * Returns the cached contactList when its size matches userMap and no re-sort is pending;
     * otherwise clears the flag and sorts now on the calling thread. The fresh result is returned
     * but not stored.
     */
    public List<UserEntity> getContactSortedList() {
        if ((userMap.size() == contactList.size()) && !isNeedResortContactList) {
            return contactList;
        } else {
            isNeedResortContactList = false;
            return getContactSortedList(userMap);
        }
    }

    /**
     * As with departments, a still-running sort is cancelled so its older result is not applied.
     */
    private void doGetSortedContactList() {
        if (sortedContactList != null && sortedContactList.getStatus() == AsyncTask.Status.RUNNING) {
            sortedContactList.cancel(true);
            sortedContactList = null;
        }
        sortedContactList = new SortedContactList();
        sortedContactList.execute();
    }

    /**
     * Collects ids of enabled users only; this is the list the online status request asks about.
     */
    public List<Integer> getContactIdList() {
        List<UserEntity> contactList = new ArrayList<UserEntity>(userMap.values());
        List<Integer> contactIdList = new ArrayList<Integer>();
        for (UserEntity userEntity : contactList) {
            if (userEntity.getStatus() == DBConstant.USER_STATUS_ENABLE)
                contactIdList.add(userEntity.getPeerId());
        }
        return contactIdList;
    }

    /**
     * Searches contacts for key, leaving out assistants, disabled users, users whose contact
     * status is not CONTACT_STATUS_SHOW, users with no duties and the login user. Matches are
     * placed by DeptTreeHelper.insertUser using deptVisibilityMap. The sorted contactList is
     * walked when it is in step with userMap, otherwise the unsorted map entries.
     */
    public List<UserEntity> getSearchContactList(String key) {
        int loginUserId = IMLoginManager.instance().getLoginId();
        List<UserEntity> searchList = new ArrayList<UserEntity>();
        // A size mismatch is taken to mean contactList is stale, for example after a user was
        // added before the background sort finished.
        if ((contactList == null) || (contactList.size() != userMap.size())) {
            Set<java.util.Map.Entry<Integer, UserEntity>> userSet = userMap.entrySet();
            for (java.util.Map.Entry<Integer, UserEntity> entry : userSet) {
                UserEntity user = entry.getValue();
                if (!user.isAssistant() && (user.getStatus() == DBConstant.USER_STATUS_ENABLE) && (user.getContactStatus() == DBConstant.CONTACT_STATUS_SHOW)
                        && !user.getlistUserDuties().isEmpty() && (user.getPeerId() != loginUserId))
                    if (IMUIHelper.handleContactSearch(key, user)) {
                        DeptTreeHelper.insertUser(user, searchList, deptVisibilityMap);
                    }
            }
        } else {
            for (UserEntity user : contactList) {
                if (!user.isAssistant() && (user.getStatus() == DBConstant.USER_STATUS_ENABLE) && (user.getContactStatus() == DBConstant.CONTACT_STATUS_SHOW)
                        && !user.getlistUserDuties().isEmpty() && (user.getPeerId() != loginUserId))
                    if (IMUIHelper.handleContactSearch(key, user)) {
                        DeptTreeHelper.insertUser(user, searchList, deptVisibilityMap);
                    }
            }
        }
        return searchList;
    }

    boolean isGetAllDataFlag = false;

    // 请求获取部门信息

    public void reqGetDepartment(int lastUpdateTime) {
        // Resets the part counter so the timeout checks measure this request only. The request
        // carries the login id and the last saved department time.
        onRepAllDeptTime = 0;
        logger.i("contact#reqGetDepartment");
        int userId = IMLoginManager.instance().getLoginId();
        IMBuddy.IMDepartmentReq imDepartmentReq = IMBuddy.IMDepartmentReq.newBuilder().setUserId(userId)
                .setLatestUpdateTime(lastUpdateTime).build();
        int sid = IMBaseDefine.ServiceID.SID_BUDDY_LIST_VALUE;
        int cid = IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_DEPARTMENT_REQUEST_VALUE;
        logger.e("发送组织架构请求······");
        // Parse errors and failures post DEPT_FAIL and a timeout posts DEPT_TIMEOUT; triggerEvent
        // drops the connection for both.
        imSocketManager.sendRetryRequest(imDepartmentReq, sid, cid, new Packetlistener(60 * 1000) {
            @Override
            public void onSuccess(Object response) {
                try {
                    IMBuddy.IMDepartmentRsp imDepartmentRsp = IMBuddy.IMDepartmentRsp.parseFrom((CodedInputStream) response);
                    onRepDepartment(imDepartmentRsp);
                } catch (IOException e) {
                    triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.DEPT_FAIL));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaild() {
                triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.DEPT_FAIL));
            }

            @Override
            public void onTimeout() {
                triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.DEPT_TIMEOUT));
            }
        });

    }

    /**
     * Merges one part of the department list. A final part (positive update time) cancels the
     * timeout checks and timer; an empty reply ends with DEPT_LATEST; otherwise changed
     * departments go to the cache and database, and the final part re-sorts, saves the timeline
     * and posts DEPT_UPDATE, which starts the position request.
     */
    public void onRepDepartment(IMBuddy.IMDepartmentRsp imDepartmentRsp) {
        logger.i("contact#onRepDepartment");

        int userId = imDepartmentRsp.getUserId();
        int latestUpdateTime = imDepartmentRsp.getLatestUpdateTime();
        logger.i("onRepDepartment  ;;  lastTime----->" + latestUpdateTime);
        boolean isAllData = false;
        if (latestUpdateTime > 0) {
            isAllData = true;
        }
        // Stored for the timer task, so a check that fires after the final part only clears
        // messages.
        isGetAllDeptData = isAllData;
        if (isAllData) {
            // 取消定时任务
            handler.removeMessages(WAIT_FOR_DEPT_TIME_OUT);
            if (deptTimer != null) {
                deptTimer.cancel();
            }
        }

        int count = imDepartmentRsp.getDeptListCount();
        logger.i("contact#department time : %d -- cnt:%d", onRepAllDeptTime++, count);
        // An empty part is handled before the user id check and counts as up to date, posting
        // DEPT_LATEST.
        if (count <= 0) {
            isNetDeptInitOk = true;
            triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.DEPT_LATEST));
            return;
        }

        int loginId = IMLoginManager.instance().getLoginId();
        if (userId != loginId) {
            logger.e("[fatal error] userId not equels loginId ,cause by onRepDepartment");
            // 触发错误
            triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.DEPT_FAIL));
            return;
        }
        // 通过UpdateTime是否大于0来判断： 当前的数据是否是全部的数据
        List<IMBaseDefine.DepartInfo> changeList = imDepartmentRsp.getDeptListList();
        ArrayList<DepartmentEntity> needDb = new ArrayList<DepartmentEntity>();
        // deptloading状态
        onDataloading(DATA_LOAD_ING);
        // Only departments that differ from the cached entry with the same uuid are stored; null
        // conversions are skipped.
        for (IMBaseDefine.DepartInfo departInfo : changeList) {
            DepartmentEntity entity = ProtoBuf2JavaBean.getDepartEntity(departInfo);
            if (null != entity) {
                boolean isContainAndSame = false;

                DepartmentEntity departmentEntity = departmentMap.get(entity.getDeptUuid());
                if (departmentEntity != null)
                    isContainAndSame = departmentEntity.equals(entity);
                if (!isContainAndSame) {
                    departmentMap.put(entity.getDeptUuid(), entity);
                    needDb.add(entity);
                    logger.d("DepartmentEntity 0： " + entity.toString());
                }
            }
        }

        // deptloading状态

        onDataloading(DATA_LOAD_FINISH);

        // Any change marks the department list for re-sorting.
        if (!needDb.isEmpty())
            isNeedResortDeptList = true;

        dbInterface.batchInsertOrUpdateDepart(needDb);
        // The final part resets both department counters, starts a background re-sort, saves
        // latestUpdateTime as the next request's start and posts DEPT_UPDATE.
        if (isAllData) {
            clearDeptReqTime();
            doGetSortedDeptList();
            configSp.setTimeLine(ConfigurationSp.TimeLine.DEPT_UPDATE_TIME, latestUpdateTime);
            isNetDeptInitOk = true;
            triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.DEPT_UPDATE));
        }

    }

    // 请求更新所有用户在线状态
    public void reqGetIMUsersStat(List<Integer> userIdList) {
        // Asks the server for the online status of the given ids; an empty list posts
        // USER_STATUS_FAIL without sending. The reply fills userStatus through onRepIMUsersStat.
        logger.i("contact#reqGetIMUsersStat userIdList size : %d", userIdList.size());
        int userId = IMLoginManager.instance().getLoginId();
        if (userIdList.isEmpty()) {
            triggerEvent(UserInfoEvent.USER_STATUS_FAIL);
            return;
        }
        IMBuddy.IMUsersStatReq usersStatReq = IMBuddy.IMUsersStatReq.newBuilder().setUserId(userId)
                .addAllUserIdList(userIdList).build();
        int sid = IMBaseDefine.ServiceID.SID_BUDDY_LIST_VALUE;
        int cid = IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_USERS_STATUS_REQUEST_VALUE;
        logger.e("发送联系人状态请求······");
        imSocketManager.sendRequest(usersStatReq, sid, cid, new Packetlistener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    IMBuddy.IMUsersStatRsp imUsersStatRsp = IMBuddy.IMUsersStatRsp.parseFrom((CodedInputStream) response);
                    onRepIMUsersStat(imUsersStatRsp);
                } catch (IOException e) {
                    triggerEvent(UserInfoEvent.USER_STATUS_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaild() {
                logger.e("UserInfoEvent.USER_STATUS_FAIL");
                triggerEvent(UserInfoEvent.USER_STATUS_FAIL);
            }

            @Override
            public void onTimeout() {
                logger.e("UserInfoEvent.USER_STATUS_FAIL");
                triggerEvent(UserInfoEvent.USER_STATUS_FAIL);
            }
        });
    }

    public void onRepIMUsersStat(IMBuddy.IMUsersStatRsp usersStatRsp) {
        logger.e("contact#onRspIMUsersStat");

        int userId = usersStatRsp.getUserId();
        List<IMBaseDefine.UserStat> userStatList = usersStatRsp.getUserStatListList();
        // An empty status list is reported as USER_INFO_NO_UPDATE, before the user id check.
        if (userStatList.size() <= 0) {
            logger.e("获取联系人状态失败！！！");
            triggerEvent(UserInfoEvent.USER_INFO_NO_UPDATE);
            return;
        }

        int loginId = IMLoginManager.instance().getLoginId();
        logger.e("loginId: " + loginId + "  :  userId: " + userId);
        if (userId != loginId) {
            logger.e("[fatal error] userId not equels loginId ,cause by onRspIMUsersStat");
            // 触发错误
            triggerEvent(UserInfoEvent.USER_STATUS_FAIL);
            return;
        }

        // Each entry overwrites the stored number for that user; users not in the reply keep their
        // previous status.
        for (IMBaseDefine.UserStat userStat : userStatList) {
            int curUserId = userStat.getUserId();
            IMBaseDefine.UserStatType userStatType = userStat.getStatus();
            int status = userStatType.getNumber();
            userStatus.put(curUserId, status);
        }
        logger.d("------------=-userCount=%d---userStatusSize=%d---userStatus=%s", userMap.size(), userStatus.size(),
                userStatus.toString());

        triggerEvent(UserInfoEvent.USER_STATUS_OK);
    }

    // 请求改变用户头像
    public void reqIMChangeAvatar(final String avatarUrl) {
        // Sends the new avatar url for the login user; on success onRepChangeAvatar stores it, and
        // every failure path posts USER_REQ_UPDATE_FAIL.
        logger.i("contact#reqGetDepartment");
        int userId = IMLoginManager.instance().getLoginId();
        IMBuddy.IMChangeAvatarReq imChangeAvatarReq = IMBuddy.IMChangeAvatarReq.newBuilder().setUserId(userId)
                .setAvatarUrl(avatarUrl).build();
        int sid = IMBaseDefine.ServiceID.SID_BUDDY_LIST_VALUE;
        int cid = IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_CHANGE_AVATAR_REQUEST_VALUE;
        logger.e("发送··req change user avatar····");
        imSocketManager.sendRequest(imChangeAvatarReq, sid, cid, new Packetlistener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    IMBuddy.IMChangeAvatarRsp imChangeAvatarRsp = IMBuddy.IMChangeAvatarRsp.parseFrom((CodedInputStream) response);
                    onRepChangeAvatar(imChangeAvatarRsp, avatarUrl);
                } catch (IOException e) {
                    triggerEvent(new UserEvent(UserEvent.Event.USER_REQ_UPDATE_FAIL));
                    e.printStackTrace();
                }

            }

            @Override
            public void onFaild() {
                logger.e("reqIMChangeAvatar onFaild");
                triggerEvent(new UserEvent(UserEvent.Event.USER_REQ_UPDATE_FAIL));
            }

            @Override
            public void onTimeout() {
                logger.e("reqIMChangeAvatar onTimeout");
                triggerEvent(new UserEvent(UserEvent.Event.USER_REQ_UPDATE_FAIL));
            }
        });
    }

    /**
     * Applies a confirmed avatar change to the cached login user. A non-zero result code or a
     * reply for another user posts USER_REQ_UPDATE_FAIL; otherwise the url passes through
     * IMUIHelper.getRealAvatarUrl, is saved to the database, and USER_REQ_UPDATE_SUCCESS carries
     * the entity.
     */
    private void onRepChangeAvatar(IMBuddy.IMChangeAvatarRsp imChangeAvatarRsp, String changeAvatar) {
        logger.i("contact#onRepDepartment");
        int userId = imChangeAvatarRsp.getUserId();
        int resultCode = imChangeAvatarRsp.getResultCode();
        logger.i("contact#resultCode :%d", resultCode);
        // 0 is the only result code treated as success.
        if (resultCode != 0) {
            triggerEvent(new UserEvent(UserEvent.Event.USER_REQ_UPDATE_FAIL));
            return;
        }

        int loginId = IMLoginManager.instance().getLoginId();
        if (userId != loginId) {
            logger.e("[fatal error] userId not equels loginId ,cause by reqIMChangeAvatar");
            // 触发错误
            triggerEvent(new UserEvent(UserEvent.Event.USER_REQ_UPDATE_FAIL));
            return;
        }

        UserEntity userEntity = userMap.get(userId);
        userEntity.setAvatar(IMUIHelper.getRealAvatarUrl(changeAvatar));
        userMap.put(userEntity.getPeerId(), userEntity);
        dbInterface.insertOrUpdateUser(userEntity);
        UserEvent event = new UserEvent(UserEvent.Event.USER_REQ_UPDATE_SUCCESS, userEntity);
        triggerEvent(event);
    }

    // 请求改变用户信息
    public void reqUpdateUser(UserEntity userEntity) {
        // Only the login user's own entity may be sent; null or another peer id posts
        // USER_REQ_UPDATE_FAIL at once.
        int userId = IMLoginManager.instance().getLoginId();
        if (userEntity == null || userId != userEntity.getPeerId()) {
            triggerEvent(new UserEvent(UserEvent.Event.USER_REQ_UPDATE_FAIL));
            return;
        }
        logger.d("开始修改个人资料了-------^-^-----" + userEntity.toString());
        // Copies the entity's fields into a protobuf UserInfo; duties, shield list and detail list
        // go through Java2ProtoBuf, and the product flags through getBuyProduct.
        IMBaseDefine.UserInfo userInfo = IMBaseDefine.UserInfo.newBuilder().setUserId(userEntity.getPeerId())
                .setUserGender(userEntity.getGender())
                .setUserNickName(userEntity.getMainName()).setUserRealName(userEntity.getRealName())
                .setAvatarUrl(userEntity.getAvatar())
                .setBirthday(userEntity.getBirthday()).setKeyword(userEntity.getKeyword())
                .setUserName(userEntity.getUserName()).setJobNumber(userEntity.getJobNumber())
                .setMobilePhone(userEntity.getMobile_phone()).setSignature(userEntity.getSignature())
                .setStatus(userEntity.getStatus()).addAllDutyList(Java2ProtoBuf.getDutyInfo(userEntity.getlistUserDuties()))
                .setBuyproduct(getBuyProduct(userEntity))
                .addAllBlackList(Java2ProtoBuf.getShieldUser(userEntity.getlistShieldUser()))
                .setContactStatus(userEntity.getContactStatus()).setUserUuid(userEntity.getUserUuid())
                .setCompanyname("").addAllAddInfoList(Java2ProtoBuf.getUserDetailList(userEntity.getlistUserDetail()))
                .build();
        // The UserInfo travels inside an IMUsersInfoRsp message sent under the change-user-info
        // command; the server's answer is parsed as IMUpdateUserRsp.
        IMBuddy.IMUsersInfoRsp imUsersInfoRsp = IMBuddy.IMUsersInfoRsp.newBuilder().setUserId(userId)
                .addUserInfoList(userInfo).build();
        int sid = IMBaseDefine.ServiceID.SID_BUDDY_LIST_VALUE;
        int cid = IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_CHANGE_USER_INFO_REQUEST_VALUE;
        imSocketManager.sendRequest(imUsersInfoRsp, sid, cid, new Packetlistener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    IMBuddy.IMUpdateUserRsp imUpdateUserRsp = IMBuddy.IMUpdateUserRsp.parseFrom((CodedInputStream) response);
                    onRepIMUpdateUser(imUpdateUserRsp);
                } catch (IOException e) {
                    logger.e("reqUpdateUser : onFaild");
                    triggerEvent(new UserEvent(UserEvent.Event.USER_REQ_UPDATE_FAIL));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaild() {
                logger.e("reqUpdateUser : onFaild");
                triggerEvent(new UserEvent(UserEvent.Event.USER_REQ_UPDATE_FAIL));
            }

            @Override
            public void onTimeout() {
                logger.e("reqUpdateUser : onTimeout");
                triggerEvent(new UserEvent(UserEvent.Event.USER_REQ_UPDATE_FAIL));
            }

        });
    }

    /**
     * Joins the enabled product flags with commas in a fixed order: IM, WORKFLOW, MAIL, BULLETIN,
     * CLOUDDISK, CONTACTS. Example: an entity with IM and MAIL only gives IM,MAIL.
     */
    private String getBuyProduct(UserEntity entity) {
        StringBuilder builder = new StringBuilder();
        if (entity.hasIM()) {
            builder.append("IM");
        }
        if (entity.hasWorkflow()) {
            // A comma is added only once something was appended, so the result never starts with a
            // comma.
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append("WORKFLOW");
        }
        if (entity.hasMail()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append("MAIL");
        }
        if (entity.hasBulletin()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append("BULLETIN");
        }
        if (entity.hasCloudDisk()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append("CLOUDDISK");
        }
        if (entity.hasContacts()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append("CONTACTS");
        }
        return builder.toString();
    }

    /**
     * Applies the server's confirmed profile to the cached login user: phone, avatar, signature,
     * gender, birthday, update time and detail list. A reply for another id returns silently; a
     * missing cache entry posts USER_INFO_FAIL.
     */
    private void onRepIMUpdateUser(IMBuddy.IMUpdateUserRsp imUpdateUserRsp) {
        logger.i("contact#onRepDepartment");
        int userId = imUpdateUserRsp.getUserId();

        int loginId = IMLoginManager.instance().getLoginId();
        if (userId != loginId) {
            logger.e("[fatal error] userId not equels loginId ,cause by reqIMChangeAvatar");
            return;
        }

        UserEntity userEntity = userMap.get(userId);
        if (userEntity == null) {
            triggerEvent(UserInfoEvent.USER_INFO_FAIL);
            return;
        }
        String strTelephone = imUpdateUserRsp.getStrPhone();
        String strAvatar = imUpdateUserRsp.getStrAvatar();
        String strSignature = imUpdateUserRsp.getStrSignature();
        int nSex = imUpdateUserRsp.getNSex();
        int strBirthday = imUpdateUserRsp.getBirthday();
        int latest_update_time = imUpdateUserRsp.getLatestUpdateTime();
        List<IMBaseDefine.UserDetails> userDetailsList = imUpdateUserRsp.getUserDetailsListList();

        userEntity.setMobile_phone(strTelephone);
        userEntity.setAvatar(IMUIHelper.getRealAvatarUrl(strAvatar));
        userEntity.setSignature(strSignature);
        userEntity.setGender(nSex);
        userEntity.setBirthday(strBirthday);
        userEntity.setUpdated(latest_update_time);
        userEntity.setlistUserDetail(ProtoBuf2JavaBean.transToListUserDetail(userDetailsList));
        userMap.put(userEntity.getPeerId(), userEntity);
        // The uuid and name maps are refreshed too, with the name map again limited to enabled
        // users.
        uuidMap.put(userEntity.getUserUuid(), userEntity.getPeerId());
        if (userEntity.getStatus() == DBConstant.USER_STATUS_ENABLE)
            mailMap.put(userEntity.getUserName(), userEntity.getPeerId());
        dbInterface.insertOrUpdateUser(userEntity);
        logger.d("modify user info successful ！！" + userMap.get(userEntity.getPeerId()));
        UserEvent event = new UserEvent(UserEvent.Event.USER_REQ_UPDATE_SUCCESS, userEntity);
        triggerEvent(event);
    }

    // ---------------------------internal/external BusinessLogic-------------------------------
    // 通知用户头像信息
    public void onNotifyUserAvatar(IMBuddy.IMChangeAvatarNotify imChangeAvatarNotify) {
        // Avatar notify for any user; unknown ids are ignored with no event. The update time comes
        // from IMTimeManager's server time, not from the notify.
        logger.i("contact#imChangeAvatarNotify");
        int userId = imChangeAvatarNotify.getUserId();
        String strAvatar = imChangeAvatarNotify.getAvatarUrl();
        UserEntity userEntity = userMap.get(userId);
        if (userEntity != null) {
            userEntity.setAvatar(IMUIHelper.getRealAvatarUrl(strAvatar));
            userEntity.setUpdated(IMTimeManager.instance().getServerTime());
            userMap.put(userEntity.getPeerId(), userEntity);
            dbInterface.insertOrUpdateUser(userEntity);

            logger.d("UserEvent USER_AVATAR_UPDATE peerId : %d -- mainName : %s -- avatar : %s",
                    userEntity.getPeerId(), userEntity.getMainName(), userEntity.getAvatar());
            triggerEvent(new UserEvent(UserEvent.Event.USER_AVATAR_UPDATE, userEntity));
        }
    }

    // 通知用户信息
    public void onNotifyUserInfo(IMBuddy.IMUpdateUserNotify imUpdateUserNotify) {
        // Profile notify: updates the cached user's phone, avatar, signature, gender, birthday and
        // details, stamps the server time, saves and posts USER_UPDATE. uuidMap and mailMap are
        // not touched, since uuid and name are not among the applied fields.
        logger.i("contact#imUpdateUserNotify");
        int userId = imUpdateUserNotify.getUserId();
        UserEntity userEntity = userMap.get(userId);
        if (userEntity == null) {
            triggerEvent(UserInfoEvent.USER_INFO_NO_UPDATE);
            return;
        }
        String strTelephone = imUpdateUserNotify.getStrPhone();
        String strAvatar = imUpdateUserNotify.getStrAvatar();
        String strSignature = imUpdateUserNotify.getStrSignature();
        int nSex = imUpdateUserNotify.getNSex();
        int strBirthday = imUpdateUserNotify.getBirthday();
        List<IMBaseDefine.UserDetails> userDetailsList = imUpdateUserNotify.getUserDetailsListList();

        userEntity.setMobile_phone(strTelephone);
        userEntity.setAvatar(IMUIHelper.getRealAvatarUrl(strAvatar));
        userEntity.setSignature(strSignature);
        userEntity.setGender(nSex);
        userEntity.setBirthday(strBirthday);
        userEntity.setUpdated(IMTimeManager.instance().getServerTime());
        userEntity.setlistUserDetail(ProtoBuf2JavaBean.transToListUserDetail(userDetailsList));

        userMap.put(userEntity.getPeerId(), userEntity);
        dbInterface.insertOrUpdateUser(userEntity);
        logger.d("通知修改个人资料成功！！" + userEntity.toString());
        UserEvent userEvent = new UserEvent(UserEvent.Event.USER_UPDATE, userEntity);
        triggerEvent(userEvent);

    }

    // 通知用户个性签名信息
    public void onNotifyUserNagure(IMBuddy.IMUpdateUserNagureNotify imUpdateUserNagureNotify) {
        // Signature-only notify: an unknown user posts USER_INFO_NO_UPDATE; a known one gets the
        // new signature and server time, is saved, and USER_SIGNATURE_UPDATE is posted.
        logger.i("contact#imUpdateUserNagureNotify");
        int userId = imUpdateUserNagureNotify.getUserId();
        String strSignature = imUpdateUserNagureNotify.getNagure();
        UserEntity userEntity = userMap.get(userId);
        if (userEntity == null) {
            triggerEvent(UserInfoEvent.USER_INFO_NO_UPDATE);
            return;
        }
        userEntity.setSignature(strSignature);
        userEntity.setUpdated(IMTimeManager.instance().getServerTime());
        userMap.put(userEntity.getPeerId(), userEntity);
        dbInterface.insertOrUpdateUser(userEntity);
        logger.d("UserEvent USER_SIGNATURE_UPDATE peerId : %d -- mainName : %s -- signature : %s",
                userEntity.getPeerId(), userEntity.getMainName(), userEntity.getSignature());
        triggerEvent(new UserEvent(UserEvent.Event.USER_SIGNATURE_UPDATE, userEntity));
    }

    // 判断部门是否可见
    public boolean isVisibiableDept(String deptUuid) {
        // An empty uuid ends the walk: reaching it means every department up the chain was found.
        if (TextUtils.isEmpty(deptUuid)) {
            return true;
        }
        DepartmentEntity currentEntity = departmentMap.get(deptUuid);
        // Walks parents recursively. Example: B with parent A, and A with an empty parent, gives
        // true; if any uuid on the way is missing from departmentMap, the result is false.
        return null == currentEntity ? false : isVisibiableDept(currentEntity.getParentDeptUuid());
    }

    // 获取用户部门
    public String getUserDepart(String deptUuid) {
        // Builds the path of department names from the top down, joined by slashes. Example: C
        // under B under A, where A's parent is not cached, gives A/B/C; an unknown uuid gives an
        // empty string.
        String userDept = "";
        DepartmentEntity currentDepart = departmentMap.get(deptUuid);

        if (currentDepart != null) {
            // Both branches build the name the same way; recursing on an uncached parent returns
            // an empty string, which is where the path stops.
            if (departmentMap.containsKey(currentDepart.getParentDeptUuid())) {

                userDept = currentDepart.getDepartName();
                String depart = getUserDepart(currentDepart.getParentDeptUuid());
                userDept = ((depart.equals("") ? "" : depart + "/") + userDept);

            } else {

                userDept = currentDepart.getDepartName();
                String depart = getUserDepart(currentDepart.getParentDeptUuid());
                userDept = ((depart.equals("") ? "" : depart + "/") + userDept);
            }
        }
        return userDept;
    }

    // 通知用户在线状态
    public void onNotifyUserStat(IMBuddy.IMUserStatNotify imUserStatNotify) {
        // Stores one user's new status number and posts USER_STATUS_UPDATE; the user does not need
        // to be in userMap.
        IMBaseDefine.UserStat userStat = imUserStatNotify.getUserStat();
        int curUserId = userStat.getUserId();
        IMBaseDefine.UserStatType userStatType = userStat.getStatus();
        int status = userStatType.getNumber();
        userStatus.put(curUserId, status);
        triggerEvent(UserInfoEvent.USER_STATUS_UPDATE);
    }

    /**
     * Asks the server to set the shield status for one peer; a null peer posts SHIELD_USER_FAIL
     * without sending. The peer and type are captured for onRepShieldUser, which checks the reply
     * against them.
     */
    public void reqShieldUser(final PeerEntity entity, final int shieldType) {
        if (entity == null) {
            // 提示错误
            logger.i("UserEntity do not exist!");
            triggerEvent(new UserEvent(UserEvent.Event.SHIELD_USER_FAIL));
            return;
        }

        final int loginId = IMLoginManager.instance().getLoginId();
        IMBuddy.IMUserShieldReq shieldReq = IMBuddy.IMUserShieldReq.newBuilder().setUserId(loginId)
                .setPeerId(entity.getPeerId())
                .setShieldStatus(shieldType)
                .build();
        int sid = IMBaseDefine.ServiceID.SID_BUDDY_LIST_VALUE;
        int cid = IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_USER_SHIELD_REQUEST_VALUE;

        imSocketManager.sendRequest(shieldReq, sid, cid, new Packetlistener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    IMBuddy.IMUserShieldRsp imUserShieldRsp = IMBuddy.IMUserShieldRsp.parseFrom((CodedInputStream) response);
                    onRepShieldUser(imUserShieldRsp, loginId, entity, shieldType);
                } catch (IOException e) {
                    logger.e("reqShieldUser parse error!");
                    triggerEvent(new UserEvent(UserEvent.Event.SHIELD_USER_FAIL));
                }
            }

            @Override
            public void onFaild() {
                logger.e("reqShieldUser fail!");
                triggerEvent(new UserEvent(UserEvent.Event.SHIELD_USER_FAIL));
            }

            @Override
            public void onTimeout() {
                logger.e("reqShieldUser timeout!");
                triggerEvent(new UserEvent(UserEvent.Event.SHIELD_USER_TIMEOUT));
            }
        });
    }

    /**
     * Applies a confirmed shield change to the login user's shield list. The result code must be 0
     * and the reply's peer and user ids must match the request; shieldType 0 removes the peer, any
     * other value stores it.
     */
    public void onRepShieldUser(IMBuddy.IMUserShieldRsp imUserShieldRsp, int loginId,
                                PeerEntity shieldEntity, int shieldType) {

        int resCode = imUserShieldRsp.getResultCode();
        int userId = imUserShieldRsp.getUserId();
        int peerId = imUserShieldRsp.getPeerId();
        logger.d("onRepShieldUser resCode is %d, userId  is %d, peerId  is %d", resCode, userId, peerId);
        if (resCode != 0) {
            triggerEvent(new UserEvent(UserEvent.Event.SHIELD_USER_FAIL));
            return;
        }
        if (shieldEntity.getPeerId() != peerId || userId != loginId) {
            triggerEvent(new UserEvent(UserEvent.Event.SHIELD_USER_FAIL));
            return;
        }
        // findContact returns null for a disabled login user, which ends in SHIELD_USER_FAIL.
        UserEntity userEntity = this.findContact(userId);
        if (userEntity != null) {
            SparseIntArray shieldArray = userEntity.getlistShieldUser();
            if (shieldType == 0) {
                shieldArray.delete(peerId);
            } else {
                shieldArray.put(peerId, shieldType);
            }
            // The SparseIntArray edited above is turned back into the entity's stored list form
            // before saving.
            userEntity.setlistShieldUsers(userEntity.transToListShield(shieldArray));
            logger.d("ShieldStatus _________<> " + shieldType);

            dbInterface.insertOrUpdateUser(userEntity);
            // Only shieldType 1 turns the forbidden flag on; any other value, including 0, turns
            // it off. The session key is built from the login user id and the single-chat type.
            boolean forbidden = shieldType == 1 ? true : false;
            IMUnreadMsgManager.instance().setForbidden(EntityChangeEngine.getSessionKey(userId, DBConstant.SESSION_TYPE_SINGLE), forbidden);
            triggerEvent(new UserEvent(UserEvent.Event.SHIELD_USER_SUCCESS, userEntity, (UserEntity) shieldEntity));
        } else {
            triggerEvent(new UserEvent(UserEvent.Event.SHIELD_USER_FAIL));
        }
    }

    // 通知用户同步信息
    public void onIMUserSyncNotify(IMBuddy.IMUserSyncNotify imUserSyncNotify) {
        // Handles user add, delete, modify, disable and enable pushed by the server. Only notifies
        // addressed to the login user are applied; others are ignored.
        int userId = imUserSyncNotify.getUserId();
        int loginId = IMLoginManager.instance().getLoginId();
        if (loginId == userId) {
            int syncUserId = imUserSyncNotify.getSyncUserId();
            logger.i("notify#onIMUserSyncNotify userId : %d -- syncType : %s -- syncUserId : %s", userId, imUserSyncNotify
                    .getSyncType().name(), syncUserId);
            switch (imUserSyncNotify.getSyncType()) {
                case DATA_SYNC_TYPE_ADD_USER: {
                    // A new entity is filled from the notify and replaces any cached entry under
                    // syncUserId; then the contact list is re-sorted and USER_ADD posted.
                    UserEntity userEntity = new UserEntity();
                    ProtoBuf2JavaBean.getUserEntity(userEntity, imUserSyncNotify);
                    logger.d("notify#UserEvent DATA_SYNC_TYPE_ADD_USER peerId : %d -- mainName : %s",
                            userEntity.getPeerId(), userEntity.getMainName());
                    userMap.put(syncUserId, userEntity);
                    uuidMap.put(userEntity.getUserUuid(), syncUserId);
                    if (userEntity.getStatus() == DBConstant.USER_STATUS_ENABLE)
                        mailMap.put(userEntity.getUserName(), syncUserId);
                    doGetSortedContactList();
                    dbInterface.insertOrUpdateUser(userEntity);
                    triggerEvent(new UserEvent(UserEvent.Event.USER_ADD, userEntity));
                }

                    break;
                case DATA_SYNC_TYPE_DEL_USER: {
                    // Deleting an unknown user ends quietly, with no event.
                    UserEntity userEntity = userMap.get(syncUserId);
                    if (userEntity == null) {
                        logger.d("notify#UserEvent DATA_SYNC_TYPE_DEL_USER null user !!!");
                        return;
                    }
                    // Another user is removed from the database and all three maps. If the login
                    // user is the one deleted, the cache is kept, the kickout flag is set to false
                    // and USER_DELETE is still posted.
                    if (syncUserId != loginId) {
                        logger.d("notify#UserEvent USER_DELETE peerId : %d -- mainName : %s", userEntity.getPeerId(),
                                userEntity.getMainName());
                        dbInterface.deleteUserById(syncUserId);
                        userMap.remove(syncUserId);

                        uuidMap.remove(userEntity.getUserUuid());
                        mailMap.remove(userEntity.getUserName());

                        doGetSortedContactList();
                        triggerEvent(new UserEvent(UserEvent.Event.USER_DELETE, userEntity));
                    } else {
                        logger.d("notify#UserEvent USER_DELETE peerId : %d -- mainName : %s", userEntity.getPeerId(),
                                userEntity.getMainName());
                        IMLoginManager.instance().setKickout(false);
                        triggerEvent(new UserEvent(UserEvent.Event.USER_DELETE, userEntity));
                    }
                }

                    break;
                case DATA_SYNC_TYPE_MOD_USER: {
                    UserEntity userEntity = userMap.get(syncUserId);
                    logger.d("notify#UserEvent USER_UPDATE peerId");
                    if (userEntity != null) {
                        // Old uuid and name keys are removed before the notify is applied, so a
                        // changed uuid or name leaves no stale key behind. A modify for an
                        // uncached user does nothing.
                        uuidMap.remove(userEntity.getUserUuid());
                        mailMap.remove(userEntity.getUserName());
                        ProtoBuf2JavaBean.getUserEntity(userEntity, imUserSyncNotify);
                        uuidMap.put(userEntity.getUserUuid(), syncUserId);
                        if (userEntity.getStatus() == DBConstant.USER_STATUS_ENABLE)
                            mailMap.put(userEntity.getUserName(), syncUserId);
                        logger.d("notify#UserEvent USER_UPDATE peerId : %d -- mainName : %s -- user : %s",
                                userEntity.getPeerId(), userEntity.getMainName(), userEntity.toString());

                        // Changes to the login user's own record are pushed to IMLoginManager as
                        // well.
                        if (syncUserId == loginId) {
                            IMLoginManager.instance().setLoginInfo(userEntity);
                        }
                        dbInterface.insertOrUpdateUser(userEntity);
                        doGetSortedContactList();
                        triggerEvent(new UserEvent(UserEvent.Event.USER_UPDATE, userEntity));
                    }
                }
                    break;
                case DATA_SYNC_TYPE_DISABLE_USER: {
                    UserEntity userEntity = userMap.get(syncUserId);
                    logger.d("notify#UserEvent USER_DISABLE");
                    if (userEntity != null) {
                        logger.d("notify#UserEvent USER_DISABLE peerId : %d -- mainName : %s", userEntity.getPeerId(),
                                userEntity.getMainName());
                        // Another user is marked disabled and saved, and findContact then filters
                        // it out. For the login user only the kickout flag is set to false; both
                        // cases post USER_DISABLE.
                        if (syncUserId != loginId) {
                            userEntity.setStatus(DBConstant.USER_STATUS_DISABLE);
                            dbInterface.insertOrUpdateUser(userEntity);
                            doGetSortedContactList();
                        } else {
                            IMLoginManager.instance().setKickout(false);
                        }
                        triggerEvent(new UserEvent(UserEvent.Event.USER_DISABLE, userEntity));
                    }
                }
                    break;
                case DATA_SYNC_TYPE_ENABLE_USER: {
                    UserEntity userEntity = userMap.get(syncUserId);
                    logger.d("notify#UserEvent DATA_SYNC_TYPE_ENABLE_USER");
                    if (userEntity != null) {
                        userEntity.setStatus(DBConstant.USER_STATUS_ENABLE);
                        // The name mapping is restored, since mailMap only receives enabled users.
                        mailMap.put(userEntity.getUserName(), syncUserId);
                        dbInterface.insertOrUpdateUser(userEntity);
                        doGetSortedContactList();
                        triggerEvent(new UserEvent(UserEvent.Event.USER_ENABLE, userEntity));
                    } else {// 异常处理
                        // An enable for a user not cached triggers a lite fetch of that user
                        // instead.
                        reqIMUserInfoLite(syncUserId);
                    }
                }

                    break;
                default:
                    break;
            }
        }
    }

    // 密码变更信息同步
    public void onIMPasswordChangeNotify(IMBuddy.IMPasswordChangeNotify imPasswordChangeNotify) {

        // A password change for the login user sets the kickout flag to false and logs out through
        // loginOutForSync(1); notifies for other users do nothing.
        int userId = imPasswordChangeNotify.getUserId();
        int loginId = IMLoginManager.instance().getLoginId();

        logger.i("notify#onIMPasswordChangeNotify userId : %d", userId);

        if (loginId == userId) {
            IMLoginManager.instance().setKickout(false);
            IMLoginManager.instance().loginOutForSync(1);
        }

    }

    // 部门信息同步
    public void onIMDepartSyncNotify(IMBuddy.IMDepartSyncNotify imDepartSyncNotify) {
        int userId = imDepartSyncNotify.getUserId();
        int loginId = IMLoginManager.instance().getLoginId();

        // Department add, delete and modify pushed by the server, applied only when addressed to
        // the login user. Each change is saved, the department list is re-sorted, and delete and
        // modify also re-sort contacts.
        if (loginId == userId) {
            String deptUuid = imDepartSyncNotify.getDeptUuid();
            logger.i("notify#onIMDepartSyncNotify userId : %d -- syncType : %s -- deptUuid : %s", userId,
                    imDepartSyncNotify.getSyncType().name(), deptUuid);
            switch (imDepartSyncNotify.getSyncType()) {
                case DATA_SYNC_TYPE_ADD_DEPART: {
                    DepartmentEntity departmentEntity = new DepartmentEntity();
                    ProtoBuf2JavaBean.getDepartEntity(departmentEntity, imDepartSyncNotify);
                    logger.d("notify#DATA_SYNC_TYPE_ADD_DEPART departmentEntity : %s", departmentEntity.toString());
                    // The new department is cached under the uuid from the notify; an existing
                    // entry with that uuid is replaced.
                    departmentMap.put(deptUuid, departmentEntity);
                    dbInterface.insertOrUpdateDepart(departmentEntity);
                    doGetSortedDeptList();
                    triggerEvent(new DepartEvent(DepartEvent.Event.DEPART_ADD, departmentEntity));
                }
                    break;
                case DATA_SYNC_TYPE_DEL_DEPART: {
                    DepartmentEntity departmentEntity = departmentMap.get(deptUuid);
                    if (departmentEntity != null) {
                        logger.d("notify#DATA_SYNC_TYPE_DEL_DEPART departmentEntity : %s", departmentEntity.toString());
                        // Deletes and modifies for uncached departments are ignored, with no
                        // event.
                        dbInterface.deleteDepartByUuid(deptUuid);
                        departmentMap.remove(deptUuid);
                        doGetSortedDeptList();
                        doGetSortedContactList();
                        triggerEvent(new DepartEvent(DepartEvent.Event.DEPART_DELETE, departmentEntity));
                    }
                }
                    break;
                case DATA_SYNC_TYPE_MOD_DEPART: {
                    DepartmentEntity departmentEntity = departmentMap.get(deptUuid);
                    if (departmentEntity != null) {
                        // The cached entity is passed to the converter and not put again, so the
                        // map keeps the same object.
                        ProtoBuf2JavaBean.getDepartEntity(departmentEntity, imDepartSyncNotify);
                        logger.d("notify#DATA_SYNC_TYPE_MOD_DEPART departmentEntity : %s", departmentEntity.toString());
                        dbInterface.insertOrUpdateDepart(departmentEntity);
                        doGetSortedDeptList();
                        doGetSortedContactList();
                        triggerEvent(new DepartEvent(DepartEvent.Event.DEPART_UPDATE, departmentEntity));
                    }
                }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Position add, delete and modify pushed by the server, applied only when addressed to the
     * login user. Positions have no sorted list, so only positionMap and the database change.
     */
    public void onIMPositionSyncNotify(IMBuddy.IMPositionSyncNotify imPositionSyncNotify) {
        int userId = imPositionSyncNotify.getUserId();
        int loginId = IMLoginManager.instance().getLoginId();

        if (loginId == userId) {
            String positionUuid = imPositionSyncNotify.getPositionUuid();
            logger.i("notify#onIMPositionSyncNotify userId : %d -- syncType : %s -- positionUuid : %s", userId,
                    imPositionSyncNotify.getSyncType().name(), positionUuid);

            switch (imPositionSyncNotify.getSyncType()) {
                case DATA_SYNC_TYPE_ADD_POSITION: {
                    PositionInfo positionInfo = new PositionInfo();
                    ProtoBuf2JavaBean.getPositionInfo(positionInfo, imPositionSyncNotify);
                    logger.d("PositionEvent POSITION_ADD : %s", positionInfo.toString());
                    // Added positions are keyed by the uuid read from the filled entity, not by
                    // the notify's positionUuid.
                    positionMap.put(positionInfo.getPosition_uuid(), positionInfo);

                    dbInterface.insertOrUpdatePosition(positionInfo);
                    triggerEvent(new PositionEvent(positionInfo, PositionEvent.Event.POSITION_ADD));
                }
                    break;
                case DATA_SYNC_TYPE_DEL_POSITION: {
                    // Deletes and modifies for unknown positions are ignored.
                    PositionInfo positionInfo = positionMap.get(positionUuid);
                    if (positionInfo != null) {
                        logger.d("PositionEvent POSITION_DELETE : %s", positionInfo.toString());
                        dbInterface.deletePositionbyUuid(positionUuid);
                        positionMap.remove(positionUuid);
                        triggerEvent(new PositionEvent(PositionEvent.Event.POSITION_DELETE));
                    }
                }
                    break;
                case DATA_SYNC_TYPE_MOD_POSITION: {
                    PositionInfo positionInfo = positionMap.get(positionUuid);
                    if (positionInfo != null) {
                        ProtoBuf2JavaBean.getPositionInfo(positionInfo, imPositionSyncNotify);
                        logger.d("PositionEvent POSITION_UPDATE : %s", positionInfo.toString());
                        dbInterface.insertOrUpdatePosition(positionInfo);
                        triggerEvent(new PositionEvent(positionInfo, PositionEvent.Event.POSITION_UPDATE));
                    }
                }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds, changes or removes one duty, a department plus a position, of a user named by uuid.
     * Only notifies addressed to the login user apply, and the target must be known through
     * uuidMap and userMap.
     */
    public void onIMUserDutySyncNotify(IMBuddy.IMUserDutySyncNotify imUserDutySyncNotify) {
        int userId = imUserDutySyncNotify.getUserId();
        int loginId = IMLoginManager.instance().getLoginId();

        logger.i("notify#onIMUserDutySyncNotify userId : %d -- loginId : %d", userId, loginId);

        if (loginId == userId) {
            String syncUuid = imUserDutySyncNotify.getSyncUserUuid();
            logger.i("notify#onIMUserDutySyncNotify userId : %d -- syncUuid : %s", userId, syncUuid);

            // getUserPeerId returns 0 for an unknown uuid, which ends the handler below.
            int syncUserId = getUserPeerId(syncUuid);

            UserEntity userEntity = userMap.get(syncUserId);
            if (syncUserId == 0 || userEntity == null) {
                return;
            }

            logger.i("notify#onIMUserDutySyncNotify syncType : %s", imUserDutySyncNotify.getSyncType().name());
            String deptUuid = imUserDutySyncNotify.getDepartUuid();
            switch (imUserDutySyncNotify.getSyncType()) {
                case DATA_SYNC_TYPE_ADD_USER_DUTY: {
                    logger.i("notify#DATA_SYNC_TYPE_ADD_USER_DUTY");

                    DutyInfo dutyInfo = new DutyInfo();
                    dutyInfo.setDepart_uuid(deptUuid);
                    // The department name and status are copied from departmentMap, so the
                    // department must already be cached when the duty arrives.
                    DepartmentEntity departmentEntity = departmentMap.get(deptUuid);
                    dutyInfo.setDepart_name(departmentEntity.getDepartName());
                    dutyInfo.setStatus(departmentEntity.getStatus());

                    String positionUuid = imUserDutySyncNotify.getPositionUuid();
                    logger.i("notify#DATA_SYNC_TYPE_ADD_USER_DUTY positionUuid : %s", positionUuid);

                    // An add or change is applied only when the position is cached; otherwise the
                    // user's duties stay as they were.
                    PositionInfo positionInfo = positionMap.get(positionUuid);
                    if (positionInfo != null) {
                        userEntity.updateUserDuty(dutyInfo, positionInfo, imUserDutySyncNotify.getSyncType());
                        logger.i("notify#DATA_SYNC_TYPE_ADD_USER_DUTY dutyInfo : %s", dutyInfo.toString());
                    }
                }
                    break;
                case DATA_SYNC_TYPE_MOD_USER_DUTY: {
                    DutyInfo dutyInfo = new DutyInfo();
                    dutyInfo.setDepart_uuid(deptUuid);
                    DepartmentEntity departmentEntity = departmentMap.get(deptUuid);
                    dutyInfo.setDepart_name(departmentEntity.getDepartName());
                    dutyInfo.setStatus(departmentEntity.getStatus());

                    String positionUuid = imUserDutySyncNotify.getPositionUuid();
                    PositionInfo positionInfo = positionMap.get(positionUuid);
                    if (positionInfo != null) {
                        userEntity.updateUserDuty(dutyInfo, positionInfo, imUserDutySyncNotify.getSyncType());
                        logger.i("notify#DATA_SYNC_TYPE_MOD_USER_DUTY dutyInfo : %s", dutyInfo.toString());
                        logger.i("notify#DATA_SYNC_TYPE_MOD_USER_DUTY positionInfo1 : %s", positionInfo.toString());
                    }
                }
                    break;
                case DATA_SYNC_TYPE_DEL_USER_DUTY: {
                    DutyInfo dutyInfo = new DutyInfo();
                    dutyInfo.setDepart_uuid(deptUuid);

                    // A delete needs only the two uuids, so the duty and position carry nothing
                    // else.
                    PositionInfo positionInfo = new PositionInfo();
                    positionInfo.setPosition_uuid(imUserDutySyncNotify.getPositionUuid());

                    userEntity.updateUserDuty(dutyInfo, positionInfo, imUserDutySyncNotify.getSyncType());
                    logger.i("notify#DATA_SYNC_TYPE_DEL_USER_DUTY dutyInfo : %s", dutyInfo.toString());
                }
                    break;
                default:
                    break;
            }

            logger.d("notify#UserEvent USER_DUTY_UPDATE peerId : %d -- mainName : %s -- user : %s",
                    userEntity.getPeerId(), userEntity.getMainName(), userEntity.toString());
            // Reached for every sync type once the user was found, including types the switch does
            // not handle: the user is saved and USER_DUTY_UPDATE posted.
            dbInterface.insertOrUpdateUser(userEntity);
            triggerEvent(new UserEvent(UserEvent.Event.USER_DUTY_UPDATE, userEntity));
        }
    }

    /**
     * Removes one department from the duties of several users, for the login user's
     * DEL_USER_FROM_DEPT notify only. Each cached user is updated, and all are saved in one batch.
     */
    public void onIMRemoveDepartUserSyncNotify(IMBuddy.IMRemoveDepartUserSyncNotify imRemoveDepartUserSyncNotify) {
        int userId = imRemoveDepartUserSyncNotify.getUserId();
        int loginId = IMLoginManager.instance().getLoginId();

        logger.i("notify#onIMRemoveDepartUserSyncNotify userId : %d --:-- loginId : %d", userId, loginId);

        if (loginId == userId) {
            IMBaseDefine.DataSyncType dataSyncType = imRemoveDepartUserSyncNotify.getSyncType();
            if (dataSyncType == IMBaseDefine.DataSyncType.DATA_SYNC_TYPE_DEL_USER_FROM_DEPT) {
                String departUuid = imRemoveDepartUserSyncNotify.getDepartUuid();
                logger.i("notify#onIMRemoveDepartUserSyncNotify departUuid : %s", departUuid);

                List<Integer> syncUserIdList = imRemoveDepartUserSyncNotify.getSyncUserIdListList();
                List<UserEntity> needModUser = new ArrayList<UserEntity>();
                UserEntity user = null;
                // Ids not found in userMap are skipped, but the event still carries the full id
                // list from the notify.
                for (Integer peerId : syncUserIdList) {
                    user = userMap.get(peerId.intValue());
                    if (user != null) {
                        logger.d("notify#onIMRemoveDepartUserSyncNotify user :before:  %s", user.toString());

                        user.updateUserDuty(departUuid);

                        logger.d("notify#onIMRemoveDepartUserSyncNotify user :after:  %s", user.toString());
                        needModUser.add(user);
                    }
                }
                dbInterface.batchInsertOrUpdateUser(needModUser);
                triggerEvent(new UserEvent(UserEvent.Event.USER_DUTY_UPDATE, syncUserIdList));
            }
        }
    }

    /**
     * Replaces a user's whole detail list when the sync type is CHG_USER_DETAILS; other types
     * leave detailList null, and nothing is saved or posted.
     */
    public void onIMUserDetailsSyncNotify(IMBuddy.IMUserDetailsSyncNotify imUserDetailsSyncNotify) {
        int userId = imUserDetailsSyncNotify.getUserId();
        int loginId = IMLoginManager.instance().getLoginId();

        if (loginId == userId) {
            String syncUuid = imUserDetailsSyncNotify.getSyncUserUuid();
            logger.i("notify#onIMUserDetailsSyncNotify userId : %d -- syncUuid : %s", userId, syncUuid);
            // As in the duty handler, an unknown uuid maps to 0 and the notify is dropped.
            int syncUserId = getUserPeerId(syncUuid);
            UserEntity userEntity = userMap.get(syncUserId);
            if (syncUserId == 0 || userEntity == null) {
                return;
            }
            logger.i("notify#onIMUserDetailsSyncNotify syncType : %s", imUserDetailsSyncNotify.getSyncType().name());
            List<UserDetail> detailList = null;
            switch (imUserDetailsSyncNotify.getSyncType()) {
                case DATA_SYNC_TYPE_CHG_USER_DETAILS: {
                    detailList = ProtoBuf2JavaBean.transToListUserDetail(imUserDetailsSyncNotify
                            .getUserDetailsListList());
                }
                    break;
                default:
                    break;
            }

            if (detailList != null) { // 目前为一堆数据同步，不是单独的单个修改扩展信息
                userEntity.setlistUserDetail(detailList);
                logger.d("UserEvent USER_DETAIL_UPDATE peerId : %d -- mainName : %s -- user : %s",
                        userEntity.getPeerId(), userEntity.getMainName(), userEntity.toString());
                dbInterface.insertOrUpdateUser(userEntity);
                triggerEvent(new UserEvent(UserEvent.Event.USER_DETAIL_UPDATE, userEntity));
            }
        }
    }

    // 请求获取岗位信息

    public void reqIMPosition(int lastUpdateTime) {
        // Resets the position part counter, then requests positions changed since lastUpdateTime
        // with a 60 s retry listener. Failures post POSITION_FAIL and a timeout POSITION_TIMEOUT.
        onRepAllPositionTime = 0;
        logger.i("contact#reqIMPosition");
        int userId = IMLoginManager.instance().getLoginId();
        IMBuddy.IMPositionReq imPositionReq = IMBuddy.IMPositionReq.newBuilder().setUserId(userId)
                .setLatestUpdateTime(lastUpdateTime).build();
        int sid = IMBaseDefine.ServiceID.SID_BUDDY_LIST_VALUE;
        int cid = IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_POSITION_REQUEST_VALUE;
        logger.d("发送岗位信息请求······");
        imSocketManager.sendRetryRequest(imPositionReq, sid, cid, new Packetlistener(60 * 1000) {
            @Override
            public void onSuccess(Object response) {
                try {
                    IMBuddy.IMPositionRsp imPositionRsp = IMBuddy.IMPositionRsp.parseFrom((CodedInputStream) response);
                    onRepPosition(imPositionRsp);
                } catch (IOException e) {
                    triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.POSITION_FAIL));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaild() {
                triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.POSITION_FAIL));
            }

            @Override
            public void onTimeout() {
                triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.POSITION_TIMEOUT));
            }
        });
    }

    /**
     * Merges one part of the position list in the same way as onRepDepartment: the final part
     * cancels the timer, an empty reply posts POSITION_LATEST, and the final part saves the
     * timeline and posts POSITION_UPDATE, which starts the user request.
     */
    public void onRepPosition(IMBuddy.IMPositionRsp imPositionRsp) {
        logger.i("contact#onRepPosition");

        int userId = imPositionRsp.getUserId();
        int latestUpdateTime = imPositionRsp.getLatestUpdateTime();
        logger.i("onRepPosition  ;;  lastTime----->" + latestUpdateTime);
        boolean isAllData = false;
        if (latestUpdateTime > 0) {
            isAllData = true;
        }
        isGetAllPositionData = isAllData;
        if (isAllData) {
            // 取消定时任务
            handler.removeMessages(WAIT_FOR_POSITION_TIME_OUT);
            if (positionTimer != null) {
                positionTimer.cancel();
            }
        }

        int count = imPositionRsp.getPositionListCount();
        logger.i("contact#position time : %d -- cnt:%d", onRepAllPositionTime++, count);
        // As with departments, an empty reply is accepted before the user id check.
        if (count <= 0) {
            isNetPositionInitOk = true;
            triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.POSITION_LATEST));
            return;
        }

        int loginId = IMLoginManager.instance().getLoginId();
        if (userId != loginId) {
            logger.e("[fatal error] userId not equels loginId ,cause by onRepPosition");
            // 触发错误
            triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.POSITION_FAIL));
            return;
        }

        List<IMBaseDefine.PositionInfo> changeList = imPositionRsp.getPositionListList();
        ArrayList<PositionInfo> needDb = new ArrayList<PositionInfo>();
        for (IMBaseDefine.PositionInfo positionInfo : changeList) {
            PositionInfo entity = ProtoBuf2JavaBean.getPositionInfo(positionInfo);
            if (null != entity) {
                boolean isContainAndSame = false;

                PositionInfo oldPositionInfo = positionMap.get(entity.getPosition_uuid());
                if (oldPositionInfo != null)
                    isContainAndSame = oldPositionInfo.equals(entity);
                if (!isContainAndSame) {
                    positionMap.put(entity.getPosition_uuid(), entity);
                    needDb.add(entity);
                    logger.d("PositionInfo ： " + entity.toString());
                }
            }
        }
        // A changed position marks the department list for re-sorting, not the contact list.
        if (!needDb.isEmpty())
            isNeedResortDeptList = true;

        dbInterface.batchInsertOrUpdatePosition(needDb);
        if (isAllData) {
            clearPositionReqTime();
            // Positions have no background sort, so the final part only resets counters, saves the
            // time and posts.
            configSp.setTimeLine(ConfigurationSp.TimeLine.POSITION_UPDATE_TIME, latestUpdateTime);
            isNetPositionInitOk = true;
            triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.POSITION_UPDATE));
        }
    }

    // 请求获取所有用户信息 -- 简略信息
    private void reqIMAllUserLite(int lastUpdateTime) {
        // Lite user request sent once positions are done. Unlike reqGetAllUsers, a reply arriving
        // after logout posts USER_FAIL, which disconnects.
        onRepAllUsersTime = 0;
        int userId = IMLoginManager.instance().getLoginId();
        logger.i("contact#reqIMAllUserLite userId : %d -- lastUpdateTime : %d", userId, lastUpdateTime);
        IMBuddy.IMAllUserLiteReq imAllUserLiteReq = IMBuddy.IMAllUserLiteReq.newBuilder().setUserId(userId)
                .setLatestUpdateTime(lastUpdateTime).build();
        int sid = IMBaseDefine.ServiceID.SID_BUDDY_LIST_VALUE;
        int cid = IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_ALL_USER_LITE_REQUEST_VALUE;
        imSocketManager.sendRetryRequest(imAllUserLiteReq, sid, cid, new Packetlistener(60 * 1000) {
            @Override
            public void onSuccess(Object response) {
                logger.d("reqIMAllUserLite onSuccess" + Thread.currentThread());
                if (!isLogined) {
                    logger.e("isLogout");
                    triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_FAIL));
                    return;
                }

                try {
                    IMBuddy.IMAllUserLiteRsp imAllUserLiteRsp = IMBuddy.IMAllUserLiteRsp.parseFrom((CodedInputStream) response);

                    long startTime = System.currentTimeMillis();
                    logger.i("current thread name reqIMAllUserLite 1: %s", Thread.currentThread().getName());
                    onRepIMAllUserLite(imAllUserLiteRsp);
                    long endTime = System.currentTimeMillis();

                    logger.d("Time:: " + (endTime - startTime));
                } catch (IOException e) {
                    triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_FAIL));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaild() {
                logger.d("reqIMAllUserLite onFailed");
                // The failure is reported whether or not the user is still logged in.
                if (!isLogined) {
                    logger.e("isLogout");
                }
                triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_FAIL));
            }

            @Override
            public void onTimeout() {
                logger.d("reqIMAllUserLite onTimeout");
                triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_TIMEOUT));
            }

        });
    }

    /**
     * Merges one part of the lite user list, converted with departmentMap and positionMap. The
     * final part cancels the user timer and pending checks; changed users go to the caches and
     * database; the final part then requests online status, saves the timeline, re-sorts and posts
     * USER_UPDATE, which leads to USER_NET_OK.
     */
    public void onRepIMAllUserLite(IMBuddy.IMAllUserLiteRsp imAllUserLiteRsp) {
        int userId = imAllUserLiteRsp.getUserId();
        int latestUpdateTime = imAllUserLiteRsp.getLatestUpdateTime();
        logger.i("contact#onRepIMAllUserLite latestUpdateTime : %d", latestUpdateTime);
        boolean isAllData = false;
        if (latestUpdateTime > 0) {
            // 表示可以设置时间
            isAllData = true;
        }

        // Stored before the id check, so the timer task sees the final flag even when the reply is
        // then rejected.
        isGetAllUserData = isAllData;
        if (isAllData) {
            // 取消定时任务
            handler.removeMessages(WAIT_FOR_USER_TIME_OUT);
            if (userTimer != null) {
                userTimer.cancel();
            }
        }

        int loginId = IMLoginManager.instance().getLoginId();
        if (userId != loginId) {
            logger.e("[fatal error] userId not equels loginId ,cause by onRepAllUsers");
            // 触发错误
            triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_FAIL));
            return;
        }

        // The counter is bumped for every part that passes the id check, which tells a pending
        // timeout check that data is still arriving.
        int count = imAllUserLiteRsp.getUserListCount();
        logger.d("contact#user time %d -- cnt:%d", onRepAllUsersTime++, count);
        if (count > 0) {
            SparseArray<Integer> userSparseArray = new SparseArray<Integer>();
            List<IMBaseDefine.UserInfoBase> changeList = imAllUserLiteRsp.getUserListList();
            // 需要存储的
            ArrayList<UserEntity> needDb = new ArrayList<UserEntity>();
            // userLoading 状态
            onDataloading(DATA_LOAD_ING);
            for (IMBaseDefine.UserInfoBase userInfoBase : changeList) {
                if (!isLogined) {
                    logger.e("isLogout");
                    return;
                }

                // The conversion is given the current departmentMap and positionMap, which the
                // loading chain fills before this request.
                UserEntity entity = ProtoBuf2JavaBean.getUserEntity(userInfoBase, departmentMap, positionMap);
                if (null != entity) {
                    int curUserId = entity.getPeerId();
                    userSparseArray.put(curUserId, curUserId);
                    boolean isContainAndSame = false;
                    UserEntity userEntity = userMap.get(curUserId);
                    if (userEntity != null)
                        isContainAndSame = userEntity.equals(entity);
                    if (!isContainAndSame) {
                        userMap.put(curUserId, entity);
                        uuidMap.put(entity.getUserUuid(), curUserId);
                        if (entity.getStatus() == DBConstant.USER_STATUS_ENABLE)
                            mailMap.put(entity.getUserName(), curUserId);
                        needDb.add(entity);
                        logger.d("请求获取用户数据 1: " + entity.toString());
                    }
                }
            }

            // Same diff rule as the other user merges: entries equal to the cache are skipped.
            if (!needDb.isEmpty())
                isNeedResortContactList = true;

            logger.d("获取所有用户的信息！！-------===one part of users size ====---------" + needDb.size());

            long startTime = System.currentTimeMillis();
            dbInterface.batchInsertOrUpdateUser(needDb);
            long endTime = System.currentTimeMillis();
            logger.d("insert db time:" + (endTime - startTime));

            if (!isLogined) {
                logger.e("isLogout");
                return;
            }
            onDataloading(DATA_LOAD_FINISH);

            // Counters are reset only on the final part; partial parts leave them for the
            // handler's checks.
            if (isAllData) {
                clearUserReqTime();
                reqGetIMUsersStat(getContactIdList());
                configSp.setTimeLine(ConfigurationSp.TimeLine.USER_UPDATE_TIME, latestUpdateTime);
                doGetSortedContactList();
                isNetUserInitOk = true;
                triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_UPDATE));
            }
        } else {// for the case : remove user
            // An empty reply still counts as done: status is refreshed and USER_LATEST posted.
            reqGetIMUsersStat(getContactIdList());
            isNetUserInitOk = true;
            triggerEvent(new Org_Struct_Event(Org_Struct_Event.Event.USER_LATEST));
        }
    }

    /**
     * Wraps one id in a new mutable list, since the list overload removes ids already in flight.
     */
    public void reqIMUserInfoLite(int userId) {
        List<Integer> userIds = new ArrayList<Integer>();
        userIds.add(userId);
        reqIMUserInfoLite(userIds);
    }

    /**
     * Ids with a lite request in flight; reset clears it, and each request removes its own ids on
     * any outcome.
     */
    private List<Integer> reqLiteList = new ArrayList<Integer>();

    /**
     * Fetches lite records for the given users, skipping ids already requested; the caller's list
     * is filtered in place, and the reply goes through onRepUserInfoLites.
     */
    public void reqIMUserInfoLite(final List<Integer> userIds) {
        logger.i("contact#contact#reqIMUserInfoLite");
        if (userIds == null || userIds.size() <= 0) {
            logger.e("contact#contact#reqIMUserInfoLite return,cause by null or empty");
            return;
        }

        // Example: with 9 in flight, a call with [9, 12] sends only [12] and leaves 9 and 12 in
        // reqLiteList.
        Iterator<Integer> iterator = userIds.iterator();
        Integer userId = null;
        while (iterator.hasNext()) {
            userId = iterator.next();
            if (reqLiteList.contains(userId)) {
                iterator.remove();
            } else {
                reqLiteList.add(userId);
            }
        }

        List<Integer> userIdList = userIds;
        logger.d("reqIMUserInfoLite userIdList : %s", userIdList.toString());
        int loginId = IMLoginManager.instance().getLoginId();
        IMBuddy.IMUserInfoLiteReq imUserInfoLiteReq = IMBuddy.IMUserInfoLiteReq.newBuilder().setUserId(loginId)
                .addAllUserIdList(userIdList).build();
        int sid = IMBaseDefine.ServiceID.SID_BUDDY_LIST_VALUE;
        int cid = IMBaseDefine.BuddyListCmdID.CID_BUDDY_LIST_USER_INFO_LITE_REQUEST_VALUE;
        // The listener is built without an explicit timeout; success, failure and timeout all
        // release the ids first.
        imSocketManager.sendRetryRequest(imUserInfoLiteReq, sid, cid, new Packetlistener() {
            @Override
            public void onSuccess(Object response) {
                removeRepLiteIds(reqLiteList, userIds);
                try {
                    IMBuddy.IMUserInfoLiteRsp imUserInfoLiteRsp = IMBuddy.IMUserInfoLiteRsp.parseFrom((CodedInputStream) response);
                    onRepUserInfoLites(imUserInfoLiteRsp);
                } catch (IOException e) {
                    triggerEvent(UserInfoEvent.USER_INFO_NO_UPDATE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaild() {
                removeRepLiteIds(reqLiteList, userIds);
                triggerEvent(UserInfoEvent.USER_INFO_NO_UPDATE);
            }

            @Override
            public void onTimeout() {
                removeRepLiteIds(reqLiteList, userIds);
                triggerEvent(UserInfoEvent.USER_INFO_NO_UPDATE);
            }
        });

    }

    private void removeRepLiteIds(List<Integer> allReqIds, List<Integer> currentReqIds) {
        allReqIds.removeAll(currentReqIds);
    }

    /**
     * Merges lite user records. Each changed user updates the caches and the database and its id
     * joins the event list; the login user's record also updates IMLoginManager.
     * USER_REQ_LITE_UPDATE_LIST carries the changed ids, or USER_INFO_NO_UPDATE is posted when
     * none changed.
     */
    public void onRepUserInfoLites(IMBuddy.IMUserInfoLiteRsp imUserInfoLiteRsp) {
        int loginId = imUserInfoLiteRsp.getUserId();

        boolean needEvent = false;
        List<IMBaseDefine.UserInfoLite> userInfoListList = imUserInfoLiteRsp.getUserInfoListList();
        logger.d("onRepUserInfoLites userSize : %d", userInfoListList.size());
        ArrayList<UserEntity> dbNeed = new ArrayList<UserEntity>();
        List<Integer> ids = new ArrayList<Integer>();
        for (IMBaseDefine.UserInfoLite userInfoLite : userInfoListList) {
            UserEntity userEntity = ProtoBuf2JavaBean.getUserEntity(userInfoLite, departmentMap, positionMap);
            int userId = userEntity.getPeerId();
            UserEntity entity = userMap.get(userId);
            logger.d("userEntity --:-- %s", userEntity.toString());
            // An entry equal to the cached one is skipped.
            if (entity != null && entity.equals(userEntity)) {
                continue;
            }
            // 更新存在的用户
            needEvent = true;
            userMap.put(userId, userEntity);
            uuidMap.put(userEntity.getUserUuid(), userId);
            if (userEntity.getStatus() == DBConstant.USER_STATUS_ENABLE)
                mailMap.put(userEntity.getUserName(), userId);
            dbNeed.add(userEntity);
            ids.add(userId);
            logger.d("userEntity --:-- userUpdate !");

            // loginId here is the user id of the reply, compared with the base info of each
            // record.
            if (userInfoLite.getBaseInfo().getUserId() == loginId) {
                IMLoginManager.instance().setLoginInfo(userEntity);
            }
        }
        logger.i("获取用户详细的信息-------------===size===---------------" + dbNeed.size());
        dbInterface.batchInsertOrUpdateUser(dbNeed);
        // 更新界面
        if (needEvent) {
            // A background re-sort starts before the event is posted.
            doGetSortedContactList();
            UserEvent userEvent = new UserEvent(UserEvent.Event.USER_REQ_LITE_UPDATE_LIST, ids);
            triggerEvent(userEvent);
        } else {
            triggerEvent(UserInfoEvent.USER_INFO_NO_UPDATE);
        }

    }

    /**
     * True once a user reply finished the chain or any org failure or timeout was handled; cleared
     * by reqDepartments and reset.
     */
    public boolean isNetOrgReqFinish() {
        return isNetOrgReqFinish;
    }

    // getter & setter
    public Map<Integer, UserEntity> getUserMap() {
        // Returns the live ConcurrentHashMap, not a copy; changes made by callers affect this
        // cache.
        return userMap;
    }

    /**
     * True after USER_INFO_OK was handled while logged in, until reset.
     */
    public boolean isUserDataReady() {
        return userDataReady;
    }

    public Map<Integer, Integer> getUserStatus() {
        // Live map of peer id to status number, not a copy.
        return userStatus;
    }

    /**
     * Clears every stored status and posts USER_STATUS_UPDATE; the post is dropped when not logged
     * in.
     */
    public void resetUserStatus() {
        userStatus.clear();
        triggerEvent(UserInfoEvent.USER_STATUS_UPDATE);
    }

    /**
     * Returns whichever map the last finished SortedDeptList task swapped in; the next finished
     * task replaces it.
     */
    public Map<String, DepartmentEntity> getDeptVisibilityMap() {
        return deptVisibilityMap;
    }

}
