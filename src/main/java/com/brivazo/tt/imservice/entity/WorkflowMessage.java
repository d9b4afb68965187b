/*
 * Represents workflow notifications, identified by numeric type codes, as a message entity whose
 * content is a JSON payload. Instances are created locally with a fresh id or copied from a
 * MessageEntity. parseFromNet forces success status and the workflow display type on the copy,
 * while parseFromDB rejects any other display type. The JSON is decoded into a
 * WorkflowContentEntity on demand and cached per instance, and getSendContent encrypts the raw
 * content for sending.
 */
package com.brivazo.tt.imservice.entity;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.alvedex.android.jnilibs.security.Security;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.support.SequenceNumberMaker;
import com.brivazo.tt.utils.JsonUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class WorkflowMessage extends MessageEntity implements Serializable {
    /**
     * Workflow event type codes, running from 0 to 19; none of them is read by this class itself.
     */
    public static final int WORKFLOWTYPENONE = 0;
    public static final int WORKFLOWTYPETODO = 1;
    public static final int WORKFLOWTYPEREJECT = 2;
    public static final int WORKFLOWTYPERECALL = 3;
    public static final int WORKFLOWTYPETERMINATE = 4;
    public static final int WORKFLOWTYPEFROZEN = 5;
    public static final int WORKFLOWTYPECANCEFROZEN = 6;
    public static final int WORKFLOWTYPEURGE = 7;
    public static final int WORKFLOWTYPEEND = 8;

    public static final int WORKFLOWTYPEDELEGATE = 9;      //委托
    public static final int WORKFLOWTYPEDELEGATEACCEPTED = 10;      //委托已接受
    public static final int WORKFLOWTYPEDELEGATEDENIED = 11;      //委托拒绝
    public static final int WORKFLOWTYPEDELEGATERECALLED = 12;      //委托撤回
    public static final int WORKFLOWTYPEDELEGATENEWEDIT = 17;       //编辑新的委托
    public static final int WORKFLOWTYPEDELEGATEACCEPTRULE = 18;         //已经接受别人的委托规则
    public static final int WORKFLOWTYPEDELEGATECANCELRULE = 19;         //删除委托规则

    public static int WORKFLOW_TYPE_COLLABORATIVE = 13;       //协同
    public static int WORKFLOW_TYPE_COLLABORATIVE_END = 14;       //协同结束
    public static int WORKFLOW_TYPE_COLLABORATIVE_BEEN_HANDLED = 15;      //协同已被处理
    public static int WORKFLOW_TYPE_COPY = 16;       //抄送

    /**
     * Filled lazily by the instance getContentEntity(); it stays null until content is non-null
     * and parses.
     */
    private WorkflowContentEntity contentEntity = null;

    /**
     * Local creation: the id comes from the local sequence generator, and orderId is set equal to
     * it so that ordering follows it.
     */
    public WorkflowMessage() {
        super();
        msgId = SequenceNumberMaker.getInstance().makelocalUniqueMsgId();
        orderId = msgId;
    }

    /**
     * Field-by-field copy that keeps the source's database id, status and display type; the
     * parsed-content cache starts empty.
     */
    private WorkflowMessage(MessageEntity msgInfo) {
        super();

        this.id = msgInfo.getId();
        msgId = msgInfo.getMsgId();
        fromId = msgInfo.getFromId();
        toId = msgInfo.getToId();
        sessionKey = msgInfo.getSessionKey();
        content = msgInfo.getContent();
        msgType = msgInfo.getMsgType();
        displayType = msgInfo.getDisplayType();
        status = msgInfo.getStatus();
        created = msgInfo.getCreated();
        updated = msgInfo.getUpdated();
        orderId = msgInfo.getOrderId();
    }

    public static WorkflowMessage parseFromNet(MessageEntity msgInfo) {
        WorkflowMessage workflowMessage = new WorkflowMessage(msgInfo);
        // Status and display type are overwritten whatever the incoming entity held, so the result
        // always passes parseFromDB's display-type check.
        workflowMessage.setStatus(MessageConstant.MSG_SUCCESS);
        // 8: workflow message display type
        workflowMessage.setDisplayType(DBConstant.SHOW_WORKFLOW_TYPE);
        return workflowMessage;
    }

    public static WorkflowMessage parseFromDB(MessageEntity msgInfo) {
        // Only rows already stored with the workflow display type are accepted; anything else
        // throws an unchecked exception.
        if (msgInfo.getDisplayType() != DBConstant.SHOW_WORKFLOW_TYPE) {
            throw new RuntimeException("#WorkflowMessage# parseFromDB,not SHOW_WORKFLOW_TYPE");
        }

        WorkflowMessage fileMessage = new WorkflowMessage(msgInfo);
        return fileMessage;
    }

    /**
     * Stateless decode that passes the string straight to JsonUtils, with no caching and no null
     * check of its own.
     */
    public static WorkflowContentEntity getContentEntity(String content){
        return JsonUtils.jsonToBean(content,WorkflowContentEntity.class);
    }


    @Override
    public String getContent() {
        return content;
    }


    @Override
    public byte[] getSendContent() {
        byte[] sendContent = null;

        try {
            sendContent = new String(
                    Security.getInstance().EncryptMsg2(content)).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sendContent;
    }

    public WorkflowContentEntity getContentEntity(){
        // Parses once and caches the result. A null parse result is retried on the next call, but
        // a later change to content does not refresh an entity that is already cached.
        if(contentEntity == null && content != null){
            contentEntity = getContentEntity(content);
        }

        return contentEntity;
    }

    /**
     * Unlike the system-message version, an unknown user or a missing contact manager gives an
     * empty string, and no user-info request is sent.
     */
    public static String getUserName(int userId) {
        IMContactManager imContactManager = IMContactManager.instance();
        if(imContactManager == null){
            return "";
        }else{
            UserEntity userEntity = imContactManager.findContact(userId);
            if(userEntity != null){
                return userEntity.getMainName();
            }else{
                return "";
            }
        }
    }
}
