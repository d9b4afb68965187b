/*
 * Builds default incoming server settings from an email address by prefixing its domain with imap.
 * or pop. and picking the standard port for the protocol and SSL choice.
 */
package com.alvedex.android.mail.model;

import com.alvedex.android.mail.util.AccountUtil;

public class ServerConfigImapPop extends ServerDetail {

    public static ServerConfigImapPop getDefaultServerConfig(boolean isImap, String username, String password, boolean isSsl) {
        ServerConfigImapPop config = new ServerConfigImapPop();
        config.username = username;
        config.password = password;
        config.server = getDefaultServerName(isImap, username);
        config.port = getDefaultPort(isImap, isSsl);
        config.isSsl = isSsl;
        return config;
    }

    public static String getDefaultServerName(boolean isImap, String username) {
        // Drops the first character of what getDomainByEmail returns before prefixing; an empty
        // result makes substring(1) throw.
        return isImap ? "imap." + AccountUtil.getDomainByEmail(username).substring(1) : "pop." + AccountUtil.getDomainByEmail(username).substring(1);
    }

    public static int getDefaultPort(boolean isImap, boolean isSsl) {
        // Standard ports: IMAP uses 993 with SSL and 143 without; POP uses 995 with SSL and 110
        // without.
        return isImap ? (isSsl ? 993 : 143) : (isSsl ? 995 : 110);
    }
}
