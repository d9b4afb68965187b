package com.alvedex.android.mail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.mail.activity.AlvedexAddAccountServerDetailActivity;
import com.alvedex.android.mail.activity.AlvedexEditAccountActivity;
import com.alvedex.android.mail.activity.AlvedexWriteMailActivity;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.model.ServerConfigImapPop;
import com.alvedex.android.mail.model.ServerConfigSmtp;
import com.torrivia.android.basic.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A mail that cannot be sent stays in the to-send box and goes out when the network comes back; deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class MailSendQueueTest {
    final Context app = RuntimeEnvironment.getApplication();
    final MailScreensTest screens = new MailScreensTest();
    final MailWriteJobsTest write = new MailWriteJobsTest();

    static int queued(String subject) {
        for (AlvedexMail m : MailApplication.userDB.getMailListByFolderType("9")) if (subject.equals(m.subject)) return m.sendStatus;
        return -1;
    }

    @Test
    public void failedMailWaitsInTheToSendBoxIsResentOnReconnectThenTheAccountIsDeleted() throws Exception {
        screens.login("zhangsan@oa.test");
        // wangwu's IMAP box as the server form stores it, its SMTP port mistyped
        AlvedexAccount a = new AlvedexAccount();
        a.username = "wangwu@oa.test";
        a.password = "123456";
        a.protocolType = 2;
        a.mailType = 5;
        a.userstatus = 1;
        a.receiveServer = ServerConfigImapPop.getDefaultServerConfig(true, a.username, a.password, false);
        a.receiveServer.server = "oa.test";
        a.receiveServer.port = 3143;
        a.sendServer = ServerConfigSmtp.getDefaultServerConfig(a.username, a.password, false);
        a.sendServer.server = "oa.test";
        a.sendServer.port = 3199;
        MailApplication.userDB.insertAccountByType(a);
        DataManager.getInstance(app).reset();
        DataManager.getInstance(app).init();
        write.bindMailService();

        Intent open = new Intent(app, AlvedexWriteMailActivity.class);
        open.putExtra("username", "wangwu@oa.test");
        AlvedexWriteMailActivity w = Robolectric.buildActivity(AlvedexWriteMailActivity.class, open).setup().get();
        final String subject = "待发 " + System.nanoTime();
        ((EditText) w.findViewById(R.id.to_edit)).setText("zhaoliu@oa.test");
        ((EditText) w.findViewById(R.id.theme_edit)).setText(subject);
        ((EditText) w.findViewById(R.id.content_edit)).setText("网络恢复后发出");
        w.doRightAction();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return queued(subject) == 2;
            }
        });

        // the user corrects the port in the account's server settings
        Intent edit = new Intent(app, AlvedexEditAccountActivity.class);
        edit.putExtra("account", JsonUtil.getInstance().toJson(DataManager.getInstance(app).getAccount("wangwu@oa.test")));
        AlvedexEditAccountActivity account = Robolectric.buildActivity(AlvedexEditAccountActivity.class, edit).setup().get();
        account.findViewById(R.id.tv_server_setting).performClick();
        final AlvedexAddAccountServerDetailActivity form = Robolectric.buildActivity(AlvedexAddAccountServerDetailActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.sender_et_port)).setText("3025");
        form.doRightAction();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return shadowOf(form).getNextStartedActivity() != null;
            }
        });
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        write.await("zhaoliu@oa.test", subject, subject + "|");
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return queued(subject) == -1;
            }
        });

        // the account's settings delete it again
        account.findViewById(R.id.delete_btn).performClick();
        confirm(account);
        org.junit.Assert.assertNull(MailApplication.userDB.getAccountInfo("wangwu@oa.test"));
        org.junit.Assert.assertNull(DataManager.getInstance(app).getAccount("wangwu@oa.test"));
    }

    /** Clicks the positive button of the dialog fragment showing on the screen. */
    static void confirm(android.app.Activity a) {
        a.getFragmentManager().executePendingTransactions();
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null
                    && ((android.app.DialogFragment) f).getDialog().isShowing()) {
                ((android.app.DialogFragment) f).getDialog().findViewById(R.id.tv_positive).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog");
    }
}
