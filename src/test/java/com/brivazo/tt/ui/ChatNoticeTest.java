package com.brivazo.tt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.libs.http.model.LoginModel;
import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.data.AlvedexMailHelper;
import com.alvedex.android.mail.data.IDataRequestHandle;
import com.alvedex.android.mail.data.MailHttpApiTest;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.workflow.http.model.SponsorModel;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.brivazo.tt.imservice.entity.BulletinMessage;
import com.brivazo.tt.imservice.entity.MailMessage;
import com.brivazo.tt.imservice.entity.WorkflowMessage;
import com.brivazo.tt.imservice.service.LoginProducts;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.ui.activity.MessageActivity;
import com.brivazo.tt.ui.widget.message.MailRenderView;
import com.brivazo.tt.ui.widget.message.SystemRenderView;
import com.brivazo.tt.ui.widget.message.WorkflowRenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Against the running stand-ins: the server's notices (group change, workflow to-do, new mail, bulletin) reach the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatNoticeTest {

    static GroupEntity group(String name) {
        for (GroupEntity g : IMGroupManager.instance().getSortedGroupList()) {
            if (name.equals(g.getMainName())) return g;
        }
        return null;
    }

    @Test
    public void createdGroupShowsSystemNotice() throws Exception {
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        ChatFlowTest.login("zhangsan@oa.test", 10001);
        final String name = "周会" + System.nanoTime();
        IMGroupManager.instance().reqCreateNormalGroup(name, Collections.singleton(10002));
        ChatFlowTest.waitFor("system notice", new Callable<Boolean>() {
            public Boolean call() {
                GroupEntity g = group(name);
                MessageEntity m = g == null ? null : ChatFlowTest.last(g.getSessionKey());
                return m != null && m.getDisplayType() == 6;
            }
        });
        Intent intent = new Intent().putExtra("chat_session_key", group(name).getSessionKey());
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        ListView list = (ListView) chat.get().findViewById(R.id.im_message_list);
        View notice = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertTrue(notice instanceof SystemRenderView);
        assertEquals("zhangsan发起群聊", ((TextView) notice.findViewById(R.id.time_title)).getText().toString());
        chat.destroy();
        ChatFlowTest.stop(service);
    }

    @Test
    public void workflowToDoAndMailNoticesReachTheReceiver() throws Exception {
        UserEntity zhang = new UserEntity();
        zhang.setUserUuid("u-zhangsan");
        zhang.setBuyproduct(2);
        LoginProducts.getInstance(RuntimeEnvironment.getApplication()).login(zhang, "zhangsan@oa.test", "123456");
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return LoginModel.getInstance(RuntimeEnvironment.getApplication()).isLogin();
            }
        });
        List<String> lisi = new ArrayList<String>();
        lisi.add("u-lisi");
        Outcome<Void> started = new Outcome<Void>();
        SponsorModel.getInstance(RuntimeEnvironment.getApplication()).commitSponsorDetail("zhangsan@oa.test", null, "m-leave",
                null, "leader", lisi, 0, null, "年假", started);
        assertTrue(started.await().success);
        LoginProducts.getInstance(RuntimeEnvironment.getApplication()).logout();

        final AlvedexMailHelper mail = MailHttpApiTest.login("zhangsan@oa.test");
        final String subject = "周报" + System.nanoTime();
        final AlvedexMailDetail detail = new AlvedexMailDetail();
        detail.toList = new ArrayList<MailAddress>();
        detail.toList.add(MailAddress.parseString("李四<lisi@oa.test>"));
        detail.subject = subject;
        detail.plainText = "本周进度正常";
        detail.hyperText = "<p>本周进度正常</p>";
        assertTrue(MailHttpApiTest.call(new MailHttpApiTest.Call<Object>() {
            public IDataRequestHandle run(MailHttpApiTest.Rec<Object> r) { return mail.sendMail(detail, r); }
        }).ok);

        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        ChatFlowTest.login("lisi@oa.test", 10002);
        ChatFlowTest.waitFor("mail notice", new Callable<Boolean>() {
            public Boolean call() {
                MessageEntity m = ChatFlowTest.last("1_10001");
                return m instanceof MailMessage && subject.equals(((MailMessage) m).getContentEntity().subject);
            }
        });
        List<MessageEntity> history = DBInterface.instance().getHistoryMsg("1_10001");
        // the server numbers its messages in order: the to-do notice went out just before the mail notice
        MessageEntity todo = history.get(history.size() - 2);
        assertTrue(todo instanceof WorkflowMessage);
        assertEquals(history.get(history.size() - 1).getMsgId() - 1, todo.getMsgId());
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("chat_session_key", "1_10001")).setup();
        ListView list = (ListView) chat.get().findViewById(R.id.im_message_list);
        int n = list.getAdapter().getCount();
        View workflow = list.getAdapter().getView(n - 2, null, list);
        assertTrue(workflow instanceof WorkflowRenderView);
        assertEquals("请假申请", ((TextView) workflow.findViewById(R.id.tv_work_flow_item_model_title)).getText().toString());
        View mailRow = list.getAdapter().getView(n - 1, null, list);
        assertTrue(mailRow instanceof MailRenderView);
        assertEquals("zhangsan", ((TextView) mailRow.findViewById(R.id.tv_mail_item_model_sender)).getText().toString());
        assertEquals("本周进度正常", ((TextView) mailRow.findViewById(R.id.tv_mail_item_model_summary)).getText().toString());
        chat.destroy();
        ChatFlowTest.stop(service);
    }

    @Test
    public void bulletinNoticeWaitsForItsReceiver() throws Exception {
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        ChatFlowTest.login("zhaoliu@oa.test", 10004); // the seed bulletins went out to zhaoliu before this login
        ChatFlowTest.waitFor("bulletin notices", new Callable<Boolean>() {
            public Boolean call() {
                int n = 0;
                for (MessageEntity m : DBInterface.instance().getHistoryMsg("1_10001")) if (m instanceof BulletinMessage) n++;
                return n == 3;
            }
        });
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("chat_session_key", "1_10001")).setup();
        ListView list = (ListView) chat.get().findViewById(R.id.im_message_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BulletinMessage) {
                rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
            }
        }
        // sent in the seed's order
        assertEquals("[zhangsan: [公告]关于春节放假安排的通知, zhangsan: [公告]新版办公系统上线, zhangsan: [公告]季度安全检查]", rows.toString());
        chat.destroy();
        ChatFlowTest.stop(service);
    }
}
