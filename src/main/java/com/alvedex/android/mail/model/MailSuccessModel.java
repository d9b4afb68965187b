/*
 * Adds six public, serializable String fields, one of them errorMsg, to BaseModel, with no
 * behavior of its own.
 */
package com.alvedex.android.mail.model;

import java.io.Serializable;

public class MailSuccessModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mailBoxUuid;
    public String tableName;
    public String subject;
    public String timing;
    public String messageId;
    public String errorMsg;

}
