/*
 * Writes an account through UserDB, closes the database and opens it again from the same file, to
 * check the insert was committed.
 */
package com.torrivia.android.basic.plugin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.database.UserDB;
import com.alvedex.android.mail.protocol.FolderTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDBTest {

    /** UserDB never marks its transactions successful: endTransaction must commit, so the row outlives a reopen. */
    @Test
    public void endTransactionCommits() {
        UserDB db = new UserDB(RuntimeEnvironment.getApplication(), "basedb_test.db");
        // Set before the insert, so code that reaches the database through MailApplication.userDB
        // gets this instance.
        MailApplication.userDB = db;
        assertTrue(db.insertAccountByType(1, 0, "zhangsan@oa.test", "pw", "token"));
        // Closing and reopening drops anything left uncommitted, so the row must still be there
        // afterwards.
        db.close();

        UserDB reopened = new UserDB(RuntimeEnvironment.getApplication(), "basedb_test.db");
        List<AlvedexAccount> accounts = reopened.getAccountList();
        assertEquals(1, accounts.size());
        assertEquals("zhangsan@oa.test", accounts.get(0).username);
        // Inserting an account is expected to also create its to-send folder, looked up by the
        // account's user name.
        assertNotNull(reopened.getFolderByNavId("zhangsan@oa.test", FolderTypeEnum.TOSEND.getFolderName()));
        reopened.close();
    }
}
