/*
 * Stores per-app and per-account settings as key/value pairs through SharedPreUtil, using either
 * BaseApplication.globalContext or a Context the caller passes in. Most per-account keys are a
 * fixed prefix constant with an account string appended. Setters skip the write when that string
 * is empty, and getters then return null, 0, false or a fallback. Structured values
 * (MailDetailModel, NavigationModel, Navigation, AlvedexFolder) are written as JSON text via
 * JsonUtil and parsed back on read. A getter can therefore only return what a matching setter
 * serialised earlier under the same key.
 */
package com.alvedex.android.mail.common;

import android.content.Context;
import android.text.TextUtils;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.model.MailDetailModel;
import com.alvedex.android.mail.model.NavigationModel;
import com.alvedex.android.mail.model.NavigationModel.Navigation;
import com.torrivia.android.basic.common.BaseApplication;
import com.torrivia.android.basic.util.JsonUtil;
import com.torrivia.android.basic.util.SharedPreUtil;

public class AlvedexLocalData {

    public static final String KEY_IS_FIRST = "is_first";
    public static final String KEY_CUR_USER = "current_user";

    public static final String NAV_SYSTEM_4 = "NAV_SYSTEM_4";
    public static final String NAV_CUSTOM_4 = "NAV_CUSTOM_4";
    public static final String NAV_CURRENT_4 = "NAV_CURRENT_4";

    public static final String JPUSH_REGISTRATION_ID = "JPUSH_REGISTRATION_ID";

    public static final String SET_SIGNATURE_4 = "SET_SIGNATURE_4";
    public static final String SET_SENDERNAME_4 = "SET_SENDERNAME_4";

    public static final String SET_LOADIMAGE_STYLE_4 = "SET_LOADIMAGE_STYLE_4";
    public static final String SET_REMIND_TOTAL_4 = "SET_REMIND_TOTAL_4";
    public static final String SET_REMIND_STAR_4 = "SET_REMIND_STAR_4";
    public static final String SET_REMIND_NIGHT_4 = "SET_REMIND_NIGHT_4";

    /**
     * Uses the global application context, so callers need no Context of their own;
     * getRegistrationId reads the same key back.
     */
    public static void setRegistrationId(String id) {
        SharedPreUtil.putString(JPUSH_REGISTRATION_ID, id, BaseApplication.globalContext);
    }

    public static String getRegistrationId() {
        String id = SharedPreUtil.getString(JPUSH_REGISTRATION_ID, BaseApplication.globalContext);
        return id;
    }

    public static void setLoadImageStyle(int loadStype, Context context) {
        SharedPreUtil.putInt(SET_LOADIMAGE_STYLE_4, loadStype, context);
    }

    public static int getLoadImageStyle(Context context) {
        return SharedPreUtil.getInt(SET_LOADIMAGE_STYLE_4, context);
    }

    /**
     * The signature is kept under SET_SIGNATURE_4 + mailName; an empty or null mailName silently
     * drops the write.
     */
    public static void setSignature(String mailName, String signature, Context context) {
        if (!TextUtils.isEmpty(mailName)) {
            String key = SET_SIGNATURE_4 + mailName;
            SharedPreUtil.putString(key, signature, context);
        }
    }

    public static String getSignature(String mailName, Context context) {
        // With no account name, the mail_signature string resource is returned instead of a stored
        // value, so a blank account still gets default signature text.
        if (TextUtils.isEmpty(mailName)) {
            String signature = context.getResources().getString(R.string.mail_signature);
            return signature;
        } else {
            String key = SET_SIGNATURE_4 + mailName;
            String signature = SharedPreUtil.getString(key, context);
            return signature;
        }
    }

    /**
     * The second argument is stored as the sender name under SET_SENDERNAME_4 + mailName; nothing
     * is written when mailName is empty.
     */
    public static void setSenderName(String mailName, String signature, Context context) {
        if (!TextUtils.isEmpty(mailName)) {
            String key = SET_SENDERNAME_4 + mailName;
            SharedPreUtil.putString(key, signature, context);
        }
    }

    public static String getSenderName(String mailName, Context context) {
        // An empty or null name is handed back unchanged instead of being looked up.
        if (TextUtils.isEmpty(mailName)) {
            return mailName;
        } else {
            String key = SET_SENDERNAME_4 + mailName;
            String signature = SharedPreUtil.getString(key, context);
            return signature;
        }
    }

    public static void setCurrentUser(String user, Context context) {
        SharedPreUtil.putString(KEY_CUR_USER, user, context);
    }

    public static String getCurrentUser(Context context) {
        String username = SharedPreUtil.getString(KEY_CUR_USER, context);
        return username;
    }

    /**
     * The account name itself is the key, with no prefix; getHyyMailDetail reads this string and
     * parses it as MailDetailModel JSON.
     */
    public static void setHyyMailDetail(String accountName, String mailDetailModel, Context context) {
        if (!TextUtils.isEmpty(accountName)) {
            String key = accountName;
            SharedPreUtil.putString(key, mailDetailModel, context);
        }
    }

    public static void setAttach(String accountName, boolean isAttach, Context context) {
        if (!TextUtils.isEmpty(accountName)) {
            String key = accountName;
            SharedPreUtil.putBoolean(key, isAttach, context);
        }
    }

