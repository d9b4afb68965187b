/*
 * Holds the login identity and drives login to the message server. login sets the credentials and
 * asks IMSocketManager for server addresses; once the socket connects, onMsgServerConnected sends
 * the login request. A successful response stores the user and the identity in LoginSp and posts
 * LOGIN_OK, or LOCAL_LOGIN_MSG_SERVICE after an auto login or a repeat login. Failures disconnect
 * and post a failure LoginEvent. isLogining gates the steps, so connection results act only while
 * a login is pending, and kickout, logout and account-change logouts each disconnect and post
 * their own event.
 */
package com.brivazo.tt.imservice.manager;

import android.text.TextUtils;

import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.DB.sp.LoginSp;
import com.brivazo.tt.DB.sp.SystemConfigSp;
import com.brivazo.tt.imservice.callback.Packetlistener;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMLogin;
import com.brivazo.tt.protobuf.helper.ProtoBuf2JavaBean;
import com.google.protobuf.CodedInputStream;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Logs in to the message server (looked up over HTTP by IMSocketManager), keeps who is logged in,
 * stores the identity for auto login, and logs out.
 */
public class IMLoginManager extends IMManager {
    private Logger logger = Logger.getLogger(IMLoginManager.class);
    private static IMLoginManager inst = new IMLoginManager();

    public static IMLoginManager instance() {
        return inst;
    }

    private IMLoginManager() {
    }

    private String loginUserName;
    private String loginPwd;
    private String loginRealName;
    private String loginUuid;
    private int loginId;
    private UserEntity loginInfo;

    /** A login request waits for the connection or its answer. */
    private volatile boolean isLogining = false;
    /** Started from a stored identity: the local data was announced before the network login. */
    private boolean isLocalLogin = false;
    /** Logged in over the network at least once since the last login or logout. */
    private volatile boolean everLogined = false;
    /**
     * Set when the server kicks this client out; cleared by each login call and by a successful
     * response.
     */
    private volatile boolean isKickout = false;

    @Override
    public void doOnStart() {
        SystemConfigSp.instance().init(ctx);
    }

    @Override
    public void reset() {
        // Clears the identity and the flags without touching the socket or the data stored in
        // LoginSp.
        isLogining = false;
        isLocalLogin = false;
        everLogined = false;
        isKickout = false;
        loginUserName = null;
        loginPwd = null;
        loginRealName = null;
        loginUuid = null;
        loginId = 0;
        loginInfo = null;
    }

    private void triggerEvent(LoginEvent event) {
        EventBus.getDefault().post(event);
    }

    /** Login from the login form. */
    public void login(String userName, String password) {
        logger.i("login#login -> userName:%s", userName);
        // Clearing isLocalLogin and everLogined makes a successful response post LOGIN_OK rather
        // than LOCAL_LOGIN_MSG_SERVICE.
        loginUserName = userName;
        loginPwd = password;
        isLocalLogin = false;
        everLogined = false;
        isKickout = false;
        isLogining = true;
        triggerEvent(new LoginEvent(LoginEvent.Event.LOGINING_MSG_SERVER));
        // Drops any existing connection before a new address lookup starts for this user name.
        IMSocketManager.instance().disconnectMsgServer();
        IMSocketManager.instance().reqMsgServerAddrs(userName);
    }

    /**
     * Auto login with the stored identity: the local data is announced at once
     * (LOCAL_LOGIN_SUCCESS), the network login follows (LOCAL_LOGIN_MSG_SERVICE).
     */
    public void login(LoginSp.SpLoginIdentity identity) {
        logger.i("login#login -> identity:%s", identity);
        loginUserName = identity.getLoginName();
        loginPwd = identity.getPwd();
        loginId = identity.getLoginId();
        loginUuid = identity.getLoginUuid();
        loginRealName = identity.getRealName();
        isLocalLogin = true;
        everLogined = false;
        isKickout = false;
        // The database for the stored uuid is opened before the login user is read, so loginInfo
        // comes from this account's data.
        DBInterface.instance().initDbHelp(ctx, loginUuid, loginRealName);
        loginInfo = DBInterface.instance().getByLoginId(loginId);
        // Posted before isLogining is set and before any network step. Because isLocalLogin is
        // true, the later network success posts LOCAL_LOGIN_MSG_SERVICE.
        triggerEvent(new LoginEvent(LoginEvent.Event.LOCAL_LOGIN_SUCCESS));
        isLogining = true;
        IMSocketManager.instance().reqMsgServerAddrs(loginUserName);
    }

