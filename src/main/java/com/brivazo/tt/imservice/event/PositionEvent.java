/*
 * Carries a position add, update or delete together with its PositionInfo. IMInitDataManager
 * receives these events but takes no action for any kind.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.DB.entity.PositionInfo;

/**
 * @描述:职位事件
 */
public class PositionEvent {


    private PositionInfo positionInfo;

    public PositionInfo getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(PositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }

    public enum Event{
        POSITION_ADD,
        POSITION_UPDATE,
        POSITION_DELETE
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    private Event event;

    /**
     * Leaves positionInfo null.
     */
    public PositionEvent(Event event) {
        this.event = event;
    }

    /**
     * The argument order is info first, then kind, unlike the other event classes here.
     */
    public PositionEvent(PositionInfo positionInfo,Event eventType) {
        this.positionInfo = positionInfo;
        this.event = eventType;
    }
}
