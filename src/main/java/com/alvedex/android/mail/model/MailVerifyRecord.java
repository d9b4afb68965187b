/*
 * Serializable record of one review, with status, feedback text and username as public fields.
 */
package com.alvedex.android.mail.model;

import java.io.Serializable;

public class MailVerifyRecord implements Serializable {
    public int status; //审核状态
    public String feedback;
    public String username;
}
