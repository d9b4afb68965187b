/*
 * Mail record that also carries its JavaMail Message object.
 */
package com.alvedex.android.mail.model;

import com.alvedex.android.mail.data.AlvedexMail;

import javax.mail.Message;

public class MailBoxImap extends AlvedexMail {

    public Message message;
}
