/*
 * Event that carries an account and whether it was added (ACTION_ADD_ACCOUNT, 0) or removed
 * (ACTION_REMOVE_ACCOUNT, 1).
 */
package com.alvedex.android.mail.event;

import com.alvedex.android.mail.data.AlvedexAccount;

public class AccountChangeEvent {
    public static final int ACTION_ADD_ACCOUNT = 0;
    public static final int ACTION_REMOVE_ACCOUNT = 1;

    public int action;
    public AlvedexAccount account;

    /**
     * The action is stored exactly as given, with no check against the two constants.
     */
    public AccountChangeEvent(int action, AlvedexAccount account) {
        this.action = action;
        this.account = account;
    }
}
