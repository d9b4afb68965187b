/*
 * Bundles an incoming IMAP/POP server config with an outgoing SMTP one.
 */
package com.alvedex.android.mail.model;

public class ServerConfig {

    public ServerConfigImapPop configImapPop;
    public ServerConfigSmtp configSmtp;
}
