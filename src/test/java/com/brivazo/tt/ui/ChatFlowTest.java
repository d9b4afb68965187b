package com.brivazo.tt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.data.AlvedexMailHelper;
import com.alvedex.android.mail.data.IDataRequestHandle;
import com.alvedex.android.mail.data.MailHttpApiTest;
import com.alvedex.android.mail.model.MailAddress;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.imservice.event.InitDataEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.IMSessionManager;
import com.brivazo.tt.imservice.manager.IMSocketManager;
import com.brivazo.tt.imservice.manager.IMUnreadMsgManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.ui.activity.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** Against the running stand-in: zhangsan sends a chat message, it is acknowledged; lisi logs in later and has it. */
@RunWith(RobolectricTestRunner.class)
public class ChatFlowTest {

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
        }
        throw new AssertionError("timed out waiting for " + what + " id=" + IMLoginManager.instance().getLoginId()
                + " conn=" + IMSocketManager.instance().isSocketConnect());
    }

    static void login(String name, final int id) throws Exception {
        IMLoginManager.instance().login(name, "123456");
        waitFor("login of " + name, new Callable<Boolean>() {
            public Boolean call() {
                return IMLoginManager.instance().getLoginId() == id && IMSocketManager.instance().isSocketConnect()
                        && IMSessionManager.instance().findPeerEntity("1_" + (id == 10001 ? 10002 : 10001)) != null;
            }
        });
    }

    static void logOut() throws Exception {
        IMLoginManager.instance().logOut();
        waitFor("logout handled", new Callable<Boolean>() {
            public Boolean call() {
                return IMLoginManager.instance().getLoginUserName() == null;
            }
        });
    }

    /** Logs out and stops the service the test started. */
    static void stop(ServiceController<IMService> service) {
        IMLoginManager.instance().logOut();
        ShadowLooper.idleMainLooper();
        service.destroy();
    }

    static MessageEntity last(String sessionKey) {
        List<MessageEntity> list = DBInterface.instance().getHistoryMsg(sessionKey);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** zhangsan mails the user through the HTTP mail API: the stand-in sends the user a mail notice from zhangsan. */
    public static void mailFromZhangsan(String to, String subject) throws Exception {
        mail("zhangsan@oa.test", to, subject);
    }

    static void mail(String from, String to, String subject) throws Exception {
        final AlvedexMailHelper mail = MailHttpApiTest.login(from);
        final AlvedexMailDetail detail = new AlvedexMailDetail();
        detail.toList = new ArrayList<MailAddress>();
        detail.toList.add(MailAddress.parseString(to));
        detail.subject = subject;
        detail.plainText = subject;
        detail.hyperText = "<p>" + subject + "</p>";
        assertTrue(MailHttpApiTest.call(new MailHttpApiTest.Call<Object>() {
            public IDataRequestHandle run(MailHttpApiTest.Rec<Object> r) { return mail.sendMail(detail, r); }
        }).ok);
    }

    public static ShadowNotificationManager notices() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** wangwu logs in; what earlier tests left for him comes before the unread counts, the last steps of the login's sync. */
    static void loginWangwuAndSync() throws Exception {
        EventBus.getDefault().removeStickyEvent(InitDataEvent.class);
        login("wangwu@oa.test", 10003);
        waitFor("login's sync", new Callable<Boolean>() {
            public Boolean call() {
                InitDataEvent e = EventBus.getDefault().getStickyEvent(InitDataEvent.class);
                return e != null && e.getEvent() == InitDataEvent.Event.SESSION_NET_OK;
            }
        });
    }

    /** Waits for the session's notification and gives its text. */
    static String noticeText(final ShadowNotificationManager notices, final String sessionKey) throws Exception {
        waitFor(sessionKey + "'s notification", new Callable<Boolean>() {
            public Boolean call() {
                return notices.getNotification(sessionKey.hashCode()) != null;
            }
        });
        return shadowOf(notices.getNotification(sessionKey.hashCode())).getContentText().toString();
    }

    @Test
    public void unreadIsCountedOnceAndClearedWhenTheChatOpens() throws Exception {
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        loginWangwuAndSync();
        final Intent open = new Intent().putExtra("chat_session_key", "1_10001");
        // and is read
        Robolectric.buildActivity(MessageActivity.class, open).setup().destroy();
        for (int i = 1; i <= 3; i++) mailFromZhangsan("wangwu@oa.test", "日报" + i);
        final ShadowNotificationManager notices = notices();
        waitFor("three unread", new Callable<Boolean>() {
            public Boolean call() {
                Notification n = notices.getNotification("1_10001".hashCode());
                return n != null && shadowOf(n).getContentText().toString().startsWith("[3条] ");
            }
        });
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class, open).setup();
        assertNull(notices.getNotification("1_10001".hashCode()));
        chat.destroy();
        // counted again from none
        mailFromZhangsan("wangwu@oa.test", "日报4");
        assertEquals(DBConstant.DISPLAY_FOR_EMAIL, noticeText(notices, "1_10001"));
        stop(service);
    }

    @Test
    public void messageOfTheOpenChatIsReadThereAnotherChatsIsCounted() throws Exception {
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        loginWangwuAndSync();
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("chat_session_key", "1_10001")).setup();
        final ListView list = (ListView) chat.get().findViewById(R.id.im_message_list);
        final int shown = list.getAdapter().getCount();
        IMUnreadMsgManager.instance().readUnreadSession("1_10002");
        mailFromZhangsan("wangwu@oa.test", "我在门口了");
        mail("lisi@oa.test", "wangwu@oa.test", "周报");
        final ShadowNotificationManager notices = notices();
        // lisi's comes after zhangsan's: once it is counted, zhangsan's has been handled
        noticeText(notices, "1_10002");
        ShadowLooper.idleMainLooper();
        assertEquals(shown + 1, list.getAdapter().getCount());
        assertNull(notices.getNotification("1_10001".hashCode()));
        chat.destroy();
        mailFromZhangsan("wangwu@oa.test", "我到了");
        // one unread, the one read in the chat not among them
        assertEquals(DBConstant.DISPLAY_FOR_EMAIL, noticeText(notices, "1_10001"));
        stop(service);
    }

    @Test
    public void messageIsSentAcknowledgedAndReceivedLater() throws Exception {
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        login("zhangsan@oa.test", 10001);
        Intent intent = new Intent().putExtra("chat_session_key", "1_10002");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertEquals("lisi", chat.getTitle().toString());
        ((EditText) chat.findViewById(R.id.im_message_text)).setText("你好李四");
        chat.findViewById(R.id.im_send_message).performClick();
        waitFor("acknowledgement", new Callable<Boolean>() {
            public Boolean call() {
                MessageEntity m = last("1_10002");
                return m != null && m.getStatus() == 3;
            }
        });
        final int serverMsgId = last("1_10002").getMsgId();
        logOut();

        login("lisi@oa.test", 10002);
        waitFor("received message", new Callable<Boolean>() {
            public Boolean call() {
                MessageEntity m = last("1_10001");
                return m != null && m.getMsgId() == serverMsgId;
            }
        });
        MessageEntity got = last("1_10001");
        assertEquals("你好李四", got.getContent());
        assertEquals(10001, got.getFromId());
        // the unread message is announced in the status bar
        final ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor("notification", new Callable<Boolean>() {
            public Boolean call() {
                return notices.getNotification("1_10001".hashCode()) != null;
            }
        });
        Notification notice = notices.getNotification("1_10001".hashCode());
        assertEquals("zhangsan", shadowOf(notice).getContentTitle().toString());
        assertTrue(shadowOf(notice).getContentText().toString().endsWith("你好李四"));
        stop(service);
    }
}
