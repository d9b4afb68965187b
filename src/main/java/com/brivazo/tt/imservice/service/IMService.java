/*
 * Runs the instant-messaging core as a sticky, bindable Android service that owns a fixed set of
 * singleton managers and drives their lifecycle. onCreate starts each manager with the application
 * context and logs in again if the stored login flag is set. After that, EventBus events steer the
 * work: login events open the per-user configuration and database and notify the managers, and
 * each InitDataEvent stage starts the next manager's network load. Logout events reset the
 * managers and release the wake lock. The shared per-user state is configSp, set by the login
 * paths and cleared to null on logout. Bound activities reach the managers through the getters.
 */
package com.brivazo.tt.imservice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.alvedex.android.ioa.im.IMShare;
import com.alvedex.android.libs.widget.gesturelock.GesturePasswordManager;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.DB.sp.ConfigurationSp;
import com.brivazo.tt.DB.sp.LoginSp;
import com.brivazo.tt.DB.sp.SystemConfigSp;
import com.brivazo.tt.file.IMFileDownloader;
import com.brivazo.tt.file.IMFileUploader;
import com.brivazo.tt.filedownloader.manager.AllFileDownloadManager;
import com.brivazo.tt.imservice.event.GroupEvent;
import com.brivazo.tt.imservice.event.InitDataEvent;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.event.PriorityEvent;
import com.brivazo.tt.imservice.event.SocketEvent;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.brivazo.tt.imservice.manager.IMHeartBeatManager;
import com.brivazo.tt.imservice.manager.IMInitDataManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.IMMessageManager;
import com.brivazo.tt.imservice.manager.IMNotificationManager;
import com.brivazo.tt.imservice.manager.IMReconnectManager;
import com.brivazo.tt.imservice.manager.IMSessionManager;
import com.brivazo.tt.imservice.manager.IMSocketManager;
import com.brivazo.tt.imservice.manager.IMTimeManager;
import com.brivazo.tt.imservice.manager.IMUnreadMsgManager;
import com.alvedex.android.libs.util.ImageLoaderUtil;
import com.alvedex.android.libs.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.List;

public class IMService extends Service {

    /**
     * Per-user configuration, created by each login path for the current uuid and real name; it is
     * null before any login and after handleLoginout, so getConfigSp can return null.
     */
    private ConfigurationSp configSp;
    private LoginProducts mLoginProducts;
    private Logger logger = Logger.getLogger(IMService.class);
    /**
     * Every bind returns this one binder, and its getService hands clients the live service
     * instance.
     */
    private IMServiceBinder binder = new IMServiceBinder();
    /**
     * Holds the wake lock only while one is held; acquireWakeLock and releaseWakeLock keep it null
     * otherwise.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Managers are process-wide singletons, so the getters below return the same objects that
     * other code gets from instance().
     */
    private IMSocketManager socketMgr = IMSocketManager.instance();
    private IMLoginManager loginMgr = IMLoginManager.instance();
    private IMContactManager contactMgr = IMContactManager.instance();
    private IMGroupManager groupMgr = IMGroupManager.instance();
    private IMMessageManager messageMgr = IMMessageManager.instance();
    private IMSessionManager sessionMgr = IMSessionManager.instance();
    private IMReconnectManager reconnectMgr = IMReconnectManager.instance();
    private IMUnreadMsgManager unReadMsgMgr = IMUnreadMsgManager.instance();
    private IMNotificationManager notificationMgr = IMNotificationManager.instance();
    private IMHeartBeatManager heartBeatManager = IMHeartBeatManager.instance();
    private IMTimeManager timeManager = IMTimeManager.instance();
    private IMInitDataManager imInitDataManager = IMInitDataManager.instance();
    private AllFileDownloadManager fileManager = AllFileDownloadManager.getInstance();

    private LoginSp loginSp = LoginSp.instance();
    private DBInterface dbInterface = DBInterface.instance();

