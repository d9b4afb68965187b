/*
 * Shows an email notification inside the chat list as a message bubble with sender, subject and a
 * one-line summary. The static inflater picks a layout by the sender's side and records side and
 * parent. onFinishInflate finds the text views, and render, which relies on them, fills them from
 * the MailMessage's MailEntity. The sender's name comes first from a matching IM contact, then
 * from the nickname, then from the raw sender string.
 */
package com.brivazo.tt.ui.widget.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvedex.android.libs.util.StringUtil;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.entity.MailEntity;
import com.brivazo.tt.imservice.entity.MailMessage;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.alvedex.android.libs.util.Logger;
import com.torrivia.android.basic.util.AppViewUtil;

/**
 * mail message
 *
 */
public class MailRenderView extends BaseMsgRenderView{

    private View messageContent;

    private TextView sender;// sender
    private TextView subject;// subject
    private TextView summary;// summary

    private Logger logger = Logger.getLogger(MailRenderView.class);

    public MailRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static MailRenderView inflater(Context context, ViewGroup viewGroup,
                                          boolean isMine) {
        // The layout for the user's own messages is the default and is swapped only when isMine is
        // false.
        int layoutID = R.layout.tt_mine_mail_message_item;
        if (!isMine) {
            layoutID = R.layout.tt_other_mail_message_item;
        }

        // The cast works only if the layout's root element is a MailRenderView. Passing false
        // leaves adding the view to the parent up to the caller.
        MailRenderView mailRenderView = (MailRenderView) LayoutInflater.from(context).inflate(layoutID,
                viewGroup, false);
        mailRenderView.setMine(isMine);
        mailRenderView.setParentView(viewGroup);
        return mailRenderView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sender = (TextView) findViewById(R.id.tv_mail_item_model_sender);
        subject = (TextView) findViewById(R.id.tv_mail_item_model_subject);
        summary = (TextView) findViewById(R.id.tv_mail_item_model_summary);
        messageContent = findViewById(R.id.message_content);
    }

    @Override
    public void render(MessageEntity msg, UserEntity user, int loginId, Context context) {
        super.render(msg, user, loginId, context);

        // The cast assumes every message given here is a MailMessage; any other type throws
        // ClassCastException.
        MailMessage mailMessage=(MailMessage) msg;
        MailEntity contentEntity=mailMessage.getContentEntity();
        // With no content entity nothing is updated, so the text views keep whatever they showed
        // before.
        if (contentEntity!=null) {
            logger.d("contentEntity. : %s", contentEntity.toString());

            MailEntity.Attributes attributes=contentEntity.attributes;

            //设置发件人名称：使用邮箱地址去IM联系人列表中查找是否存在，则用name字段，否则用nickname字段
            String emailAddress = StringUtil.parseMail(attributes.sender);
            logger.d("contentEntity from email : %s", emailAddress);
            String senderName;
            // The contact name wins over anything in the mail itself; without a contact, an empty
            // nickname falls back to the unparsed sender string.
            UserEntity contact = IMContactManager.instance().findContact(emailAddress, 2);
            if (contact != null) {
                senderName = contact.getMainName();
                logger.d("contentEntity from contact name : %s", senderName);
            } else {
                if (TextUtils.isEmpty(attributes.nickName))
                    senderName = attributes.sender;
                else
                    senderName = attributes.nickName;
                logger.d("contentEntity from nick name : %s", senderName);
            }

            sender.setText(senderName);
            // The else branch clears the icon, so an attachment icon from an earlier render of
            // this view is not left on a message without attachments.
            if (attributes.attachCount>0)
                AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_affix, 0, sender);
            else
                AppViewUtil.clearDrawable(sender);

            //Subject
            if (TextUtils.isEmpty(contentEntity.subject))
                subject.setText(R.string.mail_default_subject);
            else
                subject.setText(contentEntity.subject);

            //Content
            String content = contentEntity.content;
            // Carriage returns and line feeds are removed, not replaced, so "Hi\r\nthere" becomes
            // "Hithere" and the summary stays on one line. A null or empty content is passed
            // through unchanged.
            if (!TextUtils.isEmpty(content)) {
                //处理换行符占一行
                content = content.replaceAll("\r", "");
                content = content.replaceAll("\n", "");
            }

            summary.setText(content);
        }

    }

    @Override
    public void msgFailure(MessageEntity messageEntity) {
        super.msgFailure(messageEntity);
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    /**
     * Returns the bubble container found during inflation, which is null before onFinishInflate.
     */
    public View getMessageContent() {
        return this.messageContent;
    }
}
