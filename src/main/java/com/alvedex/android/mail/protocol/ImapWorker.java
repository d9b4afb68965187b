/*
 * Connects to a mail server through JavaMail and hands out IMAP folders for one user. The static
 * loginImap is a one-off check: it builds SSL IMAP settings for an account type and connects. On
 * success it records the account in the user database, then closes the store. On the instance
 * side, doLogin builds a POP3 or IMAP session from the user detail's credentials and keeps the
 * Store in the public store field. getFolder reuses that store, calling doLogin(2, true) when it
 * is missing or disconnected, then resolves a folder name and remembers the result in the folder
 * field. reopenFolder acts on that remembered folder, so getFolder has to run first.
 */
package com.alvedex.android.mail.protocol;

import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.model.FolderType;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.NavigationModel;
import com.alvedex.android.mail.model.ServerConfigImapPop;
import com.alvedex.android.mail.model.UserModel;
import com.alvedex.android.mail.util.AccountUtil;
import com.alvedex.android.mail.util.LOG;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.Serializable;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Callers read the connection state directly: store and folder are public fields that doLogin and
 * getFolder overwrite.
 */
public class ImapWorker implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Rebuilt from the username each time doLogin runs; getFolder builds its own local FolderType
     * and does not read this field.
     */
    private FolderType folderType = null;
    /**
     * The folder resolved by the most recent getFolder call. It is null when the name matched
     * nothing or the lookup threw, and reopenFolder works on whatever is here.
     */
    public IMAPFolder folder=null;
    private NavigationModel.Navigation navigation;

    /**
     * Only getFolderName and setFolderName touch this value; no method here reads it for a lookup.
     */
    private String folderName = null;
    private UserModel.UserDetail userDetail;
    /**
     * Assigned by doLogin and reused by getFolder for as long as isConnected reports true.
     */
    public Store store;

    public ImapWorker(UserModel.UserDetail userDetail){
        this.userDetail = userDetail;
    }

    /**
     * Returns true only if the store reports connected after connect(name, pwd), and only in that
     * case stores the credentials with the IMAP protocol type. A MessagingException from getStore
     * or connect is logged and leaves the result false.
     */
    public static boolean loginImap(int maiType, String name, String pwd ){
        Properties prop = new Properties();
        prop.put("mail.store.protocol", "imap");

        prop.put("mail.imap.host", AccountUtil.getImapServerByType(maiType));
        prop.put("mail.imap.auth", "true");

        // The port comes from the shared server config with both flags true and is turned into a
        // String, because JavaMail reads these properties as text.
        prop.put("mail.imap.port", ServerConfigImapPop.getDefaultPort(true, true)+"");

        // Setting an SSL socket factory with fallback off makes the connection fail outright,
        // rather than retry on a plain socket, if SSL cannot be set up.
        prop.put("mail.imap.socketFactory.class",
                "javax.net.ssl.SSLSocketFactory");
        prop.put("mail.imap.socketFactory.fallback", "false");
        prop.setProperty("mail.imap.auth.login.disable", "true");

        Session session = Session.getInstance(prop);
        session.setDebug(false);
        boolean conn =false;

        try {
            IMAPStore store = (IMAPStore) session.getStore("imap");
            System.out.println("开始连接！！");
            store.connect(name, pwd);
            System.out.println("连接成功！！！");
            // conn is read back from the store instead of being assumed; if connect throws, this
            // line is skipped and conn stays false.
            conn=store.isConnected();
            if(conn){
                // PROTOCOL_TYPE_IMAP (2) is the same value doLogin treats as IMAP.
                MailApplication.userDB.insertAccountByType(maiType, MailAccountType.PROTOCOL_TYPE_IMAP, name, pwd,"");
            }
            store.close();
        } catch (MessagingException e) {
            LOG.e("登陆异常信息： "+e);
        }

        return conn;
    }

    /**
     * Picks the protocol by number: 1 is POP3 and 2 is IMAP. Connection and authentication errors
     * are printed, not thrown, so the store is returned even when it failed to connect. Callers
     * must check isConnected, as getFolder does. Example: doLogin(2, true) sets the host from the
     * user's mailType and uses port 993 for both the protocol and the SSL factory.
     */
    public Store doLogin(int protocalType, boolean isSsl) {
        String username = userDetail.username; // 设置用户名
        String password = userDetail.password; // 设置密码

        String server = "";
        // The IMAP branch keeps this value whether or not isSsl is set; only the POP3 branch
        // replaces it.
        int port = 993;
        folderType = new FolderType(username);
        try {
            Properties props = null;
            Session session = null;
            props = new Properties();
            switch (protocalType) {
                case 1: // POP3
                    props.setProperty("mail.store.protocol", "pop3");
                    props.setProperty("mail.pop3.host", server);
                    // Example: isSsl true gives 995, and false gives 110.
                    port = isSsl ? 995 : 110;

                    if (isSsl) {
                        props.setProperty("mail.pop3.socketFactory.class",
                                "javax.net.ssl.SSLSocketFactory");
                        props.setProperty("mail.pop3.socketFactory.fallback",
                                "false");
                        // Both the socket factory port and the protocol port are set, to the same
                        // value.
                        props.setProperty("mail.pop3.socketFactory.port",
                                port + "");
                    }

                    props.setProperty("mail.pop3.port", port + "");

                    session = Session.getInstance(props);
                    store = session.getStore("pop3");
                    break;
                case 2: // IMAP
                    props.setProperty("mail.store.protocol", "imap");
                    // Turning partialfetch off makes JavaMail fetch message content in one request
                    // rather than in fixed-size chunks.
                    props.setProperty("mail.imap.partialfetch", "false");
                    props.setProperty("mail.imap.auth", "true");

                    // The IMAP host is looked up from the account's mail type, the same lookup
                    // loginImap uses.
                    server = AccountUtil.getImapServerByType(userDetail.mailType);
                    props.setProperty("mail.imap.host", server);
                    if (isSsl) {
                        props.setProperty("mail.imap.socketFactory.class",
                                "javax.net.ssl.SSLSocketFactory");
                        props.setProperty("mail.imap.socketFactory.fallback",
                                "false");
                        props.setProperty("mail.imap.socketFactory.port",
                                port + "");
                    }

                    props.setProperty("mail.imap.port", port + "");
                    session = Session.getInstance(props);
                    store = session.getStore("imap");
                    break;
                default:
                    break;
            }
            session.setDebug(false);
            // Connection happens after the switch, using whichever store the chosen branch
            // assigned.
            store.connect(username, password);
        } catch (AuthenticationFailedException e) {
            e.printStackTrace();
            System.out.println("账号或密码错误!");
        } catch (MessagingException e) {
            e.printStackTrace();
            System.out.println("连接服务器失败，请稍后重试！");
        }

        return store;
    }

    public void setNavigation(NavigationModel.Navigation navigation){
        this.navigation = navigation;
    }

    public NavigationModel.Navigation getNavigation() {
        return navigation;
    }

    /**
     * 重新打开文件夹
     *
     */
    public IMAPFolder reopenFolder() {
        try {
            this.folder.open(Folder.READ_WRITE);
        } catch (MessagingException e) {

            e.printStackTrace();
            return null;
        }
        return this.folder;
    }

    /**
     * 获得邮箱文件夹
     *
     * @param foldername
     */
    public IMAPFolder getFolder(String foldername) {

        if(foldername == null) {
            return null;
        }

        IMAPFolder folder = null;
        FolderType folderType= new FolderType(userDetail.username);

        // 如果没连接，进行连接。
        if(store == null || !store.isConnected()){
            LOG.d("开始登陆了··");
            store = doLogin(2, true);
           // doLogin returns the store even when connect failed, so the connection state has to be
           // checked here.
           if (!store.isConnected()){
               LOG.e("连接失败了");
               return null ;    // 连接不成功。
           }
        }

        try {
            // Every branch of the chain below assigns folder, so this value is always replaced.
            // This call only matters when it throws, which ends the method early with null.
            folder = (IMAPFolder) store.getDefaultFolder();
        } catch (MessagingException e) {
            LOG.e("获取文件夹失败了 ： "+e);
            return null;
        }

        try {
            if(folderType.SENT_MESSAGES.equals(foldername)){
                folder = (IMAPFolder) store.getFolder(folderType.SENT_MESSAGES);
            }else if(folderType.DRAFTS.equals(foldername)){
                folder = (IMAPFolder) store.getFolder(folderType.DRAFTS);
            }else if(folderType.DELETED_MESSAGES.equals(foldername)){
                folder = (IMAPFolder) store.getFolder(folderType.DELETED_MESSAGES);
            }else if(folderType.JUNK.equals(foldername)) {
                folder = (IMAPFolder) store.getFolder(folderType.JUNK);
            }else if(folderType.OTHER.equals(foldername)){
                folder = (IMAPFolder) store.getFolder(folderType.OTHER);
            }else if(folderType.INBOX.equals(foldername)){
                folder = (IMAPFolder) store.getFolder("INBOX");
            }else {
                // A name that matches none of the known folder kinds yields null rather than an
                // arbitrary server folder.
                folder =  null ;
            }

        } catch (MessagingException e) {
            LOG.e("获取 " + foldername + " 失败 ！ " + e);
            folder = null;
        }

        // Stored even when null, so a later reopenFolder sees the result of this lookup and not an
        // earlier one.
        this.folder = folder;
        return folder;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
