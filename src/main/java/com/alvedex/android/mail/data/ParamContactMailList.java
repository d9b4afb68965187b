/*
 * Request parameters for a contact mail list: the comma-separated contact addresses plus paging
 * settings. toString prints both.
 */
package com.alvedex.android.mail.data;

/**
 * 联系人邮件列表接口请求参数
 */
public class ParamContactMailList {

    private String contactsEmail; //联系人邮件 ",分割"

    /**
     * Starts as a fresh ParamPage, so getPageParams returns null only after setPageParams(null).
     */
    private ParamPage pageParams = new ParamPage();

    /**
     * Package-private, so only code in this package can create instances.
     */
    ParamContactMailList() {
    }

    public void setContactsEmail(String contactsEmail) {
        this.contactsEmail = contactsEmail;
    }

    public void setPageParams(ParamPage pageParams) {
        this.pageParams = pageParams;
    }

    public String getContactsEmail() {
        return contactsEmail;
    }

    public ParamPage getPageParams() {
        return pageParams;
    }

    @Override
    public String toString() {
        return "ParamContactMailList{" +
                "contactsEmail='" + contactsEmail + '\'' +
                ", pageParams=" + pageParams +
                '}';
    }
}
