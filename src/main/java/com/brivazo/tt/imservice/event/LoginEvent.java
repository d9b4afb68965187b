/*
 * Reports a login-state change to event listeners as an Event kind plus an optional result text
 * and an optional protobuf ResultType code. Each constructor sets the kind. The text and code stay
 * null unless a constructor or setter supplies them, so receivers must handle both being absent.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.protobuf.IMBaseDefine;

public class LoginEvent {

    private String resultString;

    public void setCode(IMBaseDefine.ResultType code) {
        this.code = code;
    }

    /**
     * Server result code. It is null after the one- or two-argument constructor until setCode is
     * called.
     */
    private IMBaseDefine.ResultType code;


    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public LoginEvent(Event event) {
        this.event = event;
    }

    /**
     * Kinds cover server login progress and failures, local login, PC presence, kick results and
     * being kicked out.
     */
    public enum Event {
        NONE,
        LOGINING_MSG_SERVER,
        LOGIN_OK,
        LOGIN_INNER_FAILED,
        LOGIN_AUTH_FAILED,
        LOGIN_TIMEOUT,
        LOGIN_OUT,
        LOGIN_RELOGIN,
        LOGIN_EXIT_APP,
        LOGIN_OUT_PASSWORD_CHANGE,
        LOGIN_USER_DISABLE,
        LOGIN_USER_DELETE,
        LOGIN_INVALID_ALIAS_PASSWORD,
        LOGIN_USER_NOT_EXIST,
        LOGIN_FORCE_CHANGE_PASSWORD,
        LOGIN_USER_NOT_BUY_PRODUCT,

        LOCAL_LOGIN_SUCCESS,
        LOCAL_LOGIN_MSG_SERVICE,
        PC_ONLINE,
        PC_OFFLINE,
        KICK_PC_SUCCESS,
        KICK_PC_FAILED,
        KICK_OUT,
    }

    private Event event;

    /**
     * Text without a code, for outcomes that have no server result type.
     */
    public LoginEvent(Event event, String resultString) {
        this.resultString = resultString;
        this.event = event;
    }

    public LoginEvent(Event event, String resultString, IMBaseDefine.ResultType code) {
        this.resultString = resultString;
        this.event = event;
        this.code = code;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public IMBaseDefine.ResultType getCode() {
        return code;
    }
}
