package com.alvedex.android.mail.protocol;

import android.text.TextUtils;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.model.ServerDetail;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * SMTP through JavaMail with the account's send server: the login check, sending a mail with its attachments, and building a draft.
 */
public class SmtpWorker {
    private static final Logger log = Logger.getLogger(SmtpWorker.class);
    private static final String TIMEOUT = "30000";

    private AlvedexAccount mAccount;
    private AlvedexMailDetail mDetail;
    private volatile Transport mTransport;

    public SmtpWorker(AlvedexAccount account, AlvedexMailDetail detail) {
        mAccount = account;
        mDetail = detail;
    }

    private static Session createSession(String host, int port, boolean ssl) {
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", host == null ? "" : host);
        props.setProperty("mail.smtp.port", String.valueOf(port));
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.connectiontimeout", TIMEOUT);
        props.setProperty("mail.smtp.timeout", TIMEOUT);
        if (ssl) {
            props.setProperty("mail.smtp.ssl.enable", "true");
        }
        Session session = Session.getInstance(props);
        session.setDebug(false);
        return session;
    }

    /**
     * Connects and authenticates to the SMTP server, then disconnects. False on any failure.
     */
    public static boolean loginSmtp(String user, String pwd, String host, int port, boolean ssl) {
        Transport transport = null;
        try {
            transport = createSession(host, port, ssl).getTransport("smtp");
            transport.connect(host, port, user, pwd);
            return transport.isConnected();
        } catch (MessagingException e) {
            log.e("loginSmtp failed " + host + ":" + port + " " + e);
            return false;
        } finally {
            closeQuietly(transport);
        }
    }

    /**
     * Sends the mail to its to/cc/bcc recipients. False when it could not be built or sent.
     */
    public boolean send() {
        ServerDetail server = mAccount.sendServer;
        try {
            Session session = createSession(server.server, server.port, server.isSsl);
            MimeMessage message = buildMessage(session, mAccount, mDetail);
            message.saveChanges();
            Transport transport = session.getTransport("smtp");
            mTransport = transport;
            transport.connect(server.server, server.port, server.username, server.password);
            transport.sendMessage(message, message.getAllRecipients());
            log.d("mail sent: " + mDetail.subject);
            return true;
        } catch (MessagingException e) {
            log.e("send failed " + e);
        } catch (IOException e) {
            log.e("send failed " + e);
        } catch (IllegalStateException e) {
            // close() ran while connecting, so sendMessage found the transport closed.
            log.e("send failed " + e);
        } finally {
            close();
        }
        return false;
    }

    /**
     * Closes the SMTP connection, which also breaks off a send in progress.
     */
    public void close() {
        Transport transport = mTransport;
        mTransport = null;
        closeQuietly(transport);
    }

    private static void closeQuietly(Transport transport) {
        if (transport != null) {
            try {
                transport.close();
            } catch (MessagingException e) {
                log.e("close " + e);
            }
        }
    }

    /**
     * The mail as a message flagged DRAFT, to be appended to the server's draft folder; null if it cannot be built.
     */
    public static MimeMessage createDraftMessage(AlvedexAccount account, AlvedexMailDetail detail) {
        try {
            Session session = createSession(account.sendServer.server, account.sendServer.port, account.sendServer.isSsl);
            MimeMessage message = buildMessage(session, account, detail);
            message.setFlag(Flags.Flag.DRAFT, true);
            message.saveChanges();
            return message;
        } catch (MessagingException e) {
            log.e("createDraftMessage " + e);
        } catch (IOException e) {
            log.e("createDraftMessage " + e);
        }
        return null;
    }

    private static MimeMessage buildMessage(Session session, AlvedexAccount account, AlvedexMailDetail detail)
            throws MessagingException, IOException {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(account.username, account.fullName, "UTF-8"));
        setRecipients(message, Message.RecipientType.TO, detail.toList);
        setRecipients(message, Message.RecipientType.CC, detail.ccList);
        setRecipients(message, Message.RecipientType.BCC, detail.bccList);
        message.setSubject(detail.subject == null ? "" : detail.subject, "UTF-8");
        message.setSentDate(new Date());

        List<AttachmentModel> attachments = detail.attachments;
        if (attachments == null || attachments.isEmpty()) {
            setBody(message, detail);
            return message;
        }
        MimeBodyPart body = new MimeBodyPart();
        setBody(body, detail);
        MimeMultipart mixed = new MimeMultipart("mixed");
        mixed.addBodyPart(body);
        for (AttachmentModel attachment : attachments) {
            File file = getAttachmentFile(attachment);
            if (file == null) {
                throw new IOException("attachment file not found: " + attachment.attachmentName);
            }
            MimeBodyPart part = new MimeBodyPart();
            part.attachFile(file);
            String name = TextUtils.isEmpty(attachment.attachmentName) ? file.getName() : attachment.attachmentName;
            part.setFileName(MimeUtility.encodeText(name, "UTF-8", "B"));
            mixed.addBodyPart(part);
        }
        message.setContent(mixed);
        return message;
    }

    /**
     * HTML and plain text as alternatives when both are there, else the one given.
     */
    private static void setBody(MimePart part, AlvedexMailDetail detail) throws MessagingException {
        boolean hasHtml = !TextUtils.isEmpty(detail.hyperText);
        boolean hasText = !TextUtils.isEmpty(detail.plainText);
        if (hasHtml && hasText) {
            MimeMultipart alternative = new MimeMultipart("alternative");
            MimeBodyPart text = new MimeBodyPart();
            text.setText(detail.plainText, "UTF-8");
            MimeBodyPart html = new MimeBodyPart();
            html.setText(detail.hyperText, "UTF-8", "html");
            alternative.addBodyPart(text);
            alternative.addBodyPart(html);
            part.setContent(alternative);
        } else if (hasHtml) {
            part.setText(detail.hyperText, "UTF-8", "html");
        } else {
            part.setText(hasText ? detail.plainText : "", "UTF-8");
        }
    }

    /**
     * The local file of an attachment: the picked file (attachmentFile), else a saved one (attachmentPath).
     */
    private static File getAttachmentFile(AttachmentModel attachment) {
        String[] paths = {attachment.attachmentFile, attachment.attachmentPath};
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.isFile()) {
                    return file;
                }
            }
        }
        return null;
    }

    private static void setRecipients(MimeMessage message, Message.RecipientType type, List<MailAddress> list)
            throws MessagingException, UnsupportedEncodingException {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<InternetAddress> addresses = new ArrayList<InternetAddress>();
        for (MailAddress address : list) {
            if (address != null && !TextUtils.isEmpty(address.username)) {
                addresses.add(new InternetAddress(address.username, address.fullname, "UTF-8"));
            }
        }
        message.setRecipients(type, addresses.toArray(new InternetAddress[addresses.size()]));
    }
}
