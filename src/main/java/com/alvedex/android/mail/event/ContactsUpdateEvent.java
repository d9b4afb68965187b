package com.alvedex.android.mail.event;

/**
 * 联系人更新事件: userName is the account (or "all_account"), errCode 0 means every source loaded.
 */
public class ContactsUpdateEvent {

    public String userName;
    public int errCode = 0;
    public String errMsg;

    public ContactsUpdateEvent(String userName) {
        this.userName = userName;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
