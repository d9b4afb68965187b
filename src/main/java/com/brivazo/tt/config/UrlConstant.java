/*
 * Holds server and page addresses. buildUrl derives the message server address from the domain
 * part of a login name and stores it in the mutable static ACCESS_MSG_ADDRESS.
 */
package com.brivazo.tt.config;

public class UrlConstant {
    /*================================服务器地址以及下载地址配置================================*/
    public final static String ACCESS_MSG_ADDRESS_BASE = "http://login.im.";
    public final static String ACCESS_MSG_ADDRESS_END = ":8888/msg_server";
    public final static String ACCESS_MSG_ADDRESS_BACKUP= "http://login.im.company.example:8888/msg_server";
    public final static String UPGRADE_URL = "http://res.im.company.example:12380/update/version.php?platform=android";
    /*================================服务器地址以及下载地址配置================================*/

    // 头像链接
    public static String AVATAR_URL_PREFIX = "";
    /**
     * Stays empty until buildUrl is given a name containing @.
     */
    public static String ACCESS_MSG_ADDRESS = ""; // 消息服务器地址
    
	/*
	 * 更多页面地址
	 */

	public static final String MORE_URL = "http://www.company.example/Mobile/Product.html";

    public static String buildUrl(String userName) {
        String ossUrl = null;
        // For name@domain the result is ACCESS_MSG_ADDRESS_BASE + domain + ACCESS_MSG_ADDRESS_END,
        // and only the text between the first and any second @ is used. With no @ the result is
        // null and ACCESS_MSG_ADDRESS keeps its old value; a null userName throws
        // NullPointerException.
        String[] userNameArry = userName.split("@");
        int arrySize = userNameArry == null ? 0 : userNameArry.length;
        if (arrySize > 1) {
            ossUrl = ACCESS_MSG_ADDRESS_BASE
                    + userNameArry[1]
                    + ACCESS_MSG_ADDRESS_END;
            ACCESS_MSG_ADDRESS = ossUrl;
        }
        return ossUrl;
    }

}
