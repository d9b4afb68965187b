/*
 * Serializable holder whose four public fields are set one at a time through plain setters; no
 * field is checked or derived.
 */
package com.alvedex.android.mail.data.params;

import java.io.Serializable;

/**
 * 星标联系人: one entry of contactsLabels sent to the contacts label service.
 */
public class StarUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String contactsId;
    public String contactsType;
    public String email;
    public String fullName;

    public void setContactsId(String contactsId) {
        this.contactsId = contactsId;
    }

    public void setContactsType(String contactsType) {
        this.contactsType = contactsType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
