package com.alvedex.android.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.mail.activity.AlvedexMailDetailActivity;
import com.alvedex.android.mail.activity.MailFileDetailActivity;
import com.alvedex.android.mail.fileuploader.MailAttachFile;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A mail's attachment downloaded from its file page and opened; a read receipt and a calendar reply sent from the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class MailAttachmentJobsTest {
    final Context app = RuntimeEnvironment.getApplication();
    final MailScreensTest screens = new MailScreensTest();
    /**
     * Its open and await helpers are reused here; the screens opened through it belong to its own
     * MailScreensTest.
     */
    final MailWriteJobsTest write = new MailWriteJobsTest();

    /**
     * Closes the screens opened through the write helper after each test, so none stays open into
     * the next.
     */
    @org.junit.After
    public void close() throws Exception {
        write.screens.close();
    }

    @Test
    public void attachmentIsDownloadedAndOpened() throws Exception {
        // The nanoTime suffix makes the subject unique per run, for example "报价单 81234567890".
        String subject = "报价单 " + System.nanoTime();
        // From lisi to zhangsan, with one attachment named 报价.txt whose text is compared after
        // download below.
        MailWriteJobsTest.smtp("lisi@oa.test", "zhangsan@oa.test", subject, "报价.txt", "单价：100 元");
        screens.login("zhangsan@oa.test");
        AlvedexMailDetailActivity detail = write.open(subject);
        final ListView files = (ListView) detail.findViewById(R.id.mailfile_listview);
        // The attachment list fills in asynchronously after the detail loads, so the test waits
        // until it holds exactly the one file.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return files.getCount() == 1;
            }
        });
        // Clicking row 0 starts the file page; its intent is taken and built into a
        // MailFileDetailActivity.
        files.performItemClick(null, 0, 0);
        Intent page = shadowOf(detail).getNextStartedActivity();
        MailFileDetailActivity fileDetail = Robolectric.buildActivity(MailFileDetailActivity.class, page).setup().get();
        final TextView action = (TextView) fileDetail.findViewById(R.id.tv_file_detail_action);
        assertEquals("报价.txt", ((TextView) fileDetail.findViewById(R.id.file_name)).getText().toString());
        // The first click starts the download; the action label switches to the lib_open text once
        // it is done, which the wait below watches for.
        action.performClick();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return app.getString(R.string.lib_open).equals(action.getText().toString());
            }
        });
        // The file page's intent holds the attachment list under "file_list"; its first entry
        // gives the local path that is read back as UTF-8.
        MailAttachFile file = (MailAttachFile) ((List<?>) page.getSerializableExtra("file_list")).get(0);
        assertEquals("单价：100 元", new String(Files.readAllBytes(new File(file.getLocalPath()).toPath()), "UTF-8"));
        // With the label now reading open, the same button starts a viewer intent instead of
        // downloading again.
        action.performClick();
        Intent view = shadowOf(fileDetail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
    }

    @Test
    public void readReceiptIsSentToTheSender() throws Exception {
        String subject = "请回执 " + System.nanoTime();
        // The trailing true asks smtp for a mail that requests a read receipt, which makes the
        // detail screen show its receipt prompt.
        MailWriteJobsTest.smtp("lisi@oa.test", "zhangsan@oa.test", subject, null, null, true);
        screens.login("zhangsan@oa.test");
        AlvedexMailDetailActivity detail = write.open(subject);
        final android.view.View ask = detail.findViewById(R.id.receipt_layout);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return ask.getVisibility() == android.view.View.VISIBLE;
            }
        });
        detail.findViewById(R.id.receipt_yes).performClick();
        // Waits for the receipt in lisi's box; its subject is the mail_receipt_reply text followed
        // by the original subject.
        write.await("lisi@oa.test", app.getString(R.string.mail_receipt_reply) + subject, subject);
        // The prompt is hidden once the receipt has gone out.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return ask.getVisibility() == android.view.View.GONE;
            }
        });
    }

    @Test
    public void calendarInvitationIsAcceptedFromTheDetailScreen() throws Exception {
        String subject = "周会邀请 " + System.nanoTime();
        // A JavaMail session aimed at the local SMTP server on port 3025 with authentication on;
        // lisi's credentials are passed to Transport.send below.
        java.util.Properties p = new java.util.Properties();
        p.put("mail.smtp.host", "127.0.0.1");
        p.put("mail.smtp.port", "3025");
        p.put("mail.smtp.auth", "true");
        javax.mail.internet.MimeMessage m = new javax.mail.internet.MimeMessage(javax.mail.Session.getInstance(p));
        m.setFrom(new javax.mail.internet.InternetAddress("lisi@oa.test"));
        m.setRecipients(javax.mail.Message.RecipientType.TO, "zhangsan@oa.test");
        m.setSubject(subject, "UTF-8");
        // multipart/alternative with a plain text part and a text/calendar part whose METHOD is
        // REQUEST; the detail screen shows reply buttons for it.
        javax.mail.internet.MimeMultipart alt = new javax.mail.internet.MimeMultipart("alternative");
        javax.mail.internet.MimeBodyPart text = new javax.mail.internet.MimeBodyPart();
        text.setText("下周一周会", "UTF-8");
        javax.mail.internet.MimeBodyPart cal = new javax.mail.internet.MimeBodyPart();
        // The UID gets a nanoTime suffix so each run sends a distinct event; LOCATION is checked
        // against the detail screen below.
        cal.setContent("BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\nUID:ev-" + System.nanoTime()
                + "\r\nSUMMARY:周会\r\nLOCATION:三楼会议室\r\nDTSTART:20270104T090000\r\nDTEND:20270104T100000\r\n"
                + "ORGANIZER;CN=lisi:mailto:lisi@oa.test\r\nATTENDEE;CN=zhangsan:mailto:zhangsan@oa.test\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n",
                "text/calendar; charset=UTF-8; method=REQUEST");
        alt.addBodyPart(text);
        alt.addBodyPart(cal);
        m.setContent(alt);
        javax.mail.Transport.send(m, "lisi@oa.test", "123456");

        screens.login("zhangsan@oa.test");
        AlvedexMailDetailActivity detail = write.open(subject);
        final android.view.View yes = detail.findViewById(R.id.event_reply_yes);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // isShown is true only when the button and all its ancestors are visible, so the
                // wait covers the whole invitation block appearing.
                return yes.isShown();
            }
        });
        assertEquals("三楼会议室", ((TextView) detail.findViewById(R.id.event_location)).getText().toString());
        yes.performClick();
        // The acceptance reply's subject is the mail_event_yes_subject format string filled with
        // the original subject.
        write.await("lisi@oa.test", String.format(app.getString(R.string.mail_event_yes_subject), subject), subject);
        // After the reply is sent the button is hidden.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return yes.getVisibility() == android.view.View.GONE;
            }
        });
    }
}
