/*
 * Turns a received protobuf MsgInfo into typed message entities, and builds short display text for
 * a session list. analyzeMessage copies the header fields and decrypts the UTF-8 payload;
 * textParse then splits the payload around tagged image segments. addMessage makes an ImageMessage
 * from each image tag and dispatches every other piece on msgType through parseMessageEntity.
 * Several pieces become one MixMessage, and a single piece is returned as it is. Tagged segments
 * sit between a fixed start tag and end tag.
 */
package com.brivazo.tt.imservice.entity;

import android.text.TextUtils;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.alvedex.android.jnilibs.security.Security;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.helper.ProtoBuf2JavaBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 1）直接text文本 或者 Object对象
 * 2）parse 其中的msgType 以及 data, msg time, from userid
 */
public class MsgAnalyzeEngine {
    public static String textSessionDisplay(String sendContent) {
        Pattern pcontent = buildNormalPattern();
        Matcher matcher = pcontent.matcher(sendContent);

        StringBuilder sbTotal = new StringBuilder();
        int pos_total = 0;
        while (matcher.find()){
            int start = matcher.start();
            int end = matcher.end();

            String tagValue = sendContent.substring(start,end);
            String value = tagValue.replace("&$#@~^@[{:","");
            value = value.replace(":}]&$~@#@","");

            // 之间的先放
            if(start > pos_total){
                String total = sendContent.substring(pos_total,start);
                sbTotal.append(total);
            }

            // 根据类型分配
            if(value.startsWith("http")){
                sbTotal.append("[图片]");
            }else {
                // text or at user
                // 判断是否是  @数字#的字符
                if(value.matches("^@\\d*?#.*?")){
                    int sharpPos = value.indexOf("#");
                    value = value.substring(sharpPos+1);
                    sbTotal.append('@').append(value);
                }else
                    sbTotal.append(tagValue);
            }
            pos_total = end;
        }

        // Every match ends past index 0, so pos_total stays 0 only when nothing matched, and then
        // the whole input is copied unchanged.
        if( pos_total <= 0){
            sbTotal.append(sendContent);
        }else if( pos_total < sendContent.length() ){
            sbTotal.append( sendContent.substring(pos_total, sendContent.length()));
        }

        return sbTotal.toString();
    }

    public static Pattern buildAtPattern(){
        // Matches a mention tag: the start tag, @, one or more digits, #, any text, then the end
        // tag.
        String number = "&\\$#@~\\^@\\[\\{:@\\d+#.*?:\\}\\]&\\$~@#@";
        Pattern atUserPattern = Pattern.compile(number);
        return atUserPattern;
    }
    public static Pattern buildImgPattern(){
        // Matches tags whose value starts with http; textParse uses it to find image pieces.
        String numberImg = "&\\$#@~\\^@\\[\\{:http.*?:\\}\\]&\\$~@#@";
        Pattern imgPattern = Pattern.compile(numberImg);
        return imgPattern;
    }

    public static Pattern buildNormalPattern(){
        // Matches any tag. The lazy .*? stops at the first end tag, so two adjacent tags match
        // separately.
        String numberTotal = "&\\$#@~\\^@\\[\\{:.*?:\\}\\]&\\$~@#@";
        Pattern pcontent = Pattern.compile(numberTotal);
        return pcontent;
    }
    /**
     * 从字符串中获取，图片的url
     */
    public static String getImgUrl(String content,String startTag,String endTag,int start,int end){
        // Returns content[start, end) with every occurrence of both tags removed; for the span of
        // one image tag this leaves the bare URL.
        String imgUrl = content.substring(start,end);
        imgUrl = imgUrl.replace(startTag,"");
        imgUrl = imgUrl.replace(endTag,"");
        return imgUrl;
    }



    
    
    /**---------------消息解析以及拆分重组返回---------------*/
    public static MessageEntity analyzeMessage(IMBaseDefine.MsgInfo msg){
        MessageEntity entity = new MessageEntity();
        // The creation time serves as both created and updated.
        entity.setCreated(msg.getCreateTime());
        entity.setUpdated(msg.getCreateTime());

        entity.setFromId(msg.getFromSessionId());
        entity.setMsgId(msg.getMsgId());

        // Scaling spaces order ids apart: msgId 7 gives 700 and msgId 8 gives 800, leaving the
        // values between them free.
        entity.setOrderId(msg.getMsgId() * 100);
        
        int msgType = ProtoBuf2JavaBean.getJavaMsgType(msg.getMsgType());
        entity.setMsgType(msgType);
        entity.setStatus(MessageConstant.MSG_SUCCESS);
        entity.setMsgFlag(msg.getMsgFlag());
        MessageEntity parseMsg = null;

        String contentJson = msg.getMsgData().toStringUtf8(); // 因为一开始全部都是byte，所以需要
        // The payload bytes are read as UTF-8 text, decrypted by the native Security helper and
        // stored as content before any parsing.
        contentJson = new String(Security.getInstance().DecryptMsg(contentJson));
        entity.setContent(contentJson);
        // Blank content produces no pieces and falls back to a TextMessage of the whole entity.
        // Empty content skips splitting and is dispatched on msgType alone.
        if(!TextUtils.isEmpty(contentJson)) {
            List<MessageEntity> textList = textParse(entity);

            if( textList.size() > 1 )               // Mix 消息
                parseMsg = new MixMessage(textList) ;
            else if( textList.size() == 0)          // 无任何消息
                parseMsg = TextMessage.parseFromNet(entity);
            else
                parseMsg = textList.get(0);


        }else
            parseMsg = parseMessageEntity(entity);
        return parseMsg;
    }

