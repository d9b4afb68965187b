/*
 * A stored chat message: its ids, session key, content, protocol and display types, status, times
 * and order. The session type comes from one bit of msgType, and buildSessionKey uses it to pick
 * the peer id and stores the key it builds. getSendContent turns the content into encrypted bytes
 * for sending. The copy constructor copies every stored field except isGIfEmo.
 */
package com.brivazo.tt.DB.entity;

import com.alvedex.android.jnilibs.security.Security;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.protobuf.helper.EntityChangeEngine;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * One chat message as stored. msgType is the protocol type (1-8 single, 17-24 group), displayType
 * how it is shown (DBConstant.SHOW_*), status 1 sending, 2 failure, 3 success.
 */
public class MessageEntity implements Serializable {
    protected Long id;
    protected int msgId;
    protected int fromId;
    protected int toId;
    protected String sessionKey;
    protected String content;
    protected int msgType;
    protected int displayType;
    protected int status;
    protected int created;
    protected int updated;
    protected int orderId;
    protected int msgFlag;
    /**
     * Only set here; no getter reads it and the copy constructor does not copy it, so a copy holds
     * false.
     */
    protected boolean isGIfEmo;

    public MessageEntity() {
    }

    /** A copy of the stored fields of entity. */
    public MessageEntity(MessageEntity entity) {
        // Copies each field one by one; id is copied too, so the copy points at the same stored
        // row id.
        this.id = entity.getId();
        this.msgId = entity.getMsgId();
        this.fromId = entity.getFromId();
        this.toId = entity.getToId();
        this.sessionKey = entity.getSessionKey();
        this.content = entity.getContent();
        this.msgType = entity.getMsgType();
        this.displayType = entity.getDisplayType();
        this.status = entity.getStatus();
        this.created = entity.getCreated();
        this.updated = entity.getUpdated();
        this.orderId = entity.getOrderId();
        this.msgFlag = entity.getMsgFlag();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getMsgFlag() {
        return msgFlag;
    }

    public void setMsgFlag(int msgFlag) {
        this.msgFlag = msgFlag;
    }

    public void setGIfEmo(boolean isGIfEmo) {
        this.isGIfEmo = isGIfEmo;
    }

    /** Group types carry bit 0x10 (17-24). */
    public int getSessionType() {
        // msgType 17 (0x11) and 24 (0x18) have the bit and give group; 1 and 8 lack it and give
        // single.
        return (msgType & 0x10) != 0 ? DBConstant.SESSION_TYPE_GROUP : DBConstant.SESSION_TYPE_SINGLE;
    }

    /**
     * The peer of a single session is the other user (toId when sending, fromId when received);
     * a group session's peer is the group (toId).
     */
    public String buildSessionKey(boolean isSend) {
        int sessionType = getSessionType();
        // For a single message from 5 to 9, a received one gives peer 5 and a sent one peer 9; a
        // group message always gives toId.
        int peerId = (sessionType == DBConstant.SESSION_TYPE_SINGLE && !isSend) ? fromId : toId;
        // Also stores the key in sessionKey, so getSessionKey returns it later.
        sessionKey = EntityChangeEngine.getSessionKey(peerId, sessionType);
        return sessionKey;
    }

    /** The content as it goes on the wire: encrypted, as UTF-8 bytes. */
    public byte[] getSendContent() {
        try {
            // The encrypted result is turned into a String and then encoded as UTF-8 bytes.
            return new String(Security.getInstance().EncryptMsg2(content)).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch does not run there; if it
            // did, the caller would get null.
            return null;
        }
    }

    @Override
    public String toString() {
        // content, updated and msgFlag are left out of the text.
        return "MessageEntity{id=" + id + ", msgId=" + msgId + ", fromId=" + fromId + ", toId=" + toId
                + ", sessionKey='" + sessionKey + "', msgType=" + msgType + ", displayType=" + displayType
                + ", status=" + status + ", created=" + created + ", orderId=" + orderId + '}';
    }
}
