package com.alvedex.android.mail.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Upgrade-check response; the JSON "data" object is read into softwareVersion.
 */
public class AppUpgradeModel extends BaseModel {
                                       
    @JSONField(name = "data")	
    public SoftwareVersion softwareVersion;
    
    /**
     * Static nested class, so instances are not bound to an enclosing AppUpgradeModel.
     */
    public static class SoftwareVersion implements Serializable {
		
		private static final long serialVersionUID = 1L;

		public String versionId;	//版本id
	    
	    public String versionNumber;//升级版本号
	    
	    public String downloadUrl;	//下载地址
	    
	    public String osType;	//针对App 操作系统
	    
	    public String versionName;	//版本名
	    
	    public int isForce;	//是否强制升级
	    
	    public String versionCode;	//版本状态

	    public String remark;	//版本说明
	 
    }
    
}
