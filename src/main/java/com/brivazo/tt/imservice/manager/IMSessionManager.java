package com.brivazo.tt.imservice.manager;

import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.protobuf.helper.EntityChangeEngine;

/**
 * Sessions by key ("type_peerId"): who a session is with; takes its step in the init chain.
 */
public class IMSessionManager extends IMManager {
    private static IMSessionManager inst = new IMSessionManager();

    private volatile boolean sessionReady = false;

    public static IMSessionManager instance() {
        return inst;
    }

    private IMSessionManager() {
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        sessionReady = false;
    }

    public void onLocalLoginOk() {
        sessionReady = true;
    }

    /** The sessions rest on the synced users and groups: the init chain goes on (SESSION_DATA_OK). */
    public void onLocalNetOk() {
        sessionReady = true;
        IMInitDataManager.instance().initData(IMInitDataManager.SESSION_DATA_OK);
    }

    /** The user (type 1) or group (type 2) of the session; null when unknown or logged out. */
    public PeerEntity findPeerEntity(String sessionKey) {
        int[] parts = EntityChangeEngine.spiltSessionKey(sessionKey);
        if (!sessionReady || parts == null) {
            return null;
        }
        switch (parts[0]) {
            case DBConstant.SESSION_TYPE_SINGLE:
                return IMContactManager.instance().findContact(parts[1]);
            case DBConstant.SESSION_TYPE_GROUP:
                return IMGroupManager.instance().findGroup(parts[1]);
            default:
                return null;
        }
    }
}
