/*
 * Wraps a MessageEntity as a mail message whose content is a JSON string that maps to a
 * MailEntity. Outgoing messages come from the no-arg constructor, and existing entities go through
 * parseFromNet or parseFromDB, which copy the core stored fields. getContentEntity parses the JSON
 * on first use and caches the result. getSendContent encrypts that same JSON for sending.
 */
package com.brivazo.tt.imservice.entity;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.alvedex.android.jnilibs.security.Security;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;
import com.brivazo.tt.imservice.support.SequenceNumberMaker;
import com.brivazo.tt.utils.JsonUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

// 邮件消息
public class MailMessage extends MessageEntity implements Serializable{

    private MailEntity contentEntity = null;


    public MailMessage(){
        // The locally unique id doubles as the order id, so a new outgoing message is ordered by
        // its own id.
        this.msgId = SequenceNumberMaker.getInstance().makelocalUniqueMsgId();
        this.orderId = msgId;
    }
    private MailMessage(MessageEntity entity){
        this.id = entity.getId();
        this.msgId = entity.getMsgId();
        this.fromId = entity.getFromId();
        this.toId = entity.getToId();
        this.sessionKey = entity.getSessionKey();
        this.content = entity.getContent();
        this.msgType = entity.getMsgType();
        this.displayType = entity.getDisplayType();
        this.status = entity.getStatus();
        this.created = entity.getCreated();
        this.updated = entity.getUpdated();
        this.orderId = entity.getOrderId();
    }
    /**
     * Whatever status and display type the received entity carried, the copy is marked successful
     * and shown as email.
     */
    public static MailMessage parseFromNet(MessageEntity entity){
        MailMessage msg = new MailMessage(entity);
        // 收到的消息
        msg.setStatus(MessageConstant.MSG_SUCCESS);
        msg.setDisplayType(DBConstant.SHOW_EMAIL_TYPE);
        return msg;
    }

    public static MailMessage parseFromDB(MessageEntity entity){
        // Rows not stored with the email display type are rejected, so only rows saved as mail
        // become a MailMessage.
        if(entity.getDisplayType() != DBConstant.SHOW_EMAIL_TYPE){
            throw new RuntimeException("#MailMessage# parseFromDB,not SHOW_EMAIL_TYPE");
        }
        MailMessage msg = new MailMessage(entity);
        return msg;
    }

    public static MailEntity getContentEntity(String content){
        return JsonUtils.jsonToBean(content,MailEntity.class);
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public  byte[] getSendContent() {
        byte[] sendBytes = null;
        try {
            String jsonContent = content;
            // The JSON content is encrypted by the native Security helper and the result is
            // re-encoded as UTF-8. On an encoding failure the stack trace is printed and null is
            // returned.
            sendBytes = new String(Security.getInstance().EncryptMsg2(jsonContent)).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sendBytes;
    }
    public MailEntity getContentEntity() {
        // Parsing happens only while the cache is null. A cached object is therefore reused on
        // later calls, even after setContentEntity has replaced the content string.
        if(contentEntity ==null && content !=null){
            contentEntity = getContentEntity(content);
        }
        return contentEntity;
    }

    public void setContentEntity(MailEntity contentEntity) {
        String contentStr = JsonUtils.beanToJson(contentEntity);
        this.content = contentStr;
    }
}
