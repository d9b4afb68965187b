/*
 * Runs the IM account flows against the test servers: quitting the app and starting again from the
 * stored login, a dropped socket being logged in again, quitting the current account back to the
 * form, and a product-side logout. Login and socket events are collected through EventBus.
 * Sign-in, waiting, screen tracking and logout come from ImStartTest, and every screen started
 * here is added to its shared list.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.PopupWindow;

import com.alvedex.android.libs.helper.JumpHelper;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.model.LoginModel;
import com.brivazo.tt.DB.sp.LoginSp;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.event.SocketEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.IMSocketManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/** The account around the IM login: auto login at start, a lost connection, quitting from the menu. */
@RunWith(RobolectricTestRunner.class)
public class ImAccountTest {

    /**
     * EventBus onEvent handlers run on the posting thread, which may not be the test thread. The
     * copy-on-write list lets the polling code read while events are added.
     */
    final List<Object> events = new CopyOnWriteArrayList<Object>();

    /**
     * Login events are stored as their enum value, and socket events as the event itself. Checks
     * compare against the constants directly.
     */
    public void onEvent(LoginEvent e) {
        events.add(e.getEvent());
    }

    public void onEvent(SocketEvent e) {
        events.add(e);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void logOut() throws Exception {
        // Unregisters before logging out, so the logout's own events are not collected.
        EventBus.getDefault().unregister(this);
        new ImStartTest().logOut();
    }

    /** Opens the top right menu of the contacts tab and picks 退出, then the dialog's item. */
    static void quit(Activity main, int item) {
        main.findViewById(R.id.right_btn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.pull_down_logout).performClick();
        // The item id chooses between quitting the whole app and quitting only the current
        // account.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    static Activity launcher(Intent intent) {
        // Tracked in the shared list so the process-end step and the logout can tear the screen
        // down.
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        ImStartTest.started.add(lc);
        // Runs the login work the screen posted during setup.
        ShadowLooper.idleMainLooper();
        return lc.get();
    }

    @Test
    public void storedLoginStartsWithoutTheFormUnlessToldNot() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Activity main = ImStartTest.signInToMain();
        quit(main, R.id.quit_application);
        assertTrue(main.isFinishing());
        ImStartTest.waitFor("products logged out", new Callable<Boolean>() {
            public Boolean call() {
                return !LoginModel.getInstance(app).isLogin();
            }
        });
        // the process ends; the next start finds the stored login
        ImStartTest.destroyStarted();
        assertTrue(LoginSp.instance().isLogin());
        events.clear();
        // A fresh service is created, and its binder is registered so that bindService from the
        // login screen is answered by it.
        ServiceController<IMService> sc = Robolectric.buildService(IMService.class).create();
        ImStartTest.started.add(sc);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                sc.get().onBind(new Intent()));
        // With the no-auto flag set, the form stays open. The IM login still runs from the stored
        // login, but without a LOGIN_OK event.
        Activity form = launcher(new Intent().putExtra(JumpHelper.KEY_LOGIN_NOT_AUTO, true));
        ImStartTest.waitFor("auto login and product login", new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(LoginEvent.Event.LOCAL_LOGIN_MSG_SERVICE) && LoginModel.getInstance(app).isLogin();
            }
        });
        assertFalse(form.isFinishing());
        assertFalse(events.contains(LoginEvent.Event.LOGIN_OK));
        // A plain launch with the stored login goes straight to the main screen.
        Activity next = ImStartTest.openMain(launcher(new Intent()));
        assertTrue(next.findViewById(R.id.main_tab_contact).isShown());
        assertEquals(10001, IMLoginManager.instance().getLoginId());
        assertEquals(0, IMLoginManager.instance().getLoginInfo().getBuyproduct());
    }

    @Test
    public void lostConnectionIsLoggedInAgain() throws Exception {
        ImStartTest.signInToMain();
        events.clear();
        // The test IM server drops this user's connection and answers with the number of
        // connections it dropped, as one digit.
        InputStream in = new URL("http://login.im.oa.test:8888/im/drop?user=10001").openStream();
        int dropped = in.read() - '0';
        in.close();
        assertTrue(dropped >= 1);
        ImStartTest.waitFor("login again", new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(LoginEvent.Event.LOCAL_LOGIN_MSG_SERVICE) && IMSocketManager.instance().isSocketConnect();
            }
        });
        // The disconnect must come before the login that follows it. The event list is shown if
        // this fails.
        int lost = events.indexOf(SocketEvent.MSG_SERVER_DISCONNECTED);
        assertTrue(events.toString(), lost >= 0 && lost < events.indexOf(LoginEvent.Event.LOCAL_LOGIN_MSG_SERVICE));
        assertEquals(10001, IMLoginManager.instance().getLoginId());
    }

    @Test
    public void quitAccountReturnsToTheFormAndLogsInAgain() throws Exception {
        Activity main = ImStartTest.signInToMain();
        quit(main, R.id.quit_current_account);
        assertTrue(main.isFinishing());
        // Quitting the account starts the login screen, and that intent is then launched as the
        // system would.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        ImStartTest.waitFor("logged out", new Callable<Boolean>() {
            public Boolean call() {
                return !LoginSp.instance().isLogin() && !IMSocketManager.instance().isSocketConnect();
            }
        });
        Activity form = launcher(toLogin);
        assertFalse(form.isFinishing());
        // The form must be filled in by hand, because the stored login was cleared.
        ImStartTest.submit(form, "zhangsan@oa.test", "123456");
        ImStartTest.openMain(form);
        assertEquals(10001, IMLoginManager.instance().getLoginId());
        assertTrue(LoginSp.instance().isLogin());
    }

    @Test
    public void productLogoutShowsTheFormWithItsMessage() throws Exception {
        Activity main = ImStartTest.signInToMain();
        // The error code path starts the login screen and passes the message, which the form shows
        // as a toast.
        ErroCodeProcess.jumpToLoginActivity(main, 1001, "登录已过期，请重新登录");
        Activity form = launcher(shadowOf(main).getNextStartedActivity());
        assertFalse(form.isFinishing());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
