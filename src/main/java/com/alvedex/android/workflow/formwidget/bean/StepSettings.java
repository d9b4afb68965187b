/*
 * Serializable set of step permissions. It holds attachment download, upload, required-upload and
 * delete flags, a stop flag, a type string, the field settings as one unparsed string, and the
 * handwritten-signature settings. The boolean flags start false, so any permission not set is
 * denied.
 */
package com.alvedex.android.workflow.formwidget.bean;

import com.alvedex.android.workflow.bean.SignSettings;

import java.io.Serializable;

/**
 * 权限控制
 */
public class StepSettings implements Serializable {
    /**
     * All five boolean flags default to false when not set.
     */
    private boolean downloadAtt;//是否可下载附件
    private boolean uploadAtt;//是否可以上传附件
    private boolean requiredUploadAtt;//附件是否为必须
    private boolean deleteAtt; // 是否可以删除附件
    private boolean canStop; //是否可以表单终止
    /**
     * Stored as given; no values are checked here.
     */
    private String type; //权限类型
    /**
     * An unparsed string; the existing comment names FormFieldSettings as its element type, but
     * nothing in this class converts it.
     */
    private String formFieldSettings; //[FormFieldSettings]
    /**
     * Serializing StepSettings also serializes this object, so it must be null or a Serializable
     * SignSettings.
     */
    private SignSettings signSettings; //手写签批设置

    @Override
    public String toString() {
        return "StepSettings{" +
                "downloadAtt=" + downloadAtt +
                ", uploadAtt=" + uploadAtt +
                ", requiredUploadAtt=" + requiredUploadAtt +
                ", deleteAtt=" + deleteAtt +
                ", canStop=" + canStop +
                ", type='" + type + '\'' +
                ", signSettings=" + signSettings +
                ", formFieldSettings='" + formFieldSettings + '\'' +
                '}';
    }

    public SignSettings getSignSettings() {
        return signSettings;
    }

    public void setSignSettings(SignSettings signSettings) {
        this.signSettings = signSettings;
    }

    public void setDownloadAtt(boolean downloadAtt) {
        this.downloadAtt = downloadAtt;
    }

    public void setUploadAtt(boolean uploadAtt) {
        this.uploadAtt = uploadAtt;
    }

    public void setRequiredUploadAtt(boolean requiredUploadAtt) {
        this.requiredUploadAtt = requiredUploadAtt;
    }

    public void setDeleteAtt(boolean deleteAtt) {
        this.deleteAtt = deleteAtt;
    }

    public void setCanStop(boolean canStop) {
        this.canStop = canStop;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFormFieldSettings(String formFieldSettings) {
        this.formFieldSettings = formFieldSettings;
    }

    /**
     * Boolean getters use a get prefix, matching FormFieldSettings.
     */
    public boolean getDownloadAtt() {
        return downloadAtt;
    }

    public boolean getUploadAtt() {
        return uploadAtt;
    }

    public boolean getRequiredUploadAtt() {
        return requiredUploadAtt;
    }

    public boolean getDeleteAtt() {
        return deleteAtt;
    }

    public boolean getCanStop() {
        return canStop;
    }

    public String getType() {
        return type;
    }

    public String getFormFieldSettings() {
        return formFieldSettings;
    }
}
