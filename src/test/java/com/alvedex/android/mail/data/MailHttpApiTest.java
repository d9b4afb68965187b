/*
 * Checks the HTTP mail account layer without any screen. AlvedexMailHelper logs in, lists folders
 * and mails, reads a detail and sends, while AlvedexMailHttpClient uploads and downloads files.
 * Helper calls go through call, which passes a fresh Rec as the callback and polls Outcome.until
 * until the Rec marks itself done, then hands it back for the test to check ok, data or errCode.
 * login initialises MailApplication for the user before building a helper, so each switch of user
 * goes through it. IMAP on the local host confirms that a mail sent through the API arrived and
 * that reading it through the API flagged it seen.
 */
package com.alvedex.android.mail.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.BaseModel;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torrivia.android.basic.util.JsonUtil;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP mail account against the running stand-in: log in, list the inbox, send a mail that arrives (also over IMAP). */
@RunWith(RobolectricTestRunner.class)
public class MailHttpApiTest {
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void sentMailArrivesInRecipientsInboxAndOverImap() throws Exception {
        String subject = "周报 " + System.nanoTime();
        AlvedexMailHelper zhang = login("zhangsan@oa.test");
        AlvedexFolder inbox = inbox(zhang, "zhangsan@oa.test");
        assertNotNull(inbox);
        // The list update only needs to deliver non-null data here; the mail itself is checked
        // from the recipient's side.
        assertTrue(call(new Call<List<AlvedexMail>>() {
            public IDataRequestHandle run(Rec<List<AlvedexMail>> r) { return zhang.updateMailList(inbox, r); }
        }).data != null);

        AlvedexMailDetail mail = new AlvedexMailDetail();
        mail.toList = new ArrayList<MailAddress>();
        // parseString is given the display-name-and-address form here.
        mail.toList.add(MailAddress.parseString("李四<lisi@oa.test>"));
        mail.subject = subject;
        mail.hyperText = "<p>本周进度正常</p>";
        mail.plainText = "本周进度正常";
        assertTrue(call(new Call<Object>() {
            public IDataRequestHandle run(Rec<Object> r) { return zhang.sendMail(mail, r); }
        }).ok);

        AlvedexMailHelper li = login("lisi@oa.test");
        final AlvedexFolder liInbox = inbox(li, "lisi@oa.test");
        List<AlvedexMail> list = call(new Call<List<AlvedexMail>>() {
            public IDataRequestHandle run(Rec<List<AlvedexMail>> r) { return li.updateMailList(liInbox, r); }
        }).data;
        AlvedexMail got = null;
        for (AlvedexMail m : list) if (subject.equals(m.subject)) got = m;
        assertNotNull(got);
        // The new mail is still unread in the list, before readMailDetail opens it.
        assertEquals(0, got.is_seen);
        final AlvedexMail read = got;
        AlvedexMailDetail detail = call(new Call<AlvedexMailDetail>() {
            public IDataRequestHandle run(Rec<AlvedexMailDetail> r) { return li.readMailDetail(read, r); }
        }).data;
        // fromList holds the sender's username, so the detail names the account that sent the
        // mail.
        assertEquals("zhangsan@oa.test", detail.fromList.get(0).username);
        assertTrue(detail.hyperText.contains("本周进度正常"));

        Properties p = new Properties();
        Store imap = Session.getInstance(p).getStore("imap");
        imap.connect("127.0.0.1", 3143, "lisi@oa.test", "123456");
        Folder f = imap.getFolder("INBOX");
        f.open(Folder.READ_ONLY);
        boolean found = false;
        // found becomes true only when the message with this subject also carries the SEEN flag,
        // which the API read above must have set.
        for (Message m : f.getMessages()) found |= subject.equals(m.getSubject()) && m.isSet(javax.mail.Flags.Flag.SEEN);
        imap.close();
        assertTrue("read over IMAP, marked seen by the API", found);
    }

