/*
 * Seeds a session's messages straight into the local database through store, opens MessageActivity
 * on that session and checks which render view and text each list position gets. It then drives
 * the send button, a picture tap and the @ picker. Each test first calls initDbHelp with its own
 * database name, before any store or activity. The text helper reads a child TextView of a
 * rendered row by id.
 */
package com.brivazo.tt.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.widget.imagepreview.ImagePagerActivity;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.ui.activity.GroupAtSelectActivity;
import com.brivazo.tt.ui.activity.MessageActivity;
import com.brivazo.tt.ui.widget.message.FileRenderView;
import com.brivazo.tt.ui.widget.message.FileStatusRenderView;
import com.brivazo.tt.ui.widget.message.GifImageRenderView;
import com.brivazo.tt.ui.widget.message.MailRenderView;
import com.brivazo.tt.ui.widget.message.SystemRenderView;
import com.brivazo.tt.ui.widget.message.WorkflowRenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The chat screen shows a session's stored messages through the render views and sends a text. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * Every stored message runs from 10009 to 10001 and gets its session key from
     * buildSessionKey(false). The tests then open the activity with key 1_10009, so that key has
     * to match what buildSessionKey made, or the list comes up empty.
     */
    static void store(int msgId, int displayType, int msgType, String content) {
        MessageEntity m = new MessageEntity();
        m.setMsgId(msgId);
        m.setFromId(10009);
        m.setToId(10001);
        m.setMsgType(msgType);
        m.setDisplayType(displayType);
        m.setStatus(3);
        // Created time rises with msgId (message 1 at 1001, message 6 at 1006), so time order and
        // id order agree; the position-based checks below rely on that.
        m.setCreated(1000 + msgId);
        m.setContent(content);
        m.buildSessionKey(false);
        DBInterface.instance().insertOrUpdateMessage(m);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredMessagesAndSendsText() {
        DBInterface.instance().initDbHelp(RuntimeEnvironment.getApplication(), "chat-test", "张三");
        store(1, 1, 1, "你好");
        store(2, 6, 4, "{\"system_msg_type_id\":1030,\"creator_id\":10009}");
        store(3, 7, 3, "{\"file_path\":\"报告.doc\",\"file_size\":2048,\"fileId\":\"f7\",\"create_time\":1,\"valid_time\":9}");
        store(4, 9, 6, "{\"file_name\":\"报告.doc\",\"fileId\":\"f7\",\"msgId\":3}");
        store(5, 10, 7, "{\"subject\":\"周报\",\"content\":\"本周\\n总结\",\"attributes\":{\"sender\":\"li@oa.test\",\"nickName\":\"李四\",\"attachCount\":0}}");
        store(6, 8, 5, "{\"subject\":\"流程：请假\",\"attributes\":{\"code\":\"1\",\"keyinfo\":\"年假\",\"initratorFullName\":\"李四\"}}");

        Intent intent = new Intent().putExtra("chat_session_key", "1_10009");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.im_message_list);
        ListAdapter adapter = list.getAdapter();
        // Six rows, one per stored message, so position n-1 shows message n.
        assertEquals(6, adapter.getCount());
        // The plain text row is itself the TextView; endsWith rather than equals leaves room for
        // anything put ahead of the body.
        assertTrue(((TextView) adapter.getView(0, null, list)).getText().toString().endsWith("你好"));
        View system = adapter.getView(1, null, list);
        assertTrue(system instanceof SystemRenderView);
        // Built from the JSON of message 2, system type 1030 with creator_id 10009, which the
        // expected text repeats.
        assertEquals("用户10009发起群聊", text(system, R.id.time_title));
        View file = adapter.getView(2, null, list);
        assertTrue(file instanceof FileRenderView);
        assertEquals("报告.doc", text(file, R.id.file_name));
        View status = adapter.getView(3, null, list);
        assertTrue(status instanceof FileStatusRenderView);
        // Message 4 names the file of message 3; the expected line is the fixed prefix followed by
        // that file_name.
        assertEquals("对方成功接收文件 : 报告.doc", text(status, R.id.time_title));
        View mail = adapter.getView(4, null, list);
        assertTrue(mail instanceof MailRenderView);
        assertEquals("李四", text(mail, R.id.tv_mail_item_model_sender));
        // The JSON content holds a line break between its two words; the summary is expected with
        // the break removed.
        assertEquals("本周总结", text(mail, R.id.tv_mail_item_model_summary));
        View workflow = adapter.getView(5, null, list);
        assertTrue(workflow instanceof WorkflowRenderView);
        // The expected title is the subject with its leading label and full-width colon cut off.
        assertEquals("请假", text(workflow, R.id.tv_work_flow_item_model_title));

        ((EditText) activity.findViewById(R.id.im_message_text)).setText("收到");
        // Sending is expected to add the new message to this list right away (six rows to seven)
        // and to store it under the same session.
        activity.findViewById(R.id.im_send_message).performClick();
        assertEquals(7, adapter.getCount());
        List<MessageEntity> stored = DBInterface.instance().getHistoryMsg("1_10009");
        // The last history entry is taken as the sent one, so the history must end with the newest
        // message.
        MessageEntity sent = stored.get(stored.size() - 1);
        assertEquals("收到", sent.getContent());
        assertEquals(1, sent.getMsgType());
        // The reply goes to 10009, the peer the stored messages came from, with the msgType the
        // stored text message used.
        assertEquals(10009, sent.getToId());
    }

    @Test
    public void tappedPictureOpensTheSessionsPicturesInThePager() {
        DBInterface.instance().initDbHelp(RuntimeEnvironment.getApplication(), "chat-image-test", "张三");
        String a = "http://res.im.company.example/a.png", b = "http://res.im.company.example/b.png";
        // Pictures are stored as msgType 1 with display type 2, and their JSON carries an empty
        // local path and a URL; a text message sits between the two.
        store(1, 2, 1, "{\"path\":\"\",\"url\":\"" + a + "\"}");
        store(2, 1, 1, "两张图");
        store(3, 2, 1, "{\"path\":\"\",\"url\":\"" + b + "\"}");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("chat_session_key", "1_10009")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.im_message_list);
        // Position 2 is message 3, the second picture.
        View picture = list.getAdapter().getView(2, null, list);
        ((GifImageRenderView) picture).getMessageContent().performClick();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager gets every picture URL of the session in message order, with the text row left
        // out.
        assertArrayEquals(new String[]{a, b}, pager.getStringArrayExtra(ImagePagerActivity.EXTRA_IMAGE_URLS));
        ImagePagerActivity shown = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        // 2/2 shows the pager opened on the tapped picture, the second of two.
        assertEquals("2/2", ((TextView) shown.findViewById(aar.android.chinac.com.commlibs.R.id.indicator)).getText().toString());
    }

    @Test
    public void atPickerClosedWithoutAPickLeavesTheInput() {
        DBInterface.instance().initDbHelp(RuntimeEnvironment.getApplication(), "chat-at-test", "张三");
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("chat_session_key", "2_30001")).setup();
        EditText input = (EditText) chat.get().findViewById(R.id.im_message_text);
        input.setText("午饭");
        // Appending @ to existing text is what is expected to start the picker, which is handed
        // the session key.
        input.append("@");
        Intent pick = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(GroupAtSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("2_30001", pick.getStringExtra("chat_session_key"));
        // Cancelling with no data must leave the typed @ in place, with nothing removed and no
        // name added.
        shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("午饭@", input.getText().toString());
        chat.pause().stop().destroy();
    }
}
