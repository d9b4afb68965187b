/*
 * Builds default outgoing server settings: smtp. plus the address domain, with port 465 under SSL
 * and 25 otherwise.
 */
package com.alvedex.android.mail.model;

import com.alvedex.android.mail.util.AccountUtil;

public class ServerConfigSmtp extends ServerDetail {

    public static ServerConfigSmtp getDefaultServerConfig(String username, String password, boolean isSsl) {
        ServerConfigSmtp config = new ServerConfigSmtp();
        config.username = username;
        config.password = password;
        config.server = getDefaultServerName(username);
        config.port = getDefaultPort(isSsl);
        config.isSsl = isSsl;
        return config;
    }

    public static String getDefaultServerName(String username) {
        // Drops the first character of the domain as the IMAP/POP builder does; an empty domain
        // string makes substring(1) throw.
        return "smtp." + AccountUtil.getDomainByEmail(username).substring(1);
    }

    public static int getDefaultPort(boolean isSsl) {
        return isSsl ? 465 : 25;
    }

}
