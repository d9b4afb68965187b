/*
 * Sends outgoing messages and receives pushed ones, with the database as the record of each
 * message's state. sendMessage marks a message as the user's and as sending, then stores it. It
 * then either queues it while the socket is down or sends it through IMSocketManager, whose
 * listener later stores success or failure and posts a MessageEvent. onRecvMessage is called from
 * the socket's push dispatch: it turns the wire data into an entity, stores it, acknowledges it to
 * the server and posts a PriorityEvent. The pending queue and the uploading map are the shared
 * state, and reset clears both.
 */
package com.brivazo.tt.imservice.manager;

import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;
import com.brivazo.tt.imservice.callback.Packetlistener;
import com.brivazo.tt.imservice.entity.FileMessage;
import com.brivazo.tt.imservice.entity.FileStatusMessage;
import com.brivazo.tt.imservice.entity.MsgAnalyzeEngine;
import com.brivazo.tt.imservice.event.MessageEvent;
import com.brivazo.tt.imservice.event.PriorityEvent;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMMessage;
import com.brivazo.tt.protobuf.helper.Java2ProtoBuf;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Sends messages and stores them with their send state, receives the messages the server pushes
 * (stored, acknowledged, announced by PriorityEvent), and keeps the file messages being uploaded.
 */
public class IMMessageManager extends IMManager {
    private Logger logger = Logger.getLogger(IMMessageManager.class);
    private static IMMessageManager inst = new IMMessageManager();

    /**
     * Fifteen seconds in milliseconds; the connection checks timeouts every 200 ms, so onTimeout
     * fires about 15.0 to 15.2 s after the send.
     */
    private static final long SEND_TIMEOUT = 15 * 1000;

    private final DBInterface dbInterface = DBInterface.instance();
    /**
     * Keyed by the id given to putUploadingFileMessage; these keys are what onLoginSuccess hands
     * to the database.
     */
    private final Map<Long, FileMessage> uploadingFileMessages = new ConcurrentHashMap<Long, FileMessage>();
    /** Messages sent while the connection was down; they go out when the network is back. */
    private final ConcurrentLinkedQueue<MessageEntity> pendingMessages = new ConcurrentLinkedQueue<MessageEntity>();

    public static IMMessageManager instance() {
        return inst;
    }

    private IMMessageManager() {
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        uploadingFileMessages.clear();
        pendingMessages.clear();
    }

    /** Messages an earlier run left "sending" (and no upload holds) are failures now. */
    public void onLoginSuccess() {
        // The keys are copied into a list, so the database call gets a snapshot rather than a live
        // view of a map that uploads still change.
        dbInterface.setSendingMessagesFailed(new ArrayList<Long>(uploadingFileMessages.keySet()));
    }

    /** Sends what was written while the connection was down. */
    public void onLocalNetOk() {
        MessageEntity msg;
        // The count is taken first because sendMessage puts a message back in this queue when the
        // socket is down again, and without the limit the loop would keep polling what it re-adds.
        // With three queued and the connection lost again, it polls three times and stops with all
        // three queued.
        int count = pendingMessages.size();
        while (count-- > 0 && (msg = pendingMessages.poll()) != null) {
            sendMessage(msg);
        }
    }

    public void putUploadingFileMessage(long id, FileMessage fileMessage) {
        uploadingFileMessages.put(id, fileMessage);
    }

    public void removeUploadingFileMessage(long id) {
        uploadingFileMessages.remove(id);
    }

    public void sendFileStatusMsg(FileStatusMessage fileStatusMessage) {
        sendMessage(fileStatusMessage);
    }