    /** Logs in again with the same account after the connection was lost. */
    public void relogin() {
        // Returns without stored credentials (null or empty) or while a login is pending, so
        // repeated calls start only one lookup at a time.
        if (TextUtils.isEmpty(loginUserName) || TextUtils.isEmpty(loginPwd) || isLogining) {
            return;
        }
        logger.i("login#relogin");
        isLogining = true;
        IMSocketManager.instance().reqMsgServerAddrs(loginUserName);
    }

    /** Called by IMSocketManager once the message server connection stands. */
    public void onMsgServerConnected() {
        // A connection made while no login is pending sends nothing.
        if (isLogining) {
            reqLoginMsgServer();
        }
    }

    /** Called by IMSocketManager when no message server could be reached. */
    public void onMsgServerConnectFailed() {
        // Ends the pending login with LOGIN_INNER_FAILED; nothing happens when no login was
        // pending.
        if (isLogining) {
            isLogining = false;
            triggerEvent(new LoginEvent(LoginEvent.Event.LOGIN_INNER_FAILED));
        }
    }

    private void reqLoginMsgServer() {
        logger.i("login#reqLoginMsgServer");
        IMLogin.IMLoginReq loginReq = IMLogin.IMLoginReq.newBuilder()
                .setUserName(loginUserName)
                .setPassword(loginPwd)
                .setOnlineStatus(IMBaseDefine.UserStatType.USER_STATUS_ONLINE)
                .setClientType(IMBaseDefine.ClientType.CLIENT_TYPE_ANDROID)
                .build();
        IMSocketManager.instance().sendRequest(loginReq, IMBaseDefine.ServiceID.SID_LOGIN_VALUE,
                IMBaseDefine.LoginCmdID.CID_LOGIN_REQ_USERLOGIN_VALUE, new Packetlistener() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            onRepMsgServerLogin(IMLogin.IMLoginRes.parseFrom((CodedInputStream) response));
                        } catch (IOException e) {
                            loginFailed(new LoginEvent(LoginEvent.Event.LOGIN_INNER_FAILED));
                        }
                    }

                    @Override
                    public void onFaild() {
                        loginFailed(new LoginEvent(LoginEvent.Event.LOGIN_INNER_FAILED));
                    }

