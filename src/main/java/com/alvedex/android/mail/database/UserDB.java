/*
 * Keeps one mail client's local data in SQLite through the BaseDB helper: accounts, contacts,
 * folders, mail list rows and mail bodies, each in its own table. Writers upsert by first trying
 * an UPDATE keyed on natural columns (username, uuid, navId, email) and inserting only when no row
 * changed. Readers map each cursor row to a data object with a private parse method and close the
 * cursor. A mail list row points at its folder through the folder row's _id, and a body row points
 * at its list row through foreign_id, so moveMail and deleteMail(long) touch both tables. Most
 * methods are synchronized on the instance.
 */
package com.alvedex.android.mail.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.AlvedexConst;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexContacts;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.EventModel;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.model.MailVerifyModel;
import com.alvedex.android.mail.model.MailVerifyRecord;
import com.alvedex.android.mail.model.ServerDetail;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.alvedex.android.mail.util.AccountUtil;
import com.alvedex.android.mail.util.LOG;
import com.torrivia.android.basic.plugin.database.BaseDB;
import com.torrivia.android.basic.util.JsonUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Builds SQL and maps rows only; query, update, insertOrThrow, delete, execSQL and the transaction
 * calls used throughout are inherited, not defined in this class.
 */
public class UserDB extends BaseDB {

    private static final String DB_NAME = "com_alvedex_android_mail_user.db";
    /**
     * Schema version handed to the base helper by the constructor; the upgrade hook below discards
     * table contents instead of migrating them, so any change here costs users their stored data.
     */
    private static final int VERSION = 21;

    /**
     * Account table: in practice one row per login, since every lookup, update and upsert here
     * matches on the account (username) column rather than on account_id.
     */
    public static String ACCOUNT_TABLE_NAME = "app_mail_account"; // 账号表
    /**
     * Matched only by the delete-by-user-id methods; the insert paths in this class identify rows
     * by username.
     */
    public static String ACCOUNT_ID = "account_id";
    public static String ACCOUNT_NAME = "account";
    /**
     * pwd, receive_pwd and send_pwd are three separate password columns; the password-only update
     * writes the same value into all three.
     */
    public static String ACCOUNT_PWD = "pwd";
    /**
     * Filled from AccountUtil.getMailTypeByEmail in insertAccountDetail or from the caller's
     * mailType elsewhere, and used to pick default IMAP and SMTP hosts.
     */
    public static String ACCOUNT_MAIL_TYPE = "mail_type";
    /**
     * Compared with MailAccountType constants in parseAccount and updateMailList, and with the
     * literal 1 in getHYYAccountList.
     */
    public static String ACCOUNT_PROTOCOL_TYPE = "protocol_type";
    public static String ACCOUNT_ORDER = "account_order";
    /**
     * Holds 1 for the current account and 0 otherwise; setDefaultAccount and doChangeAccountStatus
     * clear it on every row before setting one, and the readers take the first row holding 1.
     */
    public static String ACCOUNT_IS_DEFAULT = "is_default";
    public static String ACCOUNT_RECEIVE_SERVER_TYPE = "receive_server_type";
    public static String ACCOUNT_RECEIVE_SERVER = "receive_server";
    public static String ACCOUNT_RECEIVE_USER = "receive_user";
    public static String ACCOUNT_RECEIVE_PWD = "receive_pwd";
    public static String ACCOUNT_RECEIVE_PORT = "receive_port";
    /**
     * Both isssl columns store 1 or 0; parseAccount reads any non-zero value as true.
     */
    public static String ACCOUNT_RECEIVE_ISSSL = "receive_isssl";
    /**
     * The stored column name is send_serve; always build SQL from this constant rather than typing
     * the name.
     */
    public static String ACCOUNT_SEND_SERVER = "send_serve";
    public static String ACCOUNT_SEND_USER = "send_user";
    public static String ACCOUNT_SEND_PWD = "send_pwd";
    public static String ACCOUNT_SEND_PORT = "send_port";
    public static String ACCOUNT_SEND_ISSSL = "send_isssl";
    /**
     * sessionid and token are written only by setToken; parseAccount copies token into tokenCookie
     * but reads neither sessionid nor token_time.
     */
    public static String ACCOUNT_SESSION_ID = "sessionid";
    public static String ACCOUNT_TOKEN = "token";
    public static String ACCOUNT_TOKEN_TIME = "token_time";
    public static String ACCOUNT_NICKNAME = "nickname";
    public static String ACCOUNT_SIGN = "sign";
    /**
     * Written by setCurFolder and read by getCuFolder; parseAccount does not load it into the
     * account object.
     */
    public static String ACCOUNT_CUR_FOLDER = "cur_folder";

    /**
     * Mail list table: one header row per mail per folder, with summary fields and flags but no
     * body.
     */
    public static String MAIL_HYY_LIST_TABLE_NAME = "app_mail_hyy_list"; // 邮件列表
    /**
     * Mail body table: full content of one mail, linked to its list row through foreign_id.
     */
    public static String MAIL_BODY_LIST_TABLE_NAME = "app_mailbody_list"; // 邮件详细列表


    /**
     * Contacts table; insertContract treats email plus type as the key, so one address can appear
     * once per type.
     */
    public static String CONTACTS_TABLE_NAME = "contacts"; // 联系人列表
    public static String CONTACTS_TYPE = "type";
    public static String CONTACTS_STARID = "starId";
    public static String CONTACTS_UUID = "uuid";
    public static String CONTACTS_NICK_NAME = "nick";
    public static String CONTACTS_EMAIL = "email";
    public static String CONTACTS_TIME = "contact_time";
    public static String CONTACTS_DEPARTMENT = "partment";
    public static String CONTACTS_PORTRAIT = "portrait";


    public static String MAILS_UID = "uid";
    public static String MAILS_UUID = "uuid";
    public static String MAILS_DISPLAY_SIZE = "display_size";
    public static String MAILS_SENDER = "sender";
    public static String MAILS_SUBJECT = "subject";
    public static String MAILS_SUMMARY = "summary";
    public static String MAILS_IS_SEEN = "is_seen";
    public static String MAILS_IS_ATTACH = "is_attach";


    /**
     * Columns of the mail list table. The id column holds the account username rather than a
     * numeric key; _id is the row key and folderId holds the _id of the folder row.
     */
    public static String MAILS_HYY_UUID = "uuid";
    public static String MAILS_HYY_ID = "id";
    public static String MAILS_HYY_FLAG = "flag";
    public static String MAILS_HYY_TIME = "time";
    /**
     * INTEGER column used for every ORDER BY and time-range filter on mails; the time column
     * beside it is a separate text value.
     */
    public static String MAILS_HYY_TIMESTAMP = "timestamp";
    public static String MAILS_HYY_SENDER = "sender";
    public static String MAILS_HYY_RECIPIENT = "recipient";
    public static String MAILS_HYY_SUBJECT = "subject";
    public static String MAILS_HYY_SUMMARY = "summary";
    public static String MAILS_HYY_LABEL = "label";
    public static String MAILS_HYY_MAILDIR = "maildir";
    public static String MAILS_HYY_IS_TOP = "is_top";
    public static String MAILS_HYY_IS_ATTACH = "is_attach";
    /**
     * Like the other flag columns it is declared varchar but written and read as integers;
     * SQLite's type affinity lets getInt convert the stored value back.
     */
    public static String MAILS_HYY_IS_SEEN = "is_seen";
    public static String MAILS_HYY_IS_REPLIED = "is_replied";
    public static String MAILS_HYY_IS_PASSED = "is_passed";
    public static String MAILS_HYY_EVENT_ID = "event_Id";
    public static String MAILS_HYY_DISPLAYTIME = "displayTime";
    public static String MAILS_HYY_DISPLAYSIZE = "displaySize";
    /**
     * Holds the _id of a row in the folder table, so changing a folder's _id orphans its mails.
     */
    public static String MAILS_HYY_FR_ID = "folderId";
    public static String MAILS_HYY_FOLDER_NAME = "folderName";
    public static String MAILS_HYY_TABLENAME = "tableName";
    public static String MAILS_MAIL_TYPE = "mail_type"; //邮箱类型
    /**
     * Integer send status, written from AlvedexMail.sendStatus by saveHyyMailList and directly by
     * updateMailStatus.
     */
    public static String MAILS_MAIL_STATUS = "mail_status";//邮件发送状态
    /**
     * Same string as MAILS_HYY_TIMESTAMP; deleteMailList uses this constant against the mail list
     * table.
     */
    public static String MAILS_TIMESTAMP = "timestamp";

    /**
     * Folder table; saveFolderList treats folderId plus account_id as the key.
     */
    public static String FOLDER_LIST_TABLE_NAME = "app_folder_list"; // 文件夹列表
    /**
     * Holds the account username, matching the id column of the mail list table.
     */
    public static String FOLDERS_ACCOUNT_ID = "account_id";
    public static String FOLDERS_FOLDER_ID = "folderId";
    public static String FOLDERS_FOLDER_NAME = "folderName";
    public static String FOLDERS_TABLE_NAME = "tableName";
    public static String FOLDERS_UNREAD_COUNT = "unreadCount";
    public static String FOLDERS_TOTAL_COUNT = "totalCount";
    public static String FOLDERS_USED_SPACE = "usedSpace";
    /**
     * Text column compared against string literals such as '0' and '3'; getUnReadCountByType and
     * getMailListByFolderType filter on it, and ordering on it is textual.
     */
    public static String FOLDERS_TYPE = "type";  
    /**
     * Integer from FolderTypeEnum.intValue(); findFolder, getLocalUnreadCountByType and
     * getMailCountFolderType filter on this column, not on type.
     */
    public static String FOLDERS_FOLDER_TYPE = "folder_type";  // FolderTypeEnum
    public static String FOLDERS_SORT = "sort";
    public static String FOLDERS_COLOR = "color";
    /**
     * Written only by the updateFolderUpdatedTime methods; saveFolderList leaves it unchanged on
     * update and unset on insert.
     */
    public static String FOLDERS_UPDATED_TIME = "updatedTime";

    /**
     * Holds the _id of the mail list row this body belongs to; moveMail, deleteMail(long) and
     * getMailDetailByHeadId find bodies through it.
     */
    public static String BODYS_MAIL_FR_ID = "foreign_id";
    public static String BODYS_MAIL_UUID = "uuid";
    public static String BODYS_MAIL_ID = "mail_id";
    public static String BODYS_ACCOUNT_ID = "account_id";
    public static String BODYS_FOLDER_NAME = "folder_name";
    public static String BODYS_EVENT_STARTTIME = "event_startTime";
    public static String BODYS_EVENT_ENDTIME = "event_endTime";
    public static String BODYS_EVENT_LOCATION = "event_location";
    public static String BODYS_HYPERTEXT = "hyperText";
    public static String BODYS_PLAINTEXT = "plainText";
    public static String BODYS_SUBJECT = "subject";
    public static String BODYS_SENDTIME = "sendTime";
    /**
     * mail_from, mail_to, mail_cc and mail_bcc each store a JSON array of MailAddress built by
     * JsonUtil.
     */
    public static String BODYS_MAIL_FROM = "mail_from";
    public static String BODYS_MAIL_TO = "mail_to";
    public static String BODYS_MAIL_CC = "mail_cc";
    public static String BODYS_MAIL_BCC = "mail_bcc";
    /**
     * JSON of an EventModel, decoded with fromJson in parseMailDetail.
     */
    public static String BODYS_EVENT = "event";
    /**
     * JSON array of AttachmentModel; an empty value leaves the parsed field unassigned.
     */
    public static String BODYS_ATTACHMENTS = "attachments";
    public static String BODYS_EMLFILE = "emlfile";
    public static String BODYS_IS_DRAFT = "isdraft";
    public static String BODYS_ALVEDEX_FLAG = "alvedexFlag";
    /**
     * Stores 1 or 0; parseMailDetail reads exactly 1 as true.
     */
    public static String BODYS_IS_DEARYPT = "isdecrypt";
    public static String BODYS_IS_RECEIPT = "receipt";
    public static String BODYS_VERIFYID = "alvedexVerifyId";
    public static String BODYS_BURNID = "alvedexBurnId";
    /**
     * mailVerifyRecords is a JSON array of MailVerifyRecord and mailVerifyMaillist a single JSON
     * MailVerifyModel.
     */
    public static String BODYS_MAILVERIFYRECORDS = "mailVerifyRecords";
    public static String BODYS_MAILVERIFYMODEL = "mailVerifyMaillist";


    /**
     * Instance logger used by the move, save and label methods; other methods log through the
     * static LOG utility instead.
     */
    Logger log = Logger.getLogger(UserDB.class);
    /**
     * Name of the autoincrement primary key shared by all five tables.
     */
    public String _ID = "_id";


    /**
     * The file name comes from the caller, so each dbName gives a separate database at the same
     * schema VERSION.
     */
    public UserDB(Context c, String dbName) {
        super(c, dbName, VERSION);
    }

    /**
     * Creates all five tables; each statement uses CREATE TABLE IF NOT EXISTS, so running it
     * against a database that already has them leaves their rows alone.
     */
    @Override
    public synchronized void onDataBaseCreate(SQLiteDatabase db) {
        db.execSQL(getCreateAccountSQL());
        db.execSQL(createContactsTable());
        db.execSQL(createFolderListTable());
        db.execSQL(createMailBodyTable());
        db.execSQL(createHyyMailListTable());
    }

    @Override
    public synchronized void onDataBaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(" DROP TABLE IF EXISTS " + ACCOUNT_TABLE_NAME);
        db.execSQL(getCreateAccountSQL());
        db.execSQL(" DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME);
        db.execSQL(createContactsTable());
        db.execSQL(" DROP TABLE IF EXISTS " + FOLDER_LIST_TABLE_NAME);
        db.execSQL(createFolderListTable());
        db.execSQL(" DROP TABLE IF EXISTS " + MAIL_BODY_LIST_TABLE_NAME);
        db.execSQL(createMailBodyTable());
        db.execSQL(" DROP TABLE IF EXISTS " + MAIL_HYY_LIST_TABLE_NAME);
        db.execSQL(createHyyMailListTable());
    }

