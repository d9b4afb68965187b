/*
 * File status notice built on MessageEntity. Its content is JSON for a FileStatusEntity naming a
 * file and a message id, and it also carries a display text built separately. Messages come from
 * the network or the database, or are built for sending. The display text is rebuilt from the
 * sender id and content each time and is left out of fastjson output. The parsed entity cache is
 * transient. Sending encrypts the raw JSON content, not the display text.
 */
package com.brivazo.tt.imservice.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.alvedex.android.jnilibs.security.Security;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.IMTimeManager;
import com.brivazo.tt.imservice.support.SequenceNumberMaker;
import com.brivazo.tt.utils.JsonUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * > > --toId--fromId : msgId--
 */
public class FileStatusMessage extends MessageEntity implements Serializable {
	/**
	 * Marked transient, so Java serialization drops this cache and getStatusEntity parses the
	 * content again afterwards.
	 */
	private transient FileStatusEntity fileStatusEntity = null;
	@JSONField(serialize = false)
	String displayContent;

	private FileStatusMessage(MessageEntity msg) {
		this.setId(msg.getId());
		this.setMsgId(msg.getMsgId());
		this.setFromId(msg.getFromId());
		this.setToId(msg.getToId());
		this.setSessionKey(msg.getSessionKey());
		this.setContent(msg.getContent());
		// The display text depends on whether the sender is the current login user, so it is
		// computed again here instead of being copied.
		this.setDisplayContent(buildRecContent(msg.getFromId(), msg.getContent()));
		this.setMsgType(msg.getMsgType());
		this.setDisplayType(msg.getDisplayType());
		this.setStatus(msg.getStatus());
		this.setCreated(msg.getCreated());
		this.setUpdated(msg.getUpdated());
		this.setOrderId(msg.getOrderId());
		this.setMsgFlag(msg.getMsgFlag());
	}

	// 1,作为返回数据进行解析 服务器给的消息类型,本地需要解析成对应的类型
	public static FileStatusMessage parseFromNet(MessageEntity entity) {
		FileStatusMessage msg = new FileStatusMessage(entity);
		// 仅需要显示为 文件类型即可接收
		msg.setStatus(MessageConstant.MSG_SUCCESS);
		// Network messages are marked as successfully received and forced to the file status
		// display type.
		msg.setDisplayType(DBConstant.SHOW_FILE_STATUS_TYPE);
		return msg;
	}

    // 2,从DB读取出来
    public static FileStatusMessage parseFromDB(MessageEntity msg)
    {
        // Rows of any other display type are rejected with a RuntimeException.
        if (msg.getDisplayType() != DBConstant.SHOW_FILE_STATUS_TYPE)
        {
            throw new RuntimeException("#FileStatusMessage# parseFromDB,not SHOW_FILE_STATUS_TYPE");
        }
        FileStatusMessage parseEntity = new FileStatusMessage(msg);
        return parseEntity;
    }

	// 3.1,发送文件状态
	public static FileStatusMessage buildForSend(String content, int loginUserId, int peerId, int sessionType) {
		FileStatusMessage msg = new FileStatusMessage();
		msg.setFromId(loginUserId);
		msg.setToId(peerId);
		msg.setUpdated(IMTimeManager.instance().getServerTime());
		msg.setCreated(IMTimeManager.instance().getServerTime());
		msg.setDisplayType(DBConstant.SHOW_FILE_STATUS_TYPE);
		msg.setGIfEmo(true);
		// 发送一个文件进行状态监听，从而回显文件的发送状态
		msg.setMsgType(sessionType == DBConstant.SESSION_TYPE_GROUP ? DBConstant.MSG_TYPE_GROUP_FILE_STATUS
				: DBConstant.MSG_TYPE_SINGLE_FILE_STATUS);
		msg.setStatus(MessageConstant.MSG_SENDING);
		msg.setContent(content);
		msg.setDisplayContent(buildRecContent(loginUserId, content));
		msg.buildSessionKey(true);
		return msg;
	}


    // 生成本地消息类型

    public FileStatusMessage()
    {
        int localId = SequenceNumberMaker.getInstance().makelocalUniqueMsgId();
        this.setMsgId(localId);
        this.setOrderId(localId);
    }

	/**
	 * Picks "文件下载成功" (file downloaded) when fromId is the login user, and otherwise "对方成功接收文件"
	 * (the other side received the file). It then adds " : " and the file name if the content
	 * parses. Example: content {"file_name":"a.pdf"} from another user gives "对方成功接收文件 : a.pdf",
	 * while null content gives the bare text.
	 */
	public static String buildRecContent(int fromId, String content) {
		FileStatusEntity extraEntity = null;
		if (content != null) {
			extraEntity = JsonUtils.jsonToBean(content, FileStatusEntity.class);
		}
		String buildContent;
		if (fromId == IMLoginManager.instance().getLoginId()) {
			buildContent = "文件下载成功";
		} else {
			buildContent = "对方成功接收文件";
		}
		if (extraEntity != null) {
			buildContent += " : " + extraEntity.file_name;
		}

		return buildContent;
	}

	public static String buildForSendContent(String file_name, String fileId, int msgId) {
		FileStatusEntity entity = new FileStatusEntity(file_name, fileId, msgId);
		String json = JsonUtils.beanToJson(entity);
		return json;
	}

	public FileStatusEntity getStatusEntity() {
		if (fileStatusEntity == null && content != null) {
			fileStatusEntity = getFileStatusEntity(content);
		}
		return fileStatusEntity;
	}

	/**
	 * Returns null when the content is null instead of parsing it.
	 */
	public static FileStatusEntity getFileStatusEntity(String fileStatusContent) {
		FileStatusEntity entity = null;
		if (fileStatusContent != null) {
			entity = JsonUtils.jsonToBean(fileStatusContent, FileStatusEntity.class);
		}
		return entity;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public byte[] getSendContent() {
		byte[] sendContent = null;
		try {
			// The raw JSON is encrypted, and the bytes go through a platform-default String and
			// then UTF-8. Null is returned on an encoding error.
			String bs = new String(Security.getInstance().EncryptMsg2(content));
			sendContent = bs.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sendContent;
	}

    public String getDisplayContent() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }
}
