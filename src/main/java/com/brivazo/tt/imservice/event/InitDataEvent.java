package com.brivazo.tt.imservice.event;

/**
 * One step of the network init chain after login (posted sticky by IMInitDataManager.initData).
 */
public class InitDataEvent {
    public enum Event {
        ALL_NET_READY,
        GROUP_NET_OK,
        DEPT_NET_OK,
        USER_NET_OK,
        UNREAD_MSG_NET_OK,
        SESSION_NET_OK,
        ALL_NET_OK
    }

    private Event event;

    public InitDataEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