    /**
     * Does nothing on downgrade; tables and rows are left as they are.
     */
    @Override
    public synchronized void onDataBaseDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Builds the account table DDL. SQLite treats varchar(n) and int(10) as type-affinity hints,
     * so the stated lengths are not enforced.
     */
    private String getCreateAccountSQL() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS " + ACCOUNT_TABLE_NAME + " (");
        sql.append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(ACCOUNT_ID + " varchar (32), ");
        sql.append(ACCOUNT_NAME + " varchar (255), ");
        sql.append(ACCOUNT_PWD + " varchar (1024), ");
        sql.append(ACCOUNT_MAIL_TYPE + " int(10), ");
        sql.append(ACCOUNT_PROTOCOL_TYPE + " int(10), ");
        sql.append(ACCOUNT_ORDER + " int(10), ");
        sql.append(ACCOUNT_IS_DEFAULT + " int(10), ");
        sql.append(ACCOUNT_RECEIVE_SERVER_TYPE + " int(10), ");
        sql.append(ACCOUNT_RECEIVE_SERVER + " varchar (255), ");
        sql.append(ACCOUNT_RECEIVE_USER + " varchar (255), ");
        sql.append(ACCOUNT_RECEIVE_PWD + " varchar (1024), ");
        sql.append(ACCOUNT_RECEIVE_PORT + " int(10), ");
        sql.append(ACCOUNT_RECEIVE_ISSSL + " int(10), ");
        sql.append(ACCOUNT_SEND_SERVER + " varchar (255), ");
        sql.append(ACCOUNT_SEND_USER + " varchar (255), ");
        sql.append(ACCOUNT_SEND_PWD + " varchar (1024), ");
        sql.append(ACCOUNT_SEND_PORT + " int(10), ");
        sql.append(ACCOUNT_SEND_ISSSL + " int(10), ");
        sql.append(ACCOUNT_SESSION_ID + " varchar (512), ");
        sql.append(ACCOUNT_TOKEN + " varchar (512), ");
        sql.append(ACCOUNT_TOKEN_TIME + " int(10), ");
        sql.append(ACCOUNT_NICKNAME + " varchar(255), ");
        sql.append(ACCOUNT_SIGN + " varchar(255), ");
        // The final column carries no trailing comma before the closing parenthesis; adding a
        // column means adding a comma to this line.
        sql.append(ACCOUNT_CUR_FOLDER + " varchar(255) ");
        sql.append(" )");
        return sql.toString();
    }


