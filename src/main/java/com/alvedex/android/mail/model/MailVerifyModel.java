/*
 * Holds one verification entry: the id of a mail list item awaiting review and its approval
 * status, read and written through plain getters and setters.
 */
package com.alvedex.android.mail.model;

public class MailVerifyModel {

    //等待验证
    public static final int HYY_VERIFY_WAIT = 0;
    //同意该邮件来源
    public static final int HYY_VERIFY_ACCEPT= 1;
    //拒绝该邮件来源
    public static final int HYY_VERIFY_REJECT = 2;
    //自动认证
    public static final int HYY_VERIFY_AUTO = 3;

    //需审核邮件id
    private String verifyMaillistId;
    //审批状态
    private int status;

    public void setVerifyMaillistId(String verifyMaillistId) {
        this.verifyMaillistId = verifyMaillistId;
    }

    /**
     * Stores any int without checking it against the HYY_VERIFY constants; status starts at 0,
     * which equals HYY_VERIFY_WAIT.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getVerifyMaillistId() {
        return verifyMaillistId;
    }

    public int getStatus() {
        return status;
    }
}
