/*
 * Implements the account's mail operations over IMAP, with SMTP used for the login check and for
 * sending. Each public operation builds an AsyncTask, runs it on one shared pool of four threads,
 * and returns a handle that can cancel it. In doInBackground a task first calls checkLogin so the
 * shared store is connected. It then finds its folder in the cached mFolderList, fetching the list
 * from the server when the cache is null or empty, and does its JavaMail work, keeping a numeric
 * error code. onPostExecute then calls onSuccess when that code is 0 and onFailed otherwise, and
 * after either it calls onFinish.
 */
package com.alvedex.android.mail.data;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.AppHelper;
import com.alvedex.android.mail.common.AlvedexLocalData;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.alvedex.android.mail.protocol.ImapHelper;
import com.alvedex.android.mail.protocol.SmtpWorker;
import com.alvedex.android.mail.util.HTMLUtil;
import com.alvedex.android.mail.util.MailParser;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.util.MailConnectException;
import com.sun.mail.util.MailSSLSocketFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.AuthenticationFailedException;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.StoreClosedException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * One instance serves one AlvedexAccount. The connected store and the folder cache are instance
 * fields, so every task started from the same helper works through the same connection and the
 * same Folder objects.
 */
public class ImapMailHelper implements IMailHelper {

    static Logger log = Logger.getLogger(ImapMailHelper.class);
    /**
     * Threads are numbered from 1 ("ImapMailHelper #1", "#2", …). An AtomicInteger keeps the
     * numbering unique when the pool creates threads from different callers.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger (1);

        @SuppressWarnings("NullableProblems")
        public Thread newThread (Runnable r) {
            return new Thread(r, "ImapMailHelper #" + mCount.getAndIncrement ());
        }
    };
    /**
     * The pool is static, so all helpers and all accounts share at most four concurrent network
     * operations and extra tasks wait in its queue. Every task is started with executeOnExecutor
     * on this pool instead of AsyncTask's default executor.
     */
    private static Executor mThreadPool = Executors.newFixedThreadPool (4, sThreadFactory);
    /**
     * 一个account 对应一个imap的 Store
     */
    private Store store;
    /**
     * Used only to read the stored sender name in sendMail and the attachment directory in
     * readMailDetail.
     */
    private Context mContext;
    /**
     * 用户账号
     */
    public AlvedexAccount mAccount;
    /**
     * Folder cache. getFolder replaces it on each successful fetch; the other operations fill it
     * only when it is null or empty. The same Folder objects are handed to every task, so a folder
     * one task opened may have been closed by another.
     */
    private List<Folder> mFolderList;

    /**
     * No connection is made here. The store is created later by checkLogin or relogin.
     */
    public ImapMailHelper(AlvedexAccount account, Context context) {
        this.mAccount = account;
        mContext = context;
    }