    public IMService(){

    }

    /**
     * ----------------------------public API---------------------------------------
     * service的绑定与解绑
     * Activity通过bindService与本Service绑定,传递给Activity所需要的Manager
     */
    @Override
    public IBinder onBind(Intent intent) {
        logger.i("IMService onBind");
        return binder;
    }

    public class IMServiceBinder extends Binder {
        public IMService getService() {
            return IMService.this;
        }
    }

    /**
     * -------------------------------------------------------------------------------
     * onCreate oNDestroy
     */
    @Override
    public void onCreate() {
        logger.i("IMService onCreate");
        super.onCreate();
        // Registers with priority 10, so for an event delivered in the same thread mode these
        // handlers run before subscribers of lower priority.
        EventBus.getDefault().register(this,10);
        // The singleton keeps whichever context first created it; here that is the service itself.
        mLoginProducts = LoginProducts.getInstance(this);

        Context ctx = this.getApplicationContext();
        // Must run before the managers start and before isLogin below, which reads from it.
        loginSp.init(ctx);
        // manager的onCreate
        socketMgr.onStartIMManager(ctx);
        loginMgr.onStartIMManager(ctx);
        contactMgr.onStartIMManager(ctx);
        messageMgr.onStartIMManager(ctx);
        groupMgr.onStartIMManager(ctx);
        sessionMgr.onStartIMManager(ctx);
        unReadMsgMgr.onStartIMManager(ctx);
        notificationMgr.onStartIMManager(ctx);
        reconnectMgr.onStartIMManager(ctx);
        heartBeatManager.onStartIMManager(ctx);
        timeManager.onStartIMManager(ctx);
        imInitDataManager.onStartIMManager(ctx);

        // 其余的事情
        ImageLoaderUtil.initImageLoaderConfig(ctx);
        // Set by a previous session and kept by LOGIN_EXIT_APP, this flag makes a restarted sticky
        // service log in again without user input.
        if (loginSp.isLogin()) {
            autoLogin();
        }
        // Lets IMShare ask whether a user id is a known contact, through mImShareFun below.
        IMShare.getInstance().setFun(mImShareFun);
    }

    @Override
    public void onDestroy() {
        logger.i("IMService onDestroy");
        // Unregistering first stops event handlers from running against managers while they are
        // being reset below.
        EventBus.getDefault().unregister(this);

        // Performs the same reset as LOGIN_OUT, then releases the lock, closes the database and
        // clears notifications.
        handleLoginout();
        releaseWakeLock();
        dbInterface.close();
        IMNotificationManager.instance().cancelAllNotifications();
        super.onDestroy();
    }

    /**
     * Runs on the posting thread; each received message is counted by the unread manager.
     */
    public void onEvent(PriorityEvent event) {
        switch (event.event) {
            case MSG_RECEIVED_MESSAGE:
                MessageEntity entity = (MessageEntity) event.object;
                logger.d("messageactivity#not this session msg -> id:%s", entity.getFromId());
                unReadMsgMgr.add(entity);
                break;
        }
    }

    /**
     * Created during field initialization, so it posts to the thread that constructed the service,
     * the main thread. Product login and logout are posted here from the background event handler.
     */
    Handler mHandler = new Handler();

