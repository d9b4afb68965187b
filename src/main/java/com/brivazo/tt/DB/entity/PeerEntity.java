/*
 * Base for the two kinds of session peers, holding the fields they share: a local id, the server
 * peerId, a display name, an avatar and created/updated stamps. Subclasses supply getType, and
 * getSessionKey combines that type with peerId through EntityChangeEngine, so a user and a group
 * with the same peerId get different keys.
 */
package com.brivazo.tt.DB.entity;

import com.brivazo.tt.protobuf.helper.EntityChangeEngine;

import java.io.Serializable;

/**
 * Someone a session can be held with: a user (type 1) or a group (type 2).
 */
public abstract class PeerEntity implements Serializable {
    /**
     * Boxed Long, so it stays null until set.
     */
    protected Long id;
    protected int peerId;
    protected String mainName;
    protected String avatar;
    protected int created;
    protected int updated;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPeerId() {
        return peerId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public String getMainName() {
        return mainName;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public int getUpdated() {
        return updated;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }

    /** 1 user, 2 group (DBConstant.SESSION_TYPE_*). */
    public abstract int getType();

    public String getSessionKey() {
        return EntityChangeEngine.getSessionKey(peerId, getType());
    }
}
