/*
 * Passes an IM login on to the other product modules through one shared LoginModel. login stores
 * the credentials in UserRecorder, clears any earlier LoginModel listeners, and registers the IM
 * listener plus one listener per product the user has, then starts the login. logout clears the
 * stored credentials and logs out of LoginModel. IMService calls both on the main thread.
 */
package com.brivazo.tt.imservice.service;

import android.content.Context;

import com.alvedex.android.bulletin.http.model.BRetryModel;
import com.alvedex.android.clouddisk.http.model.CDRetryModel;
import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.model.LoginModel;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.loginproducts.ILoginProduct;
import com.alvedex.android.mail.MailLoginListener;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.workflow.http.model.OAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.callback.IMProductLoginListener;
import com.alvedex.android.libs.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LoginProducts
{

    private Logger logger = Logger.getLogger(LoginProducts.class);

    List<ILoginProduct> productList ;

    private static volatile LoginProducts mInstance;
    Context mContext;
    private UserRecorder mUserRecorder;
    LoginProducts(Context context){
        mContext = context;
        productList = new ArrayList<ILoginProduct>();
        mUserRecorder = UserRecorder.getInstance();
    }


    /**
     * Double-checked locking on a volatile field, locked on the OAModel class; only the first
     * caller's context is kept.
     */
    public static LoginProducts getInstance(Context context) {
        if (mInstance == null) {
            synchronized (OAModel.class) {
                if (mInstance == null) {
                    mInstance = new LoginProducts(context);
                }
            }
        }
        return mInstance;
    }

    public void login(UserEntity userEntity, String loginName, String mPassword)
    {
        logger.d("login");
        logger.d("PRODUCT:"+userEntity.getBuyproduct());

        mUserRecorder.setUserName(loginName);
        mUserRecorder.setPassword(mPassword);
        mUserRecorder.setUserId(userEntity.getUserUuid());
        // Clearing first stops listeners from a previous login from piling up when login runs
        // again.
        LoginModel.getInstance(mContext).clearListener();

        MailLoginListener listener = MailLoginListener.getInstance(mContext);
        // The mail account is saved even when the mail listener is not registered below.
        listener.saveAccount(loginName, mPassword, userEntity.getRealName());

        LoginModel.getInstance(mContext).registerLoginListener(IMProductLoginListener.getInstance(mContext));
        // Each product flag adds one listener. Example: a user with workflow and mail gets the IM,
        // OA retry and mail listeners, in that order.
        if(userEntity.hasWorkflow()) {

            LoginModel.getInstance(mContext).registerLoginListener(OARetryModel.getInstance(mContext));
        }

        if(userEntity.hasMail()){
            LoginModel.getInstance(mContext).registerLoginListener(listener);
        }
        if(userEntity.hasCloudDisk()) {
            LoginModel.getInstance(mContext).registerLoginListener(CDRetryModel.getInstance(mContext));
        }

        if(userEntity.hasBulletin()) {
            LoginModel.getInstance(mContext).registerLoginListener(BRetryModel.getInstance(mContext));
        }
        LoginModel.getInstance(mContext).login(loginName, mPassword);
    }

    /**
     * Builds a mail account from the result with fixed protocol and mail types and the recorded
     * password, then shows a toast.
     */
    public void onSuccess(User result) {
        AlvedexAccount account = AlvedexAccount.convert(result);
        account.protocolType = 1;
        account.mailType = 0;
        account.password = UserRecorder.getInstance().getPassword();
        ToastUtil.show(mContext,"Login success  " + result);

    }

    public void logout()
    {
        logger.d("logout");

        // Credentials are cleared before LoginModel logs out.
        mUserRecorder.setUserName(null);
        mUserRecorder.setPassword(null);
        mUserRecorder.setUser(null);

        LoginModel.getInstance(mContext).logout();
    }



}
