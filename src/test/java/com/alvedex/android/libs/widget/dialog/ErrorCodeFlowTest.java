/*
 * Drives ErroCodeProcess with server error codes in the way calling modules do. One test logs in,
 * passes code 1008 with a login callback, and walks the check-code dialog. The image loads, an
 * empty code brings a toast, and an entered code leads to a successful login and a closed dialog.
 * The other test sweeps codes. 1001 to 1007 start the login screen with code and message as
 * extras. 1009 to 1013 show the message as a toast and start the main screen only after a delay.
 * 1000 and 1014 are not handled.
 */
package com.alvedex.android.libs.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import aar.android.chinac.com.commlibs.R;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.model.LoginModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Server error codes as the modules hand them over: login page, check-code dialog (stand-in server), toast and main screen. */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodeFlowTest {

    /**
     * Polls until the condition holds or ms milliseconds pass, idling the main looper every 20 ms
     * so callbacks posted there run. It does not fail on timeout, so the assertions after it
     * report a timeout instead.
     */
    private static void await(long ms, Cond c) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    interface Cond {
        boolean met();
    }

    @Test
    public void checkCodeDialogLogsInAgain() throws Exception {
        UserRecorder.getInstance().setUserName("wangwu@oa.test");
        UserRecorder.getInstance().setPassword("123456");
        final List<String> login = new ArrayList<String>();
        LoginModel.getInstance(RuntimeEnvironment.getApplication()).login("wangwu@oa.test", "123456", null, new CallbackBaseImpl<User>() {
            @Override
            public void onFinish() {
                login.add("done");
            }
        });
        await(15000, new Cond() {
            public boolean met() {
                return !login.isEmpty();
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        // 1008 opens a check-code dialog instead of starting a screen; the callback records how
        // the later login ends.
        assertTrue(ErroCodeProcess.process(activity, 1008, "验证码错误", new AuthCodeDialog.ILoginCallback() {
            public void onLoginSuccess() {
                calls.add("success");
            }

            public void onLoginFailed() {
                calls.add("failed");
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is read through its static field, because process creates it internally.
        final AuthCodeDialog dialog = AuthCodeDialog.mAuthCodeDialog;
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(activity.getString(R.string.lib_dialog_input_auth_code_title),
                ((TextView) dialog.getDialog().findViewById(R.id.tv_dialog_base_title)).getText().toString());
        final ImageView code = (ImageView) dialog.getDialog().findViewById(R.id.iv_auth_code);
        // The code image arrives asynchronously; waits up to 15 s for a drawable.
        await(15000, new Cond() {
            public boolean met() {
                return code.getDrawable() != null;
            }
        });
        assertNotNull(code.getDrawable());

        // With the code field still empty, confirm must show a toast carrying the dialog title.
        dialog.getButton(BaseDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.lib_dialog_input_auth_code_title), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.getDialog().findViewById(R.id.et_dialog_auth_code_value)).setText("1234");
        // With 1234 entered, confirm starts a login; the wait ends at the first callback, and
        // exactly one success is expected.
        dialog.getButton(BaseDialog.BUTTON_POSITIVE).performClick();
        await(15000, new Cond() {
            public boolean met() {
                return !calls.isEmpty();
            }
        });
        assertEquals("[success]", calls.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs the dismissal, getDialog returns null.
        assertNull(dialog.getDialog());
    }

    @Test
    public void codesRouteToLoginOrMain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each of the codes 1001 to 1007 starts exactly one login intent; getNextStartedActivity
        // consumes it, so each pass reads its own.
        for (int c = 1001; c <= 1007; c++) {
            assertTrue(ErroCodeProcess.process(activity, c, "e" + c));
            Intent login = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.brivazo.tt.ui.activity.LoginActivity", login.getComponent().getClassName());
            assertEquals(c, login.getIntExtra(ErroCodeProcess.KEY_ERR_CODE, 0));
            assertEquals("e" + c, login.getStringExtra(ErroCodeProcess.KEY_ERR_MSG));
        }
        for (int c = 1009; c <= 1013; c++) {
            assertTrue(ErroCodeProcess.process(activity, c, "e" + c));
            assertEquals("e" + c, ShadowToast.getTextOfLatestToast());
            // Right after the toast nothing has been started; the main screen only appears after
            // idling the looper for one second.
            assertNull(shadowOf(activity).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("com.brivazo.tt.ui.activity.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The codes just outside both ranges return false.
        assertFalse(ErroCodeProcess.process(activity, 1000, "x"));
        assertFalse(ErroCodeProcess.process(activity, 1014, "x"));
    }
}
