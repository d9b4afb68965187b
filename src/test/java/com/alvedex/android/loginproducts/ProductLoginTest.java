/*
 * Logs products in against the server the tests run with and checks what follows. It checks which
 * login listeners are registered for the user's product bits and that calls go through with the
 * token. It shows that RetryFileService logs in again on a stale token, while FileService does
 * not. It also covers the check-code dialog after repeated wrong passwords and what logout leaves
 * behind. Outcome does the waiting: await() for one call's result, until() for a condition, and
 * check codes are read from the server's log file.
 */
package com.alvedex.android.loginproducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import aar.android.chinac.com.commlibs.R;

import com.alvedex.android.bulletin.http.model.BModel;
import com.alvedex.android.bulletin.http.model.BRetryModel;
import com.alvedex.android.clouddisk.http.model.CDModel;
import com.alvedex.android.clouddisk.http.model.CDRetryModel;
import com.alvedex.android.libs.http.AlvedexHttpClient;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.file.FileService;
import com.alvedex.android.libs.http.file.RetryFileService;
import com.alvedex.android.libs.http.model.LoginModel;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;
import com.alvedex.android.mail.MailLoginListener;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.callback.IMProductLoginListener;
import com.brivazo.tt.imservice.service.LoginProducts;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Product login against the running stand-in: listeners by purchase bits, token, re-login, check code, logout. */
@RunWith(RobolectricTestRunner.class)
public class ProductLoginTest {
    static final String NAME = "zhangsan@oa.test";
    static final String PWD = "123456";
    /**
     * 50 * 1024 * 1024 = 52 428 800 bytes, the value the file-limit call is expected to return.
     */
    static final long LIMIT = 50L * 1024 * 1024;

    final Context app = RuntimeEnvironment.getApplication();
    final LoginModel model = LoginModel.getInstance(app);

    /** Counts the login events a product would receive. */
    static class Counter implements ILoginProduct.LoginListener {
        /**
         * Only successes and logouts are counted; start and failure events are ignored.
         */
        int successes, logouts;

        public void onLoginStart() {
        }

        public void onLoginSuccess(User user) {
            successes++;
        }

        public void onLoginFailed() {
        }

        public void onLogout() {
            logouts++;
        }
    }

