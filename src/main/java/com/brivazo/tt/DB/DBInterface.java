/*
 * Keeps one process-wide instance that owns a SQLiteOpenHelper for one per-user database file,
 * chosen by initDbHelp. Every read and write goes through getReadDb or getWriteDb, which throw
 * until initDbHelp has run. Users, departments, positions and groups each have a values builder, a
 * load method, a delete method and insert-or-update methods. These go through upsert, which
 * matches a row by that table's unique key column; batch versions wrap all their upserts in one
 * transaction. Messages are matched by row id or by session key and msgId, and each row read back
 * becomes a message class picked by its display type.
 */
package com.brivazo.tt.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brivazo.tt.DB.entity.DepartmentEntity;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.PositionInfo;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.entity.BulletinMessage;
import com.brivazo.tt.imservice.entity.FileMessage;
import com.brivazo.tt.imservice.entity.FileStatusMessage;
import com.brivazo.tt.imservice.entity.ImageMessage;
import com.brivazo.tt.imservice.entity.MailMessage;
import com.brivazo.tt.imservice.entity.MixMessage;
import com.brivazo.tt.imservice.entity.SystemMessage;
import com.brivazo.tt.imservice.entity.TextMessage;
import com.brivazo.tt.imservice.entity.WorkflowMessage;
import com.alvedex.android.libs.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM database of the logged-in user (one file per user): users, departments, positions,
 * groups and messages.
 */
public class DBInterface {
    /**
     * Passed to every DBHelper. Raising it makes onUpgrade drop and recreate every table.
     */
    private static final int VERSION = 1;

    /**
     * The AUTOINCREMENT row id in all five tables. Entities get it back through setId.
     */
    public static final String _ID = "_id";

    public static final String USER_TABLE_NAME = "UserInfo";
    /**
     * Declared UNIQUE and used as the upsert key for users, so one row exists per peer id.
     */
    public static final String USER_PEER_ID = "PEER_ID";
    public static final String USER_GENDER = "GENDER";
    public static final String USER_MAIN_NAME = "MAIN_NAME";
    public static final String USER_KEYWORD = "KEYWORD";
    public static final String USER_REAL_NAME = "REAL_NAME";
    public static final String USER_AVATAR = "AVATAR";
    public static final String USER_MOBILE_PHONE = "MOBILE_PHONE";
    public static final String USER_USER_NAME = "USER_NAME";
    /**
     * Several tables name their status column STATUS. Each constant is only valid with its own
     * table.
     */
    public static final String USER_STATUS = "STATUS";
    public static final String USER_CREATED = "CREATED";
    public static final String USER_UPDATED = "UPDATED";
    public static final String USER_JOB_NUMBER = "JOB_NUMBER";
    public static final String USER_SIGNATURE = "SIGNATURE";
    public static final String USER_BIRTHDAY = "BIRTHDAY";
    public static final String USER_SHIELD_USER = "SHIELD_USER";
    public static final String USER_DUTY_LIST = "DUTY_LIST";
    public static final String USER_BUY_PRODUCT = "BUY_PRODUCT";
    public static final String USER_CONTACT_STATUS = "CONTACT_STATUS";
    public static final String USER_UUID = "USER_UUID";
    public static final String USER_DETAILS = "USER_DETAILS";

    public static final String DEPART_TABLE_NAME = "Department";
    /**
     * The unique upsert key for departments. PARENT_DEPT_UUID links to another row's DEPT_UUID.
     */
    public static final String DEPART_UUID = "DEPT_UUID";
    public static final String DEPART_PARENT_UUID = "PARENT_DEPT_UUID";
    public static final String DEPART_NAME = "DEPART_NAME";
    public static final String DEPART_PRIORITY = "PRIORITY";
    public static final String DEPART_STATUS = "STATUS";
    public static final String DEPART_CONTACT_STATUS = "CONTACT_STATUS";

    public static final String POSITION_TABLE_NAME = "Position";
    /**
     * The unique upsert key for positions.
     */
    public static final String POSITION_UUID = "POSITION_UUID";
    public static final String POSITION_NAME = "POSITION_NAME";
    public static final String POSITION_TYPE = "POSITION_TYPE";
    public static final String POSITION_STATUS = "STATUS";
    public static final String POSITION_SORT = "SORT";

