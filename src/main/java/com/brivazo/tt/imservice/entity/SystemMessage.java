/*
 * Represents group system notices as a message entity and turns their JSON payload into display
 * text. A message is either built locally with a fresh local id, or copied field by field from an
 * existing MessageEntity. parseFromNet does the copy and then forces success status and the system
 * display type; parseFromDB does the copy only if the stored row already has that type.
 * buildContent decodes the JSON into a ContentEntity and resolves user ids to names through the
 * shared IMContactManager. Ids that are not yet cached get a placeholder name plus the id and
 * trigger a user-info request, so a later call can return real names once the contact is known.
 */
package com.brivazo.tt.imservice.entity;

import android.text.TextUtils;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.alvedex.android.jnilibs.security.Security;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.support.SequenceNumberMaker;
import com.brivazo.tt.utils.JsonUtils;
import com.alvedex.android.libs.util.Logger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SystemMessage extends MessageEntity implements Serializable {
    Logger logger = Logger.getLogger(SystemMessage.class);

    /**
     * Used for locally created messages: the id comes from the local sequence generator, and
     * orderId is set to the same value so that ordering follows it.
     */
    public SystemMessage() {
        super();
        msgId = SequenceNumberMaker.getInstance().makelocalUniqueMsgId();
        orderId = msgId;
    }

    /**
     * Copies every persisted field of msgInfo, including its database id, status and display type;
     * content stays as the raw JSON string.
     */
    private SystemMessage(MessageEntity msgInfo) {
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

    public static SystemMessage parseFromNet(MessageEntity msgInfo) {
        SystemMessage systemMessage = new SystemMessage(msgInfo);
        // Status and display type are overwritten whatever the incoming entity held, which is
        // exactly the display type that parseFromDB later requires.
        systemMessage.setStatus(MessageConstant.MSG_SUCCESS);
        // 6: system message display type
        systemMessage.setDisplayType(DBConstant.SHOW_SYSTEM_TYPE);
        return systemMessage;
    }

    public static SystemMessage parseFromDB(MessageEntity msgInfo) {
        // Rejects rows of any other display type with an unchecked exception rather than
        // converting them.
        if (msgInfo.getDisplayType() != DBConstant.SHOW_SYSTEM_TYPE) {
            throw new RuntimeException("#SystemMessage# parseFromDB,not SHOW_SYSTEM_TYPE");
        }

        SystemMessage systemMessage = new SystemMessage(msgInfo);
        return systemMessage;
    }

    /**
     * Values of ContentEntity.system_msg_type_id that buildContent handles; any other value falls
     * to the default branch and yields an empty string.
     */
    public static final int JOIN_GROUP = 1;
    public static final int KICKED_OUT_GROUP = 2;
    public static final int TRANSFER_GROUP = 4;
    public static final int QUIT_GROUP = 5;
    public static final int CREATE_GROUP = 1030;
    /**
     * Placeholder prefix for an unknown user, always followed by the numeric id; WAIT_LOADING_DATA
     * is returned when a required name comes back empty.
     */
    private final static String WAIT_LOADING_USER = "用户";
    private final static String WAIT_LOADING_DATA = "数据正在加载中...";

    /**
     * msgType only matters for removals: a group system message names the remover and the removed
     * members, while a single-chat system message tells the reader they were removed from
     * group_name.
     */
    public static String buildContent(String content, int msgType) {
        ContentEntity contentEntity = null;
        if (content != null){
            contentEntity = JsonUtils.jsonToBean(content, ContentEntity.class);
        }

        // Null content and JSON that JsonUtils cannot map to a ContentEntity both end here with an
        // empty string.
        if (contentEntity == null){
            return "";
        }

        switch (contentEntity.system_msg_type_id) {
            case JOIN_GROUP: {//加入群聊
                String username = SystemMessage.getUserName(contentEntity.user_id);
                String changeUser = SystemMessage.getChangeUserNameList(contentEntity.change_user);
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(changeUser)){
                    if(!TextUtils.isEmpty(changeUser)){
                        return username + "邀请" + changeUser + "加入该群";
                    }else{
                        return  "";
                    }
                }else{
                    return  WAIT_LOADING_DATA;
                }
            }
            case KICKED_OUT_GROUP: { //踢退多人出群组
                String username = SystemMessage.getUserName(contentEntity.user_id);
                if(TextUtils.isEmpty(username)){
                    return  WAIT_LOADING_DATA;
                }
                // Any msgType other than group system or single system leaves the switch, so the
                // method returns the empty string at its end.
                if(msgType == DBConstant.MSG_TYPE_GROUP_SYSTEM){
                    String changeUser = SystemMessage.getChangeUserNameList(contentEntity.change_user);
                    if(TextUtils.isEmpty(changeUser)){
                        return  WAIT_LOADING_DATA;
                    }else{
                        return username + "将" + changeUser + "移出该群";
                    }
                }else if(msgType == DBConstant.MSG_TYPE_SINGLE_SYSTEM){
                    return "您被" + username + "移出群" + contentEntity.group_name;
                }
                    };break;
            case TRANSFER_GROUP: {//转让群主
                // Ownership transfer reads new_leader_id and creator_id instead of user_id and
                // change_user.
                String changeUser = SystemMessage.getUserName(contentEntity.new_leader_id);
                String username = SystemMessage.getUserName(contentEntity.creator_id);
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(changeUser)){
                    return username + "将群主转让给" + changeUser ;
                }else{
                    return  WAIT_LOADING_DATA;
                }
            }
            case QUIT_GROUP: {//退出群
                String username = SystemMessage.getUserName(contentEntity.user_id);
                if(TextUtils.isEmpty(username)){
                    return WAIT_LOADING_DATA;
                }else{
                    return username + "退出该群";
                }
            }
            case CREATE_GROUP: {//发起群聊
                String username = SystemMessage.getUserName(contentEntity.creator_id);
                if(TextUtils.isEmpty(username)){
                    return WAIT_LOADING_DATA;
                }else{
                    return username + "发起群聊";
                }
            }
            default:
                break;

        }
        return "";
    }

    /**
     * Returns the stored JSON, not the text produced by buildContent.
     */
    @Override
    public String getContent() {
        return content;
    }

    @Override
    public byte[] getSendContent() {
        byte[] sendContent = null;

        try {
            sendContent = new String(
                    Security.getInstance().EncryptMsg2((content))).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sendContent;
    }


    /**
     * Joins display names with the ideographic comma and writes placeholder plus id in place of
     * each unknown id. For example, ids [3, 7] where only 3 is cached as "A" return "A、" plus the
     * placeholder and "7", and info is requested for [7]. An empty list returns an empty string
     * and sends no request.
     */
    public static String getChangeUserNameList(List<Integer> changeUserIdList) {

        StringBuilder fromIds = new StringBuilder();
        IMContactManager imContactManager = IMContactManager.instance();
        // With no contact manager available nothing can be resolved, so the whole list collapses
        // to an empty string.
        if(imContactManager == null){
            return "";
        }

        List<Integer> needFindUsers = null;

        UserEntity userEntity = null;
        for(int changeUserId : changeUserIdList) {
            userEntity = imContactManager.findContact(changeUserId);
            if(userEntity != null){
                // The separator is only added between entries, never before the first one.
                if (fromIds.length() == 0) {
                    fromIds.append(userEntity.getMainName());
                } else {
                    fromIds.append("、");
                    fromIds.append(userEntity.getMainName());
                }
            }else{
                if(needFindUsers == null){
                    needFindUsers = new ArrayList<Integer>();
                }

                needFindUsers.add(changeUserId);
                if (fromIds.length() == 0) {
                    fromIds.append(WAIT_LOADING_USER).append(changeUserId);
                } else {
                    fromIds.append("、");
                    fromIds.append(WAIT_LOADING_USER+changeUserId);
                }
            }
        }
        // A request is sent only when at least one id was missing, and it is sent once for the
        // whole batch.
        if(needFindUsers != null){
            imContactManager.reqIMUserInfoLite(needFindUsers);
        }

        if(fromIds.length() <= 0){
            return "";
        }else{
            return fromIds.toString();
        }
    }

    /**
     * Returns the cached main name, or the placeholder plus the id. For example, an uncached id 42
     * gives the placeholder followed by 42 and requests that user's info, while a null manager
     * gives the same text without a request.
     */
    public static String getUserName(int userId) {
        IMContactManager imContactManager = IMContactManager.instance();
        if(imContactManager == null){
            return WAIT_LOADING_USER + userId;
        }else{
            UserEntity userEntity = imContactManager.findContact(userId);
            if(userEntity != null){
                return userEntity.getMainName();
            }else{
                imContactManager.reqIMUserInfoLite(userId);
                return WAIT_LOADING_USER + userId;
            }
        }
    }
}
