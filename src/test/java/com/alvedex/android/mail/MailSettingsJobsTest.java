package com.alvedex.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.mail.activity.AlvedexEditAccountActivity;
import com.alvedex.android.mail.activity.AlvedexSenderNameActivity;
import com.alvedex.android.mail.activity.AlvedexSettingActivity;
import com.alvedex.android.mail.activity.AlvedexSignatureActivity;
import com.alvedex.android.mail.activity.AlvedexWriteMailActivity;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account settings (sender name, signature) as a sent mail shows them; the upgrade check. */
@RunWith(RobolectricTestRunner.class)
public class MailSettingsJobsTest {
    final Context app = RuntimeEnvironment.getApplication();
    final MailScreensTest screens = new MailScreensTest();
    final MailWriteJobsTest write = new MailWriteJobsTest();

    AlvedexSettingActivity settings() {
        Intent open = new Intent(app, AlvedexSettingActivity.class);
        open.putExtra("username", "zhangsan@oa.test");
        return Robolectric.buildActivity(AlvedexSettingActivity.class, open).setup().get();
    }

    static void until(final android.app.Activity a) throws Exception {
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return a.isFinishing();
            }
        });
    }

    /** "Name <address>" of the mail's sender, and its text, in the user's IMAP inbox. */
    static String[] mail(String user, String subject) {
        try {
            Store imap = Session.getInstance(new Properties()).getStore("imap");
            imap.connect("127.0.0.1", 3143, user, "123456");
            Folder f = imap.getFolder("INBOX");
            f.open(Folder.READ_ONLY);
            String[] got = null;
            for (Message m : f.getMessages()) {
                if (!subject.equals(m.getSubject())) continue;
                javax.mail.Multipart mp = (javax.mail.Multipart) m.getContent();
                Object body = mp.getBodyPart(0).getContent();
                if (body instanceof javax.mail.Multipart) body = ((javax.mail.Multipart) body).getBodyPart(0).getContent();
                got = new String[]{((InternetAddress) m.getFrom()[0]).getPersonal(), String.valueOf(body)};
            }
            imap.close();
            return got;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void senderNameAndSignatureShowInASentMail() throws Exception {
        final String name = "张三" + System.nanoTime() % 1000, sign = "研发部 张三 " + System.nanoTime() % 1000;
        screens.login("zhangsan@oa.test");
        AlvedexSettingActivity settings = settings();
        ((ListView) settings.findViewById(R.id.accountname_listview)).performItemClick(null, 0, 0);
        AlvedexEditAccountActivity edit = Robolectric.buildActivity(AlvedexEditAccountActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.sendername_layout).performClick();
        AlvedexSenderNameActivity sender = Robolectric.buildActivity(AlvedexSenderNameActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) sender.findViewById(R.id.sendername_edt)).setText(name);
        sender.doRightAction();
        until(sender);
        edit.findViewById(R.id.signature_tv).performClick();
        AlvedexSignatureActivity signature = Robolectric.buildActivity(AlvedexSignatureActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) signature.findViewById(R.id.signature_edt)).setText(sign);
        signature.doRightAction();
        until(signature);

        write.bindMailService();
        Intent open = new Intent(app, AlvedexWriteMailActivity.class);
        open.putExtra("username", "zhangsan@oa.test");
        AlvedexWriteMailActivity w = Robolectric.buildActivity(AlvedexWriteMailActivity.class, open).setup().get();
        final String subject = "签名 " + System.nanoTime();
        ((EditText) w.findViewById(R.id.to_edit)).setText("lisi@oa.test");
        ((EditText) w.findViewById(R.id.theme_edit)).setText(subject);
        ((EditText) w.findViewById(R.id.content_edit)).setText("正文");
        w.doRightAction();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return mail("lisi@oa.test", subject) != null;
            }
        });
        String[] got = mail("lisi@oa.test", subject);
        assertEquals(name, got[0]);
        assertTrue(got[1], got[1].contains(sign));
    }

    @Test
    public void upgradeCheckOffersTheNewerVersion() throws Exception {
        screens.login("zhangsan@oa.test");
        final AlvedexSettingActivity settings = settings();
        settings.findViewById(R.id.upgrade_layout).performClick();
        final android.app.DialogFragment[] shown = new android.app.DialogFragment[1];
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                settings.getFragmentManager().executePendingTransactions();
                for (android.app.Fragment f : settings.getFragmentManager().getFragments()) {
                    if (f instanceof android.app.DialogFragment) shown[0] = (android.app.DialogFragment) f;
                }
                return shown[0] != null;
            }
        });
        // the app is version 100 (1.0.0); the server offers version 120, "1.2.0"
        String msg = ((android.widget.TextView) shown[0].getDialog().findViewById(R.id.tv_content)).getText().toString();
        assertTrue(msg, msg.contains("1.2.0"));
        shown[0].getDialog().findViewById(R.id.tv_negative).performClick();
    }

    /** The folder list of the account's reminder screen, once read from the database. */
    ListView remindFolders() throws Exception {
        Intent open = new Intent(app, com.alvedex.android.mail.activity.AlvedexFolderRemindActivity.class);
        open.putExtra("username", "zhangsan@oa.test");
        final ListView folders = (ListView) Robolectric.buildActivity(com.alvedex.android.mail.activity.AlvedexFolderRemindActivity.class, open)
                .setup().get().findViewById(R.id.folder_xlistview);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return folders.getCount() > 0;
            }
        });
        return folders;
    }

    @Test
    public void folderTakenOutOfRemindersStaysOutWhenTheScreenIsOpenedAgain() throws Exception {
        screens.home("zhangsan@oa.test");
        ListView folders = remindFolders();
        com.alvedex.android.mail.data.AlvedexFolder first = (com.alvedex.android.mail.data.AlvedexFolder) folders.getItemAtPosition(0);
        assertTrue(first.isSelected);
        folders.performItemClick(null, 0, 0);
        com.alvedex.android.mail.data.AlvedexFolder again = (com.alvedex.android.mail.data.AlvedexFolder) remindFolders().getItemAtPosition(0);
        assertEquals(first.navId, again.navId);
        assertTrue(!again.isSelected);
    }

    @Test
    public void newMailReminderIsSwitchedOnTheServer() throws Exception {
        screens.login("zhangsan@oa.test");
        AlvedexSettingActivity settings = settings();
        settings.findViewById(R.id.newmail_layout).performClick();
        com.alvedex.android.mail.activity.AlvedexNewmailRemindActivity remind = Robolectric.buildActivity(
                com.alvedex.android.mail.activity.AlvedexNewmailRemindActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        final boolean before = com.alvedex.android.mail.server.PushManager.getGlobalRemind(app);
        remind.findViewById(R.id.total_notice_tv).performClick();
        // the switch is kept only once every account's push request has been answered
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return com.alvedex.android.mail.server.PushManager.getGlobalRemind(app) != before;
            }
        });
    }
}