    public static final String GROUP_TABLE_NAME = "GroupInfo";
    /**
     * The unique upsert key for groups. GROUP_UUID is stored but not unique, and is not used for
     * matching.
     */
    public static final String GROUP_PEER_ID = "PEER_ID";
    public static final String GROUP_UUID = "GROUP_UUID";
    public static final String GROUP_MAIN_NAME = "MAIN_NAME";
    public static final String GROUP_AVATAR = "AVATAR";
    public static final String GROUP_CREATOR_ID = "CREATOR_ID";
    public static final String GROUP_TYPE = "GROUP_TYPE";
    public static final String GROUP_SHIELD_STATUS = "SHIELD_STATUS";
    public static final String GROUP_USER_LIST = "USER_LIST";
    public static final String GROUP_AT_FREQ = "AT_FREQ";
    public static final String GROUP_CREATED = "CREATED";
    public static final String GROUP_UPDATED = "UPDATED";

    public static final String MESSAGE_TABLE_NAME = "Message";
    /**
     * Together with SESSION_KEY, this forms a unique index, so a msgId repeats only across
     * sessions.
     */
    public static final String MESSAGE_MSG_ID = "MSG_ID";
    public static final String MESSAGE_FROM_ID = "FROM_ID";
    public static final String MESSAGE_TO_ID = "TO_ID";
    public static final String MESSAGE_SESSION_KEY = "SESSION_KEY";
    public static final String MESSAGE_CONTENT = "CONTENT";
    public static final String MESSAGE_MSG_TYPE = "MSG_TYPE";
    /**
     * Picks the message class in formatMessage.
     */
    public static final String MESSAGE_DISPLAY_TYPE = "DISPLAY_TYPE";
    /**
     * setSendingMessagesFailed moves rows from 1 (sending) to 2 (failed).
     */
    public static final String MESSAGE_STATUS = "STATUS";
    public static final String MESSAGE_CREATED = "CREATED";
    public static final String MESSAGE_UPDATED = "UPDATED";
    public static final String MESSAGE_ORDER_ID = "ORDER_ID";
    public static final String MESSAGE_MSG_FLAG = "MSG_FLAG";

    /**
     * volatile is what makes the double-checked lock in instance() work: without it, another
     * thread could see the reference before the object is fully built.
     */
    private static volatile DBInterface dbInterface = null;
    private Logger logger = Logger.getLogger(DBInterface.class);
    private DBHelper dbHelper = null;
    /**
     * Null together with dbHelper when no database is open. Compared with the new file name to
     * skip reopening.
     */
    private String dbName = null;

    public static DBInterface instance() {
        if (dbInterface == null) {
            synchronized (DBInterface.class) {
                if (dbInterface == null) {
                    dbInterface = new DBInterface();
                }
            }
        }
        // Only the first caller constructs the instance. Later calls skip the lock once the field
        // is set.
        return dbInterface;
    }

    private DBInterface() {
    }

    /** Opens the database of this user, closing another user's first; the same user's stays open. */
    public synchronized void initDbHelp(Context ctx, String loginUuid, String realName) {
        if (ctx == null) {
            throw new IllegalArgumentException("dbinterface#initDbHelp context is null");
        }
        // Prefers loginUuid and falls back to realName. Any character outside letters, digits and
        // _ . @ - becomes an underscore, so "a b/c" gives tt_a_b_c.db.
        String name = "tt_" + (TextUtils.isEmpty(loginUuid) ? realName : loginUuid).replaceAll("[^A-Za-z0-9_.@-]", "_") + ".db";
        // The same user's helper is kept, so repeated logins do not close a database that may be
        // in use.
        if (dbHelper != null && name.equals(dbName)) {
            return;
        }
        // Closing first means at most one user's database is ever open through this instance.
        close();
        logger.i("dbinterface#initDbHelp %s", name);
        // SQLiteOpenHelper opens or creates the file only on the first getWritableDatabase or
        // getReadableDatabase, so onCreate runs at the first query, not here.
        dbHelper = new DBHelper(ctx, name);
        dbName = name;
    }