    /**
     * Reads the login info when the runnable runs, not when it is posted, and initializes the
     * gesture password for the same real name.
     */
    private void loginProducts() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UserEntity userEntity = IMLoginManager.instance().getLoginInfo();
                    mLoginProducts.login(userEntity, loginMgr.getLoginRealName(),loginMgr.getLoginPwd());
                GesturePasswordManager.init(loginMgr.getLoginRealName());
            }
        });

    }

    private void logOutProducts() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoginProducts.logout();
            }
        });
    }

    /**
     * Runs off the main thread. LOGIN_OK runs the local-login and network steps in that order,
     * LOCAL_LOGIN_SUCCESS runs only the local step, and LOCAL_LOGIN_MSG_SERVICE runs only the
     * network step.
     */
    public void onEventBackgroundThread(LoginEvent event) {

        logger.d("onEventBackgroundThread " + event.getEvent());
        switch (event.getEvent()) {
            case LOGIN_OK: {

                //just login products
                loginProducts();

                onLocalLoginOk();
                onLocalNetOk();
            }
            break;

            case LOCAL_LOGIN_SUCCESS:
                onLocalLoginOk();
                break;

            case LOCAL_LOGIN_MSG_SERVICE:
                //just login products
                loginProducts();
                onLocalNetOk();
                break;

            case LOGIN_OUT:
                // Clearing the flag stops the next onCreate from auto-logging in; this is the only
                // case here that also resets every manager.
                loginSp.setIsLogin(false);
                //logout products
                logOutProducts();
                handleLoginout();
                releaseWakeLock();
                break;
            // These three cases clear the login flag and drop the wake lock but leave the managers
            // and products logged in.
            case LOGIN_OUT_PASSWORD_CHANGE:
            case LOGIN_USER_DELETE:
            case LOGIN_USER_DISABLE:
                loginSp.setIsLogin(false);
                releaseWakeLock();
                break;

            case LOGIN_EXIT_APP:
                // The flag is kept true so a later service start logs back in automatically; the
                // managers are not reset.
                loginSp.setIsLogin(true);
                logOutProducts();
                releaseWakeLock();
                break;
            case LOGIN_AUTH_FAILED:
                // Only the flag changes here; any wake lock already held stays held.
                loginSp.setIsLogin(false);
                break;
        }

    }

    /**
     * On disconnect the products are logged out and contact statuses reset, but the login flag is
     * untouched, so reconnect and auto-login still apply.
     */
    public void onEventMainThread(SocketEvent socketEvent) {
        switch (socketEvent) {

            case MSG_SERVER_DISCONNECTED:
                logOutProducts();
                // 重置用户状态
                contactMgr.resetUserStatus();
                break;
        }
    }

    private void initNetData() {
        IMInitDataManager.instance().initData(0);
    }

    /**
     * Stage chain: ALL_NET_READY starts groups, GROUP_NET_OK starts contacts, USER_NET_OK starts
     * unread messages, and UNREAD_MSG_NET_OK starts sessions. The last stages record completion,
     * so each manager's network load starts only after the previous one is done.
     */
    public void onEventMainThread(InitDataEvent event) {
        switch (event.getEvent()) {
            case ALL_NET_READY:
                groupMgr.onLocalNetOk();
                break;
            case GROUP_NET_OK:
                contactMgr.onLocalNetOk();
                break;
            case USER_NET_OK:
                unReadMsgMgr.onLocalNetOk();
                break;
            case UNREAD_MSG_NET_OK:
                sessionMgr.onLocalNetOk();
                break;
            case SESSION_NET_OK:
                // Marks that this user's data has been loaded from the network at least once,
                // keyed by uuid; configSp must already have been set by a login path.
                configSp.setIsEverNetInit(loginMgr.getLoginUuid(), true);
                break;
            case ALL_NET_OK:
                configSp.setIsEverNetInit(loginMgr.getLoginUuid(), true);
                break;
        }
    }

    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {
            case GROUP_MEMBER_CHANGE_SUCCESS:
                doAfterReceModifyGroupMemNotify(event);
                break;
            case GROUP_MEMBER_CHANGE_NOTIFY:
                doAfterReceModifyGroupMemNotify(event);
                break;
        }
    }

    /**
     * 变化类型为1或4，且当前登录用户在变化列表中时，停止该群的文件上传和下载
     * @param event
     */
    private void doAfterReceModifyGroupMemNotify(GroupEvent event) {
        // Only change types 1 and 4 are acted on. Example: login id 7 and change list [3, 7] match
        // at the second entry, stop the group's downloads and uploads once, then leave the loop.
        // An empty list does nothing.
        switch (event.getChangeType()) {
            case 1:
            case 4:
                int currentId = getLoginManager().getLoginId();
                List<Integer> changeList = event.getChangeList();
                for(int changeId:changeList){
                    if(currentId == changeId){
                        IMFileDownloader.stopTransfer(event.getGroupEntity().getPeerId());
                        IMFileUploader.stopTransfer(event.getGroupEntity().getPeerId());
                        break;
                    }
                }
                break;
        }
    }
    /**
     * only onStartCommand method call startService will go !!!!!!!!!!!!!!!!!!!!!!
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.i("IMService onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // runs again and may auto-login.
        return START_STICKY;
    }

    /**
     * Opens the per-user configuration and database first, then notifies the managers, including
     * the time, heartbeat and reconnect managers.
     */
    private void onNormalLoginOk() {
        logger.d("imservice#onLogin Successful");
        Context ctx = getApplicationContext();
        String loginUuid = loginMgr.getLoginUuid();
        loginMgr.getLoginUserName();
        String loginRealUser = loginMgr.getLoginRealName();

        configSp = ConfigurationSp.instance(ctx, loginUuid,loginRealUser);
        configSp.checkDBVersion(88);
        dbInterface.initDbHelp(ctx, loginUuid,loginRealUser);

        groupMgr.onNormalLoginOk();
        contactMgr.onNormalLoginOk();
        timeManager.onLocalNetOk();
        messageMgr.onLoginSuccess();
        messageMgr.onLocalNetOk();
        sessionMgr.onLocalLoginOk();
        reconnectMgr.onNormalLoginOk();
        notificationMgr.onLoginSuccess();
        heartBeatManager.onloginNetSuccess();
    }

    /**
     * Opens the per-user configuration and database before the managers' local-login steps, so
     * those steps run after the per-user store for this uuid and real name is in place.
     */
    private void onLocalLoginOk() {
        Context ctx = getApplicationContext();
        String loginUuid = loginMgr.getLoginUuid();
        loginMgr.getLoginUserName();
        String loginRealUser = loginMgr.getLoginRealName();

        configSp = ConfigurationSp.instance(ctx, loginUuid,loginRealUser);
        // The same value, 88, is passed in every login path here.
        configSp.checkDBVersion(88);
        dbInterface.initDbHelp(ctx, loginUuid,loginRealUser);

        imInitDataManager.onLocalLoginOk();
        groupMgr.onLocalLoginOk();
        contactMgr.onLocalLoginOk();
        messageMgr.onLoginSuccess();
        sessionMgr.onLocalLoginOk();
        reconnectMgr.onLocalLoginOk();
        notificationMgr.onLoginSuccess();
    }

    /**
     * 网络ok!
     */
    private void onLocalNetOk() {
        Context ctx = getApplicationContext();
        String loginUuid = loginMgr.getLoginUuid();
        String loginUser = loginMgr.getLoginUserName();
        logger.d("imservice loginUser: %s , loginUuid: %s", loginUser, loginUuid);

        String loginRealUser = loginMgr.getLoginRealName();

        configSp = ConfigurationSp.instance(ctx, loginUuid,loginRealUser);
        configSp.checkDBVersion(88);
        dbInterface.initDbHelp(ctx, loginUuid,loginRealUser);

        imInitDataManager.onLocalNetOk();
        messageMgr.onLocalNetOk();

       // 网络状态ok才从网络拉取数据
        initNetData();

        reconnectMgr.onLocalNetOk();
        heartBeatManager.onloginNetSuccess();
        timeManager.onLocalNetOk();
        // Acquired last; if a lock is already held, acquireWakeLock does nothing, so repeated
        // network-ok events hold only one lock.
        acquireWakeLock();
    }

    /**
     * Resets every manager and drops configSp. Removing sticky events keeps new subscribers from
     * receiving events left over from the ended session.
     */
    private void handleLoginout() {
        logger.d("imservice#handleLoginout");
        socketMgr.reset();
        loginMgr.reset();
        contactMgr.reset();
        messageMgr.reset();
        groupMgr.reset();
        sessionMgr.reset();
        unReadMsgMgr.reset();
        notificationMgr.reset();
        reconnectMgr.reset();
        heartBeatManager.reset();
        timeManager.reset();
        imInitDataManager.reset();
        configSp = null;
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        logger.d("imservice#onTaskRemoved");
        // Requests a stop when the task is swiped away; onDestroy then runs the logout cleanup
        // once no client is still bound.
        this.stopSelf();

    }

    /**
     * Creates and acquires a lock only when none is held. The partial lock keeps the CPU running
     * with the screen allowed off.
     */
    private synchronized void acquireWakeLock() {
        logger.d("login -- success and acquireWakeLock");
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    private synchronized void releaseWakeLock() {
        logger.d("login -- out and releaseWakeLock");
        // Safe to call with no lock held; nulling the field lets the next acquire create a fresh
        // lock. Synchronized: login events release it on the background thread, onDestroy on the
        // main thread.
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Does nothing if the socket is already connected. Otherwise it logs in with the stored
     * identity, or calls logOut when no identity was saved.
     */
    private void autoLogin() {
        logger.d("=========auto login on IMService=============");
        // 连接服务器
        if ( !IMSocketManager.instance().isSocketConnect()) {
            SystemConfigSp.instance().init(getApplicationContext());
            IMLoginManager loginManager = this.getLoginManager();
            // This local shadows the field, but getLoginSp returns that same field.
            LoginSp loginSp = getLoginSp();
            if (loginManager != null && loginSp != null) {
                LoginSp.SpLoginIdentity loginIdentity = loginSp.getLoginIdentity();
                if (loginIdentity == null) {
                    logger.e("--------------------22------------------------");
                    logger.d("loginEntity == null  there is no logined user info jump to loginActivity.");
                    IMLoginManager.instance().logOut();

                }
                else {
                    logger.e("---- loginIdentity : %s,", loginIdentity.toString());
                    loginManager.login(loginIdentity);
                    logger.e("---- loginIdentity : %s,", loginIdentity.toString());
                }
            } else {
                logger.e("--------------------11------------------------");
            }
        }
    }

    /**
     * ---------------------------提供给上层的直接可用的实例---------------------------------------------
     *
     * APP的角度来看，所有需要的数据无非三类数据：
     * 1.自己的个人信息
     * 2.联系人信息
     * 3人和人的聊天信息
     */
    public IMLoginManager getLoginManager(){
        return loginMgr;
    }

    public IMContactManager getContactManager(){
        return contactMgr;
    }
    public IMMessageManager getMessageManager(){
        return messageMgr;
    }
    public IMGroupManager getGroupManager(){
        return groupMgr;
    }
    public IMSessionManager getSessionManager(){
        return sessionMgr;
    }
    public IMReconnectManager getReconnectManager(){
        return reconnectMgr;
    }
    public IMUnreadMsgManager getUnReadMsgManager(){
        return unReadMsgMgr;
    }
    public IMNotificationManager getNotificationManager(){
        return notificationMgr;
    }
    public DBInterface getDbInterface(){
        return dbInterface;
    }
    public ConfigurationSp getConfigSp(){
        return configSp;
    }
    public LoginSp getLoginSp(){
        return this.loginSp;
    }
    public AllFileDownloadManager getFileManager(){
        return fileManager;
    }
    public IMSocketManager getSocketMgr() {
        return socketMgr;
    }

    /**
     * haveUser returns true when the contact manager finds the id, looked up with second argument
     * 1.
     */
    IMShare.Fun  mImShareFun = new IMShare.Fun() {
        @Override
        public boolean haveUser(String userId) {
            return contactMgr.findContact(userId,1) != null;
        }
    };

}