    /**
     * Builds the contacts DDL; there is no unique constraint, so the email-and-type key is kept
     * only by insertContract's update-then-insert.
     */
    private String createContactsTable() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(CONTACTS_TABLE_NAME + " ( ");
        sql.append(_ID + " integer PRIMARY KEY autoincrement, ");
        sql.append(CONTACTS_TYPE + " integer, ");
        sql.append(CONTACTS_STARID + " varchar, ");
        sql.append(CONTACTS_NICK_NAME + " varchar, ");
        sql.append(CONTACTS_EMAIL + " varchar, ");
        sql.append(CONTACTS_UUID + " varchar, ");
        sql.append(CONTACTS_PORTRAIT + " varchar, ");
        sql.append(CONTACTS_TIME + " integer, ");
        sql.append(CONTACTS_DEPARTMENT + " varchar(500) ");
        sql.append(" )");
        return sql.toString();
    }


    /**
     * Builds the mail list DDL with no unique constraint; uniqueness of username, uuid and folder
     * rests on saveHyyMailList's update-then-insert.
     */
    private String createHyyMailListTable() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(MAIL_HYY_LIST_TABLE_NAME + " ( ");
        sql.append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(MAILS_HYY_UUID + " varchar(500), ");
        sql.append(MAILS_HYY_ID + " varchar(500), ");
        sql.append(MAILS_HYY_FLAG + " varchar(500), ");
        sql.append(MAILS_HYY_TIME + " varchar(500), ");
        sql.append(MAILS_HYY_TIMESTAMP + " INTEGER, ");
        sql.append(MAILS_HYY_SENDER + " varchar(500), ");
        sql.append(MAILS_HYY_RECIPIENT + " varchar(500), ");
        sql.append(MAILS_HYY_SUBJECT + " varchar(500), ");
        sql.append(MAILS_HYY_SUMMARY + " varchar(500), ");
        sql.append(MAILS_HYY_LABEL + " varchar(500), ");
        sql.append(MAILS_HYY_MAILDIR + " varchar(500), ");
        sql.append(MAILS_HYY_IS_TOP + " varchar(500), ");
        sql.append(MAILS_HYY_IS_ATTACH + " varchar(500), ");
        // The DEFAULT 0 matters because saveHyyMailList omits is_seen for POP accounts, so newly
        // inserted POP rows start unread.
        sql.append(MAILS_HYY_IS_SEEN + " varchar(500) DEFAULT 0, ");
        sql.append(MAILS_HYY_IS_REPLIED + " varchar(500), ");
        sql.append(MAILS_HYY_IS_PASSED + " varchar(500), ");
        sql.append(MAILS_HYY_EVENT_ID + " varchar(500), ");
        sql.append(MAILS_HYY_DISPLAYTIME + " varchar(500), ");
        sql.append(MAILS_HYY_DISPLAYSIZE + " varchar(500), ");
        sql.append(MAILS_HYY_FR_ID + " INTEGER, ");
        sql.append(MAILS_HYY_FOLDER_NAME + " varchar(500), ");
        sql.append(MAILS_HYY_TABLENAME + " varchar(500), ");
        sql.append(MAILS_MAIL_STATUS + " INTEGER, ");
        sql.append(MAILS_MAIL_TYPE + " INTEGER");
        sql.append(" )");
        return sql.toString();
    }

    /**
     * Builds the folder DDL; usedSpace is declared int but read back with getString in
     * parseFolder.
     */
    private String createFolderListTable() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(FOLDER_LIST_TABLE_NAME + " ( ");
        sql.append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(FOLDERS_ACCOUNT_ID + " varchar, ");
        sql.append(FOLDERS_FOLDER_ID + " varchar, ");
        sql.append(FOLDERS_FOLDER_NAME + " varchar, ");
        sql.append(FOLDERS_TABLE_NAME + " varchar, ");
        sql.append(FOLDERS_UNREAD_COUNT + " int, ");
        sql.append(FOLDERS_TOTAL_COUNT + " int, ");
        sql.append(FOLDERS_USED_SPACE + " int, ");
        sql.append(FOLDERS_TYPE + " varchar, ");
        sql.append(FOLDERS_FOLDER_TYPE + " int, ");
        sql.append(FOLDERS_COLOR + " varchar, ");
        sql.append(FOLDERS_SORT + " varchar,");
        sql.append(FOLDERS_UPDATED_TIME + " int");
        sql.append(" )");
        return sql.toString();
    }


    /**
     * Builds the body DDL; the address, event, attachment and verification columns hold JSON text
     * rather than separate tables.
     */
    private String createMailBodyTable() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(MAIL_BODY_LIST_TABLE_NAME + " ( ");
        sql.append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(BODYS_MAIL_FR_ID + " INTEGER, ");
        sql.append(BODYS_MAIL_UUID + " varchar(500), ");
        sql.append(BODYS_MAIL_ID + " varchar(500), ");
        sql.append(BODYS_ACCOUNT_ID + " varchar(500), ");
        sql.append(BODYS_FOLDER_NAME + " varchar(500), ");
        sql.append(BODYS_EVENT_STARTTIME + " varchar(500), ");
        sql.append(BODYS_EVENT_ENDTIME + " varchar(500), ");
        sql.append(BODYS_EVENT_LOCATION + " varchar(500), ");
        sql.append(BODYS_EVENT + " varchar, ");
        sql.append(BODYS_HYPERTEXT + " varchar(500), ");
        sql.append(BODYS_PLAINTEXT + " varchar(500), ");
        sql.append(BODYS_SUBJECT + " varchar(500), ");
        sql.append(BODYS_SENDTIME + " varchar(200), ");
        sql.append(BODYS_MAIL_FROM + " varchar(200), ");
        sql.append(BODYS_MAIL_TO + " varchar(200),");
        sql.append(BODYS_MAIL_CC + " varchar(200),");
        sql.append(BODYS_MAIL_BCC + " varchar(200),");
        sql.append(BODYS_EMLFILE + " varchar,");
        sql.append(BODYS_IS_DRAFT + " Integer,");
        sql.append(BODYS_ALVEDEX_FLAG + " varchar,");
        sql.append(BODYS_IS_DEARYPT + " Integer,");
        sql.append(BODYS_IS_RECEIPT + " Integer,");
        sql.append(BODYS_ATTACHMENTS + " varchar,");
        sql.append(BODYS_BURNID + " varchar,");
        sql.append(BODYS_VERIFYID + " varchar,");
        sql.append(BODYS_MAILVERIFYRECORDS + " varchar,");
        sql.append(BODYS_MAILVERIFYMODEL + " varchar");
        sql.append(" )");
        return sql.toString();
    }

    /**
     * 转换用户基本数据
     */
    private synchronized AlvedexAccount parseAccount(Cursor cursor) {
        // Maps the row under the cursor to an AlvedexAccount; the caller positions the cursor.
        // Fields with no column here (refUserId, domainId, domainName, maildir, jsoncontent,
        // userstatus) are set to empty strings or 0.
        AlvedexAccount account = new AlvedexAccount();
        account._id = cursor.getInt(cursor.getColumnIndex(_ID));
        account.mailType = cursor.getInt(cursor.getColumnIndex(ACCOUNT_MAIL_TYPE));
        account.protocolType = cursor.getInt(cursor.getColumnIndex(ACCOUNT_PROTOCOL_TYPE));
        account.userId = cursor.getString(cursor.getColumnIndex(ACCOUNT_ID));
        account.refUserId = "";
        account.username = cursor.getString(cursor.getColumnIndex(ACCOUNT_NAME));
        account.password = cursor.getString(cursor.getColumnIndex(ACCOUNT_PWD));
        account.fullName = cursor.getString(cursor.getColumnIndex(ACCOUNT_NICKNAME));
        // 协议类型 1 不读取收发服务器信息
        if (account.protocolType != MailAccountType.PROTOCOL_TYPE_HHY) {
            ServerDetail receiveServer = new ServerDetail();
            account.receiveServer = receiveServer;
            receiveServer.server = cursor.getString(cursor.getColumnIndex(ACCOUNT_RECEIVE_SERVER));
            receiveServer.port = cursor.getInt(cursor.getColumnIndex(ACCOUNT_RECEIVE_PORT));
            receiveServer.username = cursor.getString(cursor.getColumnIndex(ACCOUNT_RECEIVE_USER));
            receiveServer.password = cursor.getString(cursor.getColumnIndex(ACCOUNT_RECEIVE_PWD));
            // Any non-zero stored value reads as SSL on; NULL reads the same as 0 through getInt
            // on Android's SQLite cursor.
            receiveServer.isSsl = cursor.getInt(cursor.getColumnIndex(ACCOUNT_RECEIVE_ISSSL)) == 0 ? false : true;

            ServerDetail sendServer = new ServerDetail();
            account.sendServer = sendServer;
            sendServer.server = cursor.getString(cursor.getColumnIndex(ACCOUNT_SEND_SERVER));
            sendServer.port = cursor.getInt(cursor.getColumnIndex(ACCOUNT_SEND_PORT));
            sendServer.username = cursor.getString(cursor.getColumnIndex(ACCOUNT_SEND_USER));
            sendServer.password = cursor.getString(cursor.getColumnIndex(ACCOUNT_SEND_PWD));
            sendServer.isSsl = cursor.getInt(cursor.getColumnIndex(ACCOUNT_SEND_ISSSL)) == 0 ? false : true;
        }
        account.domainId = "";
        account.domainName = "";
        // Logged once per parsed row, so list queries log every account name.
        LOG.d("用户名 ：" + account.username);
        account.userstatus = 0;
        // Only a stored 1 counts as default; 0, NULL or any other number reads as false.
        account.isDefault = cursor.getInt(cursor.getColumnIndex(ACCOUNT_IS_DEFAULT)) == 1 ? true : false;
        account.tokenCookie = cursor.getString(cursor.getColumnIndex(ACCOUNT_TOKEN));
        account.maildir = "";
        account.jsoncontent = "";
        return account;
    }


    /**
     * Walks the cursor from its current position to the end, building one AlvedexMail per row.
     * Returns null only for a null cursor, otherwise a list, empty when no rows remain; the cursor
     * stays open for the caller to close.
     */
    public synchronized List<AlvedexMail> parseCursor2HyyMailList(Cursor cursor) {
        List<AlvedexMail> retObjs = null;
        if (cursor != null) {
            retObjs = new ArrayList<>();
            while (cursor.moveToNext()) {
                AlvedexMail bean = parseHyyMailBox(cursor);
                if (bean != null)
                    retObjs.add(bean);
            }
        }
        return retObjs;
    }

    /**
     * Same walk as parseCursor2HyyMailList but for folder rows; null only for a null cursor, and
     * closing is left to the caller.
     */
    public synchronized List<AlvedexFolder> parseCursor2FolderList(Cursor cursor) {
        List<AlvedexFolder> retObjs = null;
        if (cursor != null) {
            retObjs = new ArrayList<>();
            while (cursor.moveToNext()) {
                AlvedexFolder bean = parseFolder(cursor);
                if (bean != null)
                    retObjs.add(bean);
            }
        }
        return retObjs;
    }

    /**
     * Same walk for body rows; getMailDetail(String) uses it and then keeps only the first
     * element.
     */
    public synchronized List<AlvedexMailDetail> parseMailDetails(Cursor cursor) {
        List<AlvedexMailDetail> retObjs = null;
        if (cursor != null) {
            retObjs = new ArrayList<>();
            while (cursor.moveToNext()) {
                AlvedexMailDetail detail = parseMailDetail(cursor);
                if (detail != null)
                    retObjs.add(detail);
            }
        }
        return retObjs;
    }

    /**
     * Maps one mail list row; the id column goes into username, folderId into folderPid and
     * mail_status into sendStatus, while mail_type is not read.
     */
    private synchronized AlvedexMail parseHyyMailBox(Cursor cursor) {
        AlvedexMail retObj = new AlvedexMail();
        retObj._id = cursor.getLong(cursor.getColumnIndex(_ID));
        retObj.uuid = cursor.getString(cursor.getColumnIndex(MAILS_HYY_UUID));
        retObj.username = cursor.getString(cursor.getColumnIndex(MAILS_HYY_ID));
        retObj.flag = cursor.getString(cursor.getColumnIndex(MAILS_HYY_FLAG));
        retObj.time = cursor.getString(cursor.getColumnIndex(MAILS_HYY_TIME));
        retObj.timestamp = cursor.getLong(cursor.getColumnIndex(MAILS_HYY_TIMESTAMP));
        retObj.sender = cursor.getString(cursor.getColumnIndex(MAILS_HYY_SENDER));
        retObj.recipient = cursor.getString(cursor.getColumnIndex(MAILS_HYY_RECIPIENT));
        retObj.subject = cursor.getString(cursor.getColumnIndex(MAILS_HYY_SUBJECT));
        retObj.summary = cursor.getString(cursor.getColumnIndex(MAILS_HYY_SUMMARY));
        retObj.label = cursor.getString(cursor.getColumnIndex(MAILS_HYY_LABEL));
        retObj.maildir = cursor.getString(cursor.getColumnIndex(MAILS_HYY_MAILDIR));
        // The varchar flag columns read as integers; a NULL flag comes back as 0.
        retObj.is_top = cursor.getInt(cursor.getColumnIndex(MAILS_HYY_IS_TOP));
        retObj.is_attach = cursor.getInt(cursor.getColumnIndex(MAILS_HYY_IS_ATTACH));
        retObj.is_seen = cursor.getInt(cursor.getColumnIndex(MAILS_HYY_IS_SEEN));
        retObj.is_replied = cursor.getInt(cursor.getColumnIndex(MAILS_HYY_IS_REPLIED));
        retObj.is_passed = cursor.getInt(cursor.getColumnIndex(MAILS_HYY_IS_PASSED));
        retObj.event_Id = cursor.getString(cursor.getColumnIndex(MAILS_HYY_EVENT_ID));
        retObj.displayTime = cursor.getString(cursor.getColumnIndex(MAILS_HYY_DISPLAYTIME));
        retObj.displaySize = cursor.getString(cursor.getColumnIndex(MAILS_HYY_DISPLAYSIZE));
        retObj.tableName = cursor.getString(cursor.getColumnIndex(MAILS_HYY_TABLENAME));
        retObj.folderName = cursor.getString(cursor.getColumnIndex(MAILS_HYY_FOLDER_NAME));
        retObj.folderPid = cursor.getLong(cursor.getColumnIndex(MAILS_HYY_FR_ID));
        retObj.sendStatus = cursor.getInt(cursor.getColumnIndex(MAILS_MAIL_STATUS));
        return retObj;
    }


    /**
     * Returns the first row matching username, folder _id and uuid, the same three columns
     * saveHyyMailList matches on, or null when none matches or the query returns no cursor.
     */
    public synchronized AlvedexMail getMail(String userName, long folderPid, String uuid) {
        String sql = "select * from " + MAIL_HYY_LIST_TABLE_NAME + " where " + MAILS_HYY_ID + " = ? and " + MAILS_HYY_FR_ID + " = ? and " + MAILS_HYY_UUID + " = ? ";
        // folderPid is bound as text, e.g. 12 becomes "12"; SQLite applies the folderId column's
        // INTEGER affinity, so it still matches the stored 12.
        Cursor cursor = query(sql, new String[]{userName, "" + folderPid, uuid});
        AlvedexMail mail = null;
        if (cursor == null) {
            mail = null;
        } else {
            if (cursor.moveToNext()) {
                mail = parseHyyMailBox(cursor);
            }
            // Closed on both the found and the not-found path.
            cursor.close();
        }
        return mail;
    }

    /**
     * Looks up by the row's own _id, the value saveHyyMailList returns on insert.
     */
    public synchronized AlvedexMail getMail(long id) {
        String sql = "select * from " + MAIL_HYY_LIST_TABLE_NAME + " where " + _ID + " = ? ";
        Cursor cursor = query(sql, new String[]{id + ""});
        AlvedexMail mail = null;
        if (cursor == null) {
            mail = null;
        } else {
            if (cursor.moveToNext()) {
                mail = parseHyyMailBox(cursor);
            }
            cursor.close();
        }
        return mail;
    }


    /**
     * Maps one folder row; folderId goes into navId, account_id into username, folderName into
     * navName and color into navColor.
     */
    private synchronized AlvedexFolder parseFolder(Cursor cursor) {
        AlvedexFolder retobj = new AlvedexFolder();
        retobj._id = cursor.getLong(cursor.getColumnIndex(_ID));
        retobj.navId = cursor.getString(cursor.getColumnIndex(FOLDERS_FOLDER_ID));
        retobj.username = cursor.getString(cursor.getColumnIndex(FOLDERS_ACCOUNT_ID));
        retobj.navName = cursor.getString(cursor.getColumnIndex(FOLDERS_FOLDER_NAME));
        retobj.tableName = cursor.getString(cursor.getColumnIndex(FOLDERS_TABLE_NAME));
        retobj.unreadCount = cursor.getInt(cursor.getColumnIndex(FOLDERS_UNREAD_COUNT));
        retobj.totalCount = cursor.getInt(cursor.getColumnIndex(FOLDERS_TOTAL_COUNT));
        // Declared int in the table but read as a string, so a stored 1024 comes back as "1024".
        retobj.usedSpace = cursor.getString(cursor.getColumnIndex(FOLDERS_USED_SPACE));
        retobj.type = cursor.getString(cursor.getColumnIndex(FOLDERS_TYPE));
        retobj.folderType = cursor.getInt(cursor.getColumnIndex(FOLDERS_FOLDER_TYPE));
        retobj.sort = cursor.getString(cursor.getColumnIndex(FOLDERS_SORT));
        retobj.navColor = cursor.getString(cursor.getColumnIndex(FOLDERS_COLOR));
        retobj.updateTime = cursor.getLong(cursor.getColumnIndex(FOLDERS_UPDATED_TIME));
        return retobj;
    }

    /**
     * Maps one body row, decoding the JSON columns back into lists and models through JsonUtil.
     */
    private synchronized AlvedexMailDetail parseMailDetail(Cursor cursor) {
        AlvedexMailDetail retobj = new AlvedexMailDetail();
        retobj._id = cursor.getLong(cursor.getColumnIndex(_ID));
        retobj.foreignId = cursor.getLong(cursor.getColumnIndex(BODYS_MAIL_FR_ID));
        retobj.uuid = cursor.getString(cursor.getColumnIndex(BODYS_MAIL_UUID));
        retobj.mailId = cursor.getString(cursor.getColumnIndex(BODYS_MAIL_ID));
        retobj.accountId = cursor.getString(cursor.getColumnIndex(BODYS_ACCOUNT_ID));
        retobj.folderName = cursor.getString(cursor.getColumnIndex(BODYS_FOLDER_NAME));
        retobj.startTime = cursor.getString(cursor.getColumnIndex(BODYS_EVENT_STARTTIME));
        retobj.endTime = cursor.getString(cursor.getColumnIndex(BODYS_EVENT_ENDTIME));
        retobj.location = cursor.getString(cursor.getColumnIndex(BODYS_EVENT_LOCATION));
        retobj.hyperText = cursor.getString(cursor.getColumnIndex(BODYS_HYPERTEXT));
        retobj.plainText = cursor.getString(cursor.getColumnIndex(BODYS_PLAINTEXT));
        retobj.subject = cursor.getString(cursor.getColumnIndex(BODYS_SUBJECT));
        retobj.sendTime = cursor.getString(cursor.getColumnIndex(BODYS_SENDTIME));
        // The four address lists are decoded with no emptiness check, unlike attachments below.
        retobj.fromList = JsonUtil.getInstance().parseArray(cursor.getString(cursor.getColumnIndex(BODYS_MAIL_FROM)), MailAddress.class);
        retobj.toList = JsonUtil.getInstance().parseArray(cursor.getString(cursor.getColumnIndex(BODYS_MAIL_TO)), MailAddress.class);
        retobj.ccList = JsonUtil.getInstance().parseArray(cursor.getString(cursor.getColumnIndex(BODYS_MAIL_CC)), MailAddress.class);
        retobj.bccList = JsonUtil.getInstance().parseArray(cursor.getString(cursor.getColumnIndex(BODYS_MAIL_BCC)), MailAddress.class);
        retobj.event = JsonUtil.getInstance().fromJson(cursor.getString(cursor.getColumnIndex(BODYS_EVENT)), EventModel.class);
        retobj.emlFileName = cursor.getString(cursor.getColumnIndex(BODYS_EMLFILE));
        // Each of the three boolean columns reads as true only when it holds exactly 1.
        retobj.isDraft = cursor.getInt(cursor.getColumnIndex(BODYS_IS_DRAFT)) == 1 ? true : false;
        retobj.alvedexFlag = cursor.getString(cursor.getColumnIndex(BODYS_ALVEDEX_FLAG));
        retobj.isDecrypt = cursor.getInt(cursor.getColumnIndex(BODYS_IS_DEARYPT)) == 1 ? true : false;
        retobj.acknowledgme = cursor.getInt(cursor.getColumnIndex(BODYS_IS_RECEIPT)) == 1 ? true : false;
        String attchmentsJson = cursor.getString(cursor.getColumnIndex(BODYS_ATTACHMENTS));
        // Parsed only when the JSON text is non-empty; otherwise attachments keeps the value
        // AlvedexMailDetail starts with.
        if (!TextUtils.isEmpty(attchmentsJson)) {
            retobj.attachments = JsonUtil.getInstance().parseArray(attchmentsJson, AttachmentModel.class);
        }
        retobj.alvedexBurnId = cursor.getString(cursor.getColumnIndex(BODYS_BURNID));
        retobj.alvedexVerifyId = cursor.getString(cursor.getColumnIndex(BODYS_VERIFYID));
        String mailVerifyRecordsJson = cursor.getString(cursor.getColumnIndex(BODYS_MAILVERIFYRECORDS));
        if (!TextUtils.isEmpty(mailVerifyRecordsJson)) {
            retobj.mailVerifyRecords = JsonUtil.getInstance().parseArray(mailVerifyRecordsJson, MailVerifyRecord.class);
        }
        // Decoded without the emptiness check applied to the verify records above.
        retobj.mailVerifyMaillist = JsonUtil.getInstance().fromJson(cursor.getString(cursor.getColumnIndex(BODYS_MAILVERIFYMODEL)), MailVerifyModel.class);
        return retobj;
    }

    /**
     * 仅仅用户更新用户固定数据
     */
    private synchronized boolean updateAccountData(AlvedexAccount account) {
        // Rewrites an existing row found by username with the account's types, password, server
        // details and default flag. Returns true when the row existed and update did not return
        // -1, and false for an unknown username, which is how insertAccountByType(AlvedexAccount)
        // decides to insert instead.
        boolean result = false;
        String accountSql = "select * from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_NAME + " = ?";
        Cursor cursor = query(accountSql, new String[]{account.username});
        int updateCol = -1;
        if (cursor != null) {
            // Existence check only; the row contents are not read.
            if (cursor.getCount() > 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(ACCOUNT_MAIL_TYPE, account.mailType);
                contentValues.put(ACCOUNT_PROTOCOL_TYPE, account.protocolType);
                contentValues.put(ACCOUNT_PWD, account.password);
                // Seeds receive_server with the IMAP host for the mail type; when receiveServer is
                // present the next line replaces it, so the default survives only for accounts
                // with no receive details.
                contentValues.put(ACCOUNT_RECEIVE_SERVER, AccountUtil.getImapServerByType(account.mailType));
                if (account.receiveServer != null) {
                    contentValues.put(ACCOUNT_RECEIVE_SERVER, account.receiveServer.server);
                    contentValues.put(ACCOUNT_RECEIVE_USER, account.receiveServer.username);
                    contentValues.put(ACCOUNT_RECEIVE_PWD, account.receiveServer.password);
                    contentValues.put(ACCOUNT_RECEIVE_PORT, account.receiveServer.port);
                    contentValues.put(ACCOUNT_RECEIVE_ISSSL, account.receiveServer.isSsl ? 1 : 0);
                }
                if (account.sendServer != null) {
                    contentValues.put(ACCOUNT_SEND_SERVER, account.sendServer.server);
                    contentValues.put(ACCOUNT_SEND_USER, account.sendServer.username);
                    contentValues.put(ACCOUNT_SEND_PWD, account.sendServer.password);
                    contentValues.put(ACCOUNT_SEND_PORT, account.sendServer.port);
                    contentValues.put(ACCOUNT_SEND_ISSSL, account.sendServer.isSsl ? 1 : 0);
                }
                // Rewrites the default flag from the object, so updating an account can also clear
                // or set its default status.
                contentValues.put(ACCOUNT_IS_DEFAULT, account.isDefault ? 1 : 0);
                updateCol = update(ACCOUNT_TABLE_NAME,
                        contentValues,
                        new String(ACCOUNT_NAME + " = ?"),
                        new String[]{account.username});
                if (updateCol != -1) {
                    LOG.d("更新用户数据成功");
                }
            }
            cursor.close();
            // Stays false both when the username has no row and when update returns -1.
            result = updateCol == -1 ? false : true;
        }
        return result;
    }


    /**
     * Tries updateAccountData first and inserts only when no row with that username exists. A new
     * row is always marked default, and other rows keep their is_default value; setDefaultAccount
     * and doChangeAccountStatus are the methods that clear the others.
     */
    public synchronized boolean insertAccountByType(AlvedexAccount account) {
        boolean result = false;
        if (!updateAccountData(account)) {
            beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put(ACCOUNT_MAIL_TYPE, account.mailType);
            contentValues.put(ACCOUNT_PROTOCOL_TYPE, account.protocolType);
            contentValues.put(ACCOUNT_NAME, account.username);
            contentValues.put(ACCOUNT_PWD, account.password);
            contentValues.put(ACCOUNT_NICKNAME, account.fullName);
            if (account.receiveServer != null) {
                contentValues.put(ACCOUNT_RECEIVE_SERVER, account.receiveServer.server);
                contentValues.put(ACCOUNT_RECEIVE_USER, account.receiveServer.username);
                contentValues.put(ACCOUNT_RECEIVE_PWD, account.receiveServer.password);
                contentValues.put(ACCOUNT_RECEIVE_PORT, account.receiveServer.port);
                contentValues.put(ACCOUNT_RECEIVE_ISSSL, account.receiveServer.isSsl ? 1 : 0);
            }
            if (account.sendServer != null) {
                contentValues.put(ACCOUNT_SEND_SERVER, account.sendServer.server);
                contentValues.put(ACCOUNT_SEND_USER, account.sendServer.username);
                contentValues.put(ACCOUNT_SEND_PWD, account.sendServer.password);
                contentValues.put(ACCOUNT_SEND_PORT, account.sendServer.port);
                contentValues.put(ACCOUNT_SEND_ISSSL, account.sendServer.isSsl ? 1 : 0);
            }
            contentValues.put(ACCOUNT_IS_DEFAULT, 1);
            long row = -1;
            try {
                // A failing insert is printed and swallowed; row stays -1, so the method returns
                // false instead of throwing.
                row = insertOrThrow(ACCOUNT_TABLE_NAME, null, contentValues);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            // Reached on both success and failure because the insert exception is caught above.
            endTransaction();
            result = row == -1 ? false : true;

        }
        return result;
    }

    /**
     * Returns the account's folder whose navId is the TOSEND folder name, creating and saving it
     * first when absent.
     */
    public synchronized AlvedexFolder createToSendFolder(String username) {
        AlvedexFolder folder = getFolderByNavId(username, FolderTypeEnum.TOSEND.getFolderName());
        if (folder == null) {
            AlvedexFolder toSendFolder = new AlvedexFolder();
            // Set only on the returned object; saveFolderList does not write the updatedTime
            // column.
            toSendFolder.updateTime = Long.MAX_VALUE;
            toSendFolder.folderType = FolderTypeEnum.TOSEND.intValue();
            toSendFolder.navId = FolderTypeEnum.TOSEND.getFolderName();
            toSendFolder.navName = "待发送";
            toSendFolder.username = username;
            // Stored in the text type column, so filters on type such as getLabelFolders do not
            // match this folder.
            toSendFolder.type = "9";
            // Saved through the shared MailApplication.userDB instance; because the folder was
            // just found missing, saveFolderList takes its insert path and returns the new row id
            // used as _id.
            toSendFolder._id = MailApplication.userDB.saveFolderList(toSendFolder);
            folder = toSendFolder;
        }
        return folder;
    }

    /**
     * Refreshes only the passwords of an existing account, otherwise inserts a row whose receive
     * and send servers are derived from mailType. The token argument is passed on but stored by
     * neither path.
     */
    public synchronized boolean insertAccountByType(int mailType, int protocolType, String username, String password, String token) {
        boolean result = false;
        if (!updateAccountData(username, password, token)) {
            beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put(ACCOUNT_MAIL_TYPE, mailType);
            contentValues.put(ACCOUNT_PROTOCOL_TYPE, protocolType);
            contentValues.put(ACCOUNT_NAME, username);
            contentValues.put(ACCOUNT_PWD, password);

            // Receive host comes from AccountUtil by mail type, and the login user and password
            // are the account's own.
            contentValues.put(ACCOUNT_RECEIVE_SERVER, AccountUtil.getImapServerByType(mailType));
            contentValues.put(ACCOUNT_RECEIVE_USER, username);
            contentValues.put(ACCOUNT_RECEIVE_PWD, password);
            // 993 is the standard port for IMAP over implicit TLS, matching the SSL flag set on
            // the next line.
            contentValues.put(ACCOUNT_RECEIVE_PORT, 993);
            contentValues.put(ACCOUNT_RECEIVE_ISSSL, 1);

            contentValues.put(ACCOUNT_SEND_SERVER, AccountUtil.getSmtpServerByType(mailType));
            contentValues.put(ACCOUNT_SEND_USER, username);
            contentValues.put(ACCOUNT_SEND_PWD, password);
            // 465 is the standard port for SMTP submission over implicit TLS, again with SSL on.
            contentValues.put(ACCOUNT_SEND_PORT, 465);
            contentValues.put(ACCOUNT_SEND_ISSSL, 1);

            // Like the other insert that takes an account object, the new row becomes default
            // without clearing other rows' flags.
            contentValues.put(ACCOUNT_IS_DEFAULT, 1);
            long row = -1;
            try {
                row = insertOrThrow(ACCOUNT_TABLE_NAME, null, contentValues);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            endTransaction();
            result = row == -1 ? false : true;

        }
        return result;
    }


    /**
     * Stores folderName as the account's current folder; returns false when the username has no
     * row.
     */
    public synchronized boolean setCurFolder(String userName, String folderName) {
        boolean result = false;
        String accountSql = "select * from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_NAME + " = ?";
        Cursor cursor = query(accountSql, new String[]{userName});
        int updateCol = -1;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ContentValues contentValues = new ContentValues();
                // A null folderName leaves the values empty, so nothing in the row is meant to
                // change.
                if (folderName != null) {
                    contentValues.put(ACCOUNT_CUR_FOLDER, folderName);
                }
                updateCol = update(ACCOUNT_TABLE_NAME,
                        contentValues,
                        new String(ACCOUNT_NAME + " = ?"),
                        new String[]{userName});
                if (updateCol != -1) {
                    LOG.d("update folder successfully: " + folderName);
                }
            }
            cursor.close();
            result = updateCol == -1 ? false : true;
        }
        return result;
    }

    /**
     * Returns the cur_folder text of the first row for the username, or null when there is none.
     */
    public synchronized String getCuFolder(String userName) {
        String accountSql = "select * from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_NAME + " = ?";
        Cursor cursor = query(accountSql, new String[]{userName});
        String curFolder = null;
        if (cursor == null) {
            curFolder = null;
        } else {
            if (cursor.moveToNext()) {
                curFolder = cursor.getString(cursor.getColumnIndex(ACCOUNT_CUR_FOLDER));
            }
            cursor.close();
        }
        return curFolder;
    }

    /**
     * Looks up by the folder row's _id, the same value mail rows store in folderId.
     */
    public synchronized AlvedexFolder getFolder(long folderPid) {
        String accountSql = "select * from " + FOLDER_LIST_TABLE_NAME + " where " + _ID + " = ?";
        Cursor cursor = query(accountSql, new String[]{folderPid + ""});
        AlvedexFolder folder = null;
        if (cursor == null) {
            folder = null;
        } else {
            if (cursor.moveToNext()) {
                folder = parseFolder(cursor);
            }
            cursor.close();
        }
        return folder;
    }

    /**
     * Matches the folderName column, which holds the folder's display name (navName), not its
     * navId.
     */
    public synchronized AlvedexFolder getFolder(String userName, String folderName) {
        String accountSql = "select * from " + FOLDER_LIST_TABLE_NAME + " where " + FOLDERS_ACCOUNT_ID + " = ? and " + FOLDERS_FOLDER_NAME + " = ?";
        Cursor cursor = query(accountSql, new String[]{userName, folderName});
        AlvedexFolder folder = null;
        if (cursor == null) {
            folder = null;
        } else {
            if (cursor.moveToNext()) {
                folder = parseFolder(cursor);
            }
            cursor.close();
        }
        return folder;
    }

    /**
     * Matches on the tableName column; returns the first match or null.
     */
    public synchronized AlvedexFolder getFolderByTableName(String userName, String tableName) {
        String accountSql = "select * from " + FOLDER_LIST_TABLE_NAME + " where " + FOLDERS_ACCOUNT_ID + " = ? and " + FOLDERS_TABLE_NAME + " = ?";
        Cursor cursor = query(accountSql, new String[]{userName, tableName});
        AlvedexFolder folder = null;
        if (cursor == null) {
            folder = null;
        } else {
            if (cursor.moveToNext()) {
                folder = parseFolder(cursor);
            }
            cursor.close();
        }
        return folder;
    }

    /**
     * Matches on folderId, which holds navId; createToSendFolder uses it to test for an existing
     * to-send folder.
     */
    public synchronized AlvedexFolder getFolderByNavId(String userName, String navId) {
        String accountSql = "select * from " + FOLDER_LIST_TABLE_NAME + " where " + FOLDERS_ACCOUNT_ID + " = ? and " + FOLDERS_FOLDER_ID + " = ?";
        Cursor cursor = query(accountSql, new String[]{userName, navId});
        AlvedexFolder folder = null;
        if (cursor == null) {
            folder = null;
        } else {
            if (cursor.moveToNext()) {
                folder = parseFolder(cursor);
            }
            cursor.close();
        }
        return folder;
    }

    /**
     * Sums the stored unreadCount counters of folders whose text type equals folderType, across
     * every account; e.g. folderType 0 binds "0" and adds 3 + 5 from two accounts' rows to give 8.
     */
    public synchronized int getUnReadCountByType(int folderType) {
        int result = 0;
        String sql = "select sum(" + FOLDER_LIST_TABLE_NAME + "." + FOLDERS_UNREAD_COUNT + ") from " + FOLDER_LIST_TABLE_NAME + " where " + FOLDERS_TYPE + " = ? ";
        Cursor cursor = query(sql, new String[]{folderType + ""});
        int unReadCount = 0;
        if (cursor != null) {
            // sum over zero rows yields NULL, which getInt reads as 0 here.
            if (cursor.moveToNext()) {
                unReadCount = cursor.getInt(0);
            }
            cursor.close();
            result = unReadCount;
        }
        return result;
    }

    /**
     * Counts unseen mail rows whose folder has the given folder_type, across every account, so it
     * reflects local mail rather than the stored unreadCount counter.
     */
    public synchronized int getLocalUnreadCountByType(int folderType) {
        int result = 0;
        // folder_type needs no table prefix because only the folder table has it; == is SQLite's
        // equality operator.
        String sql = "select count(*) from " + MAIL_HYY_LIST_TABLE_NAME + " JOIN " + FOLDER_LIST_TABLE_NAME + " on " + MAIL_HYY_LIST_TABLE_NAME + "." + MAILS_HYY_FR_ID + " = " + FOLDER_LIST_TABLE_NAME + "." + _ID + " where " + FOLDERS_FOLDER_TYPE + " = ? and " + MAIL_HYY_LIST_TABLE_NAME + "." + MAILS_HYY_IS_SEEN + " == 0";
        Cursor cursor = query(sql, new String[]{folderType + ""});
        int unReadCount = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                unReadCount = cursor.getInt(0);
            }
            cursor.close();
            result = unReadCount;
        }
        return result;
    }


    /**
     * Counts unseen mails in one folder of one account, matching the folder by its _id.
     */
    public synchronized int getUnReadCount(AlvedexAccount account, AlvedexFolder folder) {
        int result = 0;
        String sql = "select count(*) from " + MAIL_HYY_LIST_TABLE_NAME + " where " + MAILS_HYY_ID + " = ? and " + MAILS_HYY_FR_ID + " = ? and " + MAILS_HYY_IS_SEEN + " = 0";
        Cursor cursor = query(sql, new String[]{account.username, folder._id + ""});
        int unReadCount = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                unReadCount = cursor.getInt(0);
            }
            cursor.close();
            result = unReadCount;
        }
        return result;
    }

    /**
     * Counts all mails of one account in one folder; the next overload does the same from a bare
     * username.
     */
    public synchronized int getMailCount(AlvedexAccount account, AlvedexFolder folder) {
        int result = 0;
        String sql = "select count(*) from " + MAIL_HYY_LIST_TABLE_NAME + " where " + MAILS_HYY_ID + " = ? and " + MAILS_HYY_FR_ID + " = ? ";
        Cursor cursor = query(sql, new String[]{account.username, folder._id + ""});
        int mailCount = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                mailCount = cursor.getInt(0);
            }
            cursor.close();
            result = mailCount;
        }
        return result;
    }

    public synchronized int getMailCount(String username, AlvedexFolder folder) {
        int result = 0;
        String sql = "select count(*) from " + MAIL_HYY_LIST_TABLE_NAME + " where " + MAILS_HYY_ID + " = ? and " + MAILS_HYY_FR_ID + " = ? ";
        Cursor cursor = query(sql, new String[]{username, folder._id + ""});
        int mailCount = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                mailCount = cursor.getInt(0);
            }
            cursor.close();
            result = mailCount;
        }
        return result;
    }


    /**
     * Returns the token of the first row for the username, or null when there is no row.
     */
    public synchronized String getToken(String userName) {
        String accountSql = "select * from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_NAME + " = ?";
        Cursor cursor = query(accountSql, new String[]{userName});
        String token = null;
        if (cursor == null) {
            token = null;
        } else {
            if (cursor.moveToNext()) {
                token = cursor.getString(cursor.getColumnIndex(ACCOUNT_TOKEN));
            }
            cursor.close();
        }
        return token;
    }


    /**
     * Writes token and session id for an existing account; a null argument leaves that column out
     * of the update.
     */
    public synchronized boolean setToken(String username, String token, String sessionId) {
        boolean result = false;
        String accountSql = "select * from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_NAME + " = ?";
        Cursor cursor = query(accountSql, new String[]{username});
        int updateCol = -1;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ContentValues contentValues = new ContentValues();
                if (token != null) {
                    contentValues.put(ACCOUNT_TOKEN, token);
                }
                if (sessionId != null)
                    contentValues.put(ACCOUNT_SESSION_ID, sessionId);
                updateCol = update(ACCOUNT_TABLE_NAME,
                        contentValues,
                        new String(ACCOUNT_NAME + " = ?"),
                        new String[]{username});
                if (updateCol != -1) {
                    LOG.d("更新token 成功");
                }
            }
            cursor.close();
            // false when the username has no row, so setToken never creates an account.
            result = updateCol == -1 ? false : true;
        }
        return result;
    }

    /**
     * Element 0 of serverDetails is the receive server and element 1 the send server, so the list
     * needs at least two entries. An existing account only gets element 0's password written to
     * all three password columns, send_pwd included.
     */
    public synchronized boolean insertAccountDetail(List<ServerDetail> serverDetails, String account) {
        boolean result = false;
        if (!updateAccountData(account, serverDetails.get(0).password, "")) {
            beginTransaction();
            ContentValues contentValues = new ContentValues();
            // Mail type comes from the address itself; protocol_type is not set on this path.
            contentValues.put(ACCOUNT_MAIL_TYPE, AccountUtil.getMailTypeByEmail(account));
            contentValues.put(ACCOUNT_NAME, account);
            contentValues.put(ACCOUNT_PWD, serverDetails.get(0).password);

            contentValues.put(ACCOUNT_RECEIVE_SERVER, serverDetails.get(0).server);
            contentValues.put(ACCOUNT_RECEIVE_USER, serverDetails.get(0).username);
            contentValues.put(ACCOUNT_RECEIVE_PWD, serverDetails.get(0).password);
            contentValues.put(ACCOUNT_RECEIVE_PORT, serverDetails.get(0).port);
            contentValues.put(ACCOUNT_RECEIVE_ISSSL, serverDetails.get(0).isSsl ? 1 : 0);

            contentValues.put(ACCOUNT_SEND_SERVER, serverDetails.get(1).server);
            contentValues.put(ACCOUNT_SEND_PORT, serverDetails.get(1).port);
            contentValues.put(ACCOUNT_SEND_PWD, serverDetails.get(1).password);
            contentValues.put(ACCOUNT_SEND_USER, serverDetails.get(1).username);
            contentValues.put(ACCOUNT_SEND_ISSSL, serverDetails.get(1).isSsl ? 1 : 0);

            // Unlike the other insert paths, a row created here is not default.
            contentValues.put(ACCOUNT_IS_DEFAULT, 0);
            long row = -1;
            try {
                row = insertOrThrow(ACCOUNT_TABLE_NAME, null, contentValues);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            endTransaction();
            result = row == -1 ? false : true;
        }
        return result;
    }

    /**
     * Sets the send status of one mail list row by its _id; the id is a long, so concatenating it
     * into the where clause is fine.
     */
    public synchronized void updateMailStatus(long id, int status) {
        ContentValues cv = new ContentValues();
        cv.put(MAILS_MAIL_STATUS, status);
        update(MAIL_HYY_LIST_TABLE_NAME, cv, _ID + " = " + id, null);
    }

    /**
     * The id is a body row's _id, not a mail list row's _id, because this updates the body table.
     */
    public synchronized void updateMailReceipt(long id, boolean isRecept) {
        ContentValues cv = new ContentValues();
        cv.put(BODYS_IS_RECEIPT, isRecept ? 1 : 0);
        update(MAIL_BODY_LIST_TABLE_NAME, cv, _ID + " = " + id, null);
    }

    /**
     * Moves a mail to desFolder in both tables. List rows are matched by username and uuid, so
     * every row of that uuid for the account moves, whatever folder it was in.
     */
    public synchronized void moveMail(String userName, AlvedexMail alvedexMail, AlvedexFolder desFolder) {
        beginTransaction();
        ContentValues contentValues = new ContentValues();
        log.d("moveMail:" + alvedexMail.uuid);
        contentValues.put(MAILS_HYY_FOLDER_NAME, desFolder.navName);
        contentValues.put(MAILS_HYY_FR_ID, desFolder._id);
        update(MAIL_HYY_LIST_TABLE_NAME,
                contentValues,
                MAILS_HYY_ID + " = ? and " + MAILS_HYY_UUID + " = ? ",
                new String[]{userName, alvedexMail.uuid});
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put(BODYS_FOLDER_NAME, desFolder.navName);
        // Body rows are found through foreign_id, so the mail's _id must be the list row's real
        // _id; a value of -1 matches no body.
        update(MAIL_BODY_LIST_TABLE_NAME, contentValues1, BODYS_MAIL_FR_ID + " = ?", new String[]{alvedexMail._id + ""});
        endTransaction();
    }


    /**
     * Each mail is moved in its own moveMail transaction, not one transaction for the whole list.
     */
    public synchronized void moveMailList(String userName, List<AlvedexMail> alvedexMailList, AlvedexFolder desFolder) {
        for (AlvedexMail alvedexMail : alvedexMailList) {
            moveMail(userName, alvedexMail, desFolder);
        }
    }

    /**
     * Always writes is_seen from the object; updateMailList uses the three-argument form to keep
     * the local value for POP accounts.
     */
    public synchronized long saveHyyMailList(String userName, AlvedexMail mailBox) {
       return saveHyyMailList(userName, mailBox, true);
    }


    /**
     * Upserts one mail list row and returns the new row id on insert, or -1 when an existing row
     * was updated.
     */
    public synchronized long saveHyyMailList(String userName, AlvedexMail mailBox, boolean isNeedUpdateSeen) {
        beginTransaction();
        ContentValues contentValues = new ContentValues();
        log.d("saveHyyMailList:" + mailBox.uuid);
        contentValues.put(MAILS_HYY_UUID, mailBox.uuid);
        contentValues.put(MAILS_HYY_ID, mailBox.username);
        contentValues.put(MAILS_HYY_FLAG, mailBox.flag);
        contentValues.put(MAILS_HYY_TIME, mailBox.time);
        contentValues.put(MAILS_HYY_TIMESTAMP, mailBox.timestamp);
        contentValues.put(MAILS_HYY_SENDER, mailBox.sender);
        contentValues.put(MAILS_HYY_RECIPIENT, mailBox.recipient);
        contentValues.put(MAILS_HYY_SUBJECT, mailBox.subject);
        contentValues.put(MAILS_HYY_SUMMARY, mailBox.summary);
        contentValues.put(MAILS_HYY_LABEL, mailBox.label);
        contentValues.put(MAILS_HYY_MAILDIR, mailBox.maildir);
        contentValues.put(MAILS_HYY_IS_TOP, mailBox.is_top);
        contentValues.put(MAILS_HYY_IS_ATTACH, mailBox.is_attach);
        // When false, is_seen is left out, so an existing row keeps its read state and an inserted
        // row gets the column default 0.
        if (isNeedUpdateSeen) {
            contentValues.put(MAILS_HYY_IS_SEEN, mailBox.is_seen);
        }
        contentValues.put(MAILS_HYY_IS_REPLIED, mailBox.is_replied);
        contentValues.put(MAILS_HYY_IS_PASSED, mailBox.is_passed);
        contentValues.put(MAILS_HYY_EVENT_ID, mailBox.event_Id);
        contentValues.put(MAILS_HYY_DISPLAYTIME, mailBox.displayTime);
        contentValues.put(MAILS_HYY_DISPLAYSIZE, mailBox.displaySize);
        contentValues.put(MAILS_HYY_FOLDER_NAME, mailBox.folderName);
        contentValues.put(MAILS_HYY_FR_ID, mailBox.folderPid);
        contentValues.put(MAILS_MAIL_STATUS, mailBox.sendStatus);
        contentValues.put(MAILS_HYY_TABLENAME, mailBox.tableName);

        long row = -1;
        // Matched on the userName argument, while the id value written comes from
        // mailBox.username; callers pass the same name for both.
        int updateCol = update(MAIL_HYY_LIST_TABLE_NAME,
                contentValues,
                new String(MAILS_HYY_ID + " = ? and " + MAILS_HYY_UUID + " = ? and " + MAILS_HYY_FR_ID + " = ? "),
                new String[]{userName, mailBox.uuid, mailBox.folderPid + ""});
        // Zero rows changed means no such mail in this folder yet, so the same values are inserted
        // as a new row.
        if (updateCol < 1) {
            row = insertOrThrow(MAIL_HYY_LIST_TABLE_NAME, null, contentValues);
        }
        endTransaction();
        return row;
    }

    /**
     * Syncs an account's folders to folderList: local folders whose navId appears nowhere in
     * folderList are deleted, then every listed folder is upserted.
     */
    public synchronized void updateFolderList(List<AlvedexFolder> folderList, String userName) {
        List<AlvedexFolder> dbFolders = getFolders(userName);

        // Example: local navIds A, B, T and server list A, C give removed B and T; T is spared
        // below when it is the to-send folder, and C is inserted by the save loop.
        List<AlvedexFolder> removedFolders = diffList(dbFolders, folderList, new Comparator<AlvedexFolder>() {
            @Override
            public int compare(AlvedexFolder lhs, AlvedexFolder rhs) {
                // diffList checks only for 0, so returning 1 for any mismatch is enough; this is
                // an equality test, not an ordering.
                return lhs.navId.equals(rhs.navId) ? 0 : 1;
            }
        });
        for (AlvedexFolder folder : removedFolders) {
            // Keeps the locally created to-send folder when the synced list does not include it.
            if (folder.folderType != FolderTypeEnum.TOSEND.intValue())
                deleteFolder(folder);
        }

        for (AlvedexFolder folder : folderList) {
                saveFolderList(folder);
        }
    }

    /**
     * Overwrites the stored unreadCount counter of one folder, found by its _id.
     */
    public synchronized void update(AlvedexFolder folder, int unRead) {
        ContentValues cv = new ContentValues();
        cv.put(FOLDERS_UNREAD_COUNT, unRead);
        update(FOLDER_LIST_TABLE_NAME, cv, _ID + " = " + folder._id, null);
    }

    public synchronized void updateFolderUpdatedTime(AlvedexFolder folder, long time) {
        ContentValues cv = new ContentValues();
        cv.put(FOLDERS_UPDATED_TIME, time);
        update(FOLDER_LIST_TABLE_NAME, cv, _ID + " = " + folder._id, null);
    }

    /**
     * Same change keyed by account and tableName instead of the folder's _id.
     */
    public synchronized void updateFolderUpdatedTime(String username, String tableName, long time) {
        ContentValues cv = new ContentValues();
        cv.put(FOLDERS_UPDATED_TIME, time);
        String where = FOLDERS_TABLE_NAME + " = ? and " + FOLDERS_ACCOUNT_ID + " = ?";
        update(FOLDER_LIST_TABLE_NAME, cv, where, new String[]{tableName, username});
    }


    /**
     * Same sync as updateFolderList, restricted to the account's rows with type '3', and with no
     * exception for the to-send folder.
     */
    public synchronized void updateLabelList(List<AlvedexFolder> folderList, String userName) {
        List<AlvedexFolder> dbFolders = getLabelFolders(userName);

        List<AlvedexFolder> removedFolders = diffList(dbFolders, folderList, new Comparator<AlvedexFolder>() {
            @Override
            public int compare(AlvedexFolder lhs, AlvedexFolder rhs) {
                return lhs.navId.equals(rhs.navId) ? 0 : 1;
            }
        });
        for (AlvedexFolder folder : removedFolders) {
            deleteFolder(folder);
        }

        for (AlvedexFolder folder : folderList) {
            saveFolderList(folder);
        }
    }

    /**
     * Unlike the one-argument version, returns type '3' folders of every account.
     */
    public synchronized List<AlvedexFolder> getLabelFolders() {
        String sql = "select * from " + FOLDER_LIST_TABLE_NAME + " where type = '3' order by type asc ";
        Cursor cursor = query(sql);
        List<AlvedexFolder> list = null;
        if (cursor == null) {
            list = null;
        } else {
            list = parseCursor2FolderList(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the first folder of the account with the given folder_type, or null.
     */
    public synchronized AlvedexFolder findFolder(String userName, int folderType) {
        AlvedexFolder folder = null;
        Cursor cursor = query(FOLDER_LIST_TABLE_NAME,
                null,
                FOLDERS_ACCOUNT_ID + " = ? and " + FOLDERS_FOLDER_TYPE + " = ?",
                new String[]{userName, folderType + ""},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                folder = parseFolder(cursor);
            }
            cursor.close();
        }
        return folder;
    }


    /**
     * Upserts a folder keyed by navId and username; returns the new row id on insert and -1 when
     * an existing row was updated.
     */
    public synchronized long saveFolderList(AlvedexFolder bean) {
        beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FOLDERS_ACCOUNT_ID, bean.username);
        contentValues.put(FOLDERS_FOLDER_ID, bean.navId);
        contentValues.put(FOLDERS_FOLDER_NAME, bean.navName);
        contentValues.put(FOLDERS_TABLE_NAME, bean.tableName);
        contentValues.put(FOLDERS_UNREAD_COUNT, bean.unreadCount);
        contentValues.put(FOLDERS_TOTAL_COUNT, bean.totalCount);
        contentValues.put(FOLDERS_USED_SPACE, bean.usedSpace);
        contentValues.put(FOLDERS_TYPE, bean.type);
        contentValues.put(FOLDERS_FOLDER_TYPE, bean.folderType);
        contentValues.put(FOLDERS_SORT, bean.sort);
        contentValues.put(FOLDERS_COLOR, bean.navColor);
        long row = -1;
        // An update keeps the row's _id, so mails already pointing at this folder stay attached.
        int updateCol = update(FOLDER_LIST_TABLE_NAME,
                contentValues,
                new String(FOLDERS_FOLDER_ID + " = ? and " + FOLDERS_ACCOUNT_ID + " = ? "),
                new String[]{bean.navId, bean.username});
        if (updateCol < 1) {
            row = insertOrThrow(FOLDER_LIST_TABLE_NAME, null, contentValues);
        }
        endTransaction();
        return row;
    }


    /**
     * Upserts a body by uuid, storing lists and models as JSON. Returns the existing row's _id on
     * update, the new row id on insert, and -1 when uuid is empty, in which case nothing is
     * written.
     */
    public synchronized long saveMailDetail(AlvedexMailDetail bean) {
        ContentValues contentValues = new ContentValues();
        if (bean != null) {
            contentValues.put(BODYS_MAIL_FR_ID, bean.foreignId);
            contentValues.put(BODYS_MAIL_ID, bean.mailId);
            contentValues.put(BODYS_MAIL_UUID, bean.uuid);
            contentValues.put(BODYS_ACCOUNT_ID, bean.accountId);
            contentValues.put(BODYS_FOLDER_NAME, bean.folderName);
            contentValues.put(BODYS_EVENT_STARTTIME, bean.startTime);
            contentValues.put(BODYS_EVENT_ENDTIME, bean.endTime);
            contentValues.put(BODYS_EVENT_LOCATION, bean.location);

            contentValues.put(BODYS_HYPERTEXT, bean.hyperText);
            contentValues.put(BODYS_PLAINTEXT, bean.plainText);
            // A null subject is stored as an empty string rather than NULL.
            contentValues.put(BODYS_SUBJECT, bean.subject == null ? "" : bean.subject);
            contentValues.put(BODYS_SENDTIME, bean.sendTime);
            contentValues.put(BODYS_MAIL_FROM, JsonUtil.getInstance().toJson(bean.fromList));
            contentValues.put(BODYS_MAIL_TO, JsonUtil.getInstance().toJson(bean.toList));
            contentValues.put(BODYS_MAIL_CC, JsonUtil.getInstance().toJson(bean.ccList));
            contentValues.put(BODYS_MAIL_BCC, JsonUtil.getInstance().toJson(bean.bccList));
            contentValues.put(BODYS_EVENT, JsonUtil.getInstance().toJson(bean.event));
            contentValues.put(BODYS_EMLFILE, bean.emlFileName);
            contentValues.put(BODYS_IS_DRAFT, bean.isDraft ? 1 : 0);
            contentValues.put(BODYS_ALVEDEX_FLAG, bean.alvedexFlag);
            contentValues.put(BODYS_IS_DEARYPT, bean.isDecrypt ? 1 : 0);
            contentValues.put(BODYS_IS_RECEIPT, bean.acknowledgme ? 1 : 0);
            // Attachments and verify records are encoded even when empty, so how an empty list is
            // stored depends on JsonUtil.toJson.
            contentValues.put(BODYS_ATTACHMENTS, JsonUtil.getInstance().toJson(bean.attachments));
            contentValues.put(BODYS_MAILVERIFYRECORDS, JsonUtil.getInstance().toJson(bean.mailVerifyRecords));
            contentValues.put(BODYS_BURNID, bean.alvedexBurnId);
            contentValues.put(BODYS_VERIFYID, bean.alvedexVerifyId);
            contentValues.put(BODYS_MAILVERIFYMODEL, JsonUtil.getInstance().toJson(bean.mailVerifyMaillist));
        }
        long row = -1;
        if (!TextUtils.isEmpty(bean.uuid)) {
            // Existence is checked through getMailDetailByUuid; the uuid is the key even across
            // accounts.
            AlvedexMailDetail oldDetail = getMailDetailByUuid(bean.uuid);
            if (oldDetail != null) {
                update(MAIL_BODY_LIST_TABLE_NAME,
                        contentValues,
                        BODYS_MAIL_UUID + " = ?",
                        new String[]{bean.uuid});
                // Update path returns the known _id, so callers can link to the body either way.
                row = oldDetail._id;
            } else {
                row = insertOrThrow(MAIL_BODY_LIST_TABLE_NAME, null, contentValues);
            }
        }
        return row;
    }

    /**
     * Scans the account's folders in type order and returns the first whose display name
     * FolderTypeEnum classifies as SENT, or null.
     */
    public synchronized AlvedexFolder getSentFolder(String userName) {
        List<AlvedexFolder> folders = getFolders(userName);
        for (AlvedexFolder folder : folders) {
            if (FolderTypeEnum.getFolderType(folder.navName) == FolderTypeEnum.SENT)
                return folder;
        }
        return null;
    }

    /**
     * Same scan, returning the first folder classified as DRAFTS.
     */
    public synchronized AlvedexFolder getDraftFolder(String userName) {
        List<AlvedexFolder> folders = getFolders(userName);
        for (AlvedexFolder folder : folders) {
            if (FolderTypeEnum.getFolderType(folder.navName) == FolderTypeEnum.DRAFTS)
                return folder;
        }
        return null;
    }

    /**
     * Same scan, returning the first folder classified as TRASH.
     */
    public synchronized AlvedexFolder getTrashFolder(String userName) {
        List<AlvedexFolder> folders = getFolders(userName);
        for (AlvedexFolder folder : folders) {
            if (FolderTypeEnum.getFolderType(folder.navName) == FolderTypeEnum.TRASH)
                return folder;
        }
        return null;
    }

    /**
     * 仅仅用户更新用户密码，并确保待发送文件夹存在
     */
    private synchronized boolean updateAccountData(String username, String password, String token) {
        // Writes the new password into pwd, receive_pwd and send_pwd of an existing row. Returns
        // true only when the row existed and update did not return -1; the token argument is not
        // written.
        boolean result = false;
        String accountSql = "select * from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_NAME + " = ?";
        Cursor cursor = query(accountSql, new String[]{username});
        int updateCol = -1;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(ACCOUNT_PWD, password);
                contentValues.put(ACCOUNT_RECEIVE_PWD, password);
                contentValues.put(ACCOUNT_SEND_PWD, password);

                updateCol = update(ACCOUNT_TABLE_NAME,
                        contentValues,
                        new String(ACCOUNT_NAME + " = ?"),
                        new String[]{username});
                if (updateCol != -1) {
                    LOG.d("更新用户数据成功");
                }
            }
            cursor.close();
            // Runs whenever the query returned a cursor, even for an unknown username, so both
            // insert paths that call this method get the to-send folder before their own insert.
            createToSendFolder(username);
            result = updateCol == -1 ? false : true;
        }
        return result;
    }


    /**
     * Makes one account the only default: clears the flag on every row, then sets it on the named
     * row. Returns true even when no row has that name, which leaves no default.
     */
    public synchronized boolean setDefaultAccount(String account) {
        beginTransaction();
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_IS_DEFAULT, 0);
        // A null where clause updates every row of the table.
        update(ACCOUNT_TABLE_NAME, values, null, null);
        // The same ContentValues is reused; put replaces the earlier 0 with 1 before the second
        // update.
        values.put(ACCOUNT_IS_DEFAULT, 1);
        String[] args = {account};
        update(ACCOUNT_TABLE_NAME, values, ACCOUNT_NAME + " = ?", args);
        endTransaction();
        return true;
    }


    /**
     * Sets is_seen to 1 or 0 on one row by _id and always returns true.
     */
    public synchronized boolean setRead(AlvedexMail mail, boolean isRead) {
        beginTransaction();
        ContentValues values = new ContentValues();
        values.put(MAILS_HYY_IS_SEEN, isRead ? 1 : 0);
        String[] args = {mail._id + ""};
        update(MAIL_HYY_LIST_TABLE_NAME, values, _ID + " = ?", args);
        endTransaction();
        return true;
    }

    /**
     * Marks every mail of the account seen, across all its folders.
     */
    public synchronized void setAllRead(String userName) {
        ContentValues cv = new ContentValues();
        cv.put(MAILS_HYY_IS_SEEN, 1);
        update(MAIL_HYY_LIST_TABLE_NAME, cv, MAILS_HYY_ID + " = ?", new String[]{userName});
    }


    /**
     * Deletes every account row whose account_id differs from userId; rows with a NULL account_id
     * stay, because NULL <> ? is not true in SQL.
     */
    public synchronized boolean deleteUserRecordExceptUserId(String userId) {
        String deleteUserSQL = "delete from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_ID
                + " <> ? ";
        String[] deleteArgs = new String[]{userId};
        return execSQL(deleteUserSQL, deleteArgs);
    }

    /**
     * Deletes rows whose account_id equals userId and returns execSQL's result.
     */
    public synchronized boolean deleteUserRecordByUserId(String userId) {
        String deleteUserSQL = "delete from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_ID
                + " = ? ";
        String[] deleteArgs = new String[]{userId};
        return execSQL(deleteUserSQL, deleteArgs);
    }


    /**
     * Deletes the account row by username; its folders, mails and bodies are left in their tables.
     */
    public synchronized boolean deleteUserRecordByUserName(String userName) {
        String deleteUserSQL = "delete from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_NAME
                + " = ? ";
        String[] deleteArgs = new String[]{userName};
        return execSQL(deleteUserSQL, deleteArgs);
    }

    /**
     * Deletes list rows with this uuid in this folder, for any account; body rows linked through
     * foreign_id remain.
     */
    public synchronized boolean deleteMail(String uuid, long folderPid) {
        String deleteUserSQL = "delete from " + MAIL_HYY_LIST_TABLE_NAME + " where " + MAILS_HYY_UUID
                + " = ? and " + MAILS_HYY_FR_ID + " = ? ";
        String[] deleteArgs = new String[]{uuid, folderPid + ""};
        return execSQL(deleteUserSQL, deleteArgs);
    }

    /**
     * Deletes the body rows first, then the list row, and returns the list delete count, 0 or 1.
     */
    public synchronized int deleteMail(long _id) {
        delete(UserDB.MAIL_BODY_LIST_TABLE_NAME, BODYS_MAIL_FR_ID + " = ?", new String[]{_id + ""});
        return delete(UserDB.MAIL_HYY_LIST_TABLE_NAME, _ID + " = ?", new String[]{_id + ""});
    }

    /**
     * Deletes every mail list row whose id column equals the argument, i.e. all mails of that
     * username; body rows remain.
     */
    public synchronized boolean deleteHyyMail(String accountId) {
        String deleteUserSQL = "delete from " + MAIL_HYY_LIST_TABLE_NAME + " where " + MAILS_HYY_ID
                + " = ? ";
        String[] deleteArgs = new String[]{accountId};
        return execSQL(deleteUserSQL, deleteArgs);
    }


    /**
     * Deletes account rows, not mail rows: every account whose name differs from username. Rows
     * with a NULL name stay.
     */
    public synchronized boolean deleteHyyMailExceptAccount(String username) {
        String deleteUserSQL = "delete from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_NAME
                + " <> ? ";
        String[] deleteArgs = new String[]{username};
        return execSQL(deleteUserSQL, deleteArgs);
    }

    /**
     * Replaces the label text of one row by _id; returns true when at least one row changed.
     */
    public synchronized boolean updateMailLabels(AlvedexMail mailBox, String labels) {
        ContentValues contentValues = new ContentValues();
        log.d("updateMailLabels:" + mailBox._id + "  labels:" + labels);
        contentValues.put(MAILS_HYY_LABEL, labels);
        int updateCol = update(MAIL_HYY_LIST_TABLE_NAME,
                contentValues,
                new String(_ID + " = ?"),
                new String[]{mailBox._id + ""});
        return updateCol > 0 ? true : false;
    }

    /**
     * Matches by uuid alone, so every row with that uuid changes; a null uuid becomes the text
     * "null" through string concatenation.
     */
    public synchronized boolean updateMailTableName(AlvedexMail mailBox, String newTableName) {
        ContentValues contentValues = new ContentValues();
        log.d("updateMailTableName:" + mailBox.uuid + "  newTableName:" + newTableName);
        contentValues.put(MAILS_HYY_TABLENAME, newTableName);
        int updateCol = update(MAIL_HYY_LIST_TABLE_NAME,
                contentValues,
                new String(MAILS_HYY_UUID + " = ?"),
                new String[]{mailBox.uuid + ""});
        return updateCol > 0 ? true : false;
    }

    /**
     * 当账号存在问题时候 判断 退出账号后是否是又有账号需要登录
     */
    public synchronized boolean afterDelAccountNeedLogin() {
        // Returns false when a default account exists. Otherwise promotes the first row of
        // getAccountList through doChangeAccountStatus and returns false; returns true only when
        // no account rows remain or the list query gave no cursor.
        AlvedexAccount currentUser = getCurrentUserModel();
        if (currentUser != null) {
            return false;
        } else {
            List<AlvedexAccount> allUser = getAccountList();
            if (allUser != null && allUser.size() > 0) {
                doChangeAccountStatus(allUser.get(0).username);
                return false;
            }
        }
        return true;
    }


    /**
     * No ORDER BY, so the order of accounts, and which one afterDelAccountNeedLogin promotes, is
     * whatever SQLite returns.
     */
    public synchronized List<AlvedexAccount> getAccountList() {
        List<AlvedexAccount> list = null;
        String sql = "select * from " + ACCOUNT_TABLE_NAME;
        Cursor cursor = query(sql, null);
        if (cursor != null) {
            list = parseAccountList(cursor);
            cursor.close();
        }
        return list;
    }

    public synchronized List<AlvedexAccount> getHYYAccountList() {
        List<AlvedexAccount> list = null;
        // Filters on the literal protocol type 1 rather than a MailAccountType constant.
        String sql = "select * from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_PROTOCOL_TYPE + " = 1";
        Cursor cursor = query(sql, null);
        if (cursor != null) {
            list = parseAccountList(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * Walks the remaining rows through parseAccount; null only for a null cursor, and closing is
     * left to the caller.
     */
    public synchronized List<AlvedexAccount> parseAccountList(Cursor cursor) {
        List<AlvedexAccount> retObjs = null;
        if (cursor != null) {
            retObjs = new ArrayList<>();
            while (cursor.moveToNext()) {
                AlvedexAccount account = parseAccount(cursor);
                if (account != null)
                    retObjs.add(account);
            }
        }
        return retObjs;
    }


    /**
     * Returns one page of an account's folder, newest first. SQLite reads LIMIT ?,? as offset then
     * count, so end is a page size: start 20 and end 20 return the 21st to 40th mails.
     */
    public synchronized List<AlvedexMail> getMailList(String userName, long folderPid, int start, int end) {
        String sql = "select * from " + MAIL_HYY_LIST_TABLE_NAME + " where " + MAILS_HYY_ID + " = ? and " + MAILS_HYY_FR_ID + " = ? order by " + MAILS_HYY_TIMESTAMP + " desc limit ?,? ";
        Cursor cursor = query(sql, new String[]{userName, folderPid + "", start + "", end + ""});
        List<AlvedexMail> list = null;
        if (cursor == null) {
            list = null;
        } else {
            list = parseCursor2HyyMailList(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * Pages mails of every account whose folder's text type equals folderType, newest first; the
     * second bound is again a count.
     */
    public synchronized List<AlvedexMail> getMailListByFolderType(String folderType, int start, int end) {
        String sql = "select " + MAIL_HYY_LIST_TABLE_NAME + ".* from " + MAIL_HYY_LIST_TABLE_NAME + " JOIN " + FOLDER_LIST_TABLE_NAME + " on " + MAIL_HYY_LIST_TABLE_NAME + "." + MAILS_HYY_FR_ID + " = " + FOLDER_LIST_TABLE_NAME + "." + _ID + " where " + FOLDERS_TYPE + " = ?  " +
                " order by " + MAILS_HYY_TIMESTAMP + " desc limit ?,?";
        Cursor cursor = query(sql, new String[]{folderType, start + "", end + ""});
        List<AlvedexMail> list = null;
        if (cursor == null) {
            list = null;
        } else {
            list = parseCursor2HyyMailList(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * Same join and filter without paging.
     */
    public synchronized List<AlvedexMail> getMailListByFolderType(String folderType) {
        String sql = "select " + MAIL_HYY_LIST_TABLE_NAME + ".* from " + MAIL_HYY_LIST_TABLE_NAME + " JOIN " + FOLDER_LIST_TABLE_NAME + " on " + MAIL_HYY_LIST_TABLE_NAME + "." + MAILS_HYY_FR_ID + " = " + FOLDER_LIST_TABLE_NAME + "." + _ID + " where " + FOLDERS_TYPE + " = ?  " +
                " order by " + MAILS_HYY_TIMESTAMP + " desc ";
        Cursor cursor = query(sql, new String[]{folderType});
        List<AlvedexMail> list = null;
        if (cursor == null) {
            list = null;
        } else {
            list = parseCursor2HyyMailList(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * Counts mails of every account whose folder has the given integer folder_type, unlike
     * getMailListByFolderType, which filters on the text type.
     */
    public synchronized int getMailCountFolderType(int folderType) {
        int result = 0;
        String sql = "select count(*) from " + MAIL_HYY_LIST_TABLE_NAME + " JOIN " + FOLDER_LIST_TABLE_NAME + " on " + MAIL_HYY_LIST_TABLE_NAME + "." + MAILS_HYY_FR_ID + " = " + FOLDER_LIST_TABLE_NAME + "." + _ID + " where " + FOLDER_LIST_TABLE_NAME + "." + FOLDERS_FOLDER_TYPE + " = ? ";
        Cursor cursor = query(sql, new String[]{folderType + ""});
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            result = count;
        }
        return result;
    }


    public synchronized List<AlvedexMail> getMailList(String userName, long folderPid, int start, int end, String sender) {
        String sql;
        String[] args;
        if (!TextUtils.isEmpty(sender)) {
            sql = "select * from " + MAIL_HYY_LIST_TABLE_NAME + " where " + MAILS_HYY_ID + " = ? and " + MAILS_HYY_FR_ID + " = ?  and " + MAILS_HYY_SENDER + " like ? order by " + MAILS_HYY_TIMESTAMP + " desc limit ?,? ";
            args = new String[]{userName, folderPid + "", "%<" + sender + ">%", start + "", end + ""};
        } else {
            sql = "select * from " + MAIL_HYY_LIST_TABLE_NAME + " where " + MAILS_HYY_ID + " = ? and " + MAILS_HYY_FR_ID + " = ? order by " + MAILS_HYY_TIMESTAMP + " desc limit ?,? ";
            args = new String[]{userName, folderPid + "", start + "", end + ""};
        }
        Cursor cursor = query(sql, args);
        List<AlvedexMail> list = null;
        if (cursor == null) {
            list = null;
        } else {
            list = parseCursor2HyyMailList(cursor);
            cursor.close();
        }
        return list;
    }


    /**
     * All mails of all accounts and folders, newest first.
     */
    public synchronized List<AlvedexMail> getAllMails() {
        String sql = "select * from " + MAIL_HYY_LIST_TABLE_NAME + " order by " + MAILS_HYY_TIMESTAMP + " desc";
        Cursor cursor = query(sql, null);
        List<AlvedexMail> list = null;
        if (cursor != null) {
            list = parseCursor2HyyMailList(cursor);
            cursor.close();
        }
        return list;
    }


    /**
     * Paged form; start is the offset and end the row count.
     */
    public synchronized List<AlvedexMail> getAllMails(int start, int end) {
        String sql = "select * from " + MAIL_HYY_LIST_TABLE_NAME + " order by " + MAILS_HYY_TIMESTAMP + " desc limit ?,?";
        Cursor cursor = query(sql, new String[]{start + "", end + ""});
        List<AlvedexMail> list = null;
        if (cursor == null) {
            list = null;
        } else {
            list = parseCursor2HyyMailList(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * All mails of one account's folder, newest first, with no paging.
     */
    public synchronized List<AlvedexMail> getAllHyyMails(String userName, long folderPid) {
        String sql = "select * from " + MAIL_HYY_LIST_TABLE_NAME + " where " + MAILS_HYY_ID + " = ? and " + MAILS_HYY_FR_ID + " = ? order by " + MAILS_HYY_TIMESTAMP + " desc ";
        Cursor cursor = query(sql, new String[]{userName, folderPid + ""});
        List<AlvedexMail> list = null;
        if (cursor == null) {
            list = null;
        } else {
            list = parseCursor2HyyMailList(cursor);
            cursor.close();
        }
        return list;
    }


    /**
     * Same as getAllHyyMails with an optional sender filter; the where clause names the id column
     * directly, the same column as MAILS_HYY_ID.
     */
    public synchronized List<AlvedexMail> getMailListBySender(String userName, long folderPid, String sender) {
        String sql;
        String[] args;
        if (TextUtils.isEmpty(sender)) {
            sql = "select * from " + MAIL_HYY_LIST_TABLE_NAME + " where id = ? and " + MAILS_HYY_FR_ID + " = ? order by " + MAILS_HYY_TIMESTAMP + " desc ";
            args = new String[]{userName, folderPid + ""};
        } else {
            sql = "select * from " + MAIL_HYY_LIST_TABLE_NAME + " where id = ? and " + MAILS_HYY_FR_ID + " = ? and " + MAILS_HYY_SENDER + " like ?  order by " + MAILS_HYY_TIMESTAMP + " desc ";
            args = new String[]{userName, folderPid + "", "%<" + sender + ">%"};
        }
        Cursor cursor = query(sql, args);
        List<AlvedexMail> list = null;
        if (cursor == null) {
            list = null;
        } else {
            list = parseCursor2HyyMailList(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * Both time bounds are inclusive: a mail with timestamp equal to startTime or endTime is
     * returned.
     */
    public synchronized List<AlvedexMail> getMails(String userName, long folderPid, long startTime, long endTime) {
        String sql = "select * from " + MAIL_HYY_LIST_TABLE_NAME + " where " + MAILS_HYY_ID + " = ? and " + MAILS_HYY_FR_ID + " = ? and " + MAILS_HYY_TIMESTAMP + " >= ? and " + MAILS_HYY_TIMESTAMP + " <= ? order by " + MAILS_HYY_TIMESTAMP + " desc ";
        Cursor cursor = query(sql, new String[]{userName, folderPid + "", startTime + "", endTime + ""});
        List<AlvedexMail> list = null;
        if (cursor == null) {
            list = null;
        } else {
            list = parseCursor2HyyMailList(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * Adds the sender pattern when sender is non-empty; the inclusive range stays the same.
     */
    public synchronized List<AlvedexMail> getMails(String userName, long folderPid, long startTime, long endTime, String sender) {
        String sql = "select * from " + MAIL_HYY_LIST_TABLE_NAME + " where " + MAILS_HYY_ID + " = ? and " + MAILS_HYY_FR_ID + " = ? and " + MAILS_HYY_TIMESTAMP + " >= ? and " + MAILS_HYY_TIMESTAMP + " <= ? ";
        String[] args = new String[]{userName, folderPid + "", startTime + "", endTime + ""};
        if (!TextUtils.isEmpty(sender)) {
            sql += " and " + MAILS_HYY_SENDER + " like ? ";
            args = new String[]{userName, folderPid + "", startTime + "", endTime + "", "%<" + sender + ">%"};
        }
        sql += " order by " + MAILS_HYY_TIMESTAMP + " desc ";
        Cursor cursor = query(sql, args);
        List<AlvedexMail> list = null;
        if (cursor == null) {
            list = null;
        } else {
            list = parseCursor2HyyMailList(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the mails of list1 whose uuid matches no mail in list2, keeping list1's order. Each
     * list1 uuid is dereferenced, so it must be non-null; the work is list1 size times list2 size.
     */
    private List<AlvedexMail> diffMailList(List<AlvedexMail> list1, List<AlvedexMail> list2) {
        List<AlvedexMail> newList = new ArrayList<>();
        for (AlvedexMail mail : list1) {
            boolean isFound = false;
            for (AlvedexMail mail2 : list2) {
                if (mail.uuid.equals(mail2.uuid)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                newList.add(mail);
            }
        }
        return newList;
    }

    /**
     * Same difference for any type: the list1 items for which the comparator returns 0 against no
     * list2 item.
     */
    private <T> List<T> diffList(List<T> list1, List<T> list2, Comparator<T> comparator) {
        List<T> newList = new ArrayList<>();
        for (T obj1 : list1) {
            boolean isFound = false;
            for (T obj2 : list2) {
                if (comparator.compare(obj1, obj2) == 0) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                newList.add(obj1);
            }
        }
        return newList;
    }

    /**
     * Syncs a time window of a folder with the server list: local mails inside the window but
     * absent from mailList are deleted, then every listed mail is upserted into the folder.
     */
    public synchronized void updateMailList(List<AlvedexMail> mailList, AlvedexAccount account, long folderPid, long startTime, String sender) {
        if (mailList == null || mailList.size() == 0) {
            // With nothing from the server, mails strictly older than startTime are deleted,
            // optionally only those of the sender.
            deleteMailList(account.username, folderPid, startTime, sender);
            return;
        }

        // The first mail's timestamp closes the window, so mailList must start with its newest
        // mail. Example: startTime 1000 and first timestamp 5000 compare local rows stamped 1000
        // to 5000.
        long endTime = mailList.get(0).timestamp;
        List<AlvedexMail> dbMailList = getMails(account.username, folderPid, startTime, endTime, sender);
        List<AlvedexMail> removedList = diffMailList(dbMailList, mailList);
        log.d("removedList: " + removedList.size());
        for (AlvedexMail removedMail : removedList) {
            deleteMail(removedMail.uuid, folderPid);
        }
        // For POP accounts the local read state is kept; other protocols take is_seen from the
        // server copy.
        boolean isNeedUpdateSeen = account.protocolType != MailAccountType.PROTOCOL_TYPE_POP;
        for (AlvedexMail newMail : mailList) {
            // The folder is forced onto each mail; _id then gets the new row id on insert, or -1
            // when the mail already existed.
            newMail.folderPid = folderPid;
            newMail._id = saveHyyMailList(account.username, newMail, isNeedUpdateSeen);
        }
    }

    /**
     * Syncs the newest local page of a folder with the server list. Local mails in the top
     * getUpdateSize rows that are missing from mailList are deleted, then all listed mails are
     * upserted.
     */
    public synchronized void updateMailList(List<AlvedexMail> mailList, AlvedexAccount account, long folderPid, String sender) {
        String userName = account.username;
        if (mailList == null || mailList.size() == 0) {
            // An empty server list deletes every local mail of the folder, or only the sender's
            // when sender is non-empty.
            deleteAllMailList(userName, folderPid, sender);
            return;
        }
        // Example: with an update size of 50, the 50 newest local mails are compared; if 48 of
        // them come back from the server, the other 2 are deleted.
        List<AlvedexMail> dbMailList = getMailList(userName,
                folderPid,
                0,
                AlvedexConst.getUpdateSize(account.protocolType),
                sender);
        List<AlvedexMail> removedList = diffMailList(dbMailList, mailList);
        log.d("removedList: " + removedList.size());
        for (AlvedexMail removedMail : removedList) {
            deleteMail(removedMail.uuid, folderPid);
        }
        boolean isNeedUpdateSeen = account.protocolType != MailAccountType.PROTOCOL_TYPE_POP;
        for (AlvedexMail newMail : mailList) {
            newMail.folderPid = folderPid;
            newMail._id = saveHyyMailList(userName, newMail, isNeedUpdateSeen);
        }

    }

    /**
     * Deletes an account's mails in one folder stamped strictly before startTime and returns the
     * number deleted.
     */
    public synchronized int deleteMailList(String userName, long folderPid, long startTime) {
        String where = MAILS_HYY_ID + " = ? and "
                + MAILS_HYY_FR_ID + " = ? and "
                + MAILS_TIMESTAMP + " < ?";
        int ret = delete(MAIL_HYY_LIST_TABLE_NAME,
                where,
                new String[]{userName, folderPid + "", startTime + ""});
        return ret;
    }

    public synchronized int deleteMailList(String userName, long folderPid, long startTime, String sender) {
        String where = MAILS_HYY_ID + " = ? and "
                + MAILS_HYY_FR_ID + " = ? and "
                + MAILS_TIMESTAMP + " < ? ";
        String[] args = new String[]{userName, folderPid + "", startTime + ""};
        // Tests for null rather than emptiness, so an empty sender still adds the filter, with the
        // pattern %<>%.
        if (sender != null) {
            where += " and " + MAILS_HYY_SENDER + " like ?";
            args = new String[]{userName, folderPid + "", startTime + "", "%<" + sender + ">%"};
        }
        int ret = delete(MAIL_HYY_LIST_TABLE_NAME,
                where,
                args);
        return ret;
    }

    /**
     * Deletes every mail of the account in the folder and returns the count.
     */
    public synchronized int deleteAllMailList(String userName, long folderPid) {
        int ret = delete(MAIL_HYY_LIST_TABLE_NAME,
                MAILS_HYY_ID + " = ? and "
                        + MAILS_HYY_FR_ID + " = ? ",
                new String[]{userName, folderPid + ""});
        return ret;
    }

    public synchronized int deleteAllMailList(String userName, long folderPid, String sender) {
        String where = MAILS_HYY_ID + " = ? and "
                + MAILS_HYY_FR_ID + " = ? ";
        String[] args = new String[]{userName, folderPid + ""};
        // An empty or null sender deletes the whole folder; otherwise only mails whose sender
        // contains the address in angle brackets.
        if (!TextUtils.isEmpty(sender)) {
            where += " and " + MAILS_HYY_SENDER + " like ?";
            args = new String[]{userName, folderPid + "", "%<" + sender + ">%"};
        }
        int ret = delete(MAIL_HYY_LIST_TABLE_NAME,
                where,
                args);
        return ret;
    }


    /**
     * Returns all folders of the account ordered by the text type column; the ordering is textual,
     * so a type "10" sorts before "9".
     */
    public synchronized List<AlvedexFolder> getFolders(String accountId) {
        String sql = "select * from " + FOLDER_LIST_TABLE_NAME + " where account_id = ? order by type asc ";
        Cursor cursor = query(sql, new String[]{accountId});
        List<AlvedexFolder> list = null;
        if (cursor == null) {
            list = null;
        } else {
            list = parseCursor2FolderList(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * Only the account's rows with type '3'; all share that type, so the ORDER BY leaves their
     * order to SQLite.
     */
    public synchronized List<AlvedexFolder> getLabelFolders(String accountId) {
        String sql = "select * from " + FOLDER_LIST_TABLE_NAME + " where account_id = ? and type = '3' order by type asc ";
        Cursor cursor = query(sql, new String[]{accountId});
        List<AlvedexFolder> list = null;
        if (cursor == null) {
            list = null;
        } else {
            list = parseCursor2FolderList(cursor);
            cursor.close();
        }
        return list;
    }


    /**
     * Deletes one folder row by _id; its mails and bodies are not touched.
     */
    public synchronized boolean deleteFolder(AlvedexFolder folder) {
        String deleteUserSQL = "delete from " + FOLDER_LIST_TABLE_NAME + " where " + _ID
                + " = ?";
        String[] deleteArgs = new String[]{folder._id + ""};
        return execSQL(deleteUserSQL, deleteArgs);
    }

    /**
     * Deletes the account's folders whose text type equals type.
     */
    public synchronized boolean deleteFolders(String accountId, String type) {
        String deleteUserSQL = "delete from " + FOLDER_LIST_TABLE_NAME + " where " + FOLDERS_ACCOUNT_ID
                + " = ? and " + FOLDERS_TYPE + " = ?";
        String[] deleteArgs = new String[]{accountId, type};
        return execSQL(deleteUserSQL, deleteArgs);
    }


    /**
     * Deletes the account's folders of type "0".
     */
    public synchronized boolean deleteSystemFolders(String accountId) {
        return deleteFolders(accountId, "0");
    }


    /**
     * Deletes the account's folders of any type other than '0'; rows with a NULL type stay,
     * because NULL <> '0' is not true.
     */
    public synchronized boolean deleteCustomFolders(String accountId) {
        String deleteUserSQL = "delete from " + FOLDER_LIST_TABLE_NAME + " where " + FOLDERS_ACCOUNT_ID
                + " = ? and " + FOLDERS_TYPE + " <> '0'";
        String[] deleteArgs = new String[]{accountId};
        return execSQL(deleteUserSQL, deleteArgs);
    }


    /**
     * Looks up bodies by mail_id; every matching row is parsed, then only the first is kept.
     */
    public synchronized AlvedexMailDetail getMailDetail(String mailId) {
        Cursor cursor = query(MAIL_BODY_LIST_TABLE_NAME,
                null,
                BODYS_MAIL_ID + " =?",
                new String[]{mailId}, null, null, null);
        AlvedexMailDetail detail = null;
        if (cursor != null) {
            List<AlvedexMailDetail> userObjs = parseMailDetails(cursor);
            detail = (userObjs != null && userObjs.size() > 0 ? userObjs.get(0) : null);
            cursor.close();
        }
        return detail;
    }


    /**
     * Looks up a body by foreign_id, the _id of its mail list row; getMailDetailByHeadId runs the
     * same query.
     */
    public synchronized AlvedexMailDetail getMailDetail(long foreignId) {
        Cursor cursor = query(MAIL_BODY_LIST_TABLE_NAME,
                null,
                BODYS_MAIL_FR_ID + " =?",
                new String[]{foreignId + ""}, null, null, null);
        AlvedexMailDetail detail = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                detail = parseMailDetail(cursor);
            }
            cursor.close();
        }
        return detail;
    }

    /**
     * Returns the first body with this uuid, or null; saveMailDetail relies on it to pick update
     * or insert.
     */
    public synchronized AlvedexMailDetail getMailDetailByUuid(String uuid) {
        Cursor cursor = query(MAIL_BODY_LIST_TABLE_NAME,
                null,
                BODYS_MAIL_UUID + " = ?",
                new String[]{uuid}, null, null, null);
        AlvedexMailDetail detail = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                detail = parseMailDetail(cursor);
            }
            cursor.close();
        }
        return detail;
    }

    /**
     * Same lookup as getMailDetail(long): the body whose foreign_id is the list row _id.
     */
    public synchronized AlvedexMailDetail getMailDetailByHeadId(long headId) {
        Cursor cursor = query(MAIL_BODY_LIST_TABLE_NAME,
                null,
                BODYS_MAIL_FR_ID + " = ?",
                new String[]{headId + ""}, null, null, null);
        AlvedexMailDetail detail = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                detail = parseMailDetail(cursor);
            }
            cursor.close();
        }
        return detail;
    }

    /**
     * Looks up a body by its own _id, e.g. the value saveMailDetail returns.
     */
    public synchronized AlvedexMailDetail getMailDetailByID(long id) {
        Cursor cursor = query(MAIL_BODY_LIST_TABLE_NAME,
                null,
                _ID + " =?",
                new String[]{id + ""}, null, null, null);
        AlvedexMailDetail detail = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                detail = parseMailDetail(cursor);
            }
            cursor.close();
        }
        return detail;
    }


    /**
     * Returns the first account row for the username, or null when there is none.
     */
    public synchronized AlvedexAccount getAccountInfo(String userName) {
        String sql = "select * from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_NAME + " = ?;";
        Cursor cursor = query(sql, new String[]{userName});
        AlvedexAccount account = null;
        if (cursor == null) {
            account = null;
        } else {
            List<AlvedexAccount> userObjs = parseAccountList(cursor);
            account = (userObjs != null && userObjs.size() > 0 ? userObjs.get(0) : null);
            cursor.close();
            if (account == null) {
                account = null;
            }
        }
        return account;
    }

    /**
     * Returns the first row with is_default 1, or null; getCurrentUserModel runs the identical
     * query.
     */
    public synchronized AlvedexAccount getCurAccount() {
        String sql = "select * from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_IS_DEFAULT + " = 1;";
        Cursor cursor = query(sql);
        AlvedexAccount account = null;
        if (cursor == null) {
            account = null;
        } else {
            List<AlvedexAccount> userObjs = parseAccountList(cursor);
            account = (userObjs != null && userObjs.size() > 0 ? userObjs.get(0) : null);
            cursor.close();
        }
        return account;
    }

    /**
     * Same query as getCurAccount; afterDelAccountNeedLogin uses this one to test for a current
     * account.
     */
    public synchronized AlvedexAccount getCurrentUserModel() {
        String sql = "select * from " + ACCOUNT_TABLE_NAME + " where " + ACCOUNT_IS_DEFAULT + " = 1;";
        Cursor cursor = query(sql);
        AlvedexAccount account = null;
        if (cursor == null) {
            account = null;
        } else {
            List<AlvedexAccount> userObjs = parseAccountList(cursor);
            account = (userObjs != null && userObjs.size() > 0 ? userObjs.get(0) : null);
            cursor.close();
        }
        return account;
    }


    /**
     * Makes the named account the only default in two steps inside one transaction: clear every
     * row, then set the named one. The second step runs only when execSQL reports the first
     * succeeded; an unknown username leaves no default.
     */
    public synchronized void doChangeAccountStatus(String username) {
        beginTransaction();
        String logoutSQL = "update " + ACCOUNT_TABLE_NAME + " set " + ACCOUNT_IS_DEFAULT
                + " = 0";
        boolean result = execSQL(logoutSQL);
        if (result) {
            StringBuffer sql = new StringBuffer();
            sql.append("update ");
            sql.append(ACCOUNT_TABLE_NAME + " set ");
            sql.append(ACCOUNT_IS_DEFAULT);
            sql.append(" =?  where ");
            sql.append(ACCOUNT_NAME + " = ? ");
            // The flag is bound as the text "1"; SQLite's integer affinity on is_default stores it
            // as 1.
            String[] selectionArgs = new String[]{String.valueOf(1),
                    username};
            boolean isUpdated = execSQL(sql.toString(), selectionArgs);
            LOG.d("更改状态是否成功  ： " + isUpdated);
        }
        endTransaction();
    }


    /**
     * Overwrites each contact's type with the argument before saving, so the upsert key and the
     * stored type agree.
     */
    public synchronized void insertContacts(List<AlvedexContacts> contracts, int type) {
        for (AlvedexContacts contract : contracts) {
            contract.type = type;
            insertContract(contract, type);
        }
    }


    /**
     * Upserts a contact keyed by email and type, returning the new row id on insert and -1 on
     * update. Only TYPE_STAR contacts write starId; for other types an update leaves it as it was
     * and an insert leaves it NULL.
     */
    public synchronized long insertContract(AlvedexContacts contract, int type) {
        ContentValues contentValues = new ContentValues();
        if (type == AlvedexContacts.TYPE_STAR) {
            contentValues.put(CONTACTS_STARID, contract.getStarId());
        }
        contentValues.put(CONTACTS_UUID, contract.getUuid());
        contentValues.put(CONTACTS_PORTRAIT, contract.getPortrait());
        contentValues.put(CONTACTS_TYPE, contract.type);

        contentValues.put(CONTACTS_NICK_NAME, contract.nickName);
        contentValues.put(CONTACTS_EMAIL, contract.email);
        contentValues.put(CONTACTS_TIME, contract.time);
        contentValues.put(CONTACTS_DEPARTMENT, contract.department);
        // The literal type in the where clause is the same column as CONTACTS_TYPE.
        long updateCol = update(CONTACTS_TABLE_NAME,
                contentValues,
                new String(CONTACTS_EMAIL + " = ? and type = ?"),
                new String[]{contract.email, type + ""});
        long rowId = -1;
        if (updateCol < 1) {
            rowId = insertOrThrow(CONTACTS_TABLE_NAME, null, contentValues);
        }
        return rowId;
    }


    /**
     * Returns all contacts, most recent contact_time first; the result is an empty list, never
     * null, when there are none or no cursor.
     */
    public synchronized List<AlvedexContacts> getContacts() {
        String sql = "select * from " + CONTACTS_TABLE_NAME + " order by " + CONTACTS_TIME + " desc";
        Cursor cursor = query(sql);
        List<AlvedexContacts> contacts = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(parseContacts(cursor));
            }
            cursor.close();
        }
        return contacts;
    }


    /**
     * Same as getContacts limited to one type; also never null.
     */
    public synchronized List<AlvedexContacts> getContactsByType(int type) {
        String sql = "select * from " + CONTACTS_TABLE_NAME
                + " where " + CONTACTS_TYPE + " = ?  "
                + " order by " + CONTACTS_TIME + " desc";
        Cursor cursor = query(sql, new String[]{type + ""});
        List<AlvedexContacts> contacts = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(parseContacts(cursor));
            }
            cursor.close();
        }
        return contacts;
    }


    /**
     * Maps the row under the cursor to a contact; unlike the other parse methods it is public and
     * not synchronized, and the caller positions and closes the cursor.
     */
    public AlvedexContacts parseContacts(Cursor cursor) {
        AlvedexContacts contract = new AlvedexContacts();
        contract._id = cursor.getLong(cursor.getColumnIndex(_ID));
        contract.starId = cursor.getString(cursor.getColumnIndex(CONTACTS_STARID));
        contract.type = cursor.getInt(cursor.getColumnIndex(CONTACTS_TYPE));
        contract.nickName = cursor.getString(cursor.getColumnIndex(CONTACTS_NICK_NAME));
        contract.email = cursor.getString(cursor.getColumnIndex(CONTACTS_EMAIL));
        contract.department = cursor.getString(cursor.getColumnIndex(CONTACTS_DEPARTMENT));
        contract.time = cursor.getLong(cursor.getColumnIndex(CONTACTS_TIME));
        contract.uuid = cursor.getString(cursor.getColumnIndex(CONTACTS_UUID));
        contract.portrait = cursor.getString(cursor.getColumnIndex(CONTACTS_PORTRAIT));
        return contract;
    }


}