    public synchronized void close() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
            // Clearing the name too makes the next initDbHelp open the file again, even for the
            // same user.
            dbName = null;
        }
    }

    /**
     * Synchronized on the instance like initDbHelp and close, so the helper cannot be swapped
     * while it is being fetched.
     */
    private synchronized SQLiteDatabase getWriteDb() {
        if (dbHelper == null) {
            throw new IllegalStateException("dbinterface#getWriteDb dbHelper is null, call initDbHelp first");
        }
        return dbHelper.getWritableDatabase();
    }

    private synchronized SQLiteDatabase getReadDb() {
        if (dbHelper == null) {
            throw new IllegalStateException("dbinterface#getReadDb dbHelper is null, call initDbHelp first");
        }
        return dbHelper.getReadableDatabase();
    }

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context ctx, String name) {
            super(ctx, name, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // PEER_ID is NOT NULL UNIQUE, which keeps upsert's "update, else insert" from creating
            // duplicate users.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + USER_PEER_ID + " INTEGER NOT NULL UNIQUE, " + USER_GENDER + " INTEGER, " + USER_MAIN_NAME + " TEXT, "
                    + USER_KEYWORD + " TEXT, " + USER_REAL_NAME + " TEXT, " + USER_AVATAR + " TEXT, " + USER_MOBILE_PHONE + " TEXT, "
                    + USER_USER_NAME + " TEXT, " + USER_STATUS + " INTEGER, " + USER_CREATED + " INTEGER, " + USER_UPDATED + " INTEGER, "
                    + USER_JOB_NUMBER + " TEXT, " + USER_SIGNATURE + " TEXT, " + USER_BIRTHDAY + " INTEGER, " + USER_SHIELD_USER + " TEXT, "
                    + USER_DUTY_LIST + " TEXT, " + USER_BUY_PRODUCT + " INTEGER, " + USER_CONTACT_STATUS + " INTEGER, "
                    + USER_UUID + " TEXT, " + USER_DETAILS + " TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DEPART_TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DEPART_UUID + " TEXT NOT NULL UNIQUE, " + DEPART_PARENT_UUID + " TEXT, " + DEPART_NAME + " TEXT, "
                    + DEPART_PRIORITY + " INTEGER, " + DEPART_STATUS + " INTEGER, " + DEPART_CONTACT_STATUS + " INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + POSITION_TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + POSITION_UUID + " TEXT NOT NULL UNIQUE, " + POSITION_NAME + " TEXT, " + POSITION_TYPE + " INTEGER, "
                    + POSITION_STATUS + " INTEGER, " + POSITION_SORT + " INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + GROUP_TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + GROUP_PEER_ID + " INTEGER NOT NULL UNIQUE, " + GROUP_UUID + " TEXT, " + GROUP_MAIN_NAME + " TEXT, "
                    + GROUP_AVATAR + " TEXT, " + GROUP_CREATOR_ID + " INTEGER, " + GROUP_TYPE + " INTEGER, "
                    + GROUP_SHIELD_STATUS + " INTEGER, " + GROUP_USER_LIST + " TEXT, " + GROUP_AT_FREQ + " TEXT, "
                    + GROUP_CREATED + " INTEGER, " + GROUP_UPDATED + " INTEGER)");
            // MSG_ID and SESSION_KEY are NOT NULL, because insertOrUpdateMessage matches on them
            // and the unique index below covers them.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MESSAGE_TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + MESSAGE_MSG_ID + " INTEGER NOT NULL, " + MESSAGE_FROM_ID + " INTEGER, " + MESSAGE_TO_ID + " INTEGER, "
                    + MESSAGE_SESSION_KEY + " TEXT NOT NULL, " + MESSAGE_CONTENT + " TEXT, " + MESSAGE_MSG_TYPE + " INTEGER, "
                    + MESSAGE_DISPLAY_TYPE + " INTEGER, " + MESSAGE_STATUS + " INTEGER, " + MESSAGE_CREATED + " INTEGER, "
                    + MESSAGE_UPDATED + " INTEGER, " + MESSAGE_ORDER_ID + " INTEGER, " + MESSAGE_MSG_FLAG + " INTEGER)");
            // Makes (SESSION_KEY, MSG_ID) unique, so the same message stored twice in a session
            // cannot form two rows.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IDX_MESSAGE_SESSION_MSG ON " + MESSAGE_TABLE_NAME
                    + " (" + MESSAGE_SESSION_KEY + ", " + MESSAGE_MSG_ID + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every upgrade throws away all stored users, groups and messages. The tables are then
            // rebuilt empty.
            for (String table : new String[]{USER_TABLE_NAME, DEPART_TABLE_NAME, POSITION_TABLE_NAME, GROUP_TABLE_NAME, MESSAGE_TABLE_NAME}) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }

    /** Updates the row whose keyColumn equals key, or inserts one; returns the row id. */
    private long upsert(SQLiteDatabase db, String table, String keyColumn, String key, ContentValues values) {
        // Tries an update first. Because the key column is unique, at most one row matches.
        int rows = db.update(table, values, keyColumn + " = ?", new String[]{key});
        if (rows > 0) {
            // update returns only a count, so the row id is read back with a second query on the
            // same key.
            Cursor cursor = db.query(table, new String[]{_ID}, keyColumn + " = ?", new String[]{key}, null, null, null);
            try {
                // -1 if the row cannot be read back.
                return cursor.moveToFirst() ? cursor.getLong(0) : -1;
            } finally {
                cursor.close();
            }
        }
        // No row matched, so a new one is added. SQLiteDatabase.insert returns the new row id, or
        // -1 on error.
        return db.insert(table, null, values);
    }

    private static String str(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is not in the
        // cursor, so a schema mismatch fails loudly.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static int integer(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    // ----------------------------------- users -----------------------------------

    private ContentValues userValues(UserEntity entity) {
        // _ID is never put, so an update keeps the existing row id and an insert lets
        // AUTOINCREMENT assign one.
        ContentValues values = new ContentValues();
        values.put(USER_PEER_ID, entity.getPeerId());
        values.put(USER_GENDER, entity.getGender());
        values.put(USER_MAIN_NAME, entity.getMainName());
        values.put(USER_KEYWORD, entity.getKeyword());
        values.put(USER_REAL_NAME, entity.getRealName());
        values.put(USER_AVATAR, entity.getAvatar());
        values.put(USER_MOBILE_PHONE, entity.getMobile_phone());
        values.put(USER_USER_NAME, entity.getUserName());
        values.put(USER_STATUS, entity.getStatus());
        values.put(USER_CREATED, entity.getCreated());
        values.put(USER_UPDATED, entity.getUpdated());
        values.put(USER_JOB_NUMBER, entity.getJobNumber());
        values.put(USER_SIGNATURE, entity.getSignature());
        values.put(USER_BIRTHDAY, entity.getBirthday());
        values.put(USER_SHIELD_USER, entity.getShieldUser());
        values.put(USER_DUTY_LIST, entity.getDutyList());
        values.put(USER_BUY_PRODUCT, entity.getBuyproduct());
        values.put(USER_CONTACT_STATUS, entity.getContactStatus());
        values.put(USER_UUID, entity.getUserUuid());
        values.put(USER_DETAILS, entity.getUserDetails());
        return values;
    }

    private UserEntity readUser(Cursor c) {
        // The arguments are positional, so a new column has to be added here in the same place as
        // in the UserEntity constructor call.
        return new UserEntity(c.getLong(c.getColumnIndexOrThrow(_ID)), integer(c, USER_PEER_ID), integer(c, USER_GENDER),
                str(c, USER_MAIN_NAME), str(c, USER_KEYWORD), str(c, USER_REAL_NAME), str(c, USER_AVATAR),
                str(c, USER_MOBILE_PHONE), str(c, USER_USER_NAME), integer(c, USER_STATUS), integer(c, USER_CREATED),
                integer(c, USER_UPDATED), str(c, USER_JOB_NUMBER), str(c, USER_SIGNATURE), integer(c, USER_BIRTHDAY),
                str(c, USER_SHIELD_USER), str(c, USER_DUTY_LIST), integer(c, USER_BUY_PRODUCT), integer(c, USER_CONTACT_STATUS),
                str(c, USER_UUID), str(c, USER_DETAILS));
    }

    public List<UserEntity> loadAllUsers() {
        List<UserEntity> list = new ArrayList<UserEntity>();
        // A null column list returns every column. Rows come back in ascending peer id order.
        Cursor cursor = getReadDb().query(USER_TABLE_NAME, null, null, null, null, null, USER_PEER_ID);
        try {
            while (cursor.moveToNext()) {
                list.add(readUser(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public UserEntity getByLoginId(int loginId) {
        // Despite the method's name, it matches the PEER_ID column. It returns null when no row
        // matches.
        Cursor cursor = getReadDb().query(USER_TABLE_NAME, null, USER_PEER_ID + " = ?",
                new String[]{String.valueOf(loginId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? readUser(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void insertOrUpdateUser(UserEntity entity) {
        // The peer id is passed as a string to match the "= ?" placeholder. The entity then gets
        // the row id, or -1.
        long id = upsert(getWriteDb(), USER_TABLE_NAME, USER_PEER_ID, String.valueOf(entity.getPeerId()), userValues(entity));
        entity.setId(id);
    }

    public void batchInsertOrUpdateUser(List<UserEntity> entityList) {
        // An empty or null list returns before the database is opened.
        if (entityList == null || entityList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWriteDb();
        // One transaction for the whole list. If any upsert throws, endTransaction runs without
        // the success mark and every write in the batch is rolled back.
        db.beginTransaction();
        try {
            for (UserEntity entity : entityList) {
                entity.setId(upsert(db, USER_TABLE_NAME, USER_PEER_ID, String.valueOf(entity.getPeerId()), userValues(entity)));
            }
            // Must come after the last upsert. Without it, endTransaction would roll the batch
            // back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteUserById(int peerId) {
        // Deletes by peer id, not by row id.
        getWriteDb().delete(USER_TABLE_NAME, USER_PEER_ID + " = ?", new String[]{String.valueOf(peerId)});
    }

    // ----------------------------------- departments -----------------------------------

    private ContentValues departValues(DepartmentEntity entity) {
        ContentValues values = new ContentValues();
        // This value is also passed to upsert as the key, so an entity with an existing uuid
        // updates that row.
        values.put(DEPART_UUID, entity.getDeptUuid());
        values.put(DEPART_PARENT_UUID, entity.getParentDeptUuid());
        values.put(DEPART_NAME, entity.getDepartName());
        values.put(DEPART_PRIORITY, entity.getPriority());
        values.put(DEPART_STATUS, entity.getStatus());
        values.put(DEPART_CONTACT_STATUS, entity.getContactStatus());
        return values;
    }

    public List<DepartmentEntity> loadAllDept() {
        List<DepartmentEntity> list = new ArrayList<DepartmentEntity>();
        // Departments come back in ascending PRIORITY order.
        Cursor c = getReadDb().query(DEPART_TABLE_NAME, null, null, null, null, null, DEPART_PRIORITY);
        try {
            while (c.moveToNext()) {
                DepartmentEntity entity = new DepartmentEntity();
                entity.setId(c.getLong(c.getColumnIndexOrThrow(_ID)));
                entity.setDeptUuid(str(c, DEPART_UUID));
                entity.setParentDeptUuid(str(c, DEPART_PARENT_UUID));
                entity.setDepartName(str(c, DEPART_NAME));
                entity.setPriority(integer(c, DEPART_PRIORITY));
                entity.setStatus(integer(c, DEPART_STATUS));
                entity.setContactStatus(integer(c, DEPART_CONTACT_STATUS));
                list.add(entity);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void insertOrUpdateDepart(DepartmentEntity entity) {
        // Matches by department uuid, and stores the row id or -1 on the entity.
        entity.setId(upsert(getWriteDb(), DEPART_TABLE_NAME, DEPART_UUID, entity.getDeptUuid(), departValues(entity)));
    }

    public void batchInsertOrUpdateDepart(List<DepartmentEntity> entityList) {
        if (entityList == null || entityList.isEmpty()) {
            return;
        }
        // Same all-or-nothing transaction as the user batch.
        SQLiteDatabase db = getWriteDb();
        db.beginTransaction();
        try {
            for (DepartmentEntity entity : entityList) {
                entity.setId(upsert(db, DEPART_TABLE_NAME, DEPART_UUID, entity.getDeptUuid(), departValues(entity)));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteDepartByUuid(String deptUuid) {
        // Removes only the row with this uuid. Rows whose PARENT_DEPT_UUID points to it are left
        // as they are.
        getWriteDb().delete(DEPART_TABLE_NAME, DEPART_UUID + " = ?", new String[]{deptUuid});
    }

    // ----------------------------------- positions -----------------------------------

    private ContentValues positionValues(PositionInfo entity) {
        ContentValues values = new ContentValues();
        // The uuid is also the upsert key for this table.
        values.put(POSITION_UUID, entity.getPosition_uuid());
        values.put(POSITION_NAME, entity.getPosition_name());
        values.put(POSITION_TYPE, entity.getPosition_type());
        values.put(POSITION_STATUS, entity.getStatus());
        values.put(POSITION_SORT, entity.getSort());
        return values;
    }

    public List<PositionInfo> loadAllPosition() {
        List<PositionInfo> list = new ArrayList<PositionInfo>();
        // Positions come back in ascending SORT order.
        Cursor c = getReadDb().query(POSITION_TABLE_NAME, null, null, null, null, null, POSITION_SORT);
        try {
            while (c.moveToNext()) {
                PositionInfo entity = new PositionInfo();
                entity.setId(c.getLong(c.getColumnIndexOrThrow(_ID)));
                entity.setPosition_uuid(str(c, POSITION_UUID));
                entity.setPosition_name(str(c, POSITION_NAME));
                entity.setPosition_type(integer(c, POSITION_TYPE));
                entity.setStatus(integer(c, POSITION_STATUS));
                entity.setSort(integer(c, POSITION_SORT));
                list.add(entity);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void insertOrUpdatePosition(PositionInfo entity) {
        // Matches by position uuid, and stores the row id or -1 on the entity.
        entity.setId(upsert(getWriteDb(), POSITION_TABLE_NAME, POSITION_UUID, entity.getPosition_uuid(), positionValues(entity)));
    }

    public void batchInsertOrUpdatePosition(List<PositionInfo> entityList) {
        if (entityList == null || entityList.isEmpty()) {
            return;
        }
        // Same all-or-nothing transaction as the user batch.
        SQLiteDatabase db = getWriteDb();
        db.beginTransaction();
        try {
            for (PositionInfo entity : entityList) {
                entity.setId(upsert(db, POSITION_TABLE_NAME, POSITION_UUID, entity.getPosition_uuid(), positionValues(entity)));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deletePositionbyUuid(String positionUuid) {
        // Deletes by position uuid.
        getWriteDb().delete(POSITION_TABLE_NAME, POSITION_UUID + " = ?", new String[]{positionUuid});
    }

    // ----------------------------------- groups -----------------------------------

    private ContentValues groupValues(GroupEntity entity) {
        ContentValues values = new ContentValues();
        // PEER_ID is the upsert key. The group uuid is only stored.
        values.put(GROUP_PEER_ID, entity.getPeerId());
        values.put(GROUP_UUID, entity.getGroupUuid());
        values.put(GROUP_MAIN_NAME, entity.getMainName());
        values.put(GROUP_AVATAR, entity.getAvatar());
        values.put(GROUP_CREATOR_ID, entity.getCreatorId());
        values.put(GROUP_TYPE, entity.getGroupType());
        values.put(GROUP_SHIELD_STATUS, entity.getShieldStatus());
        values.put(GROUP_USER_LIST, entity.getUserList());
        values.put(GROUP_AT_FREQ, entity.getAtFreq());
        values.put(GROUP_CREATED, entity.getCreated());
        values.put(GROUP_UPDATED, entity.getUpdated());
        return values;
    }

    public List<GroupEntity> loadAllGroup() {
        List<GroupEntity> list = new ArrayList<GroupEntity>();
        // Groups come back in ascending peer id order.
        Cursor c = getReadDb().query(GROUP_TABLE_NAME, null, null, null, null, null, GROUP_PEER_ID);
        try {
            while (c.moveToNext()) {
                GroupEntity entity = new GroupEntity();
                entity.setId(c.getLong(c.getColumnIndexOrThrow(_ID)));
                entity.setPeerId(integer(c, GROUP_PEER_ID));
                entity.setGroupUuid(str(c, GROUP_UUID));
                entity.setMainName(str(c, GROUP_MAIN_NAME));
                entity.setAvatar(str(c, GROUP_AVATAR));
                entity.setCreatorId(integer(c, GROUP_CREATOR_ID));
                entity.setGroupType(integer(c, GROUP_TYPE));
                entity.setShieldStatus(integer(c, GROUP_SHIELD_STATUS));
                entity.setUserList(str(c, GROUP_USER_LIST));
                entity.setAtFreq(str(c, GROUP_AT_FREQ));
                entity.setCreated(integer(c, GROUP_CREATED));
                entity.setUpdated(integer(c, GROUP_UPDATED));
                list.add(entity);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void insertOrUpdateGroup(GroupEntity entity) {
        // Matches by group peer id, passed as a string for the placeholder.
        entity.setId(upsert(getWriteDb(), GROUP_TABLE_NAME, GROUP_PEER_ID, String.valueOf(entity.getPeerId()), groupValues(entity)));
    }

    public void batchInsertOrUpdateGroup(List<GroupEntity> entityList) {
        // Unlike the other batch methods, an empty list still opens the database and commits an
        // empty transaction.
        SQLiteDatabase db = getWriteDb();
        db.beginTransaction();
        try {
            for (GroupEntity entity : entityList) {
                entity.setId(upsert(db, GROUP_TABLE_NAME, GROUP_PEER_ID, String.valueOf(entity.getPeerId()), groupValues(entity)));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteGroupById(int peerId) {
        // Deletes by group peer id.
        getWriteDb().delete(GROUP_TABLE_NAME, GROUP_PEER_ID + " = ?", new String[]{String.valueOf(peerId)});
    }

    // ----------------------------------- messages -----------------------------------

    private ContentValues messageValues(MessageEntity entity) {
        ContentValues values = new ContentValues();
        // _ID is not put, so updating by session and msgId keeps the stored row id.
        values.put(MESSAGE_MSG_ID, entity.getMsgId());
        values.put(MESSAGE_FROM_ID, entity.getFromId());
        values.put(MESSAGE_TO_ID, entity.getToId());
        values.put(MESSAGE_SESSION_KEY, entity.getSessionKey());
        values.put(MESSAGE_CONTENT, entity.getContent());
        values.put(MESSAGE_MSG_TYPE, entity.getMsgType());
        values.put(MESSAGE_DISPLAY_TYPE, entity.getDisplayType());
        values.put(MESSAGE_STATUS, entity.getStatus());
        values.put(MESSAGE_CREATED, entity.getCreated());
        values.put(MESSAGE_UPDATED, entity.getUpdated());
        values.put(MESSAGE_ORDER_ID, entity.getOrderId());
        values.put(MESSAGE_MSG_FLAG, entity.getMsgFlag());
        return values;
    }

    /**
     * Stores the message: by its row id when it has one, else by session and msgId (a message
     * received again replaces the stored one). Sets and returns the row id.
     */
    public long insertOrUpdateMessage(MessageEntity entity) {
        SQLiteDatabase db = getWriteDb();
        ContentValues values = messageValues(entity);
        long id = -1;
        // First tries the entity's own row id. If it has none, or no row has that id, it falls
        // back to matching by session and msgId.
        if (entity.getId() != null
                && db.update(MESSAGE_TABLE_NAME, values, _ID + " = ?", new String[]{String.valueOf(entity.getId())}) > 0) {
            id = entity.getId();
        } else {
            // The unique index guarantees at most one row for this session and msgId.
            String[] args = new String[]{entity.getSessionKey(), String.valueOf(entity.getMsgId())};
            String where = MESSAGE_SESSION_KEY + " = ? AND " + MESSAGE_MSG_ID + " = ?";
            // A message received again updates its stored row, and that row's id is read back. For
            // example, msgId 57 in session s1 keeps the id it had the first time.
            if (db.update(MESSAGE_TABLE_NAME, values, where, args) > 0) {
                Cursor cursor = db.query(MESSAGE_TABLE_NAME, new String[]{_ID}, where, args, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        id = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            } else {
                // Neither key matched, so a new row is inserted. The result is -1 if the insert
                // fails.
                id = db.insert(MESSAGE_TABLE_NAME, null, values);
            }
        }
        // The entity always ends up with the id used, so a later call takes the row-id path.
        entity.setId(id);
        return id;
    }

    /** The message of this row id, built as the class of its display type (e.g. FileMessage). */
    public MessageEntity getMessageById(long id) {
        Cursor c = getReadDb().query(MESSAGE_TABLE_NAME, null, _ID + " = ?", new String[]{String.valueOf(id)},
                null, null, null);
        try {
            // Returns null when no row has this id.
            return c.moveToFirst() ? formatMessage(readMessage(c)) : null;
        } finally {
            c.close();
        }
    }

    /** The messages of a session, oldest first, each as the class of its display type. */
    public List<MessageEntity> getHistoryMsg(String sessionKey) {
        List<MessageEntity> list = new ArrayList<MessageEntity>();
        Cursor c = getReadDb().query(MESSAGE_TABLE_NAME, null, MESSAGE_SESSION_KEY + " = ?", new String[]{sessionKey},
                null, null, MESSAGE_CREATED + ", " + _ID);
        try {
            while (c.moveToNext()) {
                list.add(formatMessage(readMessage(c)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Marks the messages left "sending" by an earlier run as failed, except the listed row ids. */
    public void setSendingMessagesFailed(List<Long> exceptIds) {
        // Builds one placeholder per excepted id. exceptIds [5, 9] gives "STATUS = ? AND _id != ?
        // AND _id != ?" with args "1", "5", "9".
        StringBuilder where = new StringBuilder(MESSAGE_STATUS + " = ?");
        List<String> args = new ArrayList<String>();
        args.add("1");
        for (Long id : exceptIds) {
            where.append(" AND ").append(_ID).append(" != ?");
            args.add(String.valueOf(id));
        }
        ContentValues values = new ContentValues();
        // Every remaining row with status 1 is set to 2 in one statement.
        values.put(MESSAGE_STATUS, 2);
        getWriteDb().update(MESSAGE_TABLE_NAME, values, where.toString(), args.toArray(new String[args.size()]));
    }

    private MessageEntity readMessage(Cursor c) {
        MessageEntity entity = new MessageEntity();
        // Fills only the base entity. formatMessage then turns it into the matching class.
        entity.setId(c.getLong(c.getColumnIndexOrThrow(_ID)));
        entity.setMsgId(integer(c, MESSAGE_MSG_ID));
        entity.setFromId(integer(c, MESSAGE_FROM_ID));
        entity.setToId(integer(c, MESSAGE_TO_ID));
        entity.setSessionKey(str(c, MESSAGE_SESSION_KEY));
        entity.setContent(str(c, MESSAGE_CONTENT));
        entity.setMsgType(integer(c, MESSAGE_MSG_TYPE));
        entity.setDisplayType(integer(c, MESSAGE_DISPLAY_TYPE));
        entity.setStatus(integer(c, MESSAGE_STATUS));
        entity.setCreated(integer(c, MESSAGE_CREATED));
        entity.setUpdated(integer(c, MESSAGE_UPDATED));
        entity.setOrderId(integer(c, MESSAGE_ORDER_ID));
        entity.setMsgFlag(integer(c, MESSAGE_MSG_FLAG));
        return entity;
    }

    private MessageEntity formatMessage(MessageEntity msg) {
        // 2 image, 4 mix, 6 system, 7 file, 8 workflow, 9 file status, 10 mail, 11 bulletin. Each
        // class's parseFromDB builds it from the base entity.
        switch (msg.getDisplayType()) {
            case 2:
                return ImageMessage.parseFromDB(msg);
            case 4:
                return MixMessage.parseFromDB(msg);
            case 6:
                return SystemMessage.parseFromDB(msg);
            case 7:
                return FileMessage.parseFromDB(msg);
            case 8:
                return WorkflowMessage.parseFromDB(msg);
            case 9:
                return FileStatusMessage.parseFromDB(msg);
            case 10:
                return MailMessage.parseFromDB(msg);
            case 11:
                return BulletinMessage.parseFromDB(msg);
            default:
                // Any other display type, such as 1, 3 or 5, is read as text.
                return TextMessage.parseFromDB(msg);
        }
    }
}
