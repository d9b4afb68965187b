/*
 * Serializable record of one signed opinion: its text, the creator's full name and user name, a
 * creation time, and field, opinion and user IDs. CounterSignAdapter reads the text, the full name
 * and the time to build each row.
 */
package com.alvedex.android.workflow.formwidget.bean;

import java.io.Serializable;

//意见对象
public class Opinion implements Serializable {
    /**
     * The opinion text, not an Android Context; CounterSignAdapter shows "" when it is null.
     */
    private String context;//意见内容
    /**
     * Used by CounterSignAdapter as the signer's name, with null shown as "".
     */
    private String creatFullName;//创建人名称
    private String creatUserName;//创建人
    /**
     * A primitive long, so an opinion whose time was never set holds 0, and the adapter still
     * passes that to TimeHelper.formatTime2 when appdate is non-empty.
     */
    private long createTime;//创建时间
    private String fieldId;//字段ID
    private String opinionId;
    private String userId;//用户Id

    @Override
    public String toString() {
        return "Opinion{" +
                "context='" + context + '\'' +
                ", creatFullName='" + creatFullName + '\'' +
                ", creatUserName='" + creatUserName + '\'' +
                ", createTime=" + createTime +
                ", fieldId='" + fieldId + '\'' +
                ", opinionId='" + opinionId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setCreatFullName(String creatFullName) {
        this.creatFullName = creatFullName;
    }

    public void setCreatUserName(String creatUserName) {
        this.creatUserName = creatUserName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setOpinionId(String opinionId) {
        this.opinionId = opinionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the opinion text; the name matches the field, not android.content.Context.
     */
    public String getContext() {
        return context;
    }

    public String getCreatFullName() {
        return creatFullName;
    }

    public String getCreatUserName() {
        return creatUserName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getOpinionId() {
        return opinionId;
    }

    public String getUserId() {
        return userId;
    }

}
