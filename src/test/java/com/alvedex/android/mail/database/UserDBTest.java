/*
 * Exercises UserDB directly on fresh database files, one file name per test so their rows do not
 * mix. The tests cover storing and re-storing mail headers, the per-account current folder, and
 * how a page of mails from one sender replaces stored rows. mail builds a header for one account
 * in folder 7, differing only in uuid, timestamp and the subject derived from the uuid.
 */
package com.alvedex.android.mail.database;

import static org.junit.Assert.assertEquals;

import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexMail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDBTest {

    private static AlvedexMail mail(String uuid, long timestamp) {
        AlvedexMail mail = new AlvedexMail();
        mail.uuid = uuid;
        mail.username = "zhangsan@oa.test";
        mail.folderPid = 7;
        mail.timestamp = timestamp;
        mail.subject = "subject " + uuid;
        mail.label = "1,2";
        return mail;
    }

    /** Mail headers are stored per account and folder, read back newest first, and saved again in place. */
    @Test
    public void savesAndReadsMailHeaders() {
        UserDB db = new UserDB(RuntimeEnvironment.getApplication(), "ml_test.db");
        db.saveHyyMailList("zhangsan@oa.test", mail("a", 100));
        db.saveHyyMailList("zhangsan@oa.test", mail("b", 200));
        AlvedexMail again = mail("a", 100);
        again.is_seen = 1;
        db.saveHyyMailList("zhangsan@oa.test", again);

        List<AlvedexMail> list = db.getMailList("zhangsan@oa.test", 7, 0, 10);
        // Saving "a" twice leaves two rows, so the second save with the same uuid updated the
        // first. "b" at 200 comes before "a" at 100, and the second save's is_seen of 1 is what is
        // read back.
        assertEquals(2, list.size());
        assertEquals("b", list.get(0).uuid);
        assertEquals(1, list.get(1).is_seen);
        assertEquals("1,2", list.get(1).label);
        assertEquals("subject a", db.getMail(list.get(1)._id).subject);
    }

    /** The current folder is stored and read under the account name. */
    @Test
    public void keepsCurrentFolderOfAccount() {
        UserDB db = new UserDB(RuntimeEnvironment.getApplication(), "ml_test2.db");
        // The static userDB is pointed at this file, so code that goes through
        // MailApplication.userDB uses the same database.
        MailApplication.userDB = db;
        db.insertAccountByType(0, 1, "zhangsan@oa.test", "pw", "");
        db.setCurFolder("zhangsan@oa.test", "INBOX");
        assertEquals("INBOX", db.getCuFolder("zhangsan@oa.test"));
    }

    /** A page of one sender's mails replaces only that sender's stored mails in its time range. */
    @Test
    public void sendersPageKeepsTheOtherSendersMails() {
        UserDB db = new UserDB(RuntimeEnvironment.getApplication(), "ml_test3.db");
        AlvedexMail[] mails = {mail("a1", 100), mail("b1", 150), mail("a2", 200)};
        for (AlvedexMail m : mails) {
            m.sender = (m.uuid.startsWith("a") ? "李四<lisi" : "王五<wangwu") + "@oa.test>";
            db.saveHyyMailList("zhangsan@oa.test", m);
        }
        AlvedexAccount account = new AlvedexAccount();
        account.username = "zhangsan@oa.test";
        // The page holds the sender's a1 at 100 and a2 at 200, so it covers 100 to 200. b1 at 150
        // falls inside that range but has another sender, so it stays and all 3 rows remain.
        db.updateMailList(Arrays.asList(mail("a2", 200), mail("a1", 100)), account, 7, 0, "lisi@oa.test");
        assertEquals(3, db.getMailList("zhangsan@oa.test", 7, 0, 10).size());
    }
}