    /**
     * Stores an int under the caller's own flag key; MailApplication.onCreate writes 1 under
     * "first" once its startup cleanup has run.
     */
    public static void setFirst(String flag, int firstorno, Context context) {
        if (!TextUtils.isEmpty(flag)) {
            SharedPreUtil.putInt(flag, firstorno, context);
        }
    }

    /**
     * Returns 0 both for an empty flag and for a key never written, so 0 means "not set yet".
     */
    public static int getFirst(String flag, Context context) {
        int first = 0;
        if (!TextUtils.isEmpty(flag)) {
            first = SharedPreUtil.getInt(flag, 0, context);
        }
        return first;
    }

    /**
     * Read-and-clear: the first call returns true and writes false, so every later call returns
     * false; even a call that only wants to check the value uses up the flag.
     */
    public static boolean isFirst(Context context) {
        boolean isFirst = SharedPreUtil.getBoolean(KEY_IS_FIRST, true, context);
        if (isFirst) {
            SharedPreUtil.putBoolean(KEY_IS_FIRST, false, context);
        }
        return isFirst;
    }

    /**
     * Returns null for an empty name; otherwise returns whatever JsonUtil parses from the stored
     * string.
     */
    public static MailDetailModel getHyyMailDetail(String accountName, Context context) {
        MailDetailModel model = null;
        if (!TextUtils.isEmpty(accountName)) {
            String key = accountName;
            String str = SharedPreUtil.getString(key, context);
            model = JsonUtil.getInstance().fromJson(str, MailDetailModel.class);
        }
        return model;
    }

    /**
     * Returns false when the name is empty, without touching storage.
     */
    public static boolean isAttach(String accountName, Context context) {
        boolean isAttach = false;
        if (!TextUtils.isEmpty(accountName)) {
            String key = accountName;
            isAttach = SharedPreUtil.getBoolean(key, context);
        }
        return isAttach;
    }

    /**
     * 获取 系统分类 导航数据
     *
     * @param pwd_4u
     * @param context
     * @return
     */
    public static NavigationModel getSystemNavModel(String pwd_4u, Context context) {
        // Returns null for an empty key part; otherwise parses the JSON that setSystemNavData
        // stored under the same prefixed key.
        NavigationModel navigationModel = null;
        if (!TextUtils.isEmpty(pwd_4u)) {
            String key = NAV_SYSTEM_4 + pwd_4u;
            String systemNavData = SharedPreUtil.getString(key, context);
            navigationModel = JsonUtil.getInstance().fromJson(systemNavData, NavigationModel.class);

        }
        return navigationModel;
    }

    public static void setSystemNavData(String pwd_4u, String data, Context context) {
        if (!TextUtils.isEmpty(pwd_4u)) {
            String key = NAV_SYSTEM_4 + pwd_4u;
            SharedPreUtil.putString(key, data, context);
        }
    }

    /**
     * Serialises the Navigation to JSON under NAV_CURRENT_4 + pwd_4u; setCurrentFolder writes the
     * same key, so whichever of the two runs last decides what is stored.
     */
    public static void setCurrentNavigation(String pwd_4u, Navigation navigation, Context context) {
        if (!TextUtils.isEmpty(pwd_4u)) {
            String key = NAV_CURRENT_4 + pwd_4u;
            String data = JsonUtil.getInstance().toJson(navigation);
            SharedPreUtil.putString(key, data, context);
        }
    }

    /**
     * 保存当前选中文件夹
     *
     * @param pwd_4u
     * @param navigation
     * @param context
     */
    public static void setCurrentFolder(String pwd_4u, AlvedexFolder navigation, Context context) {
        if (!TextUtils.isEmpty(pwd_4u)) {
            String key = NAV_CURRENT_4 + pwd_4u;
            String data = JsonUtil.getInstance().toJson(navigation);
            SharedPreUtil.putString(key, data, context);
        }
    }

    /**
     * Parses whatever was last stored under NAV_CURRENT_4 + pwd_4u, which may have been written by
     * setCurrentFolder as a AlvedexFolder.
     */
    public static Navigation getCurrentNavigation(String pwd_4u, Context context) {
        Navigation navigation = null;
        if (!TextUtils.isEmpty(pwd_4u)) {
            String key = NAV_CURRENT_4 + pwd_4u;
            String data = SharedPreUtil.getString(key, context);
            navigation = JsonUtil.getInstance().fromJson(data, Navigation.class);
        }
        return navigation;
    }

    /**
     * 获取当前选中文件夹
     *
     * @param pwd_4u
     * @param context
     * @return
     */
    public static AlvedexFolder getCurrentFolder(String pwd_4u, Context context) {
        AlvedexFolder navigation = null;
        if (!TextUtils.isEmpty(pwd_4u)) {
            String key = NAV_CURRENT_4 + pwd_4u;
            String data = SharedPreUtil.getString(key, context);
            // Reads the same NAV_CURRENT_4 slot as getCurrentNavigation, but parses it as
            // AlvedexFolder.
            navigation = JsonUtil.getInstance().fromJson(data, AlvedexFolder.class);
        }
        return navigation;
    }
}