                    @Override
                    public void onTimeout() {
                        loginFailed(new LoginEvent(LoginEvent.Event.LOGIN_TIMEOUT));
                    }
                });
    }

    private void onRepMsgServerLogin(IMLogin.IMLoginRes loginRes) {
        IMBaseDefine.ResultType code = loginRes.getResultCode();
        logger.i("login#onRepMsgServerLogin result:%s", code);
        // A success code that comes without user info is also a failure; the posted event carries
        // the server's result string and code.
        if (code != IMBaseDefine.ResultType.REFUSE_REASON_NONE || !loginRes.hasUserInfo()) {
            loginFailed(new LoginEvent(getFailedEvent(code), loginRes.getResultString(), code));
            return;
        }
        isLogining = false;
        // The server time is handed to IMTimeManager before listeners hear of the login.
        IMTimeManager.instance().setServerTime(loginRes.getServerTime());
        UserEntity user = ProtoBuf2JavaBean.getUserEntity(loginRes.getUserInfo());
        loginInfo = user;
        loginId = user.getPeerId();
        loginUuid = user.getUserUuid();
        // Example: a server user name of "" falls back to the name used at login.
        loginRealName = TextUtils.isEmpty(user.getUserName()) ? loginUserName : user.getUserName();
        LoginSp.instance().setLoginInfo(loginUserName, loginPwd, loginId, loginUuid, loginRealName);
        LoginSp.instance().setIsLogin(true);
        isKickout = false;
        // Example: the first form login gives again as false and posts LOGIN_OK; a relogin after a
        // dropped connection has everLogined true and posts LOCAL_LOGIN_MSG_SERVICE, as does any
        // auto login.
        boolean again = isLocalLogin || everLogined;
        everLogined = true;
        triggerEvent(new LoginEvent(again ? LoginEvent.Event.LOCAL_LOGIN_MSG_SERVICE : LoginEvent.Event.LOGIN_OK));
    }

    /**
     * Maps the server's refusal codes to LoginEvent kinds; any other code, including success
     * without user info, becomes LOGIN_INNER_FAILED.
     */
    private LoginEvent.Event getFailedEvent(IMBaseDefine.ResultType code) {
        switch (code) {
            case REFUSE_REASON_DB_VALIDATE_FAILED:
                return LoginEvent.Event.LOGIN_AUTH_FAILED;
            case REFUSE_REASON_USER_NOT_EXIST:
                return LoginEvent.Event.LOGIN_USER_NOT_EXIST;
            case REFUSE_REASON_INVALID_ALIAS_PASSWORD:
                return LoginEvent.Event.LOGIN_INVALID_ALIAS_PASSWORD;
            case REFUSE_REASON_USER_DISABLE:
                return LoginEvent.Event.LOGIN_USER_DISABLE;
            case REFUSE_REASON_FORCE_CHANGE_PASSWORD:
                return LoginEvent.Event.LOGIN_FORCE_CHANGE_PASSWORD;
            case REFUSE_REASON_NOT_BUY_PRODUCT:
                return LoginEvent.Event.LOGIN_USER_NOT_BUY_PRODUCT;
            default:
                return LoginEvent.Event.LOGIN_INNER_FAILED;
        }
    }

    /**
     * Shared by the request and response failures: it clears isLogining and drops the connection
     * before posting, so the next login or relogin starts from a new address lookup.
     */
    private void loginFailed(LoginEvent event) {
        isLogining = false;
        IMSocketManager.instance().disconnectMsgServer();
        triggerEvent(event);
    }

    /** The server logged this client out (the account logged in elsewhere). */
    public void onKickout(IMLogin.IMKickUser kickUser) {
        logger.w("login#onKickout reason:%s", kickUser.getKickReason());
        // isKickout stays true until the next login or successful response, which lets callers
        // tell this disconnect apart from a network loss.
        isKickout = true;
        isLogining = false;
        IMSocketManager.instance().disconnectMsgServer();
        triggerEvent(new LoginEvent(LoginEvent.Event.KICK_OUT));
    }

    public void logOut() {
        logger.i("login#logOut");
        IMSocketManager socketMgr = IMSocketManager.instance();
        // The logout request is sent only while connected and without a listener, so its answer is
        // not awaited before disconnecting.
        if (socketMgr.isSocketConnect()) {
            socketMgr.sendRequest(IMLogin.IMLogoutReq.newBuilder().build(), IMBaseDefine.ServiceID.SID_LOGIN_VALUE,
                    IMBaseDefine.LoginCmdID.CID_LOGIN_REQ_LOGINOUT_VALUE);
        }
        isLogining = false;
        everLogined = false;
        socketMgr.disconnectMsgServer();
        triggerEvent(new LoginEvent(LoginEvent.Event.LOGIN_OUT));
    }

    /**
     * Logs out because the account changed on the server; reason is DBConstant.LOGIN_OUT_FOR_*
     * (1 password changed, 2 user deleted, 3 user disabled) or DBConstant.LOGIN_OUT (4).
     */
    public void loginOutForSync(int reason) {
        // Example: reason 2 disconnects and posts LOGIN_USER_DELETE; reason 4 or any other value
        // falls through to logOut, which first sends a logout request if connected.
        LoginEvent.Event event;
        switch (reason) {
            case 1:
                event = LoginEvent.Event.LOGIN_OUT_PASSWORD_CHANGE;
                break;
            case 2:
                event = LoginEvent.Event.LOGIN_USER_DELETE;
                break;
            case 3:
                event = LoginEvent.Event.LOGIN_USER_DISABLE;
                break;
            default:
                logOut();
                return;
        }
        isLogining = false;
        everLogined = false;
        IMSocketManager.instance().disconnectMsgServer();
        triggerEvent(new LoginEvent(event));
    }

    public boolean isKickout() {
        return isKickout;
    }

    public void setKickout(boolean isKickout) {
        this.isKickout = isKickout;
    }

    public boolean isLoginUser(UserEntity userEntity) {
        // A loginId of 0 means no one is logged in, so no user matches then.
        return userEntity != null && loginId != 0 && userEntity.getPeerId() == loginId;
    }

    public int getLoginId() {
        return loginId;
    }

    public String getLoginUuid() {
        return loginUuid;
    }

    public String getLoginUserName() {
        return loginUserName;
    }

    public String getLoginRealName() {
        return loginRealName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public UserEntity getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(UserEntity loginInfo) {
        this.loginInfo = loginInfo;
    }
}
