package com.alvedex.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.mail.activity.AlvedexAccountListActivity;
import com.alvedex.android.mail.activity.AlvedexMailDetailActivity;
import com.alvedex.android.mail.activity.AlvedexMailListActivity;
import com.alvedex.android.mail.activity.AlvedexWriteMailActivity;
import com.alvedex.android.mail.activity.AlvedexAddAccountServerDetailActivity;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.model.ServerConfigImapPop;
import com.alvedex.android.mail.model.ServerConfigSmtp;
import com.alvedex.android.mail.server.MailService;
import android.content.ComponentName;
import android.widget.EditText;
import com.alvedex.android.mail.adapter.AlvedexInboxListAdapter;
import com.alvedex.android.mail.data.AlvedexMail;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.service.LoginProducts;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mail jobs from the screens against the running stand-in: home, list, read, send, IMAP/POP accounts, badge. */
@RunWith(RobolectricTestRunner.class)
public class MailScreensTest {
    final Context app = RuntimeEnvironment.getApplication();
    /** Lists left alive stay on EventBus and clear the shared mail selection in later tests. */
    final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    @org.junit.After
    public void close() throws Exception {
        Outcome.settle();
        for (org.robolectric.android.controller.ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    /** The IM login hands over to the products; the mail bit is set here, in test code only. */
    void login(String name) throws Exception {
        UserEntity user = new UserEntity();
        user.setUserUuid("u-" + name);
        user.setBuyproduct(4);
        // log out first, as the user does: the mail module's receivers are then registered again for this test
        LoginProducts.getInstance(app).logout();
        LoginProducts.getInstance(app).login(user, name, "123456");
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return com.alvedex.android.libs.http.model.LoginModel.getInstance(app).isLogin();
            }
        });
    }

    static int row(ListView lv, int type) {
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof AlvedexInboxListAdapter.ListItem && ((AlvedexInboxListAdapter.ListItem) o).type == type) return i;
        }
        return -1;
    }

    static int mail(ListView lv, String subject) {
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof AlvedexMail && subject.equals(((AlvedexMail) o).subject)) return i;
        }
        return -1;
    }

    static String accounts() {
        String s = "";
        for (com.alvedex.android.mail.data.AlvedexAccount a : com.alvedex.android.mail.common.MailApplication.getUserDB().getAccountList())
            s += a.username + "/" + a.isDefault + "/" + a.protocolType + " ";
        return s;
    }

    /** Mail home as the workbench opens it; returns the intent its inbox row starts. */
    Intent home(String name) throws Exception {
        return home(name, 1);
    }

    /** The intent the home's row of this type starts (1 inbox, 2 contacts mail, 3 to-do mail). */
    Intent home(String name, int type) throws Exception {
        login(name);
        org.robolectric.android.controller.ActivityController<AlvedexAccountListActivity> c = Robolectric.buildActivity(
                AlvedexAccountListActivity.class, new Intent(app, AlvedexAccountListActivity.class)).setup();
        AlvedexAccountListActivity home = c.get();
        final ListView inbox = (ListView) home.findViewById(R.id.inbox_listview);
        final ListView folders = (ListView) home.findViewById(R.id.folder_listview);
        try {
            Outcome.until(new Outcome.Condition() {
                public boolean met() {
                    return row(inbox, 1) >= 0 && folders.getCount() > 0;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("inbox " + inbox.getCount() + " folders " + folders.getCount() + " toast "
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " accounts "
                    + accounts());
        }
        inbox.performItemClick(null, row(inbox, type), 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        // a home left alive would answer later account events and cancel the next home's loads
        c.pause().stop().destroy();
        return next;
    }

    /** A mail opened here is closed after the test: a detail left alive reloads on a later list's move event and cancels that list's load. */
    AlvedexMailDetailActivity detail(Intent open) {
        org.robolectric.android.controller.ActivityController<AlvedexMailDetailActivity> c = Robolectric.buildActivity(AlvedexMailDetailActivity.class, open).setup();
        opened.add(c);
        return c.get();
    }

    static ListView lv(AlvedexMailListActivity list) {
        return ((PullToRefreshSwipeMenuListView) list.findViewById(R.id.inbox_xlistview)).getRefreshableView();
    }

    /** The folder's list, pulled down, waiting for a mail with this subject. */
    AlvedexMailListActivity inbox(Intent open, final String subject) throws Exception {
        org.robolectric.android.controller.ActivityController<AlvedexMailListActivity> c = Robolectric.buildActivity(AlvedexMailListActivity.class, open).setup();
        opened.add(c);
        AlvedexMailListActivity list = c.get();
        final ListView lv = lv(list);
        // a list read within 5 minutes comes from the cache: pull down for new mail, as the user does
        ((PullToRefreshSwipeMenuListView) list.findViewById(R.id.inbox_xlistview)).setRefreshing();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return mail(lv, subject) >= 0;
            }
        });
        return list;
    }

    @Test
    public void mailHomeShowsTheCompanyAccountsInbox() throws Exception {
        Intent open = home("zhangsan@oa.test");
        assertNotNull(open);
        assertEquals(AlvedexMailListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("zhangsan@oa.test", open.getStringExtra("username"));
    }

    @Test
    public void inboxListsTheSeededMail() throws Exception {
        ListView lv = lv(inbox(home("zhangsan@oa.test"), "本周研发进度"));
        assertTrue(mail(lv, "测试环境已更新") >= 0);
    }

    @Test
    public void readingAMailShowsItsSubjectAndBody() throws Exception {
        AlvedexMailListActivity list = inbox(home("zhangsan@oa.test"), "本周研发进度");
        ListView lv = lv(list);
        lv.performItemClick(null, mail(lv, "本周研发进度"), 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        final AlvedexMailDetailActivity detail = detail(open);
        final TextView subject = (TextView) detail.findViewById(R.id.subject_tv);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return "本周研发进度".equals(subject.getText().toString());
            }
        });
    }

    @Test
    public void contactsAndToDoRowsOpenTheirFoldersAndTheContactPopup() throws Exception {
        // lisi has only his company box (other tests add boxes to zhangsan's): the rows are his own folders
        assertEquals("gtasks_label_Id", home("lisi@oa.test", 3).getStringExtra("folder"));
        Intent open = home("lisi@oa.test", 2);
        assertEquals("ContactsMail", open.getStringExtra("folder"));
        org.robolectric.android.controller.ActivityController<AlvedexMailListActivity> c = Robolectric.buildActivity(AlvedexMailListActivity.class, open).setup();
        opened.add(c);
        // the title bar's right button of the contacts folder opens the star contacts popup, whose footer manages them
        c.get().doRightAction();
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof com.alvedex.android.mail.widget.ContactPopupWindow);
        ListView lv = (ListView) pop.getContentView().findViewById(R.id.content_listview);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.content_tv);
            if (t != null && app.getString(R.string.mail_contacts_manager).equals(t.getText().toString())) t.performClick();
        }
        Intent manage = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(com.alvedex.android.mail.activity.AlvedexStarContactActivity.class.getName(), manage.getComponent().getClassName());
        opened.add(Robolectric.buildActivity(com.alvedex.android.mail.activity.AlvedexStarContactActivity.class, manage).setup());
    }

    static boolean arrived(String user, String subject) {
        for (String s : MailOperateJobsTest.box(user, "INBOX").split("\n")) if (s.equals(subject) || s.equals(subject + ":unseen")) return true;
        return false;
    }

    @Test
    public void writtenMailIsSentAndArrivesInTheOtherUsersBox() throws Exception {
        login("zhangsan@oa.test");
        Intent service = new Intent(app, MailService.class);
        MailService ms = Robolectric.buildService(MailService.class, service).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, MailService.class), ms.onBind(service));
        Intent open = new Intent(app, AlvedexWriteMailActivity.class);
        open.putExtra("username", "zhangsan@oa.test");
        AlvedexWriteMailActivity write = Robolectric.buildActivity(AlvedexWriteMailActivity.class, open).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final String subject = "写信测试 " + System.nanoTime();
        ((EditText) write.findViewById(R.id.to_edit)).setText("lisi@oa.test");
        ((EditText) write.findViewById(R.id.theme_edit)).setText(subject);
        ((EditText) write.findViewById(R.id.content_edit)).setText("下午三点开会");
        write.doRightAction();
        try {
            Outcome.until(new Outcome.Condition() {
                public boolean met() {
                    return arrived("lisi@oa.test", subject);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog "
                    + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " finishing " + write.isFinishing());
        }
    }

    @Test
    public void imapAccountAddedByHandListsAndReadsItsInbox() throws Exception {
        addByHand(false);
        close();
        // with two boxes the home's contacts row lists the contacts mail of both; the IMAP box has no such folder
        org.robolectric.android.controller.ActivityController<AlvedexMailListActivity> c = Robolectric.buildActivity(AlvedexMailListActivity.class, home("zhangsan@oa.test", 2)).setup();
        opened.add(c);
        final PullToRefreshSwipeMenuListView pull = (PullToRefreshSwipeMenuListView) c.get().findViewById(R.id.inbox_xlistview);
        pull.setRefreshing();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return !pull.isRefreshing();
            }
        });
    }

    @Test
    public void popAccountAddedByHandListsAndReadsItsInbox() throws Exception {
        addByHand(true);
    }

    /** The server form for an IMAP box, with the account AlvedexAddAccountActivity.loginImap built before its preset servers failed. */
    AlvedexAddAccountServerDetailActivity serverForm(String user, String password) {
        AlvedexAccount a = new AlvedexAccount();
        a.username = user;
        a.password = password;
        a.protocolType = 2;
        a.mailType = 5;
        a.userstatus = 1;
        a.receiveServer = ServerConfigImapPop.getDefaultServerConfig(true, a.username, a.password, true);
        a.sendServer = ServerConfigSmtp.getDefaultServerConfig(a.username, a.password, true);
        Intent open = new Intent(app, AlvedexAddAccountServerDetailActivity.class);
        open.putExtra("mode", 0);
        open.putExtra("account", a);
        return Robolectric.buildActivity(AlvedexAddAccountServerDetailActivity.class, open).setup().get();
    }

    void addByHand(boolean pop) throws Exception {
        login("zhangsan@oa.test");
        AlvedexAddAccountServerDetailActivity form = serverForm("lisi@oa.test", "123456");
        if (pop) form.findViewById(R.id.mailtype_btn_pop).performClick();
        form.findViewById(R.id.receiver_btn_ssl).performClick();
        form.findViewById(R.id.sender_btn_ssl).performClick();
        ((EditText) form.findViewById(R.id.receiver_et_server)).setText("oa.test");
        ((EditText) form.findViewById(R.id.receiver_et_port)).setText(pop ? "3110" : "3143");
        ((EditText) form.findViewById(R.id.sender_et_server)).setText("oa.test");
        ((EditText) form.findViewById(R.id.sender_et_port)).setText("3025");
        form.doRightAction();
        final Intent[] next = new Intent[1];
        final AlvedexAddAccountServerDetailActivity f = form;
        try {
            Outcome.until(new Outcome.Condition() {
                public boolean met() {
                    return (next[0] = shadowOf(f).getNextStartedActivity()) != null;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " accounts " + accounts());
        }
        assertEquals(AlvedexAccountListActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(accounts(), accounts().matches(".*lisi@oa.test/\\w+/" + (pop ? 3 : 2) + " .*"));
        org.robolectric.android.controller.ActivityController<AlvedexAccountListActivity> c = Robolectric.buildActivity(AlvedexAccountListActivity.class, next[0]).setup();
        // a home left alive reloads on account events and cancels a later home's loads
        opened.add(c);
        AlvedexAccountListActivity home = c.get();
        final ListView inbox = (ListView) home.findViewById(R.id.inbox_listview);
        final int[] at = {-1};
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                for (int i = 0; i < inbox.getCount(); i++) {
                    AlvedexInboxListAdapter.ListItem it = (AlvedexInboxListAdapter.ListItem) inbox.getItemAtPosition(i);
                    if (it.type == 1 && it.account != null && "lisi@oa.test".equals(it.account.username) && it.data != null) at[0] = i;
                }
                return at[0] >= 0;
            }
        });
        inbox.performItemClick(null, at[0], 0);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals("lisi@oa.test", list.getStringExtra("username"));
        AlvedexMailListActivity box = inbox(list, "测试环境已更新");
        ListView lv = lv(box);
        lv.performItemClick(null, mail(lv, "测试环境已更新"), 0);
        AlvedexMailDetailActivity detail = detail(shadowOf(box).getNextStartedActivity());
        final TextView subject = (TextView) detail.findViewById(R.id.subject_tv);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return "测试环境已更新".equals(subject.getText().toString());
            }
        });
    }

    @Test
    public void imapListReadOverADroppedConnectionFails() throws Exception {
        javax.mail.Store imap = javax.mail.Session.getInstance(new java.util.Properties()).getStore("imap");
        imap.connect("oa.test", 3143, "wangwu@oa.test", "123456");
        imap.close(); // the connection drops
        try {
            com.alvedex.android.mail.protocol.ImapHelper.imapHelper(imap, "INBOX", null, 1);
            org.junit.Assert.fail("a dropped connection read as an empty folder");
        } catch (Exception expected) {
        }
    }

    @Test
    public void unreadBadgeCountsTheInboxAfterLogin() throws Exception {
        final com.alvedex.android.mail.observable.MailUnreadObservable badge = com.alvedex.android.mail.observable.MailUnreadObservable.getInstance(app);
        final Object[] told = new Object[1];
        badge.addObserver(new java.util.Observer() {
            public void update(java.util.Observable o, Object count) {
                told[0] = count;
            }
        });
        login("zhangsan@oa.test");
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return told[0] instanceof Integer && (Integer) told[0] >= 1;
            }
        });
        assertEquals(told[0], badge.getCount());
    }
}