    @Override
    public IDataRequestHandle relogin(final ICallback<AlvedexAccount> cb) {
        log.d("login:" + this.mAccount.username);
        IDataRequestHandle requestHandle = ImapMailHelper.login(mAccount, new ICallback<Store>() {

            @Override
            public void onStart() {
                cb.onStart();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                cb.onFailed(errCode, errMsg);
            }

            @Override
            public void onSuccess(Store result) {
                // The old store is read before the field is overwritten; it is the only remaining
                // reference to that connection.
                final Store oldStore = ImapMailHelper.this.store;
                ImapMailHelper.this.store = result;
                // The identity check keeps the store that was just installed from being closed.
                // The close runs on the pool because onSuccess is delivered on the main thread,
                // and closing a store can block on the network.
                if (oldStore != null && oldStore != result) {
                    mThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                oldStore.close();
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                cb.onSuccess(mAccount);
            }

            @Override
            public void onFinish() {
                cb.onFinish();
            }

            @Override
            public void onCancle() {
                cb.onCancle();
            }
        });
        return requestHandle;
    }

    //async task
    public static IDataRequestHandle login(final AlvedexAccount account, final ICallback<Store> cb) {
        log.d("login:" + account.username);
        AsyncTask<Object, Object, Store> asyncTask = new AsyncTask<Object, Object, Store>() {
            // Written in doInBackground and read in onPostExecute. AsyncTask orders these two
            // calls, so the value set on the pool thread is the one seen on the main thread.
            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("login onStart()");
                cb.onStart();
            }

            // When a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute. On
            // that path the caller gets onCancle and no onFinish.
            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("login onCancelled()");
                cb.onCancle();
            }

            @Override
            protected Store doInBackground(Object... params) {
                Store store = null;
                try {
                    store = ImapMailHelper.login(account);
                } catch (MessagingException e) {
                    errCode = getErrCode(e);
                }
                return store;
            }

            @Override
            protected void onPostExecute(Store o) {
                super.onPostExecute(o);
                if (errCode == 0) {
                    log.d("login onSuccess()");
                    cb.onSuccess(o);
                } else {
                    log.d("login onFailed() : " + errCode);
                    cb.onFailed(errCode, "");
                }
                cb.onFinish();
            }
        };
        asyncTask.executeOnExecutor(mThreadPool);
        // The handle wraps the task so the caller can cancel it. The other operations in this
        // class return the same kind of handle.
        return new ImapDataRequestHandle(asyncTask);
    }

    /**
     * Checks an account's credentials without keeping a connection. After a successful login the
     * new store is closed on the pool, and only then are onSuccess and onFinish delivered. The
     * account, not the store, is passed to the caller.
     */
    public static IDataRequestHandle loginAccount(final AlvedexAccount account, final ICallback<AlvedexAccount> cb) {
        log.d("login:" + account.username);
        IDataRequestHandle requestHandle = ImapMailHelper.login(account, new ICallback<Store>() {
            // Delays the caller's onFinish. The inner login calls onFinish right after onSuccess,
            // while the close task is still queued. Order on success: inner onSuccess schedules
            // the close and sets this flag; inner onFinish is swallowed; the close completes; then
            // cb.onSuccess and cb.onFinish run.
            boolean finishPending = false;

            @Override
            public void onStart() {
                cb.onStart();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                cb.onFailed(errCode, errMsg);
            }

            @Override
            public void onSuccess(final Store result) {
                // With a null store the flag stays false. No success is reported and the inner
                // onFinish reaches the caller directly.
                if (result != null) {
                    finishPending = true;
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                result.close();
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            cb.onSuccess(account);
                            cb.onFinish();
                            super.onPostExecute(aVoid);
                        }
                    }.executeOnExecutor(mThreadPool);
                }

            }

            @Override
            public void onFinish() {
                if (!finishPending) {
                    cb.onFinish();
                }
            }

            @Override
            public void onCancle() {
                cb.onCancle();
            }
        });
        return requestHandle;
    }


    /**
     * Blocking login, so it must run off the main thread. It first proves the SMTP settings with
     * SmtpWorker.loginSmtp and then opens an IMAP store with the receive-server settings. Any
     * failure reaches the caller as a MessagingException.
     */
    public static Store login(AlvedexAccount account) throws MessagingException {

        boolean ret = SmtpWorker.loginSmtp(account.sendServer.username, account.sendServer.password,
                account.sendServer.server, account.sendServer.port, account.sendServer.isSsl);
        // A failed SMTP check counts as a failed login even if IMAP would work. The plain
        // MessagingException thrown here maps to -3 in getErrCode, not to the authentication code.
        if (!ret) {
            log.e("SMTP connct failed" + account.sendServer);
            throw new MessagingException("SMTP connect failed");
        }
        Properties props = new Properties();
        props.setProperty("mail.store.protocol", "imap");
        // Turns off JavaMail's partial fetch, so message content is fetched in one request rather
        // than in chunks.
        props.setProperty("mail.imap.partialfetch", "false");
        props.setProperty("mail.imap.auth", "true");
        props.setProperty("mail.imap.host", account.receiveServer.server);

        // The SSL branch enables SSL for IMAP and supplies a MailSSLSocketFactory whose
        // trust-all-hosts option is off. The receive port is set for the SSL socket factory as
        // well as for plain IMAP.
        if (account.receiveServer.isSsl) {
            MailSSLSocketFactory sf = null;
            try {
                sf = new MailSSLSocketFactory();
            } catch (GeneralSecurityException e1) {
            }
            sf.setTrustAllHosts(false);
            props.setProperty("mail.imap.ssl.enable", "true");
            props.put("mail.imap.ssl.socketFactory", sf);
            props.put("mail.imap.ssl.socketFactory.port", account.receiveServer.port + "");
        }
        props.setProperty("mail.imap.port", account.receiveServer.port + "");
        // Session.getInstance gives each login its own session with these properties, rather than
        // the process-wide default session.
        Session session = Session.getInstance(props);
        Store store = session.getStore("imap");
        session.setDebug(false);
        // Host and port come from the properties above; only the receive server's username and
        // password are passed here.
        store.connect(account.receiveServer.username, account.receiveServer.password);
        return store;
    }

    /**
     * Synchronized on the helper, so concurrent tasks of one instance run this check one at a
     * time. A task that waited sees the store set by the task before it and skips a second login.
     * A store that is no longer connected is replaced, and the old one is not closed here.
     */
    private synchronized void checkLogin() throws MessagingException {
        if (store == null || !store.isConnected()) {
            log.e("checklogin()  relogin");
            store = ImapMailHelper.login(mAccount);
        }
    }

    /**
     * Maps an exception to the numeric code passed to onFailed: AuthenticationFailedException
     * gives 1003, StoreClosedException gives 1002, MailConnectException gives 11, and anything
     * else gives -3. Example: a wrong IMAP password gives 1003, while a failed SMTP check in
     * login, a plain MessagingException, gives -3.
     */
    public static int getErrCode(Exception e) {
        log.e("ERROR:" + e.getClass().getName() + " msg: " + e.getMessage());
        int errCode;
        if (e instanceof AuthenticationFailedException) {
            errCode = 1003;
        } else if (e instanceof StoreClosedException) {
            errCode = 1002;
        } else if (e instanceof MailConnectException) {
            errCode = 11;
        } else {
            errCode = -3;
        }
        return errCode;
    }

    @Override
    public IDataRequestHandle getFolder(String userName, int folderType, final ICallback<List<AlvedexFolder>> cb) {
        log.d("getFolder ");
        AsyncTask<Object, Object, List<AlvedexFolder>> asynTask = new AsyncTask<Object, Object, List<AlvedexFolder>>() {
            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("getFolder onStart ");
                cb.onStart();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("getFolder onCancelled ");
                cb.onCancle();
            }

            @Override
            protected List<AlvedexFolder> doInBackground(Object... params) {
                List<Folder> folderList = null;
                // The result list starts empty, so a failed login or fetch returns an empty list.
                // The caller still gets onFailed because errCode is set.
                List<AlvedexFolder> cFolderList = new ArrayList<AlvedexFolder>();
                try {
                    checkLogin();
                    folderList = ImapHelper.getIMAPFolder(store);
                } catch (MessagingException e) {
                    errCode = getErrCode(e);
                }
                // A null list, from a failed login or fetch, leaves the previous cache in place.
                if (folderList != null) {
                    for (Folder folder : folderList) {
                        log.d("folder:" + folder.getName() + "  fullname:" + folder.getFullName());
                        AlvedexFolder newFolder = AlvedexFolder.convert(folder);
                        newFolder.username = mAccount.username;
                        cFolderList.add(newFolder);
                    }
                    // The cache is replaced only after every folder has been converted. Later
                    // lookups by other tasks then use the new list.
                    mFolderList = folderList;
                }

                return cFolderList;
            }

            @Override
            protected void onPostExecute(List<AlvedexFolder> o) {
                super.onPostExecute(o);
                if (errCode == 0) {
                    log.d("getFolder onSuccess ");
                    cb.onSuccess(o);
                } else {
                    log.d("getFolder onFailed errCode:" + errCode);
                    cb.onFailed(errCode, "");
                }
                cb.onFinish();
            }
        };
        asynTask.executeOnExecutor(mThreadPool);
        return new ImapDataRequestHandle(asynTask);
    }

    /**
     * Fills mb.summary from the message body, preferring the HTML part reduced to text and falling
     * back to the plain part. It also marks attachments and sets displayTime. getMailContent must
     * run first, because the body getters read what it parsed.
     */
    private void setSummary(Message message, AlvedexMail mb, MailParser oneMail) throws MessagingException, IOException {
        // The summary is cleared first, so a decoding failure in either branch leaves it empty
        // rather than holding an earlier value.
        mb.summary = "";
        oneMail.getMailContent(message);
        String bodyTextHtml = oneMail.getBodyTextHtml();
        String bodyTextPlain = oneMail.getBodyTextPlain();
        String htmlToPlainText = HTMLUtil.htmlToPlainText(bodyTextHtml);
        String htmlToPlainText2 = HTMLUtil.htmlToPlainText(bodyTextPlain);

        // HTML branch. The reduced text is MIME-decoded once; if the trimmed result is longer than
        // one character it is decoded again and used. Example: HTML that reduces to " a " trims to
        // "a", length 1, so the summary stays "".
        if (!TextUtils.isEmpty(htmlToPlainText)) {
            String decodeText = null;
            try {
                decodeText = MimeUtility.decodeText(htmlToPlainText);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (decodeText != null && decodeText.trim().length() > 1) {
                try {
                    htmlToPlainText = MimeUtility.decodeText(decodeText);
                    mb.summary = htmlToPlainText;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                mb.summary = "";
            }
        } else if (!TextUtils.isEmpty(htmlToPlainText2)) {
            try {
                mb.summary = MimeUtility.decodeText(htmlToPlainText2);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            mb.summary = "";
        }
        // Failures while detecting attachments are swallowed, so the summary is still produced.
        // is_attach is only ever set to 1 here and is never cleared.
        boolean isAttach = false;
        try {
            isAttach = MailParser.isContainAttach(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isAttach) {
            mb.is_attach = 1;
        }
        mb.displayTime = oneMail.getSentDate();

    }

    @Override
    public IDataRequestHandle updateMailList(final AlvedexFolder folder, final ICallback<List<AlvedexMail>> cb) {
        log.d("updateMailList:" + folder.navName);
        AsyncTask<Object, Object, List<AlvedexMail>> asyncTask = new AsyncTask<Object, Object, List<AlvedexMail>>() {
            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("updateMailList onStart()");
                cb.onStart();
            }

            @Override
            protected List<AlvedexMail> doInBackground(Object... params) {

                List<AlvedexMail> alvedexMails = null;
                long startTime = System.currentTimeMillis();
                IMAPFolder imapfolder;
                try {
                    checkLogin();
                    // Lazy cache fill, the same pattern used by loadMoreMailList, readMailDetail
                    // and setRead.
                    if (mFolderList == null || mFolderList.size() == 0) {
                        log.d("updateMailList()   getImapFolder from server.");
                        mFolderList = ImapHelper.getIMAPFolder(store);
                    }

                    List<Folder> folders = mFolderList;
                    imapfolder = ImapHelper.getIMAPFolderByFolderName(folders, folder.navId);
                } catch (MessagingException e) {
                    e.printStackTrace();
                    errCode = getErrCode(e);
                    // Returns null with errCode set, so the caller gets onFailed.
                    return alvedexMails;
                }
                // No matching folder is not treated as an error. errCode stays 0 and the caller
                // receives onSuccess with a null list; a null message list behaves the same way.
                if (imapfolder == null) {
                    log.e("imapfolder == null");
                } else {
                    List<Message> msgs = null;
                    try {
                        msgs = ImapHelper.getDownMessageList(imapfolder, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        errCode = getErrCode(e);
                        // Any exception is caught here. Non-mail exceptions fall through to -3 in
                        // getErrCode.
                        return null;
                    }
                    if (msgs == null) {
                        log.e("updateMailList msgs == null");
                    } else {
                        try {
                            // If conversion fails, alvedexMails stays null and errCode carries the
                            // mapped code.
                            alvedexMails = convertMailList(folder, msgs);
                        } catch (MessagingException e) {
                            e.printStackTrace();
                            errCode = getErrCode(e);
                        }
                        long endTime = System.currentTimeMillis();
                        long diff = endTime - startTime;
                        log.d("update mail list: " + diff);
                    }
                }
                return alvedexMails;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("updateMailList onCancelled()");
                cb.onCancle();
            }

            @Override
            protected void onPostExecute(List<AlvedexMail> alvedexMails) {
                super.onPostExecute(alvedexMails);
                if (errCode == 0) {
                    log.d("updateMailList onSuccess()");
                    cb.onSuccess(alvedexMails);
                } else {
                    log.d("updateMailList onError:" + errCode);
                    cb.onFailed(errCode, "");
                }
                cb.onFinish();
            }
        };
        asyncTask.executeOnExecutor(mThreadPool);
        return new ImapDataRequestHandle(asyncTask);
    }

    /**
     * Builds one AlvedexMail per message, in list order. A parse error on one message is logged
     * and that mail is still added with only its account, folder and UID fields. A UID failure is
     * rethrown and discards the whole list. Example: of three messages, a bad subject on the
     * second keeps all three; a UID error on the third returns nothing.
     */
    private List<AlvedexMail> convertMailList(AlvedexFolder folder, List<Message> msgs) throws MessagingException {

        List<AlvedexMail> mailList = new ArrayList<AlvedexMail>();
        for (int i = 0; i < msgs.size(); i++) {
            Message message = msgs.get(i);
            AlvedexMail mail = new ImapMail(message);
            MailParser oneMail;
            try {
                // The cast relies on IMAP messages being MimeMessage instances, which JavaMail's
                // IMAP message class is.
                oneMail = new MailParser((MimeMessage) message);
                mail.subject = oneMail.getSubject();
                mail.sender = oneMail.getFrom();
                mail.recipient = oneMail.getMailAddress("TO");
                try {
                    // An IOException while reading the body leaves the summary as far as
                    // setSummary got, and the remaining header fields are still filled.
                    setSummary(message, mail, oneMail);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mail.is_seen = oneMail.isRead() ? 1 : 0;
                long sendTime = oneMail.getSentTime();
                // Sent time in milliseconds becomes whole seconds. Example: 1234567 ms gives 1234.
                mail.timestamp = sendTime / 1000;

                log.d("subject : " + mail.subject);
                log.d("sender : " + mail.sender);
                log.d("is_seen : " + mail.is_seen);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            mail.username = mAccount.username;
            // maildir takes the folder's navId. readMailDetail, deleteMail and setRead later find
            // the server folder again through mail.maildir.
            mail.maildir = folder.navId;
            mail.folderName = folder.navName;
            IMAPFolder imapFolder = null;
            try {
                imapFolder = (IMAPFolder) message.getFolder();
                // The UID is stored as text and parsed back with Long.parseLong by every operation
                // that finds the message again.
                long uid = imapFolder.getUID(message);
                mail.uuid = uid + "";
                log.d("uid : " + uid);
            } catch (MessagingException e) {
                e.printStackTrace();
                log.e("imapfolder == null");
                throw e;
            }
            mailList.add(mail);
        }
        return mailList;
    }

    @Override
    public IDataRequestHandle loadMoreMailList(final AlvedexFolder folder, final AlvedexMail lastmail, final ICallback<List<AlvedexMail>> cb) {
        log.d("loadMoreMailList:" + folder.navName);
        AsyncTask<Object, Object, List<AlvedexMail>> asyncTask = new AsyncTask<Object, Object, List<AlvedexMail>>() {
            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                cb.onStart();
            }

            @Override
            protected List<AlvedexMail> doInBackground(Object... params) {
                List<AlvedexMail> alvedexMails = null;
                long uid = -1;
                IMAPFolder imapfolder;
                try {
                    checkLogin();
                    if (mFolderList == null || mFolderList.size() == 0) {
                        log.d("loadMoreMailList()   getImapFolder from server.");
                        mFolderList = ImapHelper.getIMAPFolder(store);
                    }
                    List<Folder> folders = mFolderList;
                    imapfolder = ImapHelper.getIMAPFolderByFolderName(folders, folder.navId);

                } catch (Exception e) {
                    e.printStackTrace();
                    errCode = getErrCode(e);
                    return null;
                }
                if (imapfolder == null) {
                    log.e("imapfolder == null");

                } else {
                    List<Message> msgs = null;
                    try {
                        // A non-numeric or missing lastmail UID raises an unchecked exception. It
                        // is caught below and reported as -3 instead of a mail-specific code.
                        uid = Long.parseLong(lastmail.uuid);
                        msgs = ImapHelper.getUpMessageList(imapfolder, uid);
                    } catch (MessagingException e) {
                        e.printStackTrace();
                        errCode = getErrCode(e);
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        errCode = -3;
                        return null;
                    }

                    // As in updateMailList, a null message list is not an error: onSuccess
                    // receives null.
                    if (msgs == null) {
                        log.e("updateMailList msgs == null");
                    } else {
                        try {
                            alvedexMails = convertMailList(folder, msgs);
                        } catch (MessagingException e) {
                            e.printStackTrace();
                            errCode = getErrCode(e);
                        }

                    }

                }
                return alvedexMails;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                cb.onCancle();
            }

            @Override
            protected void onPostExecute(List<AlvedexMail> alvedexMails) {
                super.onPostExecute(alvedexMails);
                if (errCode == 0) {
                    cb.onSuccess(alvedexMails);
                } else {
                    cb.onFailed(errCode, "");
                }
                cb.onFinish();
            }
        };
        asyncTask.executeOnExecutor(mThreadPool);
        return new ImapDataRequestHandle(asyncTask);
    }

    @Override
    public IDataRequestHandle readMailDetail(final AlvedexMail mail, final ICallback<AlvedexMailDetail> cb) {
        log.d("readMailDetail:" + mail.subject);
        AsyncTask<Object, Object, AlvedexMailDetail> asyncTask = new AsyncTask<Object, Object, AlvedexMailDetail>() {
            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("readMailDetail onStart()");
                cb.onStart();
            }

            @Override
            protected AlvedexMailDetail doInBackground(Object... params) {
                AlvedexMailDetail mailDetail = null;
                Message msg = null;
                try {
                    checkLogin();
                    if (mFolderList == null || mFolderList.size() == 0) {
                        log.d("readMailDetail()   getImapFolder from server.");
                        mFolderList = ImapHelper.getIMAPFolder(store);
                    }
                    List<Folder> folders = mFolderList;
                    IMAPFolder imapFolder = ImapHelper.getIMAPFolderByFolderName(folders,
                            mail.maildir);

                    // If the folder is not found, msg stays null and the check below reports -3.
                    if (null != imapFolder) {

                        if (!imapFolder.isOpen()) {
                            imapFolder.open(Folder.READ_WRITE);
                        }
                        long uid = Long.parseLong(mail.uuid);

                        msg = imapFolder.getMessageByUID(uid);
                    }
                } catch (MessagingException e) {
                    e.printStackTrace();
                    errCode = getErrCode(e);
                    return null;
                }
                // Covers both a missing folder and a UID that no longer exists on the server.
                if (msg == null) {
                    log.e("failed to get message object.");
                    errCode = -3;
                    return null;
                }
                MailParser mailParser = new MailParser((MimeMessage) msg);
                mailDetail = new AlvedexMailDetail();
                mailDetail.uuid = mail.uuid;
                // foreignId links the detail to the summary mail's local _id.
                mailDetail.foreignId = mail._id;
                try {
                    log.e("发件人  ： "+mailParser.getFrom());
                    mailDetail.fromList = mailParser.getFromAddress();
                    log.d("from  + " + mailDetail.fromList);
                    mailDetail.toList = mailParser.getMailAddressList("to");
                    log.d("to " + mailDetail.toList);
                    mailDetail.ccList = mailParser.getMailAddressList("cc");
                    log.d("cc " + mailDetail.ccList);
                    mailDetail.bccList = mailParser.getMailAddressList("bcc");
                    log.d("bcc " + mailDetail.bccList);
                    mailDetail.subject = mailParser.getSubject();
                    log.e("subject " + mailDetail.subject);
                    mailDetail.sendTime = mailParser.getSentDate();
                    log.e("sendTime " + mailDetail.sendTime);
                    log.e("acknowledgme");
                    // Message.getSize is in bytes and can be -1 when the size cannot be
                    // determined.
                    mailDetail.size = msg.getSize();
                    log.e("size ： "+mailDetail.size);
                } catch (MessagingException e) {
                    e.printStackTrace();
                    errCode = getErrCode(e);
                    return null;
                }

                try {
                    // Re-checked because the shared Folder may have been closed by another task,
                    // such as setRead or deleteMail, since it was opened above.
                    if (!msg.getFolder().isOpen()) {
                        msg.getFolder().open(Folder.READ_WRITE);
                    }
                    // Must run before the body getters; they return what this call parsed.
                    mailParser.getMailContent(msg);
                    mailDetail.plainText = mailParser.getBodyTextPlain();
                    mailDetail.hyperText = mailParser.getBodyTextHtml();
                } catch (MessagingException e) {
                    e.printStackTrace();
                    log.e("解析正文出现问题！！！" + e.getMessage());
                    errCode = getErrCode(e);
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    errCode = -3;
                    return null;
                }

                try {

                    // The return value is discarded; only the two fill calls below decide which
                    // attachments are saved.
                    MailParser.isContainAttach(msg);
                    // The UID text is passed to both fill calls, together with the attachment
                    // directory, when they save this message's files.
                    Long uid = ((IMAPFolder) msg.getFolder()).getUID(msg);
                    mailDetail.attachments = new ArrayList<AttachmentModel>();
                    Integer mAttachNum1 = new Integer(0); // 内嵌图片的附件名称计数器

                    //内嵌图片路径
                    List<AttachmentModel> embedFile = mailParser.fillAttachmentModels(msg, AppHelper.getInstance().getAttachFilePath(mContext), uid.toString(), mAttachNum1);

                    // Inline images and regular attachments each get their own counter, so their
                    // numbering is independent. Only the regular attachments go into
                    // mailDetail.attachments; the embedded list is used only for the HTML rewrite.
                    Integer mAttachNum = new Integer(0); // 附件名称计数器
                    List<AttachmentModel> attchs = MailParser.fillAttachments(msg, AppHelper.getInstance().getAttachFilePath(mContext), uid.toString(), mAttachNum, null);
                    mailDetail.attachments.addAll(attchs);
                    // attachments was assigned a list above, so replaceContent runs for every
                    // message that reaches here, including one with no HTML part.
                    if (mailDetail.hyperText != null || mailDetail.attachments != null) {
                        mailDetail.hyperText = mailParser.replaceContent(mailDetail.hyperText, embedFile);
                    }
                } catch (Exception e) {
                    // Any failure in this stage discards the whole detail, even though headers and
                    // body were already parsed.
                    e.printStackTrace();
                    errCode = -3;
                    return null;
                }


                return mailDetail;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                cb.onCancle();
                log.d("onCancelled");
            }

            @Override
            protected void onPostExecute(AlvedexMailDetail alvedexMailDetail) {
                super.onPostExecute(alvedexMailDetail);
                if (errCode == 0) {
                    log.d("readMailDetail onSuccess()");
                    cb.onSuccess(alvedexMailDetail);
                } else {
                    log.d("readMailDetail onFailed() " + errCode);
                    cb.onFailed(errCode, "");
                }
                log.d("readMailDetail onFinish()");
                cb.onFinish();
            }


        };
        asyncTask.executeOnExecutor(mThreadPool);
        return new ImapDataRequestHandle(asyncTask);
    }

    @Override
    public IDataRequestHandle readDraftMailDetail(AlvedexMail mail, ICallback<AlvedexMailDetail> cb) {
        return readMailDetail(mail, cb);
    }

    /**
     * Finds a cached folder by name and opens it read-write. It returns null when the cache fetch
     * fails or no folder matches. If opening fails, the error is only logged and the folder is
     * still returned, possibly closed. It does not call checkLogin, so callers run that first.
     */
    private IMAPFolder findFolder(String folderDir) {
        List<Folder> folderList = null;
        IMAPFolder imapfolder = null;
        if (mFolderList == null || mFolderList.size() == 0) {
            log.d("findFolder()   getImapFolder from server.");
            try {
                mFolderList = ImapHelper.getIMAPFolder(store);
            } catch (MessagingException e) {
                e.printStackTrace();
                return null;
            }
        }
        folderList = mFolderList;

        if (folderList != null) {
            try {
                imapfolder = ImapHelper.getIMAPFolderByFolderName(folderList,
                        folderDir);
                if (null != imapfolder) {
                    if (!imapfolder.isOpen()) {
                        imapfolder.open(Folder.READ_WRITE);
                    }
                }

            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }

        return imapfolder;
    }


    @Override
    public IDataRequestHandle deleteMail(final AlvedexFolder curFolder, final List<AlvedexMail> mailList, final ICallback<List<AlvedexMail>> cb) {
        AsyncTask<Object, Object, List<AlvedexMail>> asynTask = new AsyncTask<Object, Object, List<AlvedexMail>>() {
            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("deleteMail onStart ");
                cb.onStart();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("deleteMail onStart ");
                cb.onCancle();
            }

            @Override
            protected List<AlvedexMail> doInBackground(Object... params) {
                try {
                    checkLogin();
                    // An empty or null list returns at once, with errCode 0, as success.
                    if (mailList == null || mailList.size() == 0) {
                        return mailList;
                    }
                    AlvedexMail firstMail = mailList.get(0);
                    // The source folder comes from the first mail's maildir; curFolder is used
                    // only to decide the folder type.
                    IMAPFolder folder = findFolder(firstMail.maildir);
                    if (folder == null) {
                        errCode = -3;
                        return mailList;
                    }
                    List<Message> msgList = new ArrayList<Message>(mailList.size());
                    for (int i = 0; i < mailList.size(); i++) {
                        AlvedexMail mail = mailList.get(i);
                        long uid = Long.parseLong(mail.uuid);
                        // UIDs that no longer exist on the server are skipped rather than failing
                        // the batch.
                        Message message = folder.getMessageByUID(uid);
                        log.d("deleteMail uid ：" + uid);
                        if (message != null) {
                            msgList.add(message);
                        }
                    }
                    FolderTypeEnum folderType = FolderTypeEnum.getFolderType(curFolder.navName);
                    // The type is judged from curFolder.navName. TRASH and SPAM skip the copy
                    // step.
                    if (folderType != FolderTypeEnum.TRASH && folderType != FolderTypeEnum.SPAM) {
                        Folder toImapFolder = findDeletedFolder();
                        if (null == toImapFolder) {
                            log.e("Did not find deleted folder");
                            errCode = -3;
                            return mailList;
                        }
                        Message[] msgArr = new Message[msgList.size()];
                        for (int i = 0; i < msgList.size(); i++) {
                            msgArr[i] = msgList.get(i);
                        }

                        // The copy comes before any flag is set. If it throws, nothing has been
                        // marked deleted and the caller gets onFailed.
                        folder.copyMessages(msgArr, toImapFolder);
                    }
                    // Each message is looked up again by UID; a mail whose UID is gone is skipped.
                    for (AlvedexMail mail : mailList) {
                        long uid = Long.parseLong(mail.uuid);
                        Message message = folder.getMessageByUID(uid);
                        if (message != null) {
                            log.d("delete uid ：" + uid);
                        } else {
                            continue;
                        }
                        MimeMessage mimeMessage = (MimeMessage) message;
                        mimeMessage.setFlag(Flags.Flag.DELETED, true);
                        log.d("delete···");
                    }
                    // close(true) expunges, which removes every message flagged deleted in this
                    // folder, including any flagged earlier by other operations.
                    folder.close(true);
                } catch (MessagingException e) {
                    errCode = getErrCode(e);
                }
                return mailList;
            }

            @Override
            protected void onPostExecute(List<AlvedexMail> o) {
                super.onPostExecute(o);
                if (errCode == 0) {
                    log.d("moveMailToFolder onSuccess ");
                    cb.onSuccess(o);
                } else {
                    log.d("moveMailToFolder onFailed errCode:" + errCode);
                    cb.onFailed(errCode, "");
                }
                cb.onFinish();
            }
        };
        asynTask.executeOnExecutor(mThreadPool);
        return new ImapDataRequestHandle(asynTask);
    }

    /**
     * Scans the cached folders in order and returns the first whose short name maps to TRASH, or
     * null. A closed folder is probed by opening it read-only and closing it again. Folders that
     * fail the probe with either of the two listed server messages are skipped; other probe errors
     * are ignored and the folder is still checked.
     */
    private Folder findDeletedFolder() {
        List<Folder> folderList = null;
        Folder deletedFolder = null;
        if (mFolderList == null || mFolderList.size() == 0) {
            log.d("moveMailToFolder()   getImapFolder from server.");
            try {
                mFolderList = ImapHelper.getIMAPFolder(store);
            } catch (MessagingException e) {
                e.printStackTrace();
                return null;
            }
        }

        folderList = mFolderList;

        if (folderList != null) {
            for (Folder folder : folderList) {
                if (!folder.isOpen()) {
                    try {
                        folder.open(Folder.READ_ONLY);
                        folder.close(false);
                    } catch (MessagingException e) {
                        // Only these exact texts skip a folder: an equality match on the BYE alert
                        // and a suffix match on the mailbox-not-found reply.
                        if (e.getMessage().equals("* BYE [ALERT] Fatal error: No such file or directory")) {
                            continue;
                        } else if (e.getMessage().endsWith("NO Mailbox does not exist, or must be subscribed to.")) {
                            continue;

                        }
                    }
                }
                // Judged by getName, the folder's short name, not its full path.
                FolderTypeEnum folderType = FolderTypeEnum.getFolderType(folder.getName());
                if (folderType == FolderTypeEnum.TRASH) {
                    deletedFolder = folder;
                    break;
                }
            }
        }
        return deletedFolder;
    }

    @Override
    public IDataRequestHandle setRead(final AlvedexFolder folder, final List<AlvedexMail> mailList, final boolean isRead, final ICallback<List<AlvedexMail>> cb) {
        AsyncTask<Object, Object, List<AlvedexMail>> asynTask = new AsyncTask<Object, Object, List<AlvedexMail>>() {
            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("setRead onStart ");
                cb.onStart();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("setRead onStart ");
                cb.onCancle();
            }

            @Override
            protected List<AlvedexMail> doInBackground(Object... params) {
                try {
                    checkLogin();

                    List<Folder> folderList = null;
                    if (mFolderList == null || mFolderList.size() == 0) {
                        log.d("setRead()   getImapFolder from server.");
                        mFolderList = ImapHelper.getIMAPFolder(store);
                    }

                    folderList = mFolderList;
                    // All mails are assumed to share the first mail's maildir.
                    AlvedexMail firstMail = mailList.get(0);
                    IMAPFolder imapfolder = ImapHelper.getIMAPFolderByFolderName(folderList,
                            firstMail.maildir);
                    if (null != imapfolder) {
                        if (!imapfolder.isOpen()) {
                            imapfolder.open(Folder.READ_WRITE);
                        }
                    }
                    //setSeenByUid
                    for (AlvedexMail mail : mailList) {
                        long uid = Long.parseLong(mail.uuid);
                        Message message = imapfolder.getMessageByUID(uid);
                        log.d("setRead uid ：" + uid);
                        MimeMessage mimeMessage = (MimeMessage) message;

                        // isRead true sets SEEN and false clears it; the change goes to the server
                        // through the folder opened read-write above.
                        mimeMessage.setFlag(Flags.Flag.SEEN, isRead);
                        log.d("setRead···" + isRead);
                    }
                    // Closing without expunge leaves any message flagged deleted in this folder
                    // in place.
                    imapfolder.close(false);
                } catch (MessagingException e) {
                    errCode = getErrCode(e);
                }
                return mailList;
            }

            @Override
            protected void onPostExecute(List<AlvedexMail> o) {
                super.onPostExecute(o);
                if (errCode == 0) {
                    log.d("setRead onSuccess ");
                    cb.onSuccess(o);
                } else {
                    log.d("setRead onFailed errCode:" + errCode);
                    cb.onFailed(errCode, "");
                }
                cb.onFinish();
            }
        };
        asynTask.executeOnExecutor(mThreadPool);
        return new ImapDataRequestHandle(asynTask);
    }


    @Override
    public IDataRequestHandle moveMailToFolder(final AlvedexFolder srcFolder, final List<AlvedexMail> mailList, final AlvedexFolder toFolder, final ICallback<List<AlvedexMail>> cb) {
        AsyncTask<Object, Object, List<AlvedexMail>> asynTask = new AsyncTask<Object, Object, List<AlvedexMail>>() {
            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("moveMailToFolder onStart ");
                cb.onStart();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("moveMailToFolder onStart ");
                cb.onCancle();
            }

            @Override
            protected List<AlvedexMail> doInBackground(Object... params) {
                try {
                    checkLogin();
                    // An empty or null list returns at once as success.
                    if (mailList == null || mailList.size() == 0) {
                        return mailList;
                    }
                    IMAPFolder folder = findFolder(srcFolder.navId);

                    List<Message> msgList = new ArrayList<Message>(mailList.size());
                    for (int i = 0; i < mailList.size(); i++) {
                        AlvedexMail mail = mailList.get(i);
                        long uid = Long.parseLong(mail.uuid);
                        // UIDs no longer present on the server are dropped from the copy.
                        Message message = folder.getMessageByUID(uid);
                        log.d("moveMailToFolder uid ：" + uid);
                        if (message != null) {
                            msgList.add(message);
                        }
                    }
                    // findFolder also opens the target read-write, though copyMessages only needs
                    // it to exist.
                    IMAPFolder toImapFolder = findFolder(toFolder.navId);
                    Message[] msgArr = new Message[msgList.size()];
                    for (int i = 0; i < msgList.size(); i++) {
                        msgArr[i] = msgList.get(i);
                    }

                    // The copy comes before any deletion flag, so a failed copy leaves the source
                    // untouched and reports the error.
                    folder.copyMessages(msgArr, toImapFolder);
                    for (AlvedexMail mail : mailList) {
                        long uid = Long.parseLong(mail.uuid);
                        Message message = folder.getMessageByUID(uid);
                        if (message != null) {
                            log.d("delete uid ：" + uid);
                        } else {
                            continue;
                        }
                        MimeMessage mimeMessage = (MimeMessage) message;
                        mimeMessage.setFlag(Flags.Flag.DELETED, true);
                        log.d("delete···");
                    }
                    // Expunging here removes the flagged originals and completes the move.
                    folder.close(true);
                } catch (MessagingException e) {
                    errCode = getErrCode(e);
                }
                return mailList;
            }

            @Override
            protected void onPostExecute(List<AlvedexMail> o) {
                super.onPostExecute(o);
                if (errCode == 0) {
                    log.d("moveMailToFolder onSuccess ");
                    cb.onSuccess(o);
                } else {
                    log.d("moveMailToFolder onFailed errCode:" + errCode);
                    cb.onFailed(errCode, "");
                }
                cb.onFinish();
            }
        };
        asynTask.executeOnExecutor(mThreadPool);
        return new ImapDataRequestHandle(asynTask);
    }

    @Override
    public IDataRequestHandle clearFolder(AlvedexFolder nav, ICallback<Object> cb) {
        return null;
    }

    @Override
    public IDataRequestHandle sendMail(final AlvedexMailDetail mail, final ICallback<Object> cb) {
        AsycTaskDataRequestHandle<Object, Object, AlvedexMailDetail> asynTask = new AsycTaskDataRequestHandle<Object, Object, AlvedexMailDetail>() {
            int errCode = 0;
            // Set on the pool thread in doInBackground and read by cancel on the caller's thread.
            // It is null until the send has started.
            SmtpWorker mSmtpWorker;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("sendMail onStart ");
                cb.onStart();
            }

            // Cancels the task first, then closes the worker if the send has begun. Before that
            // point only the task cancel applies.
            @Override
            public void cancel() {
                super.cancel();
                log.d("sendMail cancel");
                if (mSmtpWorker != null) {
                    mSmtpWorker.close();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("sendMail onStart ");
                cb.onCancle();
            }

            @Override
            protected AlvedexMailDetail doInBackground(Object... params) {
                try {
                    checkLogin();
                    // The locally stored sender name, or the username when none is stored, is
                    // written into the shared account before sending. Later operations on this
                    // account see the changed fullName.
                    String nickName = AlvedexLocalData.getSenderName(mAccount.username, mContext);
                    if (!TextUtils.isEmpty(nickName)) {
                        mAccount.fullName = nickName;
                    } else {
                        mAccount.fullName = mAccount.username;
                    }
                    mSmtpWorker = new SmtpWorker(mAccount, mail);
                    boolean ret = mSmtpWorker.send();
                    // A failed send reports -3 and skips the draft clean-up below.
                    if (!ret) {
                        errCode = -3;
                    }

                    if (ret && mail.isDraft) {
                        IMAPFolder draftFolder = findDraftFolder();
                        long uid = -1;
                        // A draft not yet saved to the server can carry a non-numeric uuid. The
                        // parse error is swallowed, uid stays -1, and no deletion is tried.
                        try {
                            uid = Long.parseLong(mail.uuid);
                        } catch (NumberFormatException t) {
                        }
                        Message message = uid < 0 ? null : draftFolder.getMessageByUID(uid);
                        if (message != null) {
                            log.d("delete uid ：" + uid);
                            MimeMessage mimeMessage = (MimeMessage) message;
                            mimeMessage.setFlag(Flags.Flag.DELETED, true);
                            log.d("delete···");
                            // The expunge runs only when the draft message was found; otherwise
                            // the draft folder stays open.
                            draftFolder.close(true);
                        }
                    }
                } catch (MessagingException e) {
                    e.printStackTrace();
                    errCode = getErrCode(e);
                }
                return mail;
            }

            @Override
            protected void onPostExecute(AlvedexMailDetail o) {
                super.onPostExecute(o);
                if (errCode == 0) {
                    log.d("sendMail onSuccess ");
                    cb.onSuccess(o);
                } else {
                    log.d("sendMail onFailed errCode:" + errCode);
                    cb.onFailed(errCode, "");
                }
                cb.onFinish();
            }
        };
        asynTask.executeOnExecutor(mThreadPool);
        // Returns the task itself, since AsycTaskDataRequestHandle serves as its own cancellable
        // handle.
        return asynTask;
    }

    /**
     * Same lookup-and-open flow as findFolder, except that ImapHelper.getDraftFolder chooses the
     * folder from the cached list.
     */
    private IMAPFolder findDraftFolder() {
        List<Folder> folderList = null;
        IMAPFolder imapfolder = null;
        if (mFolderList == null || mFolderList.size() == 0) {
            log.d("findFolder()   getImapFolder from server.");
            try {
                mFolderList = ImapHelper.getIMAPFolder(store);
            } catch (MessagingException e) {
                e.printStackTrace();
                return null;
            }
        }
        folderList = mFolderList;

        if (folderList != null) {
            try {
                imapfolder = ImapHelper.getDraftFolder(folderList);
                if (null != imapfolder) {
                    if (!imapfolder.isOpen()) {
                        imapfolder.open(Folder.READ_WRITE);
                    }
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
        return imapfolder;
    }

    @Override
    public IDataRequestHandle saveDraft(final AlvedexMailDetail detail, final ICallback<AlvedexMailDetail> cb) {
        log.d("saveDraft");
        AsyncTask<Object, Object, AlvedexMailDetail> asynTask = new AsyncTask<Object, Object, AlvedexMailDetail>() {
            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("saveDraft onStart ");
                cb.onStart();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("saveDraft onStart ");
                cb.onCancle();
            }

            @Override
            protected AlvedexMailDetail doInBackground(Object... params) {
                try {
                    checkLogin();
                    IMAPFolder folder = findDraftFolder();

                    MimeMessage message = SmtpWorker.createDraftMessage(mAccount, detail);
                    // A failure to build the message is reported before a missing draft folder;
                    // both give -3.
                    if (message == null) {
                        log.e("Failed to create message!!!");
                        errCode = -3;
                    } else if (folder == null) {
                        log.e("Did not find draft folder");
                        errCode = -3;
                    } else {
                        // appendMessages stores the new message in the draft folder on the server.
                        folder.appendMessages(new Message[]{message});
                    }
                } catch (MessagingException e) {
                    errCode = getErrCode(e);
                }
                return detail;
            }

            @Override
            protected void onPostExecute(AlvedexMailDetail o) {
                super.onPostExecute(o);
                if (errCode == 0) {
                    log.d("saveDraft onSuccess ");
                    cb.onSuccess(o);
                } else {
                    log.d("saveDraft onFailed errCode:" + errCode);
                    cb.onFailed(errCode, "");
                }
                cb.onFinish();
            }
        };
        asynTask.executeOnExecutor(mThreadPool);
        return new ImapDataRequestHandle(asynTask);
    }


    @Override
    public IDataRequestHandle downloadAttachment(String uuid, AttachmentModel attach, IProgressCallback<String> cb) {
        return null;
    }
}
