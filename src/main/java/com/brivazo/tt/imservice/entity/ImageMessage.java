/*
 * Picture message that converts between two content forms. parseFromNet strips the start and end
 * markers from the wire text to get the url, then stores the content as JSON with an empty path.
 * parseFromDB reads path and url back from that JSON. getSendContent puts the wire form back only
 * while the message is being encoded.
 */
package com.brivazo.tt.imservice.entity;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A picture (display type 2). On the wire the content is the url between the special markers;
 * stored, it is {"path": local file, "url": url}.
 */
public class ImageMessage extends MessageEntity implements Serializable {
    private String path = "";
    private String url = "";

    private ImageMessage(MessageEntity entity) {
        super(entity);
    }

    /** content: "&$#@~^@[{:" + url + ":}]&$~@#@" */
    public static ImageMessage parseFromNet(MessageEntity entity) throws JSONException {
        ImageMessage msg = new ImageMessage(entity);
        String content = entity.getContent();
        // Cuts IMAGE_MSG_START's length off the front and IMAGE_MSG_END's off the back without
        // checking the text, so the content must be wrapped in both markers.
        msg.url = content.substring(MessageConstant.IMAGE_MSG_START.length(),
                content.length() - MessageConstant.IMAGE_MSG_END.length());
        JSONObject json = new JSONObject();
        json.put("path", msg.path);
        json.put("url", msg.url);
        msg.setContent(json.toString());
        msg.setStatus(MessageConstant.MSG_SUCCESS);
        msg.setDisplayType(DBConstant.SHOW_IMAGE_TYPE);
        return msg;
    }

    public static ImageMessage parseFromDB(MessageEntity entity) {
        if (entity.getDisplayType() != DBConstant.SHOW_IMAGE_TYPE) {
            throw new RuntimeException("#ImageMessage# parseFromDB,not SHOW_IMAGE_TYPE");
        }
        ImageMessage msg = new ImageMessage(entity);
        try {
            JSONObject json = new JSONObject(entity.getContent());
            msg.path = json.optString("path", "");
            msg.url = json.optString("url", "");
        } catch (JSONException e) {
            msg.url = "";
        }
        return msg;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public byte[] getSendContent() {
        // The superclass encodes the content field, so the field is swapped to the wire form and
        // restored in finally, even if encoding throws.
        String saved = content;
        content = MessageConstant.IMAGE_MSG_START + url + MessageConstant.IMAGE_MSG_END;
        try {
            return super.getSendContent();
        } finally {
            content = saved;
        }
    }
}
