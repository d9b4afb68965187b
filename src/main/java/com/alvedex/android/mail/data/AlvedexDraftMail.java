/*
 * Draft mail built by copying eleven fields from a MailEdit; every other inherited field keeps its
 * default value.
 */
package com.alvedex.android.mail.data;

import com.alvedex.android.mail.model.MailEditModel;

public class AlvedexDraftMail extends MailEditModel.MailEdit {

    public static AlvedexDraftMail convert(MailEditModel.MailEdit edit) {
        AlvedexDraftMail result = new AlvedexDraftMail();
        result.subject = edit.subject;
        result.hyperText = edit.hyperText;
        result.iseto = edit.iseto;
        result.acknowledgme = edit.acknowledgme;
        result.priority = edit.priority;
        result.tos = edit.tos;
        result.ccs = edit.ccs;
        result.bccs = edit.bccs;
        result.attachs = edit.attachs;
        result.boxUuid = edit.boxUuid;
        result.emlFileName = edit.emlFileName;
        return result;
    }
}
