/*
 * Builds the fixed list of mailbox providers offered for selection, each with a display name, a
 * drawable icon id and an address suffix.
 */
package com.alvedex.android.mail.model;

import com.alvedex.android.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectMailModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mailName;
    /**
     * Holds an Android drawable resource id taken from R, not an image.
     */
    public int mailIcon;
    public String mailPostfix;


    //获得选择邮件的集合
    public static List<SelectMailModel> getSelectMialData (){
        List<SelectMailModel> mailList = new ArrayList<>();
        SelectMailModel alvedexMail = new SelectMailModel();
        alvedexMail.mailName = "华云邮箱";
        alvedexMail.mailIcon = R.drawable.ml_icon_applogo;
        alvedexMail.mailPostfix = "@alvedex.com";
        mailList.add(alvedexMail);

        SelectMailModel tecentMail = new SelectMailModel();
        tecentMail.mailName = "QQ邮箱";
        tecentMail.mailIcon = R.drawable.ml_icon_email_qq;
        tecentMail.mailPostfix = "@qq.com";
        mailList.add(tecentMail);

        SelectMailModel e163mail = new SelectMailModel();
        e163mail.mailName = "163邮箱";
        e163mail.mailIcon = R.drawable.ml_icon_email_163;
        e163mail.mailPostfix = "@163.com";
        mailList.add(e163mail);

        SelectMailModel e126mail = new SelectMailModel();
        e126mail.mailName = "126邮箱";
        e126mail.mailIcon = R.drawable.ml_icon_email_126;
        e126mail.mailPostfix = "@126.com";
        mailList.add(e126mail);

        SelectMailModel e139Mail = new SelectMailModel();
        e139Mail.mailName = "139邮箱";
        e139Mail.mailIcon = R.drawable.ml_icon_email_139;
        e139Mail.mailPostfix = "@139.com";
        mailList.add(e139Mail);

        SelectMailModel otherMail = new SelectMailModel();
        otherMail.mailName = "其他邮箱";
        otherMail.mailIcon = R.drawable.ml_icon_email_other;
        // The empty suffix marks the entry that has no fixed domain; appending it leaves the typed
        // input unchanged.
        otherMail.mailPostfix = "";
        mailList.add(otherMail);

        return mailList;
    }
}
