/*
 * Implements one account's mail operations over POP3 with JavaMail, running each network operation
 * in an Android AsyncTask that reports through ICallback as onStart, then onSuccess or onFailed,
 * then onFinish, or onCancle on cancellation. Login checks the SMTP settings before it connects a
 * POP3 store. That store and the inbox folder opened from it are shared fields: checkLogin
 * restores the store when needed, and later operations fetch the inbox lazily. Only the inbox
 * exists on the server; Sent and Drafts are local entries. Mails are matched between calls by
 * their POP3 UID, kept in uuid, and failures become codes through getErrCode, where 0 means
 * success.
 */
package com.alvedex.android.mail.data;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.UUIDUtil;
import com.alvedex.android.mail.common.AppHelper;
import com.alvedex.android.mail.data.params.PopDataRequestHandle;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.protocol.PopHelper;
import com.alvedex.android.mail.protocol.SmtpWorker;
import com.alvedex.android.mail.util.HTMLUtil;
import com.alvedex.android.mail.util.MailParser;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.util.MailConnectException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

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
 * Holds one account's connection state: the POP3 store and the inbox folder opened from it.
 * Whenever a new store is connected, both are replaced or reset together.
 */
public class PopMailHelper implements IMailHelper {
    static Logger                       log = Logger.getLogger(PopMailHelper.class);

    /**
     * Used only to resolve the attachment directory through AppHelper when message parts are
     * saved.
     */
    private Context                     mContext;

    /**
     * Supplies the receive and send server settings, and the username stamped onto every folder
     * and mail this class builds.
     */
    private AlvedexAccount               mAccount;
    /**
     * Null until the first relogin or checkLogin; checkLogin replaces it whenever it is null or no
     * longer connected.
     */
    private Store                       store;

    /**
     * Cached inbox folder belonging to the current store. It is set to null whenever the store is
     * swapped, so a folder from a replaced store is not reused, and the next operation fetches it
     * again. Operations close it after use, but the object stays cached and is reopened when
     * needed.
     */
    private Folder                     mFolder;

    /**
     * Does no network work; the first connection is made by relogin or by the checkLogin call at
     * the start of a background operation.
     */
    public PopMailHelper(AlvedexAccount account, Context context) {
        mAccount = account;
        mContext = context;
    }