    /**
     * 按 msgType 生成对应的消息对象，其余类型均当做text处理
     * @param msg
     * @return
     */
    private static MessageEntity parseMessageEntity(MessageEntity msg) {
        MessageEntity entity = null;
        // The single and group variants of each kind map to the same class. Any unlisted type,
        // plain text included, becomes a TextMessage.
        switch (msg.getMsgType()){
            case DBConstant.MSG_TYPE_SINGLE_BULLETIN:
            case DBConstant.MSG_TYPE_GROUP_BULLETIN:
                entity = BulletinMessage.parseFromNet(msg);
                break;
            case DBConstant.MSG_TYPE_SINGLE_EMAIL:
            case DBConstant.MSG_TYPE_GROUP_EMAIL:
                entity =   MailMessage.parseFromNet(msg);
                break;
            case DBConstant.MSG_TYPE_SINGLE_FILE:
            case DBConstant.MSG_TYPE_GROUP_FILE:
                entity =   FileMessage.parseFromNet(msg);
                break;

            case DBConstant.MSG_TYPE_SINGLE_FILE_STATUS:
            case DBConstant.MSG_TYPE_GROUP_FILE_STATUS:
                entity =   FileStatusMessage.parseFromNet(msg);
                break;

            case DBConstant.MSG_TYPE_SINGLE_SYSTEM:
            case DBConstant.MSG_TYPE_GROUP_SYSTEM:
                entity =   SystemMessage.parseFromNet(msg);
                break;
            case DBConstant.MSG_TYPE_SINGLE_WORKFLOW:
            case DBConstant.MSG_TYPE_GROUP_WORKFLOW:
                entity =   WorkflowMessage.parseFromNet(msg);
                break;

            default: // 均当做text处理
                entity = TextMessage.parseFromNet(msg);
                break;
        }
        return entity;
    }

    /**
     * Splits content around image tags into ordered pieces and drops whitespace-only pieces. For
     * example, "a<img>b" gives text a, the image, then text b.
     */
    private static List<MessageEntity> textParse(MessageEntity msg){
        String content = msg.getContent();
        List<MessageEntity> msgList = new ArrayList<MessageEntity>();

        int pos_total = 0;
        Pattern pImages = buildImgPattern();
        Matcher matcher = pImages.matcher(content);

        // 判断是否有图片，如果有图片，则全部按照图片的语法进行组合
        MessageEntity resp = null;
        while (matcher.find()){
            int start = matcher.start(); // 包含
            int end = matcher.end(); // 不包含
            // Text between the previous tag's end and this tag's start is emitted before the tag,
            // which keeps the original order.
            if(start > pos_total){
                // 之间的先放-- text
                String total = content.substring(pos_total,start);
                resp = addMessage(msg, total);
                if(resp!= null ){
                    msgList.add(resp);
                }
            }
            // 匹配上的先放---Image  // 对应content-msg
            String imgUrl = content.substring(start,end);
            resp = addMessage(msg, imgUrl);
            if(resp!= null ){
                msgList.add(resp);
            }
            pos_total = end;
        }

        // 最后一张图片之后的text
        if(pos_total > 0 && pos_total < content.length()){
            // Trailing text after the last image tag; pos_total > 0 means at least one tag
            // matched.
            resp = addMessage(msg, content.substring(pos_total));
            if(resp!= null ){
                msgList.add(resp);
            }
        }

        // 混合的是纯text
        if(msgList.isEmpty()){
            // Reached when no image tag produced a piece (a tag piece is never blank), so the
            // whole content is handled as one piece, or dropped if blank.
            resp = addMessage(msg, content);
            if(resp!= null ){
                msgList.add(resp);
            }
        }

        return msgList; // 全部都是list的方式
    }

    /**
     *
     * @param msg
     * @param strContent
     * @return 空白字符串被抛弃，返回null
     */
    public static MessageEntity addMessage(MessageEntity msg, String strContent) {
        MessageEntity resp = null;

        // A whitespace-only piece yields null and leaves msg untouched.
        if(TextUtils.isEmpty(strContent.trim())){
            return resp;
        }
        // msg's content is overwritten with each piece before it is built, so after textParse the
        // passed entity holds the last piece, not the full text.
        msg.setContent(strContent);

        // A piece counts as an image only if it opens with the start tag followed by http and
        // closes with the end tag; every other piece is dispatched on msgType.
        if (strContent.startsWith("&$#@~^@[{:http") &&  strContent.endsWith(":}]&$~@#@")) {
            try {
                // An image tag that throws JSONException is kept as a text message.
                resp = ImageMessage.parseFromNet(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                resp = TextMessage.parseFromNet(msg);
            }
        }else{
            resp = parseMessageEntity(msg);
        }

        return resp;
    }
}
