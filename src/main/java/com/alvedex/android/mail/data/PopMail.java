/*
 * Wraps a javax.mail Message as an AlvedexMail, holding it in mMsg.
 */
package com.alvedex.android.mail.data;

import javax.mail.Message;

public class PopMail extends AlvedexMail {
    Message mMsg;

    public PopMail(Message msg) {
        mMsg = msg;
    }
}
