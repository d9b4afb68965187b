package com.brivazo.tt.imservice.entity;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;

import java.io.Serializable;

/**
 * A plain text message (display type 1).
 */
public class TextMessage extends MessageEntity implements Serializable {

    private TextMessage(MessageEntity entity) {
        super(entity);
    }

    public static TextMessage parseFromNet(MessageEntity entity) {
        TextMessage msg = new TextMessage(entity);
        msg.setStatus(MessageConstant.MSG_SUCCESS);
        msg.setDisplayType(DBConstant.SHOW_ORIGIN_TEXT_TYPE);
        return msg;
    }

    /** Any display type the database layer has no own class for is shown as text. */
    public static TextMessage parseFromDB(MessageEntity entity) {
        return new TextMessage(entity);
    }
}
