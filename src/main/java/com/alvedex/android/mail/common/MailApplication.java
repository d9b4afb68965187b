/*
 * Application subclass holding process-wide mail state: the main login account name, the per-user
 * UserDB and the DataManager. onCreate deletes files under the external storage ".database"
 * directory once, guarded by a stored "first" flag. It then makes sure an attachment save
 * directory exists and sets MIME system properties so malformed messages are tolerated.
 * init(userName) switches users by reopening the database, recording the main account, resetting
 * DataManager and setting isNeedRemovePush from the account count. getInstance lazily creates a
 * second instance bound to the Context it is given.
 */
package com.alvedex.android.mail.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alvedex.android.ioa.config.Configurations;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.database.UserDB;
import com.alvedex.android.libs.util.EncryptTools;
import com.torrivia.android.basic.common.AppManager;
import com.torrivia.android.basic.common.BaseApplication;

import java.io.File;

/**
 * Email 应用配置
 */
public class MailApplication extends BaseApplication {

    private static MailApplication sInstance;

    /**
     * Every cache path sits under Configurations.getCachePath() plus a "chinacmail" directory;
     * DEFAULT_SAVE_PATH is used when no attachment path has been saved.
     */
    public static final String SDCARD_ROOT = Configurations.getCachePath()
            + "chinacmail" + File.separator;
    public static final String DEFAULT_SAVE_PATH = SDCARD_ROOT + "cache" + File.separator + "attachment";
    public static final String WEBVIEW_CACHE_PATH = SDCARD_ROOT + "cache" + File.separator + "webview";
    public static final String CONTACTS_CACHE_PATH = SDCARD_ROOT + "cache" + File.separator + "contacts";
    DataManager mDataManager;

    Logger log = Logger.getLogger(MailApplication.class);
    /**
     * Static, so other classes can reach them without an instance; init replaces userDB on each
     * user switch.
     */
    public static AppManager appManager;
    public static UserDB userDB;

    /**
     * Set by init; isMainAccount and isSameDomain compare against it.
     */
    public String mainUsername;//登录主账号

    /**
     * 是否需要删除Push 账号 , 在切换账号时 判断
     */
    public boolean isNeedRemovePush = false;

    private Context mContext;

    public MailApplication() {
    }

    /**
     * Creates the instance through the private constructor on the first call and returns that same
     * object afterwards, whatever Context later calls pass.
     */
    public static MailApplication getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MailApplication(context);
        }
        return sInstance;
    }

    private MailApplication(Context context) {
        mContext = context;
        // attachBaseContext gives this manually built instance a base Context, so Context methods
        // such as getResources work on it.
        this.attachBaseContext(context);
    }

    /**
     * 是否同域名 主账号
     *
     * @param userName
     * @return
     */
    public boolean isSameDomain(String userName) {
        boolean same = false;
        if (!TextUtils.isEmpty(userName)
                && !TextUtils.isEmpty(mainUsername)) {
            String[] split = mainUsername.split("@");
            if (split.length >= 2) {
                String[] split2 = userName.split("@");
                if (split2.length >= 2) {
                    String domain = split[1];
                    String domain2 = split2[1];
                    if (domain.equals(domain2)) {
                        same = true;
                    }
                }
            }
        }
        return same;
    }

    /**
     * 是否主账号
     *
     * @param userName
     * @return
     */
    public boolean isMainAccount(String userName) {
        return mainUsername.equals(userName);
    }

    public static UserDB getUserDB() {
        return userDB;
    }

    /**
     * 初始化用户数据库, 库名取用户名的 MD5
     *
     * @param context
     * @param userName
     */
    private void initDB(Context context, String userName) {
        // The database file is named "ml_" plus the MD5 of the user name, so each user gets a
        // separate file; the previous database is closed first so only one stays open.
        String nameKey = EncryptTools.instance().toMD5(userName);
        if (userDB != null) {
            userDB.close();
        }
        log.i("DB init name:%s ", userName);
        String DBName = "ml_" + nameKey + ".db";
        userDB = new UserDB(context, DBName);
    }

    /**
     * 更改账号时   切 操作数据库
     *
     * @param userName
     */
    public void init(String userName) {
        // The database is swapped before DataManager.reset and init run, so any reads they make
        // through getUserDB see the new user's file.
        initDB(this, userName);//切换用户时 数据库要重新初始化
        mainUsername = userName;
        mDataManager = DataManager.getInstance(this);
        mDataManager.reset();
        mDataManager.init();

        // When no mail accounts remain after the switch, isNeedRemovePush is set so the push
        // account can be removed when switching.
        if (mDataManager.getAllAccount().size() == 0) {
            // 如果登录所有 邮箱账号都已经删除，则注销需要删除pushmail 账号
            isNeedRemovePush = true;
        } else {
            isNeedRemovePush = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appManager = AppManager.getInstance();


        // getFirst returns 0 until a value is stored, so this cleanup runs on the first launch and
        // is skipped once 1 is saved under "first".
        int first_user = AlvedexLocalData.getFirst("first", this);
        if (first_user != 1) {
            File dbp = new File(Environment.getExternalStorageDirectory().getPath() + "/.database/");
            if (dbp.exists()) {
                delAllFile(Environment.getExternalStorageDirectory().getPath() + "/.database/");
            }
            AlvedexLocalData.setFirst("first", 1, this);
        }
        // Falls back to DEFAULT_SAVE_PATH when nothing is stored, and saves that path so later
        // launches read it directly.
        String attachFilePath = AppHelper.getInstance().getAttachFilePath(this);
        if (attachFilePath == null || attachFilePath.isEmpty()) {
            attachFilePath = DEFAULT_SAVE_PATH;
            AppHelper.getInstance().setAttachFilePath(this, attachFilePath);
        }
        checkImgDir(attachFilePath);
        log.d("attachFilePath:" + attachFilePath);

        System.setProperty("mail.mime.ignoreunknownencoding", "true");//遇到未知编码时 不抛出异常
        System.setProperty("mail.mime.multipart.allowempty", "true");//multipart 为空时 不抛出异常
        System.setProperty("mail.mime.base64.ignoreerrors", "true");//当获得的输入流不是有效的base64编码的数据时,不抛出异常,跳过错误
    }


    /**
     * mkdirs also creates any missing parent directories; its boolean result is not checked.
     */
    private void checkImgDir(String saveImgDir) {
        File saveDir = new File(saveImgDir);
        if (!saveDir.exists()) {// 判断保存路径是否存在
            saveDir.mkdirs();
        }
    }

    /**
     * Recursively deletes the files under path, but subdirectories are only recursed into, not
     * removed. Returns true if at least one subdirectory was found at this level, and false when
     * path is missing or is not a directory.
     */
    public boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
                flag = true;
            }
        }
        return flag;
    }
}
