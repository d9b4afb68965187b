package com.brivazo.tt.imservice.manager;

import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.imservice.callback.Packetlistener;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMMessage;
import com.brivazo.tt.protobuf.helper.EntityChangeEngine;
import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unread message counts per session: asked from the server when the network is up, counted up
 * for each message received; sessions set forbidden (shielded) count but do not notify.
 */
public class IMUnreadMsgManager extends IMManager {
    private Logger logger = Logger.getLogger(IMUnreadMsgManager.class);
    private static IMUnreadMsgManager inst = new IMUnreadMsgManager();

    private final Map<String, Integer> unreadMsgMap = new ConcurrentHashMap<String, Integer>();
    private final Set<String> forbiddenSessions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static IMUnreadMsgManager instance() {
        return inst;
    }

    private IMUnreadMsgManager() {
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        unreadMsgMap.clear();
        forbiddenSessions.clear();
    }

    /** Asks the server for the unread counts, then lets the init chain go on (UNREAD_MSG_DATA_OK). */
    public void onLocalNetOk() {
        int loginId = IMLoginManager.instance().getLoginId();
        IMMessage.IMUnreadMsgCntReq req = IMMessage.IMUnreadMsgCntReq.newBuilder().setUserId(loginId).build();
        IMSocketManager.instance().sendRequest(req, IMBaseDefine.ServiceID.SID_MSG_VALUE,
                IMBaseDefine.MessageCmdID.CID_MSG_UNREAD_CNT_REQUEST_VALUE, new Packetlistener() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            IMMessage.IMUnreadMsgCntRsp rsp = IMMessage.IMUnreadMsgCntRsp.parseFrom((CodedInputStream) response);
                            for (IMBaseDefine.UnreadInfo info : rsp.getUnreadinfoListList()) {
                                String sessionKey = EntityChangeEngine.getSessionKey(info.getSessionId(),
                                        info.getSessionType().getNumber());
                                unreadMsgMap.put(sessionKey, info.getUnreadCnt());
                            }
                            logger.i("unread#total %d in %d sessions", rsp.getTotalCnt(), rsp.getUnreadinfoListCount());
                        } catch (IOException e) {
                            logger.e("unread#parse failed");
                        }
                        IMInitDataManager.instance().initData(IMInitDataManager.UNREAD_MSG_DATA_OK);
                    }

                    @Override
                    public void onFaild() {
                        IMInitDataManager.instance().initData(IMInitDataManager.UNREAD_MSG_DATA_OK);
                    }

                    @Override
                    public void onTimeout() {
                        IMInitDataManager.instance().initData(IMInitDataManager.UNREAD_MSG_DATA_OK);
                    }
                });
    }

    /** One more unread message in its session (the user's own messages do not count). */
    public void add(MessageEntity msg) {
        if (msg == null || msg.getSessionKey() == null
                || msg.getFromId() == IMLoginManager.instance().getLoginId()) {
            return;
        }
        String sessionKey = msg.getSessionKey();
        Integer count = unreadMsgMap.get(sessionKey);
        int unread = (count == null ? 0 : count) + 1;
        unreadMsgMap.put(sessionKey, unread);
        if (!forbiddenSessions.contains(sessionKey)) {
            IMNotificationManager.instance().notifyMessage(msg, unread);
        }
    }

    /** The session's chat is opened: its messages are read and its notification goes. */
    public void readUnreadSession(String sessionKey) {
        unreadMsgMap.remove(sessionKey);
        IMNotificationManager.instance().cancelSessionNotifications(sessionKey);
    }

    public void setForbidden(String sessionKey, boolean forbidden) {
        if (forbidden) {
            forbiddenSessions.add(sessionKey);
        } else {
            forbiddenSessions.remove(sessionKey);
        }
    }
}
