package com.alvedex.android.mail.protocol;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Opens a connected mail store: type 2 IMAP, otherwise POP3.
 */
public class MailUtil {

    public static Store getStore(String host, String port, boolean ssl, String user, String pwd, int type)
            throws MessagingException {
        String protocol = type == 2 ? "imap" : "pop3";
        Properties props = new Properties();
        props.setProperty("mail.store.protocol", protocol);
        props.setProperty("mail." + protocol + ".host", host);
        props.setProperty("mail." + protocol + ".port", port);
        if (ssl) {
            props.setProperty("mail." + protocol + ".ssl.enable", "true");
        }
        Session session = Session.getInstance(props);
        Store store = session.getStore(protocol);
        store.connect(host, Integer.parseInt(port), user, pwd);
        return store;
    }
}
