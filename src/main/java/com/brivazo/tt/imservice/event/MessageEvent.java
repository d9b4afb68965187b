/*
 * Pairs one message outcome with the MessageEntity it concerns, for delivery to listeners. The
 * no-argument constructor and the setters let the event kind and the entity be filled in after
 * creation, so either may be null until it is set.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.DB.entity.MessageEntity;

/**
 * Outcome for one message: a send acknowledged, failed or timed out, or a file transfer result.
 */
public class MessageEvent {
    public enum Event {
        ACK_SEND_MESSAGE_OK,
        ACK_SEND_MESSAGE_FAILURE,
        ACK_SEND_MESSAGE_TIME_OUT,

        HANDLER_FILE_UPLOAD_SUCCESS,
        HANDLER_FILE_UPLOAD_FAILED,
        HANDLER_FILE_DOWNLOAD_SUCCESS,
        HANDLER_FILE_DOWNLOAD_FAILED
    }

    private Event event;
    private MessageEntity messageEntity;

    public MessageEvent() {
    }

    public MessageEvent(Event event, MessageEntity messageEntity) {
        this.event = event;
        this.messageEntity = messageEntity;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public MessageEntity getMessageEntity() {
        return messageEntity;
    }

    public void setMessageEntity(MessageEntity messageEntity) {
        this.messageEntity = messageEntity;
    }
}
