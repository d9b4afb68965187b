/*
 * Reacts to login events for the IM product. Once a user logs in, it asks the file service for
 * that user's file size limit under the "IM" tag. The answer is written into the per-user
 * configuration store. A single shared instance is created lazily and keeps the Context it was
 * first given. Only the login-success callback does any work; start, failure and logout do
 * nothing. A failed limit request is only logged and writes nothing.
 */
package com.brivazo.tt.imservice.callback;

import android.content.Context;

import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.file.RetryFileService;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.loginproducts.ILoginProduct;
import com.brivazo.tt.DB.sp.ConfigurationSp;
import com.alvedex.android.libs.util.Logger;

public class IMProductLoginListener implements ILoginProduct.LoginListener {
    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile IMProductLoginListener mInstance;
    Context mContext;

    /**
     * The Context from the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static IMProductLoginListener getInstance(Context context) {
        if (mInstance == null) {
            synchronized (IMProductLoginListener.class) {
                if (mInstance == null) {
                    mInstance = new IMProductLoginListener(context);
                }
            }
        }

        return mInstance;
    }

    private IMProductLoginListener(Context context) {
        mContext = context;
    }


    Logger logger = Logger.getLogger(IMProductLoginListener.class);

    @Override
    public void onLoginStart() {

    }

    @Override
    public void onLoginSuccess(final User user) {
        //get the file limit size
        RetryFileService.getInstance(mContext).getFileLimitSize(user.getUserId(), "IM", new ICallbackBase<Long>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccess(Long result, int curPage, boolean isLastPage) {

            }

            @Override
            public void onSuccess(Long result) {
                logger.d("limit size:" + result);

                // The store is looked up by the logged-in user's id and full name, so the limit is
                // saved for the user who just logged in.
                ConfigurationSp configurationSp = ConfigurationSp.instance(mContext, user.getUserId(), user.getFullName());

                configurationSp.setLoginUserCfg(
                        ConfigurationSp.LoginUserCfg.LIMIT_FILE_SIZE,
                        result.toString()
                );
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                logger.e("errCode %d, errMsg %s", errCode, errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onLogout() {

    }
}
