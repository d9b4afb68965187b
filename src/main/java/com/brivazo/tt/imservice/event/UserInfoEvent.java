/*
 * USER_INFO_OK is the one value that makes IMInitDataManager rebuild its tree.
 */
package com.brivazo.tt.imservice.event;

public enum UserInfoEvent {
    USER_INFO_OK,
    USER_STATUS_OK,
    USER_STATUS_FAIL,
    USER_STATUS_UPDATE,
    USER_INFO_FAIL,
    USER_INFO_NO_UPDATE,
    DEPT_USER_INFO_UPDATE,
}
