package com.alvedex.android.mail.model;

import java.io.Serializable;

/**
 * Review result. status holds one of the VERIFY_ strings and is compared as text.
 */
public class AuditModel implements Serializable {
	
    public static final String VERIFY_DOING = "0"; 	//待审核
    public static final String VERIFY_ACCEPT = "1"; 	//通过
    public static final String VERIFY_REJECT = "2"; 	//拒绝
    public static final String VERIFY_AUTO_ACCEPT = "3";//自动通过
    /**
     * -1 is missing from the list on status but is a defined value.
     */
    public static final String VERIFY_FAIL = "-1";		//审核失败
	
	public String status;//审核结果枚举 0待审核 1通过 2拒绝 3自动通过
	public String feedback; //审核反馈意见
}