    @Test
    public void attachmentUploadsTravelsWithTheMailAndDownloads() throws Exception {
        final String subject = "附件 " + System.nanoTime();
        // The fixed seed gives the same 70000 bytes on every run, so a mismatch points at the
        // transfer rather than at the data.
        byte[] bytes = new byte[70000];
        new java.util.Random(3).nextBytes(bytes);
        File src = File.createTempFile("att", ".bin");
        Files.write(src.toPath(), bytes);
        final AlvedexMailHelper zhang = login("zhangsan@oa.test");
        AlvedexAccount za = zhang.mAccount;
        RequestParams file = new RequestParams();
        file.put("file", src, "multipart/form-data");
        RequestParams q = new RequestParams();
        // The file name, with a space and non-ASCII text, is URL-encoded into the query; the
        // detail read below must return it decoded.
        q.put("filename", URLEncoder.encode("报表 1.bin", "UTF-8"));
        q.put("size", src.length());
        final String[] body = new String[1];
        AlvedexMailHttpClient.getInstance(app, za).uploadFile(AlvedexAPI.buildUrl(za.username, AlvedexAPI.URL_MAIL_OPERATE_UPLOADFILE, q), file,
                new TextHttpResponseHandler() {
                    public void onSuccess(int status, Header[] headers, String s) { body[0] = s; }
                    // A failure still fills body, so the wait ends and the assertion below shows
                    // the status.
                    public void onFailure(int status, Header[] headers, String s, Throwable t) { body[0] = "failed " + status; }
                });
        Outcome.until(new Outcome.Condition() {
            public boolean met() { return body[0] != null; }
        });
        AttachmentModel up = JsonUtil.parseJsonObject(body[0], AttachmentModel.class);
        // The body is passed as the message, so a server error text shows in the failure.
        assertTrue(body[0], BaseModel.isSuccess(up));

        final AlvedexMailDetail mail = new AlvedexMailDetail();
        mail.toList = new ArrayList<MailAddress>();
        mail.toList.add(MailAddress.parseString("lisi@oa.test"));
        mail.subject = subject;
        mail.plainText = "见附件";
        AttachmentModel a = new AttachmentModel();
        a.attachmentFrom = 0;
        // The attachment refers to the uploaded file by the path the upload returned.
        a.attachmentPath = up.filePath;
        mail.attachments = new ArrayList<AttachmentModel>();
        mail.attachments.add(a);
        assertTrue(call(new Call<Object>() {
            public IDataRequestHandle run(Rec<Object> r) { return zhang.sendMail(mail, r); }
        }).ok);

        final AlvedexMailHelper li = login("lisi@oa.test");
        final AlvedexFolder inbox = inbox(li, "lisi@oa.test");
        AlvedexMail got = null;
        for (AlvedexMail m : call(new Call<List<AlvedexMail>>() {
            public IDataRequestHandle run(Rec<List<AlvedexMail>> r) { return li.updateMailList(inbox, r); }
        }).data) if (subject.equals(m.subject)) got = m;
        assertEquals(1, got.is_attach);
        final AlvedexMail read = got;
        AttachmentModel att = call(new Call<AlvedexMailDetail>() {
            public IDataRequestHandle run(Rec<AlvedexMailDetail> r) { return li.readMailDetail(read, r); }
        }).data.attachments.get(0);
        assertEquals("报表 1.bin", att.attachmentName);
        // The reported size must equal the number of bytes uploaded.
        assertEquals(bytes.length, att.attachmentSize);

        RequestParams dp = new RequestParams();
        dp.put("fileName", URLEncoder.encode(att.attachmentName, "UTF-8"));
        dp.put("filePath", att.attachmentPath);
        File dst = new File(app.getCacheDir(), "mailatt.bin");
        final boolean[] done = new boolean[1];
        // Both outcomes set done, so the wait always ends, and the byte comparison decides the
        // test.
        AlvedexMailHttpClient.getInstance(app, li.mAccount).downloadFile(
                AlvedexAPI.buildUrl("lisi@oa.test", AlvedexAPI.URL_MAIL_OPERATE_DOWNLOADFILE, dp), null, 0, -1,
                new FileAsyncHttpResponseHandler(dst) {
                    public void onSuccess(int status, Header[] headers, File f) { done[0] = true; }
                    public void onFailure(int status, Header[] headers, Throwable t, File f) { done[0] = true; }
                });
        Outcome.until(new Outcome.Condition() {
            public boolean met() { return done[0]; }
        });
        assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(dst.toPath())));
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        // The setup matches login, but the password is replaced before the helper is built, so
        // relogin must fail.
        MailApplication.getInstance(app).init("wangwu@oa.test");
        AlvedexAccount a = account("wangwu@oa.test");
        a.password = "bad";
        final AlvedexMailHelper h = new AlvedexMailHelper(app, a);
        Rec<AlvedexAccount> r = call(new Call<AlvedexAccount>() {
            public IDataRequestHandle run(Rec<AlvedexAccount> r) { return h.relogin(r); }
        });
        // Passes only on a failed relogin with error code 1003; a success or any other code fails
        // the check.
        assertTrue(!r.ok && r.errCode == 1003);
        // Also checks that the login URL is built as HTTPS on a host formed from the user's mail
        // domain.
        assertEquals("the password goes to the domain's server over TLS", "https://ioa.oa.test/rs/m/security/login",
                AlvedexAPI.buildUrl(a.username, "/rs/m/security/login"));
    }

    /**
     * The password matches the one the SMTP and IMAP checks use for every test account.
     */
    static AlvedexAccount account(String name) {
        AlvedexAccount a = new AlvedexAccount();
        a.username = name;
        a.password = "123456";
        a.protocolType = 1;
        return a;
    }

    /** Logs the user's company mail account in through the HTTP mail API. */
    public static AlvedexMailHelper login(String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // MailApplication is initialised for this user before the helper exists; a failed relogin
        // fails the test here.
        MailApplication.getInstance(app).init(name);
        final AlvedexMailHelper h = new AlvedexMailHelper(app, account(name));
        assertTrue(call(new Call<AlvedexAccount>() {
            public IDataRequestHandle run(Rec<AlvedexAccount> r) { return h.relogin(r); }
        }).ok);
        return h;
    }

    /**
     * Returns the folder whose navId is INBOX, or null when the listing has none.
     */
    AlvedexFolder inbox(final AlvedexMailHelper h, final String name) throws Exception {
        List<AlvedexFolder> folders = call(new Call<List<AlvedexFolder>>() {
            public IDataRequestHandle run(Rec<List<AlvedexFolder>> r) { return h.getFolder(name, 0, r); }
        }).data;
        for (AlvedexFolder f : folders) if ("INBOX".equals(f.navId)) return f;
        return null;
    }

    /**
     * Starts one request with the given callback; call ignores the returned handle.
     */
    public interface Call<T> {
        IDataRequestHandle run(Rec<T> r);
    }

    /**
     * Polls until the callback is done, so the Rec comes back on success, failure and cancel
     * alike, and only ok tells them apart.
     */
    public static <T> Rec<T> call(Call<T> c) throws Exception {
        final Rec<T> r = new Rec<T>();
        c.run(r);
        Outcome.until(new Outcome.Condition() {
            public boolean met() { return r.done; }
        });
        return r;
    }

    /** Records one callback's outcome. */
    public static class Rec<T> implements IMailHelper.ICallback<T> {
        /**
         * volatile so the polling thread sees fields written from the callback thread. A cancel
         * sets done but leaves ok false and data null.
         */
        public volatile boolean done, ok;
        volatile T data;
        volatile int errCode;

        public void onStart() {}
        public void onFailed(int code, String msg) { errCode = code; done = true; }
        public void onSuccess(T d) { data = d; ok = true; done = true; }
        public void onFinish() {}
        public void onCancle() { done = true; }
    }
}
