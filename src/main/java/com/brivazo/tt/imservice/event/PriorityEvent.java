package com.brivazo.tt.imservice.event;

/**
 * Delivered on the posting thread ahead of the other events; object depends on event
 * (MSG_RECEIVED_MESSAGE: the received MessageEntity).
 */
public class PriorityEvent {
    public enum Event {
        MSG_RECEIVED_MESSAGE
    }

    public Event event;
    public Object object;

    public PriorityEvent(Event event, Object object) {
        this.event = event;
        this.object = object;
    }
}
