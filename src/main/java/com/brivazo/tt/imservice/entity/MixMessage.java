/*
 * Holds a message made of ordered text and picture parts. The constructor copies the first part's
 * fields and rebuilds the content by joining the parts, wrapping each picture url in the image
 * markers. parseFromDB does the reverse: it splits stored content at each image match and turns
 * every piece into a part through MsgAnalyzeEngine.
 */
package com.brivazo.tt.imservice.entity;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Text and pictures in one message (display type 4): the parts in order. The content is the
 * message as sent, pictures between the special markers.
 */
public class MixMessage extends MessageEntity implements Serializable {
    private List<MessageEntity> msgList;

    public MixMessage(List<MessageEntity> msgList) {
        // Takes its fields from the first part, so msgList must not be empty.
        super(msgList.get(0));
        this.msgList = msgList;
        this.displayType = 4;
        StringBuilder sb = new StringBuilder();
        for (MessageEntity part : msgList) {
            if (part instanceof ImageMessage) {
                sb.append(MessageConstant.IMAGE_MSG_START).append(((ImageMessage) part).getUrl())
                        .append(MessageConstant.IMAGE_MSG_END);
            } else {
                sb.append(part.getContent());
            }
        }
        this.content = sb.toString();
    }

    public List<MessageEntity> getMsgList() {
        return msgList;
    }

    public static MixMessage parseFromDB(MessageEntity entity) {
        if (entity.getDisplayType() != DBConstant.SHOW_MIX_TEXT) {
            throw new RuntimeException("#MixMessage# parseFromDB,not SHOW_MIX_TEXT");
        }
        String content = entity.getContent() == null ? "" : entity.getContent();
        List<MessageEntity> parts = new ArrayList<MessageEntity>();
        Matcher matcher = MsgAnalyzeEngine.buildImgPattern().matcher(content);
        int pos = 0;
        // Each match adds the text before it and then the image text; for "a[img]b" the pieces are
        // "a", the image and "b". addPart keeps a piece only when MsgAnalyzeEngine returns a part
        // for it.
        while (matcher.find()) {
            addPart(parts, entity, content.substring(pos, matcher.start()));
            addPart(parts, entity, matcher.group());
            pos = matcher.end();
        }
        addPart(parts, entity, content.substring(pos));
        // Keeps the list passed to the constructor non-empty when no piece yields a part.
        if (parts.isEmpty()) {
            parts.add(TextMessage.parseFromDB(entity));
        }
        MixMessage mix = new MixMessage(parts);
        // The constructor copied the first part's fields and rebuilt the content, so the stored
        // id, status and exact content are put back over them.
        mix.id = entity.getId();
        mix.status = entity.getStatus();
        mix.content = content;
        return mix;
    }

    private static void addPart(List<MessageEntity> parts, MessageEntity entity, String piece) {
        MessageEntity part = MsgAnalyzeEngine.addMessage(new MessageEntity(entity), piece);
        if (part != null) {
            parts.add(part);
        }
    }
}
