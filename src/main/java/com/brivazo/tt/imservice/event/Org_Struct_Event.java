/*
 * Wraps one step of the organisation sync in an event that cannot change after construction.
 * Departments, positions and users each have update, latest, fail and timeout values, plus a
 * local-ready value and an overall update value.
 */
package com.brivazo.tt.imservice.event;

/**
 * Progress of the organisation sync: departments, then positions, then users.
 */
public class Org_Struct_Event {
    public enum Event {
        DEPT_UPDATE,
        DEPT_LATEST,
        DEPT_FAIL,
        DEPT_TIMEOUT,
        POSITION_UPDATE,
        POSITION_LATEST,
        POSITION_FAIL,
        POSITION_TIMEOUT,
        USER_UPDATE,
        USER_LATEST,
        USER_FAIL,
        USER_TIMEOUT,
        ORG_LOCAL_READY,
        ORG_UPDATE
    }

    private Event event;

    public Org_Struct_Event(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
