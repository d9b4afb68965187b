/*
 * Drives the app's start-up end to end against a live server: the helpers start IMService and the
 * launcher, sign in through the form, wait for the launcher to finish and build the main screen it
 * asked for. Every controller they create goes into the static started list, and logOut settles
 * outstanding requests, logs out and destroys them after each test. waitFor is the one wait: it
 * pumps the main looper while polling a condition. The other test classes call signIn, openMain,
 * signInToMain, waitFor and logOut directly.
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
import android.widget.EditText;
import android.widget.TextView;

import com.alvedex.android.libs.http.Outcome;
import com.alvedex.treeview.bean.Node;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.brivazo.tt.imservice.manager.IMInitDataManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.ui.activity.LoginActivity;
import com.brivazo.tt.ui.activity.MessageActivity;
import com.brivazo.tt.ui.ChatFlowTest;
import com.brivazo.tt.ui.widget.CustomerUpdateDetetionDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashSet;
import java.util.concurrent.Callable;

/** The IM start against the running stand-in: login from the form, the organisation tree, the groups. */
@RunWith(RobolectricTestRunner.class)
public class ImStartTest {

    /**
     * Holds ActivityController and ServiceController objects only. Order matters: openMain puts
     * the main screen at index 0, so for one sign-in the list is [main, launcher, service] and the
     * service is destroyed after the screens bound to it.
     */
    static final List<Object> started = new ArrayList<Object>();

    /**
     * Outcome.settle runs before the logout, so replies to this test's requests are handled first.
     * The looper is idled after logOut so its posted work runs before the screens are torn down.
     */
    @After
    public void logOut() throws Exception {
        Outcome.settle();
        IMLoginManager.instance().logOut();
        ShadowLooper.idleMainLooper();
        destroyStarted();
    }

