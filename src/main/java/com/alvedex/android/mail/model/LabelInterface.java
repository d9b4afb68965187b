/*
 * Callback for marking mail read or unread for a navigation entry.
 */
package com.alvedex.android.mail.model;

/**
 * 更新邮件列表，设置邮件已读状态
 */
public interface LabelInterface {

    void setMailRead(NavigationModel.Navigation navKey);

    void setMailUnRead(NavigationModel.Navigation navKey);
}
