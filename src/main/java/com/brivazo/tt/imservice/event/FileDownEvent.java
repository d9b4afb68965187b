/*
 * Pairs a shield-user outcome, fail or success, with the UserEntity it concerns. The one-argument
 * constructor leaves the entity null, so a receiver should check it before reading.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.DB.entity.UserEntity;

public class FileDownEvent {

    public enum Event {
        SHIELD_USER_FAIL,
        SHIELD_USER_SUCCESS,
    }

    private Event event;
    private UserEntity  userEntity;

    public FileDownEvent(Event event) {
        this.event = event;
    }

    public FileDownEvent(Event event, UserEntity userEntity) {
        this.event = event;
        this.userEntity = userEntity;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }
}
