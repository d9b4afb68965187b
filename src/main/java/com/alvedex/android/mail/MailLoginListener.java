/*
 * Process-wide login listener that sets up the mail side when a login succeeds. It converts the
 * User to a mail account, stores it with its cookies and active status, and gives the mail HTTP
 * client the token. It then refreshes the unread count, restores the outgoing mail queue and
 * starts MailService. On logout it stops the service and clears the count and the send queue.
 * saveAccount offers the same storing path for credentials given directly.
 */
package com.alvedex.android.mail;

import android.content.Context;
import android.content.Intent;

import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.loginproducts.ILoginProduct;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.observable.MailUnreadObservable;
import com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient;
import com.alvedex.android.mail.server.MailService;
import com.alvedex.android.mail.server.sendmailservice.SendMailManager;
import com.alvedex.android.mail.util.CookieUtil;

public class MailLoginListener implements ILoginProduct.LoginListener {
    private Context mContext;

    private static MailLoginListener sInstance;

    Logger logger = Logger.getLogger(MailLoginListener.class);

    private MailLoginListener(Context context) {
        mContext = context;
    }

    /**
     * Creates the single instance lazily under a class lock. The Context from the first call is
     * kept for as long as the instance lives, and later Context arguments are ignored.
     */
    public static MailLoginListener getInstance(Context context) {
        synchronized (MailLoginListener.class) {
            if (sInstance == null) {
                sInstance = new MailLoginListener(context);
            }
        }
        return sInstance;
    }


    @Override
    public void onLoginStart() {

    }

    @Override
    public void onLoginSuccess(User user) {
        logger.d("login mail::" + user.getFullName());
        AlvedexAccount account = AlvedexAccount.convert(user);

        // Protocol type 1 and mail type 0 are the same pair that saveAccount writes.
        account.protocolType = 1;

        account.mailType = 0;

        // The password comes from UserRecorder, not from the User object.
        account.password = UserRecorder.getInstance().getPassword();
        saveLoginMessage(account);

        //初始化httpclient
        DataManager mDataManager = DataManager.getInstance(mContext);
        // Reads back the stored record for this username and copies the freshly converted token
        // cookie onto it, so the HTTP client is built from the database copy.
        AlvedexAccount dbAccount = mDataManager.getAccount(user.getUsername());
        dbAccount.tokenCookie = account.tokenCookie;
        AlvedexMailHttpClient client  = AlvedexMailHttpClient.getInstance(mContext, dbAccount);

        client.setToken(dbAccount.tokenCookie);

        //更新unreadCount
        MailUnreadObservable.getInstance(mContext).updateCount();

        //初始化sendmail list
        SendMailManager.getInstance(mContext).onLoginSuccess();
        //启动service
        mContext.startService(new Intent(mContext,MailService.class));
        logger.d("login mail::  END   " + user.getFullName());

    }

    private void saveLoginMessage(AlvedexAccount account) {
        // 把登录成功的用户写入到account
        MailApplication.userDB.insertAccountByType(account);
        // 将cookie写入缓存
        CookieUtil.saveCookies(mContext);
        // 将账户设置为活跃状态
        MailApplication.userDB.doChangeAccountStatus(account.username);

    }

    /**
     * Initialises MailApplication for the login name, then stores a new account built from the
     * given values. Unlike onLoginSuccess, it sets up no HTTP client, unread count or service.
     */
    public void saveAccount(String loginName, String password, String fullName) {
        MailApplication.getInstance(mContext).init(loginName);

        AlvedexAccount account = new AlvedexAccount();
        account.username = loginName;
        account.password = password;
        account.fullName= fullName;
        account.protocolType = 1;
        account.mailType = 0;
        saveLoginMessage(account);
    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onLogout() {
        // Undoes in turn the service, the unread count and the send queue that onLoginSuccess set
        // up.
        mContext.stopService(new Intent(mContext,MailService.class));
        MailUnreadObservable.getInstance(mContext).clear();
        SendMailManager.getInstance(mContext).onLogout();
    }
}
