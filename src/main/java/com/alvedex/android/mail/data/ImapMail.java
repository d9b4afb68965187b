/*
 * Mail entry that keeps the javax.mail Message it was built from.
 */
package com.alvedex.android.mail.data;

import javax.mail.Message;

public class ImapMail extends AlvedexMail {

    Message mMsg;

    public ImapMail(Message msg) {
		super();
        mMsg = msg;
    }
}
