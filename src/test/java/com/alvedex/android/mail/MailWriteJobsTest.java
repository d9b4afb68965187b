/*
 * Drives the mail screens under Robolectric against SMTP and IMAP ports on the local host. Mails
 * are planted over SMTP, opened through the shared inbox and detail screen helpers, then answered,
 * forwarded or sent from the compose screen. Delivery is checked by reading the recipient's inbox
 * over IMAP. open hands a loaded detail screen to write, write hands back a filled compose form,
 * and await polls IMAP until the expected "subject|name=content" text appears. The reply and draft
 * tests call bindMailService before sending, so the app's binding to MailService reaches a real
 * service instance.
 */
package com.alvedex.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.mail.activity.AlvedexMailDetailActivity;
import com.alvedex.android.mail.activity.AlvedexMailListActivity;
import com.alvedex.android.mail.activity.AlvedexWriteMailActivity;
import com.alvedex.android.mail.server.MailService;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reply, forward with the original's attachments, a draft sent later from the draft box, and the special mails (locked, burn after reading, held for audit), from the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class MailWriteJobsTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Screen helpers shared by the tests; close() is also called in the middle of a test before
     * the same mail is opened a second time.
     */
    final MailScreensTest screens = new MailScreensTest();

    @org.junit.After
    public void close() throws Exception {
        screens.close();
    }

    /** Another user mails one over SMTP, with a text file attached. */
    static void smtp(String from, String to, String subject, String file, String text) throws Exception {
        smtp(from, to, subject, file, text, false);
    }

    /** receipt: the sender asks for a read receipt (Disposition-Notification-To). */
    static void smtp(String from, String to, String subject, String file, String text, boolean receipt) throws Exception {
        // Authenticated SMTP on the local host; Transport.send below supplies the sender's address
        // and the password shared by all test accounts.
        Properties p = new Properties();
        p.put("mail.smtp.host", "127.0.0.1");
        p.put("mail.smtp.port", "3025");
        p.put("mail.smtp.auth", "true");
        MimeMessage m = new MimeMessage(Session.getInstance(p));
        m.setFrom(new InternetAddress(from));
        m.setRecipients(Message.RecipientType.TO, to);
        m.setSubject(subject, "UTF-8");
        if (receipt) m.setHeader("Disposition-Notification-To", from);
        MimeMultipart mp = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        // The body part is fixed text; only the attachment carries the caller's content.
        body.setText("见附件", "UTF-8");
        mp.addBodyPart(body);
        // With a null file name the mail has only the body part, and text is never read.
        if (file != null) {
            MimeBodyPart a = new MimeBodyPart();
            a.setDataHandler(new DataHandler(new ByteArrayDataSource(text.getBytes("UTF-8"), "text/plain")));
            // The name is B-encoded UTF-8 so a non-ASCII file name survives in the header;
            // received decodes it back before the comparison.
            a.setFileName(javax.mail.internet.MimeUtility.encodeText(file, "UTF-8", "B"));
            a.setDisposition(Part.ATTACHMENT);
            mp.addBodyPart(a);
        }
        m.setContent(mp);
        Transport.send(m, from, "123456");
    }

    /** The subject-matching mail in the user's IMAP inbox, as "subject|attachment name=content". */
    static String received(String user, String part) {
        try {
            Store imap = Session.getInstance(new Properties()).getStore("imap");
            imap.connect("127.0.0.1", 3143, user, "123456");
            Folder f = imap.getFolder("INBOX");
            f.open(Folder.READ_ONLY);
            // Stays null when no subject contains part, which the held-mail test uses to show that
            // nothing has arrived yet.
            String got = null;
            for (Message m : f.getMessages()) {
                if (m.getSubject() == null || !m.getSubject().contains(part)) continue;
                // When several subjects match, the last one in the folder wins, because got is
                // rebuilt on each match.
                got = m.getSubject() + "|";
                if (m.getContent() instanceof Multipart) {
                    Multipart mp = (Multipart) m.getContent();
                    for (int i = 0; i < mp.getCount(); i++) {
                        Part b = mp.getBodyPart(i);
                        // Only parts that have a file name are appended. The \A delimiter makes
                        // Scanner return the whole stream as one token, so a file a.txt holding hi
                        // adds a.txt=hi.
                        if (b.getFileName() != null) got += javax.mail.internet.MimeUtility.decodeText(b.getFileName()) + "=" + new java.util.Scanner(b.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    }
                }
            }
            imap.close();
            return got;
        } catch (Exception e) {
            // Any IMAP failure becomes an AssertionError, so callers see it as a failed check
            // rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    void bindMailService() {
        Intent service = new Intent(app, MailService.class);
        // Creates the service and registers its binder for this intent, so a bindService for it is
        // handed this instance's binder.
        MailService ms = Robolectric.buildService(MailService.class, service).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, MailService.class), ms.onBind(service));
    }

    /** zhangsan's inbox, opened on the mail with this subject once its body is read. */
    AlvedexMailDetailActivity open(String subject) throws Exception {
        return open("zhangsan@oa.test", subject);
    }

    /**
     * Goes through the home and inbox screens, clicks the row with the subject and builds the
     * detail screen from the started intent. The wait needs both the subject shown and the static
     * mail detail set, so the body is loaded before callers read or click anything on it.
     */
    AlvedexMailDetailActivity open(String user, String subject) throws Exception {
        AlvedexMailListActivity list = screens.inbox(screens.home(user), subject);
        ListView lv = MailScreensTest.lv(list);
        lv.performItemClick(null, MailScreensTest.mail(lv, subject), 0);
        final AlvedexMailDetailActivity detail = screens.detail(shadowOf(list).getNextStartedActivity());
        final TextView s = (TextView) detail.findViewById(R.id.subject_tv);
        final String want = subject;
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return want.equals(s.getText().toString()) && AlvedexMailDetailActivity.getMailDetail() != null;
            }
        });
        return detail;
    }

    /** The detail screen's forward button, then the popup's entry (0 reply, 1 reply all, 2 forward). */
    AlvedexWriteMailActivity write(AlvedexMailDetailActivity detail, int entry) throws Exception {
        // The button is looked up under the string resource id R.string.mail_forward, which the
        // detail screen uses as its view id.
        detail.findViewById(R.string.mail_forward).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.popup_listview);
        items.performItemClick(null, entry, 0);
        Intent next = shadowOf(detail).getNextStartedActivity();
        // Fails at once if the chosen entry opened some other screen.
        assertEquals(AlvedexWriteMailActivity.class.getName(), next.getComponent().getClassName());
        final AlvedexWriteMailActivity w = Robolectric.buildActivity(AlvedexWriteMailActivity.class, next).setup().get();
        // the mail is read from the database in the background before the form is filled
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // A mail with an empty subject would never meet this condition.
                return ((TextView) w.findViewById(R.id.theme_edit)).getText().length() > 0;
            }
        });
        return w;
    }

    /**
     * Polls the recipient's IMAP inbox until the mail whose subject contains part also contains
     * expect. Any AssertionError out of the wait, from a timeout or from received itself, is
     * replaced by one that quotes what the inbox holds now and the latest toast.
     */
    void await(final String user, final String part, final String expect) throws Exception {
        try {
            Outcome.until(new Outcome.Condition() {
                public boolean met() {
                    String got = received(user, part);
                    return got != null && got.contains(expect);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("got " + received(user, part) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void replyGoesToTheSenderAndForwardCarriesTheAttachment() throws Exception {
        // The nanoTime suffix keeps this run's mail apart from mails left on the server by earlier
        // runs.
        String subject = "项目纪要 " + System.nanoTime();
        smtp("lisi@oa.test", "zhangsan@oa.test", subject, "纪要.txt", "第一条：按期交付");
        screens.login("zhangsan@oa.test");
        // Sending from the compose screen goes through MailService, so its binder is registered
        // before either form is sent.
        bindMailService();
        AlvedexMailDetailActivity detail = open(subject);
        // both forms are filled before either is sent: a sent mail makes the detail reload, and the detail's read
        // takes the one slot DataManager keeps for reading a mail, cancelling a form's read under way
        AlvedexWriteMailActivity reply = write(detail, 0);
        AlvedexWriteMailActivity forward = write(detail, 2);
        // The reply form's subject keeps the original subject.
        assertTrue(((TextView) reply.findViewById(R.id.theme_edit)).getText().toString().contains(subject));
        ((EditText) reply.findViewById(R.id.content_edit)).setText("收到");
        reply.doRightAction();
        // received appends "|" after the subject, so "subject|" matches only if the reply's
        // subject ends with the original one.
        await("lisi@oa.test", subject, subject + "|");

        // The forward form already lists the original's single attachment.
        assertEquals("1", ((TextView) forward.findViewById(R.id.affix_tv)).getText().toString());
        ((EditText) forward.findViewById(R.id.to_edit)).setText("wangwu@oa.test");
        forward.doRightAction();
        // Checks that the forwarded attachment keeps both its decoded name and its text.
        await("wangwu@oa.test", subject, "纪要.txt=第一条：按期交付");
    }

    /** Mail home once its folders are listed; a folder's row starts its list. */
    Intent folder(final String name, final String navName) throws Exception {
        screens.home(name);
        org.robolectric.android.controller.ActivityController<com.alvedex.android.mail.activity.AlvedexAccountListActivity> c =
                Robolectric.buildActivity(com.alvedex.android.mail.activity.AlvedexAccountListActivity.class).setup();
        com.alvedex.android.mail.activity.AlvedexAccountListActivity home = c.get();
        // the folders shown are those of the account chosen in the account menu (hidden when it is the only one)
        final ListView accounts = (ListView) home.findViewById(R.id.account_listview);
        // One-element arrays let the anonymous conditions record the matching row index.
        final int[] mine = {-1};
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                for (int i = 0; i < accounts.getCount(); i++) {
                    if (name.equals(((com.alvedex.android.mail.data.AlvedexAccount) accounts.getItemAtPosition(i)).username)) mine[0] = i;
                }
                // The wait ends either when the user's account row appears or when the account
                // list is gone, and a row is clicked only in the first case.
                return mine[0] >= 0 || accounts.getVisibility() == android.view.View.GONE;
            }
        });
        if (mine[0] >= 0) accounts.performItemClick(null, mine[0], 0);
        final ListView folders = (ListView) home.findViewById(R.id.folder_listview);
        final int[] at = {-1};
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                for (int i = 0; i < folders.getCount(); i++) {
                    // Folders are matched by navName, so "Drafts" finds the drafts folder wherever
                    // it sits in the list.
                    if (navName.equals(((com.alvedex.android.mail.data.AlvedexFolder) folders.getItemAtPosition(i)).navName)) at[0] = i;
                }
                return at[0] >= 0;
            }
        });
        folders.performItemClick(null, at[0], 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The started intent is taken first; the home screen is then torn down, since only the
        // intent is returned.
        c.pause().stop().destroy();
        return next;
    }

    static void shows(final String text) throws Exception {
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // Reads the static detail, so it checks whichever mail the detail screen loaded
                // last.
                return AlvedexMailDetailActivity.getMailDetail().hyperText.contains(text);
            }
        });
    }

    @Test
    public void lockedMailOpensWithItsPasswordOnly() throws Exception {
        screens.login("zhangsan@oa.test");
        // The test sends nothing here, so the locked mail must already be in the inbox; the same
        // holds for the other special mails below.
        AlvedexMailDetailActivity detail = open("加密的报价单");
        ((EditText) detail.findViewById(R.id.decrypt_mail_edit)).setText("1234");
        // A wrong password must only raise the error toast; the second password then reveals the
        // body.
        detail.findViewById(R.id.decrypt_mail_sure).performClick();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return "密码错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) detail.findViewById(R.id.decrypt_mail_edit)).setText("8888");
        detail.findViewById(R.id.decrypt_mail_sure).performClick();
        shows("报价：每套十二万元。");
    }

    @Test
    public void burnAfterReadingMailReadsOnce() throws Exception {
        screens.login("zhangsan@oa.test");
        AlvedexMailDetailActivity detail = open("新门禁密码");
        detail.findViewById(R.id.immmolation_read).performClick();
        shows("新门禁密码是 4096。");
        // Closing the screens and opening the mail again shows that the first read used it up: the
        // second click brings up the burnt view instead of the text.
        screens.close();
        final AlvedexMailDetailActivity again = open("新门禁密码");
        again.findViewById(R.id.immmolation_read).performClick();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return again.findViewById(R.id.view_mail_burn).getVisibility() == android.view.View.VISIBLE;
            }
        });
    }

    /** Opens a mail held for the auditor and waits for its text. */
    AlvedexMailDetailActivity openHeld(String subject, final String text) throws Exception {
        final AlvedexMailDetailActivity detail = open(subject);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // A held mail's text is awaited in verify_mail_content, not in the detail's
                // hyperText.
                return ((TextView) detail.findViewById(R.id.verify_mail_content)).getText().toString().contains(text);
            }
        });
        return detail;
    }

    @Test
    public void heldMailReachesItsRecipientOnceTheAuditorPassesIt() throws Exception {
        screens.login("zhangsan@oa.test");
        final AlvedexMailDetailActivity detail = openHeld("对外合同草案", "合同草案见正文");
        // Before the auditor acts, the recipient's inbox has no mail with this subject.
        assertEquals(null, received("zhaoliu@oa.test", "对外合同草案"));
        ((EditText) detail.findViewById(R.id.verify_mail_edit)).setText("可以发出");
        // Accepting with a comment releases the mail to its recipient.
        detail.findViewById(R.id.verify_mail_accept).performClick();
        await("zhaoliu@oa.test", "对外合同草案", "对外合同草案|");
    }

    /** The detail's audit answer, once shown. */
    static void answered(final AlvedexMailDetailActivity detail, final String text) throws Exception {
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return text.equals(((TextView) detail.findViewById(R.id.verify_mail_reply)).getText().toString());
            }
        });
    }

    @Test
    public void rejectedHeldMailReadsRejectedWhenOpenedAgain() throws Exception {
        screens.login("zhangsan@oa.test");
        final AlvedexMailDetailActivity detail = openHeld("对外报价函", "报价函见正文");
        // Reject is clicked without a comment; the later reopening shows the answer is stored, not
        // only drawn on this screen.
        detail.findViewById(R.id.verify_mail_reject).performClick();
        answered(detail, app.getString(R.string.mail_verify_reply_reject_0));
        screens.close();
        answered(open("对外报价函"), app.getString(R.string.mail_verify_reply_reject_0));
    }

    @Test
    public void composeScreenTakesPickedFilesFromThisAppOnly() throws Exception {
        screens.login("zhangsan@oa.test");
        Intent open = new Intent(app, AlvedexWriteMailActivity.class);
        open.putExtra("username", "zhangsan@oa.test");
        // Building the compose screen registers its receivers with the application, which the loop
        // then inspects.
        Robolectric.buildActivity(AlvedexWriteMailActivity.class, open).setup();
        int mine = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Counts receivers for the picked-file action whose flags include
            // RECEIVER_NOT_EXPORTED; the bit test allows other flags to be set as well, and
            // exactly one such receiver must exist.
            if (r.intentFilter.hasAction("lNc_imageSelectedAction") && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0) mine++;
        }
        assertEquals(1, mine);
    }

    @Test
    public void draftIsSavedAndSentLaterFromTheDraftBox() throws Exception {
        String subject = "草稿 " + System.nanoTime();
        screens.login("zhangsan@oa.test");
        bindMailService();
        Intent open = new Intent(app, AlvedexWriteMailActivity.class);
        open.putExtra("username", "zhangsan@oa.test");
        final AlvedexWriteMailActivity write = Robolectric.buildActivity(AlvedexWriteMailActivity.class, open).setup().get();
        ((EditText) write.findViewById(R.id.to_edit)).setText("zhaoliu@oa.test");
        ((EditText) write.findViewById(R.id.theme_edit)).setText(subject);
        ((EditText) write.findViewById(R.id.content_edit)).setText("明天再发");
        // The left action asks before leaving; executePendingTransactions attaches the dialog
        // fragment now, so getFragments() finds it as the first fragment.
        write.doLeftAction();
        write.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment ask = (android.app.DialogFragment) write.getFragmentManager().getFragments().get(0);
        // Confirming saves the draft and finishes the compose screen, which the wait below checks.
        ask.getDialog().findViewById(R.id.comfirm_tv).performClick();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return write.isFinishing();
            }
        });

        // The Drafts folder's list opens from the home screen and is awaited until it shows the
        // saved subject.
        AlvedexMailListActivity drafts = screens.inbox(folder("zhangsan@oa.test", "Drafts"), subject);
        ListView lv = MailScreensTest.lv(drafts);
        lv.performItemClick(null, MailScreensTest.mail(lv, subject), 0);
        // A controller is kept so the detail can be torn down after it hands off to the compose
        // screen.
        org.robolectric.android.controller.ActivityController<AlvedexMailDetailActivity> dc = Robolectric.buildActivity(
                AlvedexMailDetailActivity.class, shadowOf(drafts).getNextStartedActivity()).setup();
        AlvedexMailDetailActivity detail = dc.get();
        final TextView s = (TextView) detail.findViewById(R.id.subject_tv);
        final String want = subject;
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return want.equals(s.getText().toString()) && AlvedexMailDetailActivity.getMailDetail() != null;
            }
        });
        // The edit-again button finishes the detail at once and starts a compose screen on the
        // draft.
        detail.findViewById(R.string.mail_sign_edit_again).performClick();
        assertTrue(detail.isFinishing());
        dc.pause().stop().destroy();
        final AlvedexWriteMailActivity again = Robolectric.buildActivity(AlvedexWriteMailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The draft is loaded in the background, as a reply form is, so the subject field is
        // awaited before sending.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return ((TextView) again.findViewById(R.id.theme_edit)).getText().length() > 0;
            }
        });
        assertEquals(subject, ((TextView) again.findViewById(R.id.theme_edit)).getText().toString());
        // Sending the reopened draft delivers it to the address typed before it was saved.
        again.doRightAction();
        await("zhaoliu@oa.test", subject, subject + "|");
    }
}