    /** Destroys the screens and the service the test started, as the end of the process would. */
    static void destroyStarted() {
        for (Object c : started) {
            // Anything that is not an ActivityController is cast to ServiceController. setup()
            // left the activity resumed, so it is walked back through pause and stop before
            // destroy.
            if (c instanceof ActivityController) ((ActivityController<?>) c).pause().stop().destroy();
            else ((ServiceController<?>) c).destroy();
        }
        // The list is static, so it is cleared to stop the next test destroying these controllers
        // a second time.
        started.clear();
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // Checks about every 50 ms for up to 30 s. The condition is tested after each idle, so
        // callbacks posted to the main thread by background replies have already run. For example,
        // a condition that turns true on the third check returns after about 100 ms.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts the launcher (bound to IMService) and signs in through its form; returns the launcher. */
    static Activity signIn(String name, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly, and its binder is registered as the answer to any
        // bindService call for IMService, so the launcher's bind reaches this instance.
        ServiceController<IMService> sc = Robolectric.buildService(IMService.class).create();
        IMService service = sc.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), service.onBind(new Intent()));
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class).setup();
        started.add(lc);
        started.add(sc);
        Activity login = lc.get();
        // Runs work that setup posted to the main looper before the form is filled.
        ShadowLooper.idleMainLooper();
        submit(login, name, password);
        return login;
    }

    /**
     * Fills both fields and clicks. It does not wait, so callers poll for the result.
     */
    static void submit(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.name)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    /** Signs in and opens the main screen the launcher starts; returns it. */
    static Activity signInToMain() throws Exception {
        return openMain(signIn("zhangsan@oa.test", "123456"));
    }

    /**
     * The launcher finishing is the sign that login succeeded. The intent it started is then built
     * into a real activity, because Robolectric records started activities but does not launch
     * them.
     */
    static Activity openMain(final Activity login) throws Exception {
        waitFor("login", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // getNextStartedActivity removes the intent from the queue, so later calls see only
        // activities started after this one.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("com.brivazo.tt.ui.activity.MainActivity", next.getComponent().getClassName());
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        started.add(0, main);
        return main.get();
    }

    /** The group of the list that was not in it before. */
    static GroupEntity created(List<GroupEntity> before) {
        HashSet<Integer> old = new HashSet<Integer>();
        for (GroupEntity g : before) old.add(g.getPeerId());
        for (GroupEntity g : IMGroupManager.instance().getSortedGroupList()) {
            if (!old.contains(g.getPeerId())) return g;
        }
        return null;
    }

    @Test
    public void wrongPasswordIsRefusedAndRightOneOpensMain() throws Exception {
        final Activity login = signIn("zhangsan@oa.test", "wrong");
        waitFor("refusal", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the exact refusal text rather than for any toast, so an unrelated
                // toast does not end the wait.
                return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused login leaves the launcher open, so the same form can be submitted again.
        assertFalse(login.isFinishing());
        submit(login, "zhangsan@oa.test", "123456");
        Activity main = openMain(login);
        assertTrue(main.findViewById(R.id.main_tab_contact).isShown());
        assertEquals(10001, IMLoginManager.instance().getLoginId());
        // The account has no product bits, which ImWorkbenchTest also relies on.
        assertEquals(0, IMLoginManager.instance().getLoginInfo().getBuyproduct());
    }

    @Test
    public void organisationTreeArrives() throws Exception {
        signInToMain();
        final IMInitDataManager init = IMInitDataManager.instance();
        waitFor("organisation tree", new Callable<Boolean>() {
            public Boolean call() {
                return init.getmAllNodes() != null && init.getUserMap() != null && init.getUserMap().size() == 5; // one entry per user and department: wangwu is in two
            }
        });
        HashSet<String> names = new HashSet<String>();
        // Walks the tree breadth first. Children are appended to the list being walked, so the
        // index reaches every level, not only the roots.
        List<Node> nodes = new ArrayList<Node>(init.getmAllNodes());
        for (int i = 0; i < nodes.size(); i++) {
            names.add(nodes.get(i).getName());
            nodes.addAll(nodes.get(i).getChildren());
        }
        // names.toString() is the failure message, so a missing name shows what did arrive.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("总公司", "研发部", "财务部", "lisi", "zhaoliu")));
        assertEquals(Integer.valueOf(1), init.userStatus.get(10001));
    }

    @Test
    public void groupIsCreatedAndListed() throws Exception {
        signInToMain();
        final IMGroupManager groups = IMGroupManager.instance();
        // The snapshot is taken only once the list is ready. Otherwise groups the server already
        // has could pass for the new group.
        waitFor("group list", new Callable<Boolean>() {
            public Boolean call() {
                return groups.isGroupReady();
            }
        });
        final List<GroupEntity> before = groups.getSortedGroupList();
        groups.reqCreateNormalGroup("项目组", new HashSet<Integer>(Arrays.asList(10002, 10003)));
        waitFor("created group", new Callable<Boolean>() {
            public Boolean call() {
                return created(before) != null;
            }
        });
        final GroupEntity group = created(before);
        assertEquals("项目组", group.getMainName());
        // Two ids were passed but three members are expected.
        assertEquals(3, group.getlistGroupMemberIds().size());
        groups.reqAddGroupMember(group.getPeerId(), new HashSet<Integer>(Arrays.asList(10004)));
        waitFor("member added", new Callable<Boolean>() {
            public Boolean call() {
                return groups.findGroup(group.getPeerId()).getlistGroupMemberIds().contains(10004);
            }
        });
        // Asks for the full list again and checks that the new group is still found after the
        // refresh.
        groups.reqAllGroupList();
        waitFor("listed again", new Callable<Boolean>() {
            public Boolean call() {
                return groups.findGroup(group.getPeerId()) != null;
            }
        });
    }

    @Test
    public void mainScreenOffersTheNewerVersion() throws Exception {
        signInToMain();
        waitFor("update offer", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CustomerUpdateDetetionDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Reads the offered version from the dialog's version_name view.
        assertEquals("1.2.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version_name)).getText().toString());
    }

    @Test
    public void notificationTapOpensTheChat() throws Exception {
        openMain(signIn("lisi@oa.test", "123456"));
        // The nanoTime suffix makes each run's message distinct.
        ChatFlowTest.mailFromZhangsan("lisi@oa.test", "周报" + System.nanoTime());
        final ShadowNotificationManager notices = ChatFlowTest.notices();
        waitFor("notification", new Callable<Boolean>() {
            public Boolean call() {
                // The notification id is the hashCode of the session key "1_10001". The chat
                // started by the tap must carry that same key in chat_session_key.
                return notices.getNotification("1_10001".hashCode()) != null;
            }
        });
        // the tap starts the launcher with the notification's intent
        Intent tap = shadowOf(notices.getNotification("1_10001".hashCode()).contentIntent).getSavedIntent();
        // Whatever ImAccountTest.launcher returns must finish and start the main screen, as
        // openMain requires. The main screen then starts the chat.
        Activity main = openMain(ImAccountTest.launcher(tap));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1_10001", chat.getStringExtra("chat_session_key"));
    }
}
