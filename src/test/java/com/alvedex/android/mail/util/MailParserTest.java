/*
 * Builds a mail in code, writes it out and reads it back, then checks what MailParser extracts
 * from it. The mail is a mixed multipart whose first part is an alternative plain/HTML body; an
 * attachment part is added only when asked. The sender name, subject and attachment name are
 * Chinese UTF-8 text, so each assertion also checks that encoded headers come back decoded. The
 * first test reads the two body getters only after calling getMailContent on the message it gave
 * the constructor.
 */
package com.alvedex.android.mail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvedex.android.mail.model.AttachmentModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MailParser on mails as they come over IMAP/POP: encoded names, alternative bodies, attachments. */
@RunWith(RobolectricTestRunner.class)
public class MailParserTest {
    /**
     * A fresh directory per test, removed afterwards, which serves as the save path handed to
     * fillAttachments.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The mail as received: written out and read back, so every header is in its encoded form. */
    static MimeMessage received(MimeMessage m) throws Exception {
        // Brings the headers in line with the content set on the message, so the bytes written
        // below describe the parts as built.
        m.saveChanges();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.writeTo(out);
        // Parsing the written bytes means the parser sees Subject, From and the file name as RFC
        // 2047 encoded words rather than the Java strings that were set.
        return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * The structure is mixed[body[alternative[plain, html]]], plus an attachment part when
     * withAttachment is true.
     */
    static MimeMessage mail(boolean withAttachment) throws Exception {
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        // The personal name is encoded as UTF-8; the first test expects it back as 李四 directly
        // before the bracketed address.
        m.setFrom(new InternetAddress("lisi@oa.test", "李四", "UTF-8"));
        m.setRecipients(Message.RecipientType.TO, "zhangsan@oa.test");
        m.setSubject("季度报告", "UTF-8");
        // The alternative multipart is wrapped in a body part of the mixed one, so the two texts
        // sit two levels below the message.
        MimeMultipart alt = new MimeMultipart("alternative");
        MimeBodyPart plain = new MimeBodyPart();
        plain.setText("正文文本", "UTF-8");
        MimeBodyPart html = new MimeBodyPart();
        // The third argument makes this part text/html instead of text/plain.
        html.setText("<p>正文网页</p>", "UTF-8", "html");
        alt.addBodyPart(plain);
        alt.addBodyPart(html);
        MimeMultipart mixed = new MimeMultipart("mixed");
        MimeBodyPart body = new MimeBodyPart();
        body.setContent(alt);
        mixed.addBodyPart(body);
        if (withAttachment) {
            MimeBodyPart a = new MimeBodyPart();
            // Nine bytes of UTF-8 content as application/octet-stream.
            a.setDataHandler(new DataHandler(new ByteArrayDataSource("一二三".getBytes("UTF-8"), "application/octet-stream")));
            // The name is pre-encoded as a base64 encoded word, so the expected 报告.txt proves the
            // parser decodes it.
            a.setFileName(MimeUtility.encodeText("报告.txt", "UTF-8", "B"));
            // The ATTACHMENT disposition sets this part apart from the body part, which has none.
            a.setDisposition(Part.ATTACHMENT);
            mixed.addBodyPart(a);
        }
        m.setContent(mixed);
        // Returns the reparsed copy, not the message built above.
        return received(m);
    }

    @Test
    public void senderSubjectAndBothBodiesOfAnAlternativeMail() throws Exception {
        MimeMessage m = mail(true);
        MailParser p = new MailParser(m);
        // The expected form is the decoded name followed directly by the address in angle
        // brackets, with no space between them.
        assertEquals("李四<lisi@oa.test>", p.getFrom());
        assertEquals("季度报告", p.getSubject());
        p.getMailContent(m);
        assertEquals("正文文本", p.getBodyTextPlain());
        // Both alternatives are expected, not only the one a mail reader would display.
        assertEquals("<p>正文网页</p>", p.getBodyTextHtml());
    }

    @Test
    public void attachmentIsFoundWithItsDecodedNameOnlyWhereThereIsOne() throws Exception {
        assertTrue(MailParser.isContainAttach(mail(true)));
        assertFalse(MailParser.isContainAttach(mail(false)));
        File save = dir.newFolder("attach");
        // Each call gets its own second argument (INBOX:1 here, INBOX:2 below) but the same save
        // folder.
        List<AttachmentModel> atts = MailParser.fillAttachments(mail(true), save.getPath(), "INBOX:1", 0, null);
        assertEquals(1, atts.size());
        // The name is compared decoded, not as the encoded word written into the header.
        assertEquals("报告.txt", atts.get(0).attachmentName);
        // A mail without an attachment part yields an empty list; a null result would throw on
        // size().
        assertEquals(0, MailParser.fillAttachments(mail(false), save.getPath(), "INBOX:2", 0, null).size());
    }
}
