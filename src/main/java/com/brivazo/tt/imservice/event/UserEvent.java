/*
 * Describes a user-related change for listeners: shield results, profile changes such as avatar,
 * add, delete, enable, duty or signature, and update-list requests. Which payload fields are set
 * depends on the constructor used: one entity, an entity plus shieldEntity, or a list of user ids.
 * All other fields stay null.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.DB.entity.UserEntity;

import java.util.List;

public class UserEvent {

    /**
     * IMInitDataManager always rebuilds its tree on avatar and duty updates. On add, update,
     * delete, disable and enable it rebuilds only when the entity is not the login user. Other
     * kinds are ignored.
     */
    public enum Event {
        SHIELD_USER_FAIL,
        SHIELD_USER_TIMEOUT,
        SHIELD_USER_SUCCESS,

        USER_AVATAR_UPDATE,
        USER_ADD, USER_UPDATE, USER_DELETE, USER_DISABLE, USER_ENABLE, USER_DETAIL_UPDATE, USER_DUTY_UPDATE,USER_SIGNATURE_UPDATE,

        USER_REQ_LITE_UPDATE_LIST, USER_REQ_UPDATE_FAIL, USER_REQ_UPDATE_SUCCESS
    }

    private Event event;
    private UserEntity userEntity;
    private UserEntity shieldEntity;
    /**
     * Integer ids, set only by the list constructor or its setter.
     */
    private List<Integer> updateUserList;

    public UserEvent(Event event) {
        this.event = event;
    }

    public UserEvent(Event event, UserEntity userEntity) {
        this.event = event;
        this.userEntity = userEntity;
    }


    public UserEvent(Event event, List<Integer> updateUserList) {
        this.event = event;
        this.updateUserList = updateUserList;
    }

    /**
     * The only constructor that fills shieldEntity as well as userEntity.
     */
    public UserEvent(Event event, UserEntity userEntity, UserEntity shieldEntity) {
        this.event = event;
        this.userEntity = userEntity;
        this.shieldEntity = shieldEntity;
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

    public UserEntity getShieldEntity() {
        return shieldEntity;
    }

    public void setShieldEntity(UserEntity shieldEntity) {
        this.shieldEntity = shieldEntity;
    }

    public List<Integer> getUpdateUserList() {
        return updateUserList;
    }

    public void setUpdateUserList(List<Integer> updateUserList) {
        this.updateUserList = updateUserList;
    }
}
