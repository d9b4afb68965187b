/*
 * A javax.mail MessagingException subtype that holds only a message, or a message and a cause, and
 * adds no state.
 */
package com.alvedex.android.mail.data.params;

import javax.mail.MessagingException;

public class MessageNotFoundException extends MessagingException {
    public MessageNotFoundException(String s) {
        super(s);
    }

    public MessageNotFoundException(String s, Exception e) {
        super(s, e);
    }
}
