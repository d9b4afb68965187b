package com.alvedex.android.mail.model;

import java.io.Serializable;

/**
 * Login response of a mail account, and the account detail that AlvedexAccount extends.
 */
public class UserModel extends BaseModel {

    public static class UserDetail implements Serializable {
        private static final long serialVersionUID = 1L;

        public String TOKEN_COOKIE_KEY;
        public String userId;
        public String username;
        public String password;
        public String domainId;
        public String language;
        public String fullName;
        public String maildir;
        public String domainName;
        /** 0 已激活 */
        public int userstatus;
        public String tokenCookie;
        public String sessionId;
        public String jsoncontent;
        public String refUserId;
        /** AccountUtil 邮箱类型 */
        public int mailType;
        /** 1 Alvedex HTTP, 2 IMAP, 3 POP3, 4 all accounts */
        public int protocolType;
        public boolean isDefault;
        public String curFolder;
    }
}
