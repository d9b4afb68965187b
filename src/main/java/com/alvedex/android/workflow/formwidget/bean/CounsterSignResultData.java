/*
 * Serializable holder pairing a user ID with a list of Opinion records, with plain accessors and a
 * toString for logging.
 */
package com.alvedex.android.workflow.formwidget.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 签署意见数据
 * userId: 用户ID
 * opinionList: 意见列表
 */
public class CounsterSignResultData implements Serializable {
    private String userId;
    /**
     * Null until set; the getter hands back this same list reference, so callers that change it
     * change this object's data.
     */
    private List<Opinion> opinionList;

    @Override
    public String toString() {
        return "CounsterSignResultData{" +
                "userId='" + userId + '\'' +
                ", opinionList=" + opinionList +
                '}';
    }

    public List<Opinion> getOpinionList() {
        return opinionList;
    }

    public void setOpinionList(List<Opinion> opinionList) {
        this.opinionList = opinionList;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {

        return userId;
    }


}
