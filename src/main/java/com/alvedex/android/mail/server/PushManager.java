/*
 * Manages new-mail push settings in two separate ways. Static getters and setters save each
 * reminder switch in shared preferences under a SET_REMIND_* key. Per-account keys add the
 * username as a suffix. Instance methods apply settings elsewhere: setAccoutReminder and
 * setReminder post form parameters, including the push registration ID and device ID, to server
 * URLs and report through CallBack. setGlobalReminder and setStarContractReminder run a
 * SetPushTask on a cached thread pool, and setSilent changes the push time window locally. Saving
 * a preference does not call the server, and the server calls do not save preferences.
 */
package com.alvedex.android.mail.server;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.MailHttpResponseHandler;
import com.alvedex.android.mail.plugin.http.AlvedexHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torrivia.android.basic.util.AppViewUtil;
import com.torrivia.android.basic.util.SharedPreUtil;

import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class PushManager{

    private static PushManager singleton ;
    Logger log = Logger.getLogger(PushManager.class);
    /**
     * Each SetPushTask runs on this shared, unbounded cached pool.
     */
    Executor mExecutor = Executors.newCachedThreadPool();
    Context mContext;

    private  PushManager(Context context) {
        mContext = context;
    }

    /**
     * Lazy singleton: only the context from the first call is kept, and later contexts are
     * ignored.
     */
    public  static  PushManager getInstance(Context context) {

        if (singleton == null) {
            synchronized (PushManager.class){
                if (singleton == null) {
                    singleton = new PushManager(context);
                }
            }
        }
        return singleton;
    }

    /**
     * Defaults when nothing has been saved: global and exit reminders on, star and night reminders
     * off, per-account reminders on.
     */
    public static void  setGlobalRemind(Context context, boolean isOpen) {
        SharedPreUtil.putBoolean(SET_REMIND_GLOBAL, isOpen, context);
    }

    public static boolean getGlobalRemind(Context context) {
        return SharedPreUtil.getBoolean(SET_REMIND_GLOBAL, true, context);
    }

    public static void setStarRemind(Context context, boolean isOpen) {
        SharedPreUtil.putBoolean(SET_REMIND_STAR, isOpen, context);
    }

    public static void setRemindWhenExit(Context context, boolean isOpen) {
        SharedPreUtil.putBoolean(SET_REMIND_EXIT, isOpen, context);
    }

    public static boolean getRemindWhenExit(Context context) {
        return SharedPreUtil.getBoolean(SET_REMIND_EXIT, true, context);
    }

    public static boolean getStarRemind(Context context) {
        return SharedPreUtil.getBoolean(SET_REMIND_STAR, false, context);
    }

    public static void setNightRemind(Context context, boolean isOpen) {
        SharedPreUtil.putBoolean(SET_REMIND_NIGHT, isOpen, context);
    }
    public static boolean getNightRemind(Context context) {
        return SharedPreUtil.getBoolean(SET_REMIND_NIGHT, false, context);
    }

    public static void setAccountRemind(Context context, AlvedexAccount account, boolean isOpen) {
        // Example: username user1 is stored under SET_REMIND_ACCOUNT_4_user1, so each account
        // keeps its own switch.
        SharedPreUtil.putBoolean(SET_REMIND_ACCOUNT_4 + account.username, isOpen, context);
    }

    public static boolean getAccountRemind(Context context, AlvedexAccount account) {
        return SharedPreUtil.getBoolean(SET_REMIND_ACCOUNT_4 + account.username, true, context);
    }



    /**
     * The ids string is stored exactly as given, one value per account.
     */
    public static void setNotRemindFolder(Context context, AlvedexAccount account, String ids){
        SharedPreUtil.putString(SET_REMIND_FOLDER_4 + account.username, ids, context);
    }


    public static String getNotRemindFolder(Context context, AlvedexAccount account){
        return SharedPreUtil.getString(SET_REMIND_FOLDER_4 + account.username, context);
    }

    /**
     * This differs from setStarContractReminder only in the second SetPushTask argument: false
     * here, true there.
     */
    public void setGlobalReminder(boolean isOpen , CallBack callBack) {
        SetPushTask task = new SetPushTask(mContext, false, isOpen, callBack);
        task.execute(mExecutor);
    }

    /**
     * isOpen chooses between the add and delete push URLs while sending the same parameters.
     * callBack must be non-null, because it is called on both success and failure.
     */
    public void setAccoutReminder(final AlvedexAccount account, final boolean isOpen, final CallBack callBack) {

        RequestParams params = new RequestParams();
        params.put("username", account.username);
        params.put("registrationId", JPushInterface.getRegistrationID(mContext));
        params.put("deviceCode", AppViewUtil.getDeviceId());
        params.put("osType", "android");

        String url;
        if (isOpen) {
            url = AlvedexAPI.buildUrl(account.username, AlvedexAPI.URL_PUSH_TOAST);
        } else {
            url = AlvedexAPI.buildUrl(account.username, AlvedexAPI.URL_DEL_PUSH_TOAST);
        }

        AlvedexHttpClient.post(mContext, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                log.d("setAccoutReminder onSUccess:" + responseBody + "uri: " + getRequestURI());
                callBack.onSuccess();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                log.d("setAccoutReminder onFailure:" + getRequestURI() );
                callBack.onFailed();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                log.d("setAccoutReminder onFinish: " + getRequestURI());
            }
        });
    }

    public void setSilent(boolean isOpen, CallBack callBack) {

        // isOpen true passes an empty day set and false passes null, both with the hour window 0
        // to 23. callBack.onSuccess fires right away, without waiting for a result.
        JPushInterface.setPushTime(mContext, isOpen ? new HashSet<Integer>() : null, 0, 23);
        callBack.onSuccess();
    }

    /**
     * Sends folder ids with isLabel "0" and no isNightSilence parameter.
     */
    public void setFolderReminder(AlvedexAccount account, String ids, final CallBack callBack) {
        setReminder(account, false, ids, null, callBack);
    }

    /**
     * Booleans are sent as "1" or "0". The optional parameters are left out when null. Example:
     * isNightSilence Boolean.FALSE sends "0", while null omits the parameter.
     */
    public void setReminder(final AlvedexAccount account, final boolean isLabel, final String folderIds, final Boolean isNightSilence, final CallBack callBack) {


        RequestParams params = new RequestParams();

        params.put("username", account.username);
        params.put("registrationId", JPushInterface.getRegistrationID(mContext));
        params.put("isLabel", isLabel? "1": "0");
        if (folderIds != null) {
            params.put("navIds", folderIds);
        }
        if(isNightSilence != null) {
            params.put("isNightSilence", isNightSilence ? "1":"0" );
        }
        params.put("deviceCode", AppViewUtil.getDeviceId());
        params.put("osType", "android");

        String url =AlvedexAPI.buildUrl(account.username, AlvedexAPI.URL_SET_NEW_MAIL_NOTIFY);

        AlvedexHttpClient.post(mContext, url, params, new MailHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                log.d("setReminder onSUccess:" + responseBody + "uri: " + getRequestURI());
                log.d("params: " + String.valueOf(params));
                callBack.onSuccess();
            }

            @Override
            public void onFailure(String responseBody, Throwable error) {
                // The base handler runs first, then the caller is told the request failed.
                super.onFailure(responseBody, error);
                log.d("setReminder onFailure:" + getRequestURI() );
                callBack.onFailed();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                log.d("setReminder onFinish: " + getRequestURI());
            }
        });
    }

    public void setStarContractReminder(boolean isOpen, CallBack callBack) {
        SetPushTask task = new SetPushTask(mContext, true, isOpen, callBack);
        task.execute(mExecutor);

    }

    /**
     * Carries only success or failure, with no payload; the HTTP-based methods call exactly one of
     * these per request.
     */
    public interface CallBack {
        public void onSuccess();
        public void onFailed();
    }

    /**
     * Preference keys. The two ending in _4_ are prefixes that have the account username appended.
     */
    public static final String SET_REMIND_GLOBAL = "SET_REMIND_GLOBAL";
    public static final String SET_REMIND_STAR = "SET_REMIND_STAR";
    public static final String SET_REMIND_EXIT = "SET_REMIND_EXIT";
    public static final String SET_REMIND_NIGHT = "SET_REMIND_NIGHT";

    public static final String SET_REMIND_ACCOUNT_4 = "SET_REMIND_ACCOUNT_4_";
    public static final String SET_REMIND_FOLDER_4 = "SET_REMIND_FOLDER_4_";

}
