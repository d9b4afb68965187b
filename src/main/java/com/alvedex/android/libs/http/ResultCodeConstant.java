/*
 * Defines integer result codes as public static final int fields, and the class holds nothing
 * else. Zero stands alone, a negative block runs from -1 to -8, and positive blocks sit near 1000,
 * 3000 and 5000. Each field is a compile-time constant, so its value is copied into any code that
 * reads it.
 */
package com.alvedex.android.libs.http;

public class ResultCodeConstant {

    /**
     * FAIL is 1111, which is outside the 1001 to 1013 block below, so a range check over that
     * block does not match it.
     */
    public static final int FAIL = 1111;
    /**
     * SUCCESS is 0, which is also the default of an int field. A status field that was never set
     * therefore compares equal to SUCCESS.
     */
    public static final int SUCCESS = 0;
    public static final int MAIL_NOT_EXIST = 2;
    public static final int MAIL_HAS_BURN = 11;
    /**
     * The codes from AUTH_UNAUTHERIZED to AUTH_USER_PRODUCT_DISABLED run in steps of one from 1001
     * to 1013. A test of 1001 <= code <= 1013 covers every one of them.
     */
    public static final int AUTH_UNAUTHERIZED = 1001;
    public static final int AUTH_EXPIRED = 1002;
    public static final int AUTH_FAILED = 1003;
    public static final int AUTH_ACCOUNT_EXPIRED = 1004;
    public static final int AUTH_ACCOUNT_LOCKED = 1005;
    public static final int AUTH_PWD_EXPIRED = 1006;
    public static final int AUTH_ACCOUNT_DISABLED = 1007;
    public static final int AUTH_WRONG_CODE = 1008;
    public static final int AUTH_DOMAIN_PRODUCT_EXPIRED = 1009; //租户过期
    public static final int AUTH_DOMAIN_PRODUCT_DELETED = 1010; //租户删除
    public static final int AUTH_DOMAIN_PRODUCT_CLOSED = 1011;   //租户关闭
    public static final int AUTH_USER_PRODUCT_EXPIRED = 1012;   //用户过期
    public static final int AUTH_USER_PRODUCT_DISABLED = 1013; //用户禁用

    /**
     * The negative codes run in steps of one from -1 to -8, and none of them is positive. A code
     * below zero therefore always belongs to this block.
     */
    public static final int NETERROR = -1;
    public static final int NET_AUTH_FAILED = -2;
    public static final int UNKNOWN_ERROR = -3;
    public static final int CODE_FORMAT_ERROR = -4;
    public static final int JSON_PARSE_ERROR = -5;
    public static final int SERVER_ERROR = -6;
    public static final int USER_NAME_INPUT_ERROR = -7; //输错用户名或者密码
    public static final int NO_CONTENT_ERROR = -8; //返回的实体数据为空

    /**
     * The 3000 codes are grouped in tens per operation, and the last digit tells apart variants of
     * the same group. For example, COUNTERSIGNFAIL is 3020 and COUNTERSIGNFAIL1 is 3021.
     */
    public static final int RECALLCASEFAIL = 3000;
    public static final int RECALLCASEFAIL1 = 3001;
    public static final int RECALLCASEFAIL2 = 3002;
    public static final int RECALLCASEFAIL3 = 3003;
    public static final int RECALLCASEFAIL4 = 3004;
    public static final int FROZENCASEFAIL = 3010;
    public static final int FROZENCASEFAIL1 = 3011;
    public static final int GETCASEINFOFAIL = 3010;
    public static final int COUNTERSIGNFAIL = 3020;
    public static final int COUNTERSIGNFAIL1 = 3021;
    public static final int REFUSEDELEGATEFAIL1 = 3030;
    public static final int BACKSTEPFAIL1 = 3040;
    public static final int CANCELFROZENCASEFAIL = 3050;
    public static final int URGEFAIL1 = 3060;
    public static final int CANCELDELEGATEFAIL1 = 3070;
    public static final int AGREEFAIL2 = 3080;
    public static final int AGREEFAIL3 = 3081;
    public static final int DELETEATTACHMENTFAIL = 3090;
    public static final int DELETEATTACHMENTFAIL2 = 3091;
    public static final int DELETEATTACHMENTFAIL3 = 3092;

    /**
     * The last block runs from 5000 to 5004 in steps of one.
     */
    public static final int CASENOTEXSIT = 5000;
    public static final int STEPNOTEXSIT = 5001;
    public static final int MODELNOTEXSIT = 5002;
    public static final int MODELENABLE = 5003;
    public static final int DRAFTNOTEXSIT = 5004;
}
