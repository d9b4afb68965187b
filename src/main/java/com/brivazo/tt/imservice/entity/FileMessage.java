/*
 * File message built on MessageEntity whose content is JSON for a FileContentEntity. Messages come
 * from the network or the database, or are built locally for sending, either from a content object
 * or from ready-made JSON. A cached FileContentEntity mirrors the JSON. setContentEntity rewrites
 * both, so edits to the cached object only reach the content once it is set again. Before sending,
 * the content is cut down to the BaseFileContentEntity fields, serialized and encrypted.
 */
package com.brivazo.tt.imservice.entity;

import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.alvedex.android.jnilibs.security.Security;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.manager.IMTimeManager;
import com.brivazo.tt.imservice.support.SequenceNumberMaker;
import com.brivazo.tt.utils.JsonUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * > > --msgId--fromId--toId--sessionKey--content--msgType--displayType --status--created--updated--orderId
 * --(default for orderId = msgId)
 */
public class FileMessage extends MessageEntity implements Serializable
{
    private FileContentEntity contentEntity = null;

    /**
     * Copies the message field by field, including msgFlag. The no-arg constructor is not run, so
     * no local id is taken.
     */
    private FileMessage(MessageEntity msg)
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
        this.setMsgFlag(msg.getMsgFlag());
    }

    // 1,作为返回数据进行解析 服务器给的消息类型,本地需要解析成对应的类型
    public static FileMessage parseFromNet(MessageEntity entity)
    {
        FileMessage msg = new FileMessage(entity);
        // 仅需要显示为 文件类型即可接收 
        msg.setStatus(MessageConstant.MSG_SUCCESS);
        msg.setDisplayType(DBConstant.SHOW_FILE_TYPE);
        // Parses the received JSON and resets the transfer status to STATUS_NONE. It then calls
        // setContentEntity so the change reaches the content JSON and not only the cached object.
        FileContentEntity contentEntity = msg.getContentEntity();
        contentEntity.fileStstus = IFileTransfer.STATUS_NONE;
        msg.setContentEntity(contentEntity);
        return msg;
    }

    // 2,从DB读取出来
    public static FileMessage parseFromDB(MessageEntity msg)
    {
        // Rows of any other display type are rejected with a RuntimeException.
        if (msg.getDisplayType() != DBConstant.SHOW_FILE_TYPE)
        {
            throw new RuntimeException("#SystemMessage# parseFromDB,not SHOW_SYSTEM_TYPE");
        }
        FileMessage parseEntity = new FileMessage(msg);
        return parseEntity;
    }

    /**
     * Makes new content from an existing file entry. The file fields are copied and valid_time is
     * replaced by the argument. fileStstus is set to STATUS_SUCCESS, and the source's fileId is
     * also kept as sourceFileId.
     */
    public static FileContentEntity buildContent(FileContentEntity source, int valid_time)
    {
        FileContentEntity fileEntity = new FileContentEntity();
        fileEntity.status = 2;
        fileEntity.fileId = source.fileId;
        fileEntity.file_size = source.file_size;
        fileEntity.create_time = source.create_time;
        fileEntity.valid_time = valid_time;
        fileEntity.file_path = source.file_path;
        fileEntity.fileStstus = IFileTransfer.STATUS_SUCCESS;
        fileEntity.sourceFileId = source.fileId;
        fileEntity.localFilePath = source.localFilePath;
        return fileEntity;
    }


    // 3.1,发送文件
    public static FileMessage buildForSend(FileContentEntity entity, UserEntity loginUser, PeerEntity peerEntity)
    {
        // Builds a new local message from the login user to the peer. A group peer gets the group
        // file type and any other peer type gets the single file type. The status starts as
        // sending.
        FileMessage msg = new FileMessage();
        msg.setFromId(loginUser.getPeerId());
        msg.setToId(peerEntity.getPeerId());
        // Created and updated both take the same current server time.
        msg.setUpdated(IMTimeManager.instance().getServerTime());
        msg.setCreated(IMTimeManager.instance().getServerTime());
        msg.setDisplayType(DBConstant.SHOW_FILE_TYPE);
        msg.setGIfEmo(true);
        // 发送一个文件进行状态监听，从而回显文件的发送状态
        msg.setMsgType(peerEntity.getType() == DBConstant.SESSION_TYPE_GROUP ? DBConstant.MSG_TYPE_GROUP_FILE
                : DBConstant.MSG_TYPE_SINGLE_FILE);
        msg.setStatus(MessageConstant.MSG_SENDING);
        // Stores the JSON form in content and caches the given object. Edits made to entity
        // afterwards change the cache but not content.
        msg.setContentEntity(entity);
        msg.buildSessionKey(true);
        return msg;
    }

    /**
     * Works like buildForSend, except that the content JSON is taken as given. No content object
     * is cached until getContentEntity parses it.
     */
    public static FileMessage buildForTransfer(String content, UserEntity loginUser, PeerEntity peerEntity)
    {
        FileMessage msg = new FileMessage();
        msg.setFromId(loginUser.getPeerId());
        msg.setToId(peerEntity.getPeerId());
        msg.setUpdated(IMTimeManager.instance().getServerTime());
        msg.setCreated(IMTimeManager.instance().getServerTime());
        msg.setDisplayType(DBConstant.SHOW_FILE_TYPE);
        msg.setGIfEmo(true);
        // 发送一个文件进行状态监听，从而回显文件的发送状态
        msg.setMsgType(peerEntity.getType() == DBConstant.SESSION_TYPE_GROUP ? DBConstant.MSG_TYPE_GROUP_FILE
                : DBConstant.MSG_TYPE_SINGLE_FILE);
        msg.setStatus(MessageConstant.MSG_SENDING);
        msg.setContent(content);
        msg.buildSessionKey(true);
        return msg;
    }
    // 生成本地消息类型

    public FileMessage()
    {
        // One local id fills both msgId and orderId.
        int localId = SequenceNumberMaker.getInstance().makelocalUniqueMsgId();
        this.setMsgId(localId);
        this.setOrderId(localId);
    }


    /**
     * Parses FileContentEntity JSON without touching any instance cache.
     */
    public static FileContentEntity getContentEntity(String content) {
        FileContentEntity entity = JsonUtils.jsonToBean( content, FileContentEntity.class );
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
            // Only the five BaseFileContentEntity fields are sent; status, fileStstus,
            // sourceFileId and localFilePath stay local. The local variable content hides the
            // field of the same name.
            BaseFileContentEntity baseFileContentEntity = BaseFileContentEntity.convert(getContentEntity());
            String content = JsonUtils.beanToJson(baseFileContentEntity);
            // The encrypted bytes become a String in the platform default charset and are then
            // encoded as UTF-8. An encoding failure returns null.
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
    public FileContentEntity getContentEntity()
    {
        // Parsed on the first call and cached. setContentEntity replaces the cache directly
        // instead of clearing it.
        if (contentEntity == null && content != null)
        {
            contentEntity = getContentEntity( content );
        }
        return contentEntity;
    }

    public void setContentEntity(FileContentEntity contentEntity)
    {
        this.content = JsonUtils.beanToJson(contentEntity);
        this.contentEntity = contentEntity;
    }

    /**
     * Looks up a contact's main name. It returns an empty string when the contact manager instance
     * or the contact is missing.
     */
    public static String getUserName(int uid)
    {
        IMContactManager instance = IMContactManager.instance();
        if (instance == null)
        {
            return "";
        }

        UserEntity userEntity = instance.findContact(uid);
        if (userEntity != null)
        {
            return userEntity.getMainName();
        }
        else
        {
            return "";
        }

    }
}