    /**
     * Logs in again in the background. On success it installs the new store in place of the
     * current one, drops the cached inbox and closes the previous store. The caller receives the
     * account rather than the store, and the other callback events are passed through unchanged.
     */
    @Override
    public IDataRequestHandle relogin(ICallback<AlvedexAccount> cb) {
        log.d("login:" + mAccount.username);
        IDataRequestHandle requestHandle = login(mAccount, new ICallback<Store>() {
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
                // The old store is captured before the field is overwritten so it can still be
                // closed. mFolder is cleared because it was opened from that old store.
                final Store oldStore = PopMailHelper.this.store;
                PopMailHelper.this.store = result;
                mFolder = null;
                // Closing is skipped when there was no previous store or when the same instance
                // came back, so the store just installed is never closed here.
                if (oldStore != null && oldStore != result) {
                    // This callback runs from onPostExecute on the main thread, and closing a
                    // connected store talks to the server, so the close is moved to a background
                    // task; an error while closing is only printed.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                oldStore.close();
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.execute();
                }
                // The caller of relogin gets the account, while the new store stays in this
                // object's field.
                cb.onSuccess(PopMailHelper.this.mAccount);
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

    /**
     * Runs the blocking login in an AsyncTask and hands the connected store to cb. The returned
     * handle wraps the task so it can be cancelled; after a cancel, onCancle is called instead of
     * onSuccess or onFailed, and onFinish is not called.
     */
    public static IDataRequestHandle login(final AlvedexAccount account, final ICallback<Store> cb) {
        log.d("login:" + account.username);
        AsyncTask<Void, Void, Store> asyncTask = new AsyncTask<Void, Void, Store>() {
            // Set in doInBackground and read in onPostExecute; it stays 0 unless getErrCode was
            // called.
            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("login onStart()");
                cb.onStart();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                log.d("login onCancelled()");
                cb.onCancle();
            }

            @Override
            protected Store doInBackground(Void... params) {
                Store store;
                try {
                    store = login(account);
                } catch (MessagingException e) {
                    // getErrCode never returns 0, so any exception here is reported as a failure
                    // in onPostExecute, and the null store never reaches onSuccess.
                    errCode = getErrCode(e);
                    store = null;
                }
                return store;
            }

            @Override
            protected void onPostExecute(Store o) {
                super.onPostExecute(o);
                // The outcome is chosen by errCode, not by whether the store is null.
                if (errCode == 0) {
                    log.d("login onSuccess()");
                    cb.onSuccess(o);
                } else {
                    log.d("login onFailed() : " + errCode);
                    cb.onFailed(errCode, "");
                }
                // Called after both success and failure, so onFinish follows onStart unless the
                // task was cancelled.
                cb.onFinish();
            }
        };
        asyncTask.execute();
        return new ImapDataRequestHandle(asyncTask);
    }

    /**
     * Checks an account's credentials without keeping a connection. It uses the same background
     * login, reports the account on success, then closes the fresh store. Unlike relogin it reads
     * and writes no instance fields.
     */
    public static IDataRequestHandle loginAccount(final AlvedexAccount account, final ICallback<AlvedexAccount> cb) {
        log.d("login:" + account.username);
        IDataRequestHandle requestHandle = login(account, new ICallback<Store>() {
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
                // The store is closed on a worker thread because closing talks to the server.
                // cb.onSuccess comes before that close, so it precedes the outer cb.onFinish
                // that login's onPostExecute fires next.
                if (result != null) {
                    cb.onSuccess(account);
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
                            super.onPostExecute(aVoid);
                        }
                    }.execute();
                }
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

    /**
     * Performs the blocking login in two steps. First, SmtpWorker.loginSmtp checks the send
     * server; a false result becomes a plain MessagingException, which getErrCode reports as -3.
     * Then a new JavaMail Session is built from the receive server settings and the POP3 store is
     * connected. For example, a receive server on port 995 with isSsl true yields mail.pop3.port
     * "995" and mail.pop3.ssl.enable "true"; with isSsl false the ssl property is left unset.
     */
    private static Store login(AlvedexAccount account) throws MessagingException {
        boolean ret = SmtpWorker.loginSmtp(account.sendServer.username, account.sendServer.password, account.sendServer.server, account.sendServer.port, account.sendServer.isSsl);
        if (!ret) {
            log.e("SMTP connct failed" + account.sendServer);
            throw new MessagingException("SMTP connect failed");
        }

        Properties props = new Properties();
        props.setProperty("mail.store.protocol", "pop3");
        props.setProperty("mail.pop3.host", account.receiveServer.server);
        if (account.receiveServer.isSsl) {
            props.setProperty("mail.pop3.ssl.enable", "true");
        }
        // Properties holds strings, so the int port is turned into text by concatenation.
        props.setProperty("mail.pop3.port", "" + account.receiveServer.port);

        // Session.getInstance creates a new session on every call rather than sharing the default
        // one, so each login gets its own store configuration.
        Session session = Session.getInstance(props);
        Store store = session.getStore("pop3");
        session.setDebug(false);
        // An authentication failure or an unreachable server throws here, and the exception type
        // decides the code getErrCode produces.
        store.connect(account.receiveServer.username, account.receiveServer.password);
        return store;
    }

    /**
     * Must run on a background thread because a reconnect calls the blocking login. When the store
     * is null or disconnected it connects a new one and clears mFolder, so the inbox is fetched
     * again from the new store.
     */
    private void checkLogin() throws MessagingException {
        if (store == null || !store.isConnected()) {
            log.e("checklogin()  relogin");
            store = login(mAccount);
            mFolder = null;
        }
    }

    /**
     * Maps a JavaMail failure to the integer code passed to onFailed:
     * AuthenticationFailedException gives 1003, StoreClosedException 1002, MailConnectException
     * 11, and every other MessagingException -3. None of these is 0, which lets each task treat an
     * errCode of 0 as success.
     */
    public static int getErrCode(MessagingException e) {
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

    /**
     * Builds the folder list in the background. The inbox comes from the server, followed by two
     * local entries, Sent and Drafts, and the inbox is cached in mFolder for later operations. If
     * PopHelper finds no inbox, the list is empty and is still reported through onSuccess. After
     * an exception, onFailed is called and the list is not passed on.
     */
    @Override
    public IDataRequestHandle getFolder(String userName, int folderType, final ICallback<List<AlvedexFolder>> cb) {
        log.d("getFolder ");
        AsyncTask<Void, Void, List<AlvedexFolder>> asynTask = new AsyncTask<Void, Void, List<AlvedexFolder>>() {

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
            protected List<AlvedexFolder> doInBackground(Void... params) {
                List<AlvedexFolder> cFolderList = new ArrayList<>();
                try {
                    checkLogin();

                    Folder folder = PopHelper.getPopFolder(store);
                    if (folder != null) {
                        log.d("folder:" + folder.getName() + "  fullname:" + folder.getFullName());
                        AlvedexFolder newFolder = AlvedexFolder.convert(folder);
                        // The inbox entry is always named INBOX, whatever the server folder is
                        // called.
                        newFolder.type = "0";
                        newFolder.navName = "INBOX";
                        newFolder.username = mAccount.username;
                        cFolderList.add(newFolder);

                        // These entries are built locally with navId equal to their name.
                        // updateMailList, loadMoreMailList, deleteMail and setRead therefore take
                        // their non-INBOX branch for them and never reach the server.
                        cFolderList.add(createSysFolder("Sent"));
                        cFolderList.add(createSysFolder("Drafts"));

                        // The folder is cached only after all three entries are built.
                        mFolder = folder;
                    }

                } catch (MessagingException e) {
                    errCode = getErrCode(e);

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
        asynTask.execute();
        return new PopDataRequestHandle(asynTask);
    }

    /**
     * Creates a local folder entry with no server counterpart: zero counts, and navId and navName
     * both set to folderName.
     */
    private AlvedexFolder createSysFolder(String folderName) {
        AlvedexFolder newFolder = new AlvedexFolder();
        newFolder.navId = folderName;
        newFolder.navName = folderName;
        newFolder.unreadCount = 0;
        newFolder.totalCount = 0;
        newFolder.usedSpace = "";
        newFolder.type = "0";
        newFolder.sort = "0";
        newFolder.username = mAccount.username;
        return newFolder;
    }

    /**
     * Fetches the inbox message list in the background and converts each message into an
     * AlvedexMail. For a folder whose navId is not INBOX, compared without case, nothing is
     * fetched and onSuccess receives null because errCode stays 0. The same happens when PopHelper
     * returns no message list.
     */
    @Override
    public IDataRequestHandle updateMailList(final AlvedexFolder folder, final ICallback<List<AlvedexMail>> cb) {
        log.d("updateMailList:" + folder.navName);
        AsyncTask<Void, Void, List<AlvedexMail>> asyncTask = new AsyncTask<Void, Void, List<AlvedexMail>>() {
            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("updateMailList onStart()");
                cb.onStart();
            }

            @Override
            protected List<AlvedexMail> doInBackground(Void... params) {
                long startTime = System.currentTimeMillis();
                List<AlvedexMail> list = null;
                // "Sent" fails this test and returns at once, while "inbox" or "Inbox" passes.
                if (!folder.navId.equalsIgnoreCase("INBOX")) {
                    return list;
                } else {
                    POP3Folder pop = null;
                    try {
                        checkLogin();

                        if (mFolder == null) {
                            log.d("updateMailList()   getPopFolder from server.");

                            // The inbox is fetched from the server only when no folder is cached,
                            // for example right after checkLogin reconnected.
                            mFolder = PopHelper.getPopFolder(store);
                        }
                        // The store was created with the pop3 protocol, which is why its folder
                        // can be cast to POP3Folder.
                        pop = (POP3Folder) mFolder;

                        List<Message> msgs = PopHelper.getDownMessageList(pop);
                        if (msgs == null) {
                            log.e("updateMailList msgs == null");
                            // A return from inside the try still runs the finally block below, so
                            // the folder is closed on this path too.
                            return null;
                        } else {
                            list = convertMailList(folder, msgs);
                        }
                        log.d("update mail list: " + (System.currentTimeMillis() - startTime));
                    } catch (MessagingException e) {
                        e.printStackTrace();
                        errCode = getErrCode(e);
                    } finally {

                        // The folder is closed without expunging, so nothing is deleted; it stays
                        // cached in mFolder and the next operation reopens it. A close failure
                        // overwrites errCode, so a list that was built successfully is then
                        // reported through onFailed instead.
                        if (pop != null && pop.isOpen()) {
                            try {
                                pop.close(false);
                            } catch (MessagingException e) {
                                e.printStackTrace();
                                errCode = getErrCode(e);
                            }
                        }
                    }

                    return list;
                }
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
                    log.d("updateMailList onError:"+errCode);

                    cb.onFailed(errCode, "");
                }

                cb.onFinish();
            }
        };

        asyncTask.execute();
        return new PopDataRequestHandle(asyncTask);
    }

    /**
     * Converts server messages into AlvedexMail objects in list order. Header and summary parsing
     * errors are printed, and the mail is still added with whatever fields were filled. A failure
     * to read the UID is rethrown and aborts the whole conversion; the UID is what later lookups
     * by mail.uuid depend on.
     */
    private List<AlvedexMail> convertMailList(AlvedexFolder folder, List<Message> msgs) throws MessagingException {
        List<AlvedexMail> mailList = new ArrayList<>();
        for (int i = 0; i < msgs.size(); ++i) {
            Message message = msgs.get(i);
            // The mail is built from the message before any parsing, so it exists even if the
            // parser fails.
            AlvedexMail mail = new PopMail(message);

            try {
                    MailParser oneMail = new MailParser((MimeMessage) message);
                    mail.subject = oneMail.getSubject();
                    mail.sender = oneMail.getFrom();
                    mail.recipient = oneMail.getMailAddress("TO");
                    try {
                        setSummary(message, mail, oneMail);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mail.is_seen = oneMail.isRead() ? 1 : 0;
                    // getSentTime is divided by 1000 with integer division, so a value of 5250
                    // becomes 5 and the remainder is dropped.
                    mail.timestamp = oneMail.getSentTime() / 1000;

                    log.d("subject : " + mail.subject);
                    log.d("sender : " + mail.sender);
                    log.d("is_seen : " + mail.is_seen);
            } catch (MessagingException e) {
                e.printStackTrace();
            }

            // These are set after the parse block, so every mail carries its account and folder
            // even when parsing failed.
            mail.username = mAccount.username;
            mail.maildir = folder.navId;
            mail.folderName = folder.navName;

            try {
                POP3Folder pop3Folder = (POP3Folder) message.getFolder();
                // The message's own folder is used, opened read-only if it is closed, so that
                // getUID can read the message's UID over the open folder.
                if (!pop3Folder.isOpen()) {
                    pop3Folder.open(Folder.READ_ONLY);
                }
                // This UID becomes mail.uuid, the key later passed to PopHelper.getMessage and
                // getUpMessageList to find the same message again.
                String uid = pop3Folder.getUID(message);
                mail.uuid = uid;
                log.d("uid : " + uid );
            } catch (MessagingException e) {
                e.printStackTrace();
                log.e("get uid or msgNum failed from message");
                throw e;
            }
            mailList.add(mail);
        }
        return mailList;
    }

    /**
     * Fills summary, is_attach and displayTime for a list entry. The HTML body, turned into plain
     * text, is preferred, and the plain body is used only when that text is empty. In the HTML
     * branch the text is MIME-decoded twice and kept only if it trims to more than one character,
     * so a body whose text is just "A" leaves summary empty. The plain branch has no such length
     * check.
     */
    private void setSummary(Message message, AlvedexMail mb, MailParser oneMail) throws MessagingException, IOException {
        // Reset first, so an exception from getMailContent or the decoding steps leaves an empty
        // summary.
        mb.summary = "";
        oneMail.getMailContent(message);
        String bodyTextHtml = oneMail.getBodyTextHtml();
        String bodyTextPlain = oneMail.getBodyTextPlain();
        String htmlToPlainText = HTMLUtil.htmlToPlainText(bodyTextHtml);
        String htmlToPlainText2 = HTMLUtil.htmlToPlainText(bodyTextPlain);
        if (!TextUtils.isEmpty(htmlToPlainText)) {
            String decodeText = null;
            try {
                // A failed decode leaves decodeText null, and the check below then sets an empty
                // summary.
                decodeText = MimeUtility.decodeText(htmlToPlainText);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (decodeText != null && decodeText.trim().length() > 1) {
                try {
                    mb.summary = MimeUtility.decodeText(decodeText);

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

        boolean isAttach = false;
        try {
            // Any error while checking for attachments is printed and treated as no attachment.
            isAttach = MailParser.isContainAttach(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // is_attach is only ever raised to 1 here and never set to 0, so mails without attachments
        // keep their initial value.
        if (isAttach) {
            mb.is_attach = 1;
        }

        // displayTime comes from the parser's sent date, separate from the numeric timestamp the
        // caller sets.
        mb.displayTime = oneMail.getSentDate();
    }

    /**
     * Loads the next page of inbox messages, those that PopHelper.getUpMessageList selects
     * relative to lastmail.uuid. It uses the same folder handling, conversion and error rules as
     * updateMailList. lastmail must not be null when folder is the inbox, since its uuid is read
     * directly.
     */
    @Override
    public IDataRequestHandle loadMoreMailList(final AlvedexFolder folder, final AlvedexMail lastmail, final ICallback<List<AlvedexMail>> cb) {
        log.d("loadMoreMailList:" + folder.navName);
        AsyncTask<Void, Void, List<AlvedexMail>> asyncTask = new AsyncTask<Void, Void, List<AlvedexMail>>() {
            int errCode = 0;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                cb.onStart();
            }

            @Override
            protected List<AlvedexMail> doInBackground(Void... params) {
                List<AlvedexMail> list = null;
                if (!folder.navId.equalsIgnoreCase("INBOX")) {
                    return list;
                } else {
                    POP3Folder pop = null;
                    try {
                        checkLogin();

                        if (mFolder == null) {
                            log.d("updateMailList()   getPopFolder from server.");

                            mFolder = PopHelper.getPopFolder(store);
                        }
                        pop = (POP3Folder) mFolder;

                        // lastmail.uuid is a POP3 UID written by convertMailList, so lastmail
                        // should come from an earlier list result.
                        List<Message> msgs = PopHelper.getUpMessageList(pop, lastmail.uuid);
                        if (msgs == null) {
                            log.e("updateMailList msgs == null");
                            return null;
                        } else {
                            list = convertMailList(folder, msgs);
                        }
                    } catch (MessagingException e) {
                        e.printStackTrace();
                        errCode = getErrCode(e);
                    } finally {
                        // As in updateMailList, the folder is closed without expunging, and a
                        // close failure turns the result into onFailed.
                        if (pop != null && pop.isOpen()) {
                            try {
                                pop.close(false);
                            } catch (MessagingException e) {
                                e.printStackTrace();
                                errCode = getErrCode(e);
                            }
                        }
                    }

                    return list;
                }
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

        asyncTask.execute();
        return new PopDataRequestHandle(asyncTask);
    }

    /**
     * Loads the full content of one message in the background. The cached inbox is opened
     * read-write, the message is found by mail.uuid, and parseAlvedexMailDetail builds the detail.
     * A MessagingException is mapped by getErrCode, while an IOException or any other exception
     * gives -3.
     */
    @Override
    public IDataRequestHandle readMailDetail(final AlvedexMail mail, final ICallback<AlvedexMailDetail> cb) {
        log.d("readMailDetail:" + mail.subject);
        AsyncTask<Void, Void, AlvedexMailDetail> asyncTask = new AsyncTask<Void, Void, AlvedexMailDetail>() {

            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("readMailDetail onStart()");

                cb.onStart();
            }

            @Override
            protected AlvedexMailDetail doInBackground(Void... params) {
                POP3Folder pop3Folder = null;
                try {
                    checkLogin();

                    if (mFolder == null) {
                        log.d("updateMailList()   getPopFolder from server.");

                        mFolder = PopHelper.getPopFolder(store);
                    }

                    pop3Folder = (POP3Folder) mFolder;
                    if (!pop3Folder.isOpen()) {
                        pop3Folder.open(Folder.READ_WRITE);
                    }

                    Message msg = PopHelper.getMessage(pop3Folder, mail.uuid);

                    // Returning here still runs the finally block, which closes the folder before
                    // the result reaches onPostExecute.
                    return parseAlvedexMailDetail(msg, mail);
                } catch (MessagingException e) {
                    e.printStackTrace();
                    log.e("解析正文出现问题！！！"+e.getMessage());
                    errCode = getErrCode(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    errCode = -3;
                } catch (Exception e) {
                    e.printStackTrace();
                    errCode = -3;
                }    finally {
                if (pop3Folder != null && pop3Folder.isOpen()) {
                    try {
                        // A failure while closing is only logged and does not change errCode.
                        pop3Folder.close(false);
                    } catch (MessagingException e) {
                        e.printStackTrace();
                        log.e("readMailDetail close folder failed: " + e.getMessage());
                    }
                }
            }

                // Reached only after a catch block has set a nonzero errCode, so a null detail is
                // always paired with onFailed.
                return null;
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
        asyncTask.execute();
        return new PopDataRequestHandle(asyncTask);
    }

    /**
     * Builds the detail view of a message. Identity comes from the list entry: its UID as uuid and
     * its _id as foreignId. Addresses, subject, date and size come from the message, then both
     * bodies, then attachments saved under the attachment directory for that uuid. Embedded parts
     * are not added to attachments; they are passed with the HTML body to replaceContent, whose
     * result replaces hyperText.
     */
    @NonNull
    private AlvedexMailDetail parseAlvedexMailDetail(Message msg, AlvedexMail mail) throws Exception {
        MailParser mailParser = new MailParser((MimeMessage) msg);

        AlvedexMailDetail mailDetail = new AlvedexMailDetail();

        mailDetail.uuid = mail.uuid;
        mailDetail.foreignId = mail._id;

        mailDetail.fromList = mailParser.getFromAddress();
        log.d("from  + "+mailDetail.fromList);

        mailDetail.toList = mailParser.getMailAddressList("to");
        log.d("to " + mailDetail.toList);

        mailDetail.ccList = mailParser.getMailAddressList("cc");
        log.d("cc "+mailDetail.ccList);

        mailDetail.bccList = mailParser.getMailAddressList("bcc");
        log.d("bcc "+mailDetail.bccList);

        mailDetail.subject = mailParser.getSubject();
        log.e("subject " +mailDetail.subject);

        mailDetail.sendTime = mailParser.getSentDate();
        log.e("sendTime " +mailDetail.sendTime);


        log.e("acknowledgme");


        mailDetail.size = msg.getSize();
        log.e("size ： " +mailDetail.size);

        // Body text is read only after getMailContent has processed the message, the same order
        // setSummary uses.
        mailParser.getMailContent(msg);
        mailDetail.plainText = mailParser.getBodyTextPlain();
        mailDetail.hyperText = mailParser.getBodyTextHtml();
        MailParser.isContainAttach(msg);

        mailDetail.attachments = new ArrayList<>();

        List<AttachmentModel> embedFile = mailParser.fillAttachmentModels(msg, AppHelper.getInstance().getAttachFilePath(mContext), mailDetail.uuid, 0); // 检查嵌入式文件
        // Regular attachments are collected with no AttachFinder, and only these go into
        // mailDetail.attachments.
        List<AttachmentModel> attchs = MailParser.fillAttachments(msg, AppHelper.getInstance().getAttachFilePath(mContext), mailDetail.uuid, 0, null); // 检查附件
        mailDetail.attachments.addAll(attchs);
        // attachments was assigned a new list above and cannot be null here, so this condition
        // always holds and replaceContent runs even when hyperText is null.
        if (mailDetail.hyperText != null || mailDetail.attachments != null) {
             mailDetail.hyperText = mailParser.replaceContent(mailDetail.hyperText,embedFile);
            }
        return mailDetail;
    }

    /**
     * Drafts take the same path as inbox mail, so the draft is looked up in the server inbox by
     * its uuid.
     */
    @Override
    public IDataRequestHandle readDraftMailDetail(final AlvedexMail mail, final ICallback<AlvedexMailDetail> cb) {
        return readMailDetail(mail, cb);
    }

    /**
     * Deletes the given inbox mails in the background. Each message found by its uuid is flagged
     * DELETED, and the folder is then closed with expunge so the POP3 server removes them. For a
     * folder other than INBOX, the list comes back unchanged through onSuccess with no server
     * access.
     */
    @Override
    public IDataRequestHandle deleteMail(final AlvedexFolder curFolder, final List<AlvedexMail> mailList, final ICallback<List<AlvedexMail>> cb) {
        AsyncTask<Void, Void, List<AlvedexMail>> asynTask = new AsyncTask<Void, Void, List<AlvedexMail>>() {
            int                             errCode = 0;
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
            protected List<AlvedexMail> doInBackground(Void... params) {
                if (!curFolder.navId.equalsIgnoreCase("INBOX")) {
                    return mailList;
                } else {
                    POP3Folder pop3Folder = null;
                    try {
                        checkLogin();

                        // This check comes after checkLogin, so even a null or empty list causes a
                        // reconnect when needed; the list itself is then returned as is.
                        if (mailList == null || mailList.size() == 0) {
                            return mailList;
                        }

                        if (mFolder == null) {
                            log.d("deleteMail()   getPopFolder from server.");

                            mFolder = PopHelper.getPopFolder(store);
                        }

                        pop3Folder = (POP3Folder) mFolder;
                        if (!pop3Folder.isOpen()) {
                            pop3Folder.open(Folder.READ_WRITE);
                        }
                    } catch (MessagingException e) {
                        // A failure while connecting or opening closes the folder without
                        // expunging, and null is returned with the code set.
                        errCode = getErrCode(e);
                        if (pop3Folder != null && pop3Folder.isOpen()) {
                            try {
                                pop3Folder.close(false);
                            } catch (MessagingException e1) {
                                errCode = getErrCode(e1);
                            }
                        }
                        return null;
                    }

                    // Per-message failures do not stop the loop. For three mails where the second
                    // cannot be found, the first and third are still flagged and expunged, but
                    // errCode is set, so the whole call is reported through onFailed.
                    for (AlvedexMail mail : mailList) {
                        try {
                            Message message = PopHelper.getMessage(pop3Folder, mail.uuid);
                            log.d("delete uid ：" + mail.uuid);

                            message.setFlag( Flags.Flag.DELETED,
                                    true);
                            log.d("delete···");
                        } catch (MessagingException e) {
                            errCode = getErrCode(e);
                        }
                    }

                    try {
                        // pop3Folder is non-null here because the block above either opened it or
                        // returned. Passing true is what makes the DELETED flags take effect when
                        // the POP3 folder closes.
                        pop3Folder.close(true);
                    } catch (MessagingException e) {
                        errCode = getErrCode(e);
                    }

                    return mailList;
                }

            }

            @Override
            protected void onPostExecute(List<AlvedexMail> o) {
                super.onPostExecute(o);
                if (errCode == 0) {
                    log.d("deleteMail onSuccess ");
                    cb.onSuccess(o);
                } else {
                    log.d("deleteMail onFailed errCode:" + errCode);
                    cb.onFailed(errCode, "");
                }
                cb.onFinish();
            }
        };
        asynTask.execute();
        return new PopDataRequestHandle(asynTask);
    }

    /**
     * Sets or clears the SEEN flag on the given inbox mails, using the same connect, per-message
     * and close steps as deleteMail, so one failed message again makes the whole call report
     * onFailed. Unlike deleteMail, a folder other than INBOX yields null rather than the list.
     */
    @Override
    public IDataRequestHandle setRead(final AlvedexFolder folder, final List<AlvedexMail> mailList, final boolean isRead, final ICallback<List<AlvedexMail>> cb) {
        AsyncTask<Void, Void, List<AlvedexMail>> asynTask = new AsyncTask<Void, Void, List<AlvedexMail>>() {
            int                             errCode = 0;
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
            protected List<AlvedexMail> doInBackground(Void... params) {
                if (!folder.navId.equalsIgnoreCase("INBOX")) {
                    return null;
                } else {
                    POP3Folder pop3Folder = null;
                    try {
                        checkLogin();

                        // As in deleteMail, an empty or null list still goes through checkLogin
                        // before being returned.
                        if (mailList == null || mailList.size() == 0) {
                            return mailList;
                        }

                        if (mFolder == null) {
                            log.d("deleteMail()   getPopFolder from server.");

                            mFolder = PopHelper.getPopFolder(store);
                        }

                        pop3Folder = (POP3Folder) mFolder;
                        if (!pop3Folder.isOpen()) {
                            pop3Folder.open(Folder.READ_WRITE);
                        }
                    } catch (MessagingException e) {
                        errCode = getErrCode(e);
                        if (pop3Folder != null && pop3Folder.isOpen()) {
                            try {
                                pop3Folder.close(false);
                            } catch (MessagingException e1) {
                                errCode = getErrCode(e1);
                            }
                        }
                        return null;
                    }

                    for (AlvedexMail mail : mailList) {
                        try {
                            Message message = PopHelper.getMessage(pop3Folder, mail.uuid);
                            log.d("setRead uid ：" + mail.uuid);

                            // isRead is applied as given, so false clears SEEN rather than leaving
                            // it unchanged.
                            message.setFlag( Flags.Flag.SEEN,
                                    isRead);
                            log.d("setRead···"+isRead);
                        } catch (MessagingException e) {
                            errCode = getErrCode(e);
                        }
                    }

                    try {
                        pop3Folder.close(true);
                    } catch (MessagingException e) {
                        errCode = getErrCode(e);
                    }

                    return mailList;
                }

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
        asynTask.execute();
        return new PopDataRequestHandle(asynTask);
    }

    @Override
    public IDataRequestHandle moveMailToFolder(AlvedexFolder srcFolder, List<AlvedexMail> mailList, AlvedexFolder toFolder, ICallback<List<AlvedexMail>> cb) {
        return null;
    }

    @Override
    public IDataRequestHandle clearFolder(AlvedexFolder nav, ICallback<Object> cb) {
        return null;
    }

    /**
     * Sends a mail through SmtpWorker in the background. The task object is itself the request
     * handle and is returned directly, and its cancel also closes the SmtpWorker of a send already
     * under way. A false result from send gives -3, and on success the same mail object is passed
     * to onSuccess.
     */
    @Override
    public IDataRequestHandle sendMail(final AlvedexMailDetail mail, final ICallback<Object> cb) {
        AsycTaskDataRequestHandle<Void, Void, AlvedexMailDetail> asynTask = new AsycTaskDataRequestHandle<Void, Void, AlvedexMailDetail>() {
            int                             errCode = 0;
            // Created on the background thread inside doInBackground; while it is still null,
            // cancel only cancels the task.
            SmtpWorker                      mSmtpWorker;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("sendMail onStart ");
                cb.onStart();
            }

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
            protected AlvedexMailDetail doInBackground(Void... params) {
                try {

                    // checkLogin runs before sending, so a POP3 connection failure stops the send
                    // and its code is reported.
                    checkLogin();
                    mSmtpWorker = new SmtpWorker(mAccount, mail);
                    boolean ret = mSmtpWorker.send();
                    if (!ret) {
                        errCode = -3;
                    }
                } catch (MessagingException e) {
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
        asynTask.execute();
        return asynTask;
    }

    /**
     * Saves a draft without any network work: the detail is marked as a draft, given a new UUID
     * and returned as the same object. errCode never changes, so the callback gets onSuccess
     * unless the task is cancelled.
     */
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
                detail.isDraft = true;
                // A fresh UUID is generated on every save and replaces any uuid the detail already
                // had, so saving the same detail twice gives it two different uuids.
                detail.uuid = UUIDUtil.getUUID();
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
        asynTask.execute();
        return new ImapDataRequestHandle(asynTask);
    }

    /**
     * Downloads one attachment of an inbox message in the background. The message is found by
     * uuid, the attachment is located by name through an AttachFinder, and its content is written
     * to attach.attachmentFile. On success the uuid is passed back; a MessagingException is mapped
     * by getErrCode, and any other exception gives -3.
     */
    @Override
    public IDataRequestHandle downloadAttachment(final String uuid, final AttachmentModel attach, final IProgressCallback<String> cb) {
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            int errCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                log.d("readMailDetail onStart()");

                cb.onStart();
            }

            @Override
            protected String doInBackground(Void... params) {
                POP3Folder pop3Folder = null;
                try {
                    checkLogin();

                    if (mFolder == null) {
                        log.d("updateMailList()   getPopFolder from server.");

                        mFolder = PopHelper.getPopFolder(store);
                    }

                    pop3Folder = (POP3Folder) mFolder;
                    if (!pop3Folder.isOpen()) {
                        pop3Folder.open(Folder.READ_WRITE);
                    }

                    Message msg = PopHelper.getMessage(pop3Folder, uuid);

                    // The finder carries the attachment's name into fillAttachments, and the
                    // stream it holds afterwards is what saveFile writes to the target file.
                    MailParser.AttachFinder attachFinder = new MailParser.AttachFinder();
                    attachFinder.setFileName(attach.attachmentName);
                    MailParser.fillAttachments(msg, AppHelper.getInstance().getAttachFilePath(mContext), uuid, 0, attachFinder);
                    MailParser.saveFile(attach.attachmentFile, attachFinder.getInputStream());

                    return uuid;

                } catch (MessagingException e) {
                    e.printStackTrace();
                    errCode = getErrCode(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    errCode = -3;
                } finally {
                    // Unlike readMailDetail, a failure while closing here overwrites errCode, so a
                    // file already written is still reported through onFailed.
                    if (pop3Folder != null && pop3Folder.isOpen()) {
                        try {
                            pop3Folder.close(false);
                        } catch (MessagingException e) {
                            e.printStackTrace();
                            errCode = getErrCode(e);
                        }
                    }
                }

                // Reached only after a catch block has set a nonzero errCode, so a null result
                // goes with onFailed.
                return null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                cb.onCancle();
                log.d("onCancelled");
            }

            @Override
            protected void onPostExecute(String uuid) {
                super.onPostExecute(uuid);
                if (errCode == 0) {
                    log.d("downloadAttachment onSuccess()");

                    cb.onSuccess(uuid);
                } else {
                    log.d("downloadAttachment onFailed() " + errCode);
                    cb.onFailed(errCode, "");
                }
                log.d("downloadAttachment onFinish()");
                cb.onFinish();
            }
        };
        asyncTask.execute();
        return new PopDataRequestHandle(asyncTask);
    }
}
