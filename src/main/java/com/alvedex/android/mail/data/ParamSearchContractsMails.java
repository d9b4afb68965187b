/*
 * Parameters for searching the mail of specific contacts: comma-separated contact addresses, a
 * keyword, a search mode string and paging settings, all through plain getters and setters.
 */
package com.alvedex.android.mail.data;

/**
 * 联系人内搜索 搜索得到的联系人邮件
 */
public class ParamSearchContractsMails {
    private String contactsEmail;//联系人邮件 ",分割"

    private String keyword; //关键字

    private String searchType; //搜索方式类型(0：全文检索  、1 ：只搜索联系人 、2：只搜索邮件内容, 暂时只支持0)

    /**
     * Unlike in ParamContactMailList, this stays null until setPageParams is called.
     */
    private ParamPage pageParams;

    public void setContactsEmail(String contactsEmail) {
        this.contactsEmail = contactsEmail;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setPageParams(ParamPage pageParams) {
        this.pageParams = pageParams;
    }

    public String getContactsEmail() {
        return contactsEmail;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSearchType() {
        return searchType;
    }

    public ParamPage getPageParams() {
        return pageParams;
    }
}
