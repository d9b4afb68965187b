/*
 * Bulletin message built on MessageEntity. It can be made from a network message, restored from
 * the database, or created locally with a fresh local id. Its content is JSON for a
 * BulletinEntity, which is parsed lazily into a cached object. The content is encrypted with
 * EncryptMsg2 before it is sent.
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

// 公告消息实体
/**
 * > > --msgId--fromId--toId--sessionKey--content--msgType--displayType --status--created--updated--orderId
 * --(default for orderId = msgId)
 */
public class BulletinMessage extends MessageEntity implements Serializable
{
    private BulletinEntity contentEntity = null;

    /**
     * Copies the stored message fields one by one. It does not run the no-arg constructor, so no
     * local id is allocated.
     */
    private BulletinMessage(MessageEntity msg)
    {
        this.setId(msg.getId());
        this.setMsgId(msg.getMsgId());
        this.setFromId(msg.getFromId());
        this.setToId(msg.getToId());
        this.setSessionKey(msg.getSessionKey());
        this.setContent(msg.getContent());
        this.setMsgType(msg.getMsgType());
        this.setDisplayType(msg.getDisplayType());
        this.setStatus(msg.getStatus());
        this.setCreated(msg.getCreated());
        this.setUpdated(msg.getUpdated());
        this.setOrderId(msg.getOrderId());
    }

    // 1,作为返回数据进行解析 服务器给的消息类型,本地需要解析成对应的类型
    public static BulletinMessage parseFromNet(MessageEntity entity)
    {
        BulletinMessage msg = new BulletinMessage(entity);
        // Messages from the network are marked as successfully received and are forced to the
        // bulletin display type, whatever type they arrived with.
        msg.setStatus(MessageConstant.MSG_SUCCESS);
        msg.setDisplayType(DBConstant.SHOW_BULLETIN_TYPE);
        return msg;
    }

    // 2,从DB读取出来
    public static BulletinMessage parseFromDB(MessageEntity msg)
    {
        // Rows of any other display type are rejected with a RuntimeException instead of being
        // converted.
        if (msg.getDisplayType() != DBConstant.SHOW_BULLETIN_TYPE)
        {
            throw new RuntimeException("#BulletinMessage# parseFromDB,not SHOW_BULLETIN_TYPE");
        }
        BulletinMessage parseEntity = new BulletinMessage(msg);
        return parseEntity;
    }

    // 生成本地消息类型
    public BulletinMessage()
    {
        // The same local id is used for both msgId and orderId.
        int localId = SequenceNumberMaker.getInstance().makelocalUniqueMsgId();
        this.setMsgId(localId);
        this.setOrderId(localId);
    }


    public static BulletinEntity getContentEntity(String content) {
        BulletinEntity entity = JsonUtils.jsonToBean( content, BulletinEntity.class );
        return entity;
    }
    @Override
    public String getContent()
    {
        return content;
    }

    @Override
    public byte[] getSendContent()
    {
        byte[] sendContent = null;
        try
        {
            // The encrypted bytes are turned into a String with the platform default charset and
            // then encoded again as UTF-8. If that encoding fails, null is returned.
            String bs = new String(Security.getInstance().EncryptMsg2(content));
            sendContent = bs.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return sendContent;
    }

    // 通过json解析成一个对象
    public BulletinEntity getContentEntity()
    {
        // Parsed once and cached. setContentEntity changes content and clears this cache.
        if (contentEntity == null && content != null)
        {
            contentEntity = getContentEntity( content );
        }
        return contentEntity;
    }

    public void setContentEntity(BulletinEntity contentEntity)
    {
        // A later getContentEntity call returns a freshly parsed object, not the one passed in
        // here.
        this.content = JsonUtils.beanToJson(contentEntity);
        this.contentEntity = null;
    }
}
