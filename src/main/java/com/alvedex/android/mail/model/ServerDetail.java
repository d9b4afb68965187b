package com.alvedex.android.mail.model;

import java.io.Serializable;

/**
 * One mail server setting (receive or send) of an account.
 */
public class ServerDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public String server;
    public int port;
    public boolean isSsl;
    public String username;
    public String password;

    @Override
    public String toString() {
        return "ServerDetail{" + server + ":" + port + ", ssl=" + isSsl + ", user=" + username + "}";
    }
}
