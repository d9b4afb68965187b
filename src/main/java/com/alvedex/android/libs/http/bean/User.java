/*
 * Holds a user record and a nested AttributesEntity of login and session details. Both are plain
 * data holders: values go in through setters and come out through getters, and the only other
 * logic is each class's toString. User implements Serializable, but AttributesEntity declares no
 * interfaces.
 */
package com.alvedex.android.libs.http.bean;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {

    private String userId;
    private String domainId;
    private String userCode;
    private String username;
    /**
     * This is a separate field from the mainAccount and domainName fields inside AttributesEntity,
     * and setting one copy never updates the other.
     */
    private String password;
    private String fullName;
    private String mainAccount;
    private String domainName;
    /**
     * These are primitive booleans that start as false. A User whose flags were never set reads as
     * not admin, expired, credentials expired, locked and disabled.
     */
    private boolean admin;
    private boolean accountNonExpired;
    private boolean credentialsNonExpired;
    private boolean accountNonLocked;

    /**
     * This field is null until setAttributes is called. Callers must check for null before reading
     * values such as the security token through getAttributes.
     */
    private AttributesEntity attributes;
    private boolean enabled;
    private String language;

    @Override
    public String toString() {
        // Joins all fifteen User fields into one string, with string values in single quotes. A
        // null string prints as null. The attributes value prints through
        // AttributesEntity.toString, or as null when it is unset.
        return "User{" +
                "userId='" + userId + '\'' +
                ", domainId='" + domainId + '\'' +
                ", userCode='" + userCode + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", fullName='" + fullName + '\'' +
                ", mainAccount='" + mainAccount + '\'' +
                ", domainName='" + domainName + '\'' +
                ", admin=" + admin +
                ", accountNonExpired=" + accountNonExpired +
                ", credentialsNonExpired=" + credentialsNonExpired +
                ", accountNonLocked=" + accountNonLocked +
                ", attributes=" + attributes +
                ", enabled=" + enabled +
                ", language='" + language + '\'' +
                '}';
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setMainAccount(String mainAccount) {
        this.mainAccount = mainAccount;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setAccountNonExpired(boolean accountNonExpired) {
        this.accountNonExpired = accountNonExpired;
    }

    public void setCredentialsNonExpired(boolean credentialsNonExpired) {
        this.credentialsNonExpired = credentialsNonExpired;
    }

    public void setAccountNonLocked(boolean accountNonLocked) {
        this.accountNonLocked = accountNonLocked;
    }

    /**
     * Keeps the given reference itself. Later changes made to that object through another
     * reference show up in this User.
     */
    public void setAttributes(AttributesEntity attributes) {
        this.attributes = attributes;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The getters return the stored field with no default or conversion, so an unset String comes
     * back as null.
     */
    public String getUserId() {
        return userId;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMainAccount() {
        return mainAccount;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * The boolean accessors use the get prefix, not is. Calls must use getAdmin, getEnabled and
     * the like.
     */
    public boolean getAdmin() {
        return admin;
    }

    public boolean getAccountNonExpired() {
        return accountNonExpired;
    }

    public boolean getCredentialsNonExpired() {
        return credentialsNonExpired;
    }

    public boolean getAccountNonLocked() {
        return accountNonLocked;
    }

    public AttributesEntity getAttributes() {
        return attributes;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * As a static nested class, AttributesEntity holds no reference to a User and can be created
     * on its own.
     */
    public static class AttributesEntity {
        private String securityToken;
        private String loginIP;
        private String theme;
        private boolean passwordIsExpired;
        private boolean userIsExpired;
        private String loginlogid;
        private String defaultLanguage;
        private String sessionId;
        /**
         * An int that starts at 0 when unset. The code gives no range for it.
         */
        private int accessMethod;
        /**
         * The list may be null when never set. A caller has to tell apart a null list from an
         * empty one.
         */
        private List<String> menuCodes;
        private String orgId;
        private String domainName;
        private String mainAccount;

        @Override
        public String toString() {
            // Lists twelve of the thirteen fields, leaving out orgId, so two records that differ
            // only in orgId print the same.
            return "AttributesEntity{" +
                    "userIsExpired=" + userIsExpired +
                    ", theme='" + theme + '\'' +
                    ", mainAccount='" + mainAccount + '\'' +
                    ", securityToken='" + securityToken + '\'' +
                    ", loginIP='" + loginIP + '\'' +
                    ", passwordIsExpired=" + passwordIsExpired +
                    ", domainName='" + domainName + '\'' +
                    ", loginlogid='" + loginlogid + '\'' +
                    ", defaultLanguage='" + defaultLanguage + '\'' +
                    ", sessionId='" + sessionId + '\'' +
                    ", accessMethod=" + accessMethod +
                    ", menuCodes=" + menuCodes +
                    '}';
        }

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public void setUserIsExpired(boolean userIsExpired) {
            this.userIsExpired = userIsExpired;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public void setMainAccount(String mainAccount) {
            this.mainAccount = mainAccount;
        }

        public void setSecurityToken(String securityToken) {
            this.securityToken = securityToken;
        }

        public void setLoginIP(String loginIP) {
            this.loginIP = loginIP;
        }

        public void setPasswordIsExpired(boolean passwordIsExpired) {
            this.passwordIsExpired = passwordIsExpired;
        }

        public void setDomainName(String domainName) {
            this.domainName = domainName;
        }

        public void setLoginlogid(String loginlogid) {
            this.loginlogid = loginlogid;
        }

        public void setDefaultLanguage(String defaultLanguage) {
            this.defaultLanguage = defaultLanguage;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setAccessMethod(int accessMethod) {
            this.accessMethod = accessMethod;
        }

        /**
         * Stores the caller's list as given. getMenuCodes returns that same list, so changes made
         * through either reference show up in both.
         */
        public void setMenuCodes(List<String> menuCodes) {
            this.menuCodes = menuCodes;
        }

        public boolean getUserIsExpired() {
            return userIsExpired;
        }

        public String getTheme() {
            return theme;
        }

        public String getMainAccount() {
            return mainAccount;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public String getLoginIP() {
            return loginIP;
        }

        public boolean getPasswordIsExpired() {
            return passwordIsExpired;
        }

        public String getDomainName() {
            return domainName;
        }

        public String getLoginlogid() {
            return loginlogid;
        }

        public String getDefaultLanguage() {
            return defaultLanguage;
        }

        public String getSessionId() {
            return sessionId;
        }

        public int getAccessMethod() {
            return accessMethod;
        }

        public List<String> getMenuCodes() {
            return menuCodes;
        }
    }
}
