/*
 * Event telling the mail list that one account's folder has changed, with an optional source code
 * and a move flag.
 */
package com.alvedex.android.mail.event;

/**
 * 邮件列表更新事件
 */
public class MailListUpdateEvent {

    /**
     * 以从邮件详情返回的形式更新
     */
    public static final int FROM_DETAIL_ACTIVITY = 0xF1;

    /**
     * 0 means no source was given. The two-argument constructor leaves it at 0, while
     * FROM_DETAIL_ACTIVITY is 0xF1.
     */
    public int from = 0;

    public boolean isMoveMail = false;

    public String userName;
    public String folderName;

    public MailListUpdateEvent(int from, String userName, String folderName) {
        this.from = from;
        this.userName = userName;
        this.folderName = folderName;
    }

    public MailListUpdateEvent(String userName, String folderName) {
        this.userName = userName;
        this.folderName = folderName;
    }

    @Override
    public String toString() {
        // Only userName and folderName appear here; from and isMoveMail are left out.
        return "MailListUpdateEvent{" +
                "userName='" + userName + '\'' +
                ", folderName='" + folderName + '\'' +
                '}';
    }
}