    /**
     * Stores the message as sending and sends it; the server's acknowledgement gives it the
     * server's msgId and the success state (MessageEvent ACK_SEND_MESSAGE_*).
     */
    public void sendMessage(final MessageEntity msg) {
        // Set before anything else, so even a queued message is stored as the user's and as
        // sending.
        int loginId = IMLoginManager.instance().getLoginId();
        msg.setFromId(loginId);
        msg.setStatus(MessageConstant.MSG_SENDING);
        if (msg.getSessionKey() == null) {
            msg.buildSessionKey(true);
        }
        // Stored before the connection check, so the message is in the database whether it is sent
        // now or queued.
        dbInterface.insertOrUpdateMessage(msg);
        // A queued message gets no listener and stays sending until onLocalNetOk sends it again;
        // reset drops the queue.
        if (!IMSocketManager.instance().isSocketConnect()) {
            logger.w("message#sendMessage while disconnected, queued msgId:%d", msg.getMsgId());
            pendingMessages.add(msg);
            return;
        }
        // The local msgId and creation time go out as they are; the type is mapped to its protobuf
        // value and the content bytes are copied.
        IMMessage.IMMsgData msgData = IMMessage.IMMsgData.newBuilder()
                .setFromUserId(loginId)
                .setToSessionId(msg.getToId())
                .setMsgId(msg.getMsgId())
                .setCreateTime(msg.getCreated())
                .setMsgType(Java2ProtoBuf.getProtoMsgType(msg.getMsgType()))
                .setMsgData(ByteString.copyFrom(msg.getSendContent()))
                .setMsgFlag(msg.getMsgFlag())
                .build();
        // Without a connection, sendRequest calls onFaild at once on this thread; otherwise
        // onSuccess runs on the socket reader thread and onTimeout on the timeout timer thread.
        IMSocketManager.instance().sendRequest(msgData, IMBaseDefine.ServiceID.SID_MSG_VALUE,
                IMBaseDefine.MessageCmdID.CID_MSG_DATA_VALUE, new Packetlistener(SEND_TIMEOUT) {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            // A body that does not parse as an acknowledgement counts as a failed
                            // send.
                            IMMessage.IMMsgDataAck ack = IMMessage.IMMsgDataAck.parseFrom((CodedInputStream) response);
                            // The same entity is updated in place, so the server's id replaces the
                            // local one before the row is stored again.
                            msg.setMsgId(ack.getMsgId());
                            msg.setStatus(MessageConstant.MSG_SUCCESS);
                            dbInterface.insertOrUpdateMessage(msg);
                            EventBus.getDefault().post(new MessageEvent(MessageEvent.Event.ACK_SEND_MESSAGE_OK, msg));
                        } catch (IOException e) {
                            onSendFailed(msg, MessageEvent.Event.ACK_SEND_MESSAGE_FAILURE);
                        }
                    }

                    @Override
                    public void onFaild() {
                        onSendFailed(msg, MessageEvent.Event.ACK_SEND_MESSAGE_FAILURE);
                    }

                    @Override
                    public void onTimeout() {
                        onSendFailed(msg, MessageEvent.Event.ACK_SEND_MESSAGE_TIME_OUT);
                    }
                });
    }

    /**
     * Serves both failure kinds: the stored status is the same, and only the posted event tells a
     * timeout from a failure.
     */
    private void onSendFailed(MessageEntity msg, MessageEvent.Event event) {
        logger.e("message#send failed msgId:%d %s", msg.getMsgId(), event);
        msg.setStatus(MessageConstant.MSG_FAILURE);
        dbInterface.insertOrUpdateMessage(msg);
        EventBus.getDefault().post(new MessageEvent(event, msg));
    }

    /** A message pushed by the server (IMSocketManager): decoded, stored, acknowledged, announced. */
    public void onRecvMessage(IMMessage.IMMsgData msgData) {
        IMBaseDefine.MsgInfo msgInfo = IMBaseDefine.MsgInfo.newBuilder()
                .setMsgId(msgData.getMsgId())
                .setFromSessionId(msgData.getFromUserId())
                .setCreateTime(msgData.getCreateTime())
                .setMsgType(msgData.getMsgType())
                .setMsgFlag(msgData.getMsgFlag())
                .setMsgData(msgData.getMsgData())
                .build();
        MessageEntity entity = MsgAnalyzeEngine.analyzeMessage(msgInfo);
        // A message that cannot be decoded is neither stored, acknowledged nor announced.
        if (entity == null) {
            logger.e("message#onRecvMessage undecodable msgId:%d", msgData.getMsgId());
            return;
        }
        // The target is not in the MsgInfo built above, so it is set here, before the session key
        // is built.
        entity.setToId(msgData.getToSessionId());
        entity.buildSessionKey(false);
        dbInterface.insertOrUpdateMessage(entity);

        int sessionType = entity.getSessionType();
        // The ack names the session from this user's side. Example: user 7 writing in group 30
        // gives session 30, while user 7 writing directly gives session 7.
        int peerId = sessionType == DBConstant.SESSION_TYPE_GROUP ? entity.getToId() : entity.getFromId();
        IMMessage.IMMsgDataAck ack = IMMessage.IMMsgDataAck.newBuilder()
                .setUserId(IMLoginManager.instance().getLoginId())
                .setSessionId(peerId)
                .setMsgId(entity.getMsgId())
                .setSessionType(Java2ProtoBuf.getProtoSessionType(sessionType))
                .build();
        // Sent without a listener, so no answer is awaited and no timeout applies.
        IMSocketManager.instance().sendRequest(ack, IMBaseDefine.ServiceID.SID_MSG_VALUE,
                IMBaseDefine.MessageCmdID.CID_MSG_DATA_ACK_VALUE);

        EventBus.getDefault().post(new PriorityEvent(PriorityEvent.Event.MSG_RECEIVED_MESSAGE, entity));
    }
}
