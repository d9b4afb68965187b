/*
 * Feeds analyzeMessage protobuf MsgInfo records with an encrypted body and checks which
 * MessageEntity subclass comes back and what it derived. The analyze helper fixes the id, sender,
 * time and flag, so each case varies only the message type and content.
 */
package com.brivazo.tt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvedex.android.jnilibs.security.Security;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.imservice.entity.FileStatusMessage;
import com.brivazo.tt.imservice.entity.ImageMessage;
import com.brivazo.tt.imservice.entity.MailMessage;
import com.brivazo.tt.imservice.entity.MixMessage;
import com.brivazo.tt.imservice.entity.MsgAnalyzeEngine;
import com.brivazo.tt.imservice.entity.SystemMessage;
import com.brivazo.tt.imservice.entity.TextMessage;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Incoming messages: the body is decrypted and the message type and image tags pick the message class. */
@RunWith(RobolectricTestRunner.class)
public class MsgAnalyzeEngineTest {

    static MessageEntity analyze(IMBaseDefine.MsgType type, String content) throws Exception {
        // The content is encrypted with EncryptMsg2 and carried as the UTF-8 bytes of the cipher
        // text, so analyzeMessage has to decrypt it to get the asserted plain text back.
        byte[] body = new String(Security.getInstance().EncryptMsg2(content)).getBytes("utf-8");
        return MsgAnalyzeEngine.analyzeMessage(IMBaseDefine.MsgInfo.newBuilder().setMsgId(42).setFromSessionId(10099)
                .setCreateTime(5).setMsgType(type).setMsgFlag(0).setMsgData(ByteString.copyFrom(body)).build());
    }

    @Test
    public void typesAreParsed() throws Exception {
        MessageEntity text = analyze(IMBaseDefine.MsgType.MSG_TYPE_SINGLE_TEXT, "你好");
        assertTrue(text instanceof TextMessage);
        assertEquals("你好", text.getContent());
        // The order id is expected to be the message id times 100: 42 gives 4200.
        assertEquals(4200, text.getOrderId());

        MessageEntity mix = analyze(IMBaseDefine.MsgType.MSG_TYPE_SINGLE_TEXT, "看&$#@~^@[{:http://h/a.png:}]&$~@#@ 吧");
        assertTrue(mix instanceof MixMessage);
        // The image tag splits the text into three parts: the text before, the image and the text
        // after. The URL comes out of the middle part.
        assertEquals(3, ((MixMessage) mix).getMsgList().size());
        assertEquals("http://h/a.png", ((ImageMessage) ((MixMessage) mix).getMsgList().get(1)).getUrl());

        MessageEntity system = analyze(IMBaseDefine.MsgType.MSG_TYPE_GROUP_SYSTEM, "{\"system_msg_type_id\":5,\"user_id\":10003}");
        assertTrue(system instanceof SystemMessage);
        assertEquals(6, system.getDisplayType());
        // A group system message is expected to get display type 6 and session type 2.
        assertEquals(2, system.getSessionType());

        MessageEntity status = analyze(IMBaseDefine.MsgType.MSG_TYPE_SINGLE_FILE_STATUS, "{\"file_name\":\"a.doc\",\"fileId\":\"f1\",\"msgId\":3}");
        assertTrue(status instanceof FileStatusMessage);
        assertEquals("对方成功接收文件 : a.doc", ((FileStatusMessage) status).getDisplayContent());

        assertTrue(analyze(IMBaseDefine.MsgType.MSG_TYPE_GROUP_EMAIL, "{\"subject\":\"s\"}") instanceof MailMessage);
    }
}
