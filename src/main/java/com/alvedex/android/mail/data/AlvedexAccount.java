/*
 * Holds one mail account: the inherited user fields plus send and receive server settings and an
 * auth code. Instances come from the two convert methods. convert(User) builds an account from a
 * login result, and convert(UserDetail) adapts a stored detail. getMixAccountInstance supplies one
 * shared placeholder account that stands for all accounts at once.
 */
package com.alvedex.android.mail.data;

import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.ServerDetail;
import com.alvedex.android.mail.model.UserModel;

import java.io.Serializable;

public class AlvedexAccount extends UserModel.UserDetail implements Serializable{
    /*
    * 多账号混合登录时，需为此账户添加唯一标识
     */
    public static final String ALL_ACCOUNT = "all_account";

    /**
     * 发送服务器
     */
    public ServerDetail sendServer = new ServerDetail();

    /**
     * 接收服务器
     */
    public ServerDetail receiveServer = new ServerDetail();
    public String authCode;

    public static final String TOKEN_KEY = "securityToken";

    /**
     * Created lazily by getMixAccountInstance and then kept for the life of the class.
     */
    static AlvedexAccount allAccount;

    /**
     * Every call after the first returns the same object, so a field changed by one caller is seen
     * by all the others. On the first call the username is set to ALL_ACCOUNT and both type fields
     * are set to the mix values.
     */
    public static AlvedexAccount getMixAccountInstance() {
        if (allAccount == null) {
            allAccount = new AlvedexAccount();
            allAccount.username = AlvedexAccount.ALL_ACCOUNT;
            allAccount.protocolType = MailAccountType.PROTOCOL_TYPE_MIX;
            allAccount.mailType = MailAccountType.Mail_MIX;
        }
        return allAccount;
    }

    /**
     * Returns the same object, not a copy, when detail is already a AlvedexAccount. Otherwise
     * sendServer, receiveServer, authCode and _id keep their defaults.
     */
    public static AlvedexAccount convert(UserModel.UserDetail detail) {
        if (detail instanceof AlvedexAccount) {
            return (AlvedexAccount) detail;
        }
        // Fields are copied one by one, so a field added to UserDetail is dropped here unless it
        // is also added to this list.
        AlvedexAccount result = new AlvedexAccount();
        result.TOKEN_COOKIE_KEY = detail.TOKEN_COOKIE_KEY;
        result.userId = detail.userId;
        result.username = detail.username;
        result.password = detail.password;
        result.domainId = detail.domainId;
        result.language = detail.language;
        result.fullName = detail.fullName;
        result.maildir = detail.maildir;
        result.domainName = detail.domainName;
        result.userstatus = detail.userstatus;
        result.tokenCookie = detail.tokenCookie;
        result.sessionId = detail.sessionId;
        result.jsoncontent = detail.jsoncontent;
        result.refUserId = detail.refUserId;
        result.mailType = detail.mailType;
        result.protocolType = detail.protocolType;
        result.isDefault = detail.isDefault;
        result.curFolder = detail.curFolder;
        return result;
    }

    /**
     * protocolType and mailType are not set here; loginAccount fills them in after the conversion.
     */
    public static AlvedexAccount convert(User user) {
        AlvedexAccount result = new AlvedexAccount();
        result.userId = user.getUserId();
        result.username = user.getUsername();
        result.password = user.getPassword();
        result.domainId = user.getDomainId();
        result.language = user.getLanguage();
        result.fullName = user.getFullName();
        // getAttributes() must not return null, or the next line throws NullPointerException.
        User.AttributesEntity attributesEntity = user.getAttributes();
        result.domainName = attributesEntity.getDomainName();
        // userstatus is always reset to 0 and is never read from the User.
        result.userstatus = 0;
        result.tokenCookie = attributesEntity.getSecurityToken();
        result.sessionId = attributesEntity.getSessionId();
        return result;
    }

    /**
     * Keeping this value fixed lets serialized accounts still deserialize after the class changes.
     */
    private static final long serialVersionUID = -6495386792633188761L;

    public int _id;
}
