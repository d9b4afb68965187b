/*
 * Plain holder for four contact strings (id, type, email and full name), each with a getter and a
 * setter that do no checks.
 */
package com.alvedex.android.mail.data.params;

public class ParamContactLabel {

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

    public String getContactsId() {

        return contactsId;
    }

    public String getContactsType() {
        return contactsType;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * The fields are declared below the accessors and stay null until their setter is called.
     */
    private String contactsId;

    private String contactsType;

    private String email;

    private String fullName;
}