    /** The IM login hands over to the products; the bits are set here, in test code only. */
    private void loginProducts(int buyProduct) throws Exception {
        UserEntity user = new UserEntity();
        user.setUserUuid("u-zhangsan");
        user.setRealName("张三");
        user.setBuyproduct(buyProduct);
        // Login is started here, and the method goes on only once Outcome.until sees
        // model.isLogin() true.
        LoginProducts.getInstance(app).login(user, NAME, PWD);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return model.isLogin();
            }
        });
    }

    @Test
    public void loginReachesTheListenersOfTheProductsSet() throws Exception {
        loginProducts(2 | 8 | 16); // workflow, bulletin, cloud disk
        // mListenrList is read directly to see which listeners the login registered.
        List<ILoginProduct.LoginListener> listeners = model.mListenrList;
        assertTrue(listeners.contains(IMProductLoginListener.getInstance(app)));
        assertTrue(listeners.contains(OARetryModel.getInstance(app)));
        assertTrue(listeners.contains(CDRetryModel.getInstance(app)));
        assertTrue(listeners.contains(BRetryModel.getInstance(app)));
        // The mail listener is absent because its product bit is not set.
        assertFalse(listeners.contains(MailLoginListener.getInstance(app)));
        assertEquals(NAME, CDModel.getInstance(app).getUser().getUsername());
        assertEquals(NAME, BModel.getInstance(app).getUser().getUsername());
        // later calls carry the token
        Outcome<Long> limit = new Outcome<Long>();
        RetryFileService.getInstance(app).getFileLimitSize("u-zhangsan", "IM", limit);
        // await() gives the finished result; data holds the limit in bytes.
        assertEquals(LIMIT, (long) limit.await().data);
    }

    @Test
    public void staleTokenIsRenewedByOneReloginAndReplay() throws Exception {
        // No product bits are set, so only the login itself matters here.
        loginProducts(0);
        Counter counter = new Counter();
        model.registerLoginListener(counter);
        // The token is replaced by one the server refuses, while the stored login is kept.
        AlvedexHttpClient.getInstance(app).setToken("expired-token");
        Outcome<Long> stale = new Outcome<Long>();
        FileService.getInstance(app).getFileLimitSize("u-zhangsan", "IM", stale);
        // FileService does not log in again; it hands the error straight back.
        assertEquals(1001, stale.await().errCode);

        Outcome<Long> limit = new Outcome<Long>();
        // RetryFileService gets the same refusal, logs in again, which the counter sees as a
        // success, and replays the call, which then returns the limit.
        RetryFileService.getInstance(app).getFileLimitSize("u-zhangsan", "IM", limit);
        assertEquals(LIMIT, (long) limit.await().data);
        assertTrue(counter.successes >= 1);
    }

    @Test
    public void checkCodeIsDemandedAfterThreeWrongPasswords() throws Exception {
        // A separate account keeps these failed tries off NAME, which the other tests log in with.
        String name = "wangwu@oa.test";
        assertEquals(1003, login(name, "wrong").errCode);
        // The second and third wrong tries may give either code, so the exact try at which the
        // code becomes required is not pinned down.
        for (int i = 1; i < 3; i++) {
            int code = login(name, "wrong").errCode;
            assertTrue(code == 1003 || code == 1008);
        }
        Outcome<User> refused = login(name, PWD);
        assertEquals(1008, refused.errCode); // even the right password now needs the code

        // The name and password are put in UserRecorder before the dialog is shown, and the name
        // is checked there again after the dialog's login.
        UserRecorder.getInstance().setUserName(name);
        UserRecorder.getInstance().setPassword(PWD);
        final File log = new File("stubs/server/target/server.log");
        // Lines already in the log are counted now, so only a code drawn after this point is used.
        final int before = codes(log).size();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] loggedIn = {false};
        // process returns true here, having shown the check-code dialog for 1008.
        assertTrue(ErroCodeProcess.process(activity, refused.errCode, refused.errMsg, new AuthCodeDialog.ILoginCallback() {
            public void onLoginSuccess() {
                loggedIn[0] = true;
            }

            public void onLoginFailed() {
            }
        }));
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return codes(log).size() > before;
            }
        });
        List<String> codes = codes(log);
        // A matching line reads "check code " followed by the code, so splitting on spaces puts
        // the code at index 2: "check code X" becomes ["check", "code", "X"].
        String code = codes.get(codes.size() - 1).split(" ")[2];
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_auth_code_value)).setText(code);
        dialog.findViewById(R.id.tv_dialog_base_confirm).performClick();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return loggedIn[0];
            }
        });
        assertEquals(name, UserRecorder.getInstance().getUserName());
    }

    @Test
    public void logoutDropsTheSession() throws Exception {
        loginProducts(0);
        Counter counter = new Counter();
        model.registerLoginListener(counter);
        // Logout ends the session, tells the registered counter once, and clears the stored user
        // name.
        LoginProducts.getInstance(app).logout();
        assertFalse(model.isLogin());
        assertEquals(1, counter.logouts);
        assertNull(UserRecorder.getInstance().getUserName());

        Outcome<Long> retry = new Outcome<Long>();
        RetryFileService.getInstance(app).getFileLimitSize("u-zhangsan", "IM", retry);
        assertEquals(-1, retry.await().errCode); // no one to log in again
        Outcome<Long> direct = new Outcome<Long>();
        FileService.getInstance(app).getFileLimitSize("u-zhangsan", "IM", direct);
        assertEquals(1001, direct.await().errCode); // no token any more
    }

    private Outcome<User> login(String name, String password) throws Exception {
        Outcome<User> o = new Outcome<User>();
        // The result is delivered into o, and await() returns it once it is there.
        model.login(name, password, null, o);
        return o.await();
    }

    /** The check codes the stand-in drew, from its log. */
    static List<String> codes(File log) {
        try {
            List<String> codes = new ArrayList<String>();
            for (String line : Files.readAllLines(log.toPath())) {
                // Only lines starting with "check code " are kept, in file order, so the last
                // entry is the newest code.
                if (line.startsWith("check code ")) codes.add(line);
            }
            return codes;
        } catch (Exception e) {
            // Any read error, such as a log not yet written, becomes an AssertionError.
            throw new AssertionError(e);
        }
    }
}
