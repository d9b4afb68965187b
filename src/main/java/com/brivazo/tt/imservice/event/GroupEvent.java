/*
 * Carries one group notification over the event bus. It holds the kind of event, an optional
 * affected GroupEntity and, for member changes, the change type and the ids involved.
 * IMGroupManager builds these and posts them, sticky for the ready and update kinds.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.DB.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Group list and member changes. changeType is one of DBConstant.GROUP_MODIFY_TYPE_*, changeList
 * the ids added or removed.
 */
public class GroupEvent {
    public enum Event {
        NONE,

        GROUP_INFO_READY,
        GROUP_INFO_UPDATE,
        GROUP_INFO_LATEST,
        GROUP_INFO_REQ_FAIL,
        GROUP_INFO_REQ_TIMEOUT,

        CREATE_GROUP_SUCCESS,
        CREATE_GROUP_FAIL,
        CREATE_GROUP_TIMEOUT,

        GROUP_MEMBER_CHANGE_SUCCESS,
        GROUP_MEMBER_CHANGE_FAIL,
        GROUP_MEMBER_CHANGE_TIMEOUT,
        GROUP_MEMBER_CHANGE_NOTIFY,

        GROUP_NAME_CHANGE_SUCCESS,
        GROUP_NAME_CHANGE_NOTIFY,

        SHIELD_GROUP_SUCCESS
    }

    private Event event;
    private GroupEntity groupEntity;
    private int changeType;
    /**
     * Starts as an empty list, so readers get an empty list rather than null unless setChangeList
     * is given null.
     */
    private List<Integer> changeList = new ArrayList<Integer>();

    /**
     * Leaves groupEntity null and changeType 0; used for failures, timeouts and events about the
     * whole list.
     */
    public GroupEvent(Event event) {
        this.event = event;
    }

    public GroupEvent(Event event, GroupEntity groupEntity) {
        this.event = event;
        this.groupEntity = groupEntity;
    }

    public Event getEvent() {
        return event;
    }

    public GroupEntity getGroupEntity() {
        return groupEntity;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    public List<Integer> getChangeList() {
        return changeList;
    }

    public void setChangeList(List<Integer> changeList) {
        this.changeList = changeList;
    }
}
