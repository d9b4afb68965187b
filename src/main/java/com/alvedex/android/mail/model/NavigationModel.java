/*
 * Models a navigation list bound to the JSON key data through fastjson's JSONField annotation;
 * each Navigation entry carries a type string that is matched against the code constants.
 */
package com.alvedex.android.mail.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class NavigationModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These are the same code strings as Navigation's own constants, so either set can be compared
     * with Navigation.type.
     */
    public static final String USER_SIGN = "3";
    public static final String USER_FOLDER = "1";
    public static final String SYSTEM_SIGN = "2";
    public static final String SYSTEM_FOLDER = "0";
    public static final String COLLECT_EMAIL = "4";
    public static final String OTHER = "5";

    @JSONField(name = "data")
    public List<Navigation> data;




    public static class Navigation implements Serializable {
        private static final long serialVersionUID = 1L;

        //用户
        public static final String USER_SIGN = "3";   //用户标签
        public static final String USER_FOLDER = "1"; //用户邮件夹
        //系统
        public static final String SYSTEM_SIGN = "2";   //系统标签
        public static final String SYSTEM_FOLDER = "0"; //系统邮件夹
        //其他
        public static final String COLLECT_EMAIL = "4"; //收藏夹
        public static final String OTHER = "5"; //关联应用

        public String navColor;
        public String tableName;

        public String navId;
        public String userId;
        public String navName;
        /**
         * Compared as a string, so a type must match one of the codes "0" to "5" exactly; for
         * example, "3" is USER_SIGN.
         */
        public String type;

        /**
         * Kept as a String, so the count must be parsed before any arithmetic.
         */
        public String unreadCount;
    }

}
