/*
 * Drives the add-account flow in Robolectric, starting each test by logging zhangsan in through
 * the shared MailScreensTest helper. One test enters a partner-domain mailbox's address and
 * password on the add-account screen and checks that the app moves on to the server-detail form
 * with an account whose POP and SMTP servers come from the mail domain. The other two fill that
 * server-detail form for wangwu's box with a given password and IMAP port. They expect an error
 * dialog and no further screen.
 */
package com.alvedex.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.mail.activity.AlvedexAddAccountActivity;
import com.alvedex.android.mail.activity.AlvedexAddAccountServerDetailActivity;
import com.alvedex.android.mail.data.AlvedexAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding a POP3 mailbox from the add-account screen; the server form's wrong password and unreachable server. */
@RunWith(RobolectricTestRunner.class)
public class MailAccountJobsTest {
    /**
     * Robolectric's application context, used as the package context of the intents built here.
     */
    final Context app = RuntimeEnvironment.getApplication();
    final MailScreensTest screens = new MailScreensTest();

    @Test
    public void popMailboxWhosePresetServersFailGoesToTheServerForm() throws Exception {
        screens.login("zhangsan@oa.test");
        Intent open = new Intent(app, AlvedexAddAccountActivity.class);
        // The account passed on to the server form carries this same value as its protocolType.
        open.putExtra(AlvedexAddAccountActivity.KEY_PROTOCOL_TYPE, 3);
        open.putExtra(AlvedexAddAccountActivity.KEY_MAILTYPE, 5);
        final AlvedexAddAccountActivity add = Robolectric.buildActivity(AlvedexAddAccountActivity.class, open).setup().get();
        ((EditText) add.findViewById(R.id.username_edit)).setText("chen@partner.example");
        ((EditText) add.findViewById(R.id.password_edit)).setText("123456");
        // Submits through the title bar's right action; the next screen is started asynchronously,
        // so the test waits for it below instead of reading it at once.
        add.doRightAction();
        // A one-element array lets the anonymous Condition hand back the intent it found, because
        // locals captured by an inner class must be final.
        final Intent[] next = new Intent[1];
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // getNextStartedActivity removes the intent it returns, so it is stored here in
                // the same step that tests it.
                return (next[0] = shadowOf(add).getNextStartedActivity()) != null;
            }
        });
        assertEquals(AlvedexAddAccountServerDetailActivity.class.getName(), next[0].getComponent().getClassName());
        // The form receives the account as a Serializable extra under the key "account".
        AlvedexAccount a = (AlvedexAccount) next[0].getSerializableExtra("account");
        assertEquals(3, a.protocolType);
        assertEquals("pop.partner.example:995 true", a.receiveServer.server + ":" + a.receiveServer.port + " " + a.receiveServer.isSsl);
        assertEquals("smtp.partner.example:465 true", a.sendServer.server + ":" + a.sendServer.port + " " + a.sendServer.isSsl);
    }

    /** The server form filled for wangwu's IMAP box; an error dialog and no next screen. */
    void formFails(String password, String imapPort) throws Exception {
        screens.login("zhangsan@oa.test");
        final AlvedexAddAccountServerDetailActivity form = screens.serverForm("wangwu@oa.test", password);
        form.findViewById(R.id.receiver_btn_ssl).performClick();
        form.findViewById(R.id.sender_btn_ssl).performClick();
        ((EditText) form.findViewById(R.id.receiver_et_server)).setText("oa.test");
        ((EditText) form.findViewById(R.id.receiver_et_port)).setText(imapPort);
        ((EditText) form.findViewById(R.id.sender_et_server)).setText("oa.test");
        ((EditText) form.findViewById(R.id.sender_et_port)).setText("3025");
        form.doRightAction();
        // The failure shows up as a DialogFragment some time after the submit, so the condition is
        // polled rather than checked once.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // Committed fragment transactions are run first so a just-shown dialog already
                // appears in getFragments.
                form.getFragmentManager().executePendingTransactions();
                for (android.app.Fragment f : form.getFragmentManager().getFragments()) {
                    // A DialogFragment counts only once its Dialog has been created.
                    if (f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null) return true;
                }
                return false;
            }
        });
        // With the error dialog up, no next screen may have been started.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // A wrong password against the IMAP port 3143.
        formFails("654321", "3143");
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        // The right password, but IMAP port 3199 instead of 3143.
        formFails("123456", "3199");
    }
}
