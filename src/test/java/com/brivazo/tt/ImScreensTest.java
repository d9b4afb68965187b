/*
 * Drives the IM screens reached from the main screen against the test servers. Each test signs in,
 * waits for the contacts, groups and sessions to sync, then starts the screens its taps ask for
 * from the intents recorded on the screen that asked. Every screen started here is added to the
 * front of ImStartTest's shared list. The organisation events are collected only in the refresh
 * test, which is the one test that registers with EventBus. A group adapter test and a pager
 * measuring test need no login.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.brivazo.tt.imservice.manager.IMSessionManager;
import com.brivazo.tt.imservice.event.Org_Struct_Event;
import com.brivazo.tt.ui.activity.GroupAtSelectActivity;
import com.brivazo.tt.ui.activity.MessageActivity;
import com.brivazo.tt.ui.adapter.GroupAdapter;
import com.brivazo.tt.ui.widget.CustomViewPagerExpand;
import com.brivazo.tt.utils.IMUIHelper;
import com.alvedex.android.libs.widget.gesturelock.CreateGestureLockActivity;
import com.alvedex.android.libs.widget.gesturelock.GestureLockActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.widget.CheckBox;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The IM screens reached from the main screen: my profile, the member picker. */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {

    /**
     * Filled only after registration in the refresh test, so it holds just the events of that
     * pull.
     */
    final List<Org_Struct_Event.Event> org = new CopyOnWriteArrayList<Org_Struct_Event.Event>();

    public void onEvent(Org_Struct_Event e) {
        org.add(e.getEvent());
    }

    @After
    public void logOut() throws Exception {
        // Only the refresh test registers, so the check avoids unregistering an object that was
        // never registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        new ImStartTest().logOut();
    }

    /** Opens the top right menu of the contacts tab and picks an item; returns the screen it starts. */
    static ActivityController<? extends Activity> menu(Activity main, int item) throws Exception {
        main.findViewById(R.id.right_btn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        // The popup's item starts a screen on the main screen. That intent is then built and set
        // up here.
        return start(shadowOf(main).getNextStartedActivity());
    }

    /** Starts the screen the intent names, as the system would. */
    static Activity open(Intent intent) throws Exception {
        return start(intent).get();
    }

    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The class is loaded by the name in the intent's component. asSubclass fails if the class
        // is not an Activity.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Added at the head of the shared list, unlike the login screens, which are appended.
        ImStartTest.started.add(0, c);
        return c;
    }

    static void waitUntilSynced() throws Exception {
        ImStartTest.waitFor("organisation, groups and sessions", new Callable<Boolean>() {
            public Boolean call() {
                // Ready once contact 10004 is known, the group list is loaded and a session exists
                // for the key "1_10002".
                return IMContactManager.instance().findContact(10004) != null && IMGroupManager.instance().isGroupReady()
                        && IMSessionManager.instance().findPeerEntity("1_10002") != null;
            }
        });
    }

    @Test
    public void mySignatureIsEditedSavedAndShownAgain() throws Exception {
        Activity main = ImStartTest.signInToMain();
        waitUntilSynced();
        // a tap on myself in the organisation tree
        IMUIHelper.openUserProfileActivity(main, 10001);
        ActivityController<? extends Activity> card = start(shadowOf(main).getNextStartedActivity());
        card.get().findViewById(R.id.im_user_signature).performClick();
        final Activity edit = open(shadowOf(card.get()).getNextStartedActivity());
        // The nanoTime suffix makes it unlikely that a signature saved by an earlier run already
        // matches.
        final String text = "今天也加油 " + System.nanoTime() % 1000;
        ((EditText) edit.findViewById(R.id.edit)).setText(text);
        edit.findViewById(R.id.right_txt).performClick();
        ImStartTest.waitFor("saved", new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Pausing and resuming makes the profile screen read the saved signature again.
        card.pause().resume();
        assertEquals("个性签名：" + text, ((TextView) card.get().findViewById(R.id.im_user_signature)).getText().toString());
        UserEntity stored = null;
        // Picks the stored user with peer id 10001 from every user in the local database.
        for (UserEntity u : DBInterface.instance().loadAllUsers()) {
            if (u.getPeerId() == 10001) stored = u;
        }
        assertEquals(text, stored.getSignature());
    }

    /** Returns the row of the picker's contact list that shows the user. */
    static int row(ListView list, int peerId) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Assumes every row is a UserEntity. A missing user fails the test through the error
            // below.
            if (((UserEntity) a.getItem(i)).getPeerId() == peerId) return i;
        }
        throw new AssertionError("no row for " + peerId);
    }

    static ListView contactList(final Activity picker) throws Exception {
        ImStartTest.waitFor("contact list", new Callable<Boolean>() {
            public Boolean call() {
                // the pager adds its pages at the next layout pass (a frame later)
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                ListView l = (ListView) picker.findViewById(R.id.all_contact_list);
                // Waits for a list with at least one row, not just for the view to exist.
                return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
            }
        });
        return (ListView) picker.findViewById(R.id.all_contact_list);
    }

    @Test
    public void groupIsCreatedAndEnlargedThroughThePicker() throws Exception {
        Activity main = ImStartTest.signInToMain();
        waitUntilSynced();
        final IMGroupManager groups = IMGroupManager.instance();
        // The new group is found by the list growing by exactly one from this size.
        final int before = groups.getSortedGroupList().size();
        main.findViewById(R.id.right_btn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.pull_down_create_group).performClick();
        ActivityController<? extends Activity> pc = start(shadowOf(main).getNextStartedActivity());
        final Activity picker = pc.get();
        ListView list = contactList(picker);
        shadowOf(list).performItemClick(row(list, 10002));
        shadowOf(list).performItemClick(row(list, 10003));
        // Non-digits are stripped, so only the selected count is compared, whatever text surrounds
        // it.
        assertEquals("2", ((TextView) picker.findViewById(R.id.tv_select_count)).getText().toString().replaceAll("\\D", ""));
        picker.findViewById(R.id.iv_sure).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        // Confirming with an empty name must be refused with its toast.
        name.findViewById(R.id.imPositiveButton).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_group_name), ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.dialog_edit_content)).setText("  周会 小组 ");
        name.findViewById(R.id.imPositiveButton).performClick();
        ImStartTest.waitFor("group created", new Callable<Boolean>() {
            public Boolean call() {
                return picker.isFinishing() && groups.getSortedGroupList().size() == before + 1;
            }
        });
        Intent chat = shadowOf(picker).getNextStartedActivity();
        // the finished picker goes before the next one opens (its pages are shared fragments)
        pc.pause().stop().destroy();
        ImStartTest.started.remove(pc);
        assertEquals("com.brivazo.tt.ui.activity.MessageActivity", chat.getComponent().getClassName());
        // The session key has the form type_peerId, so the part after "_" is the group's id.
        final GroupEntity group = groups.findGroup(Integer.parseInt(chat.getStringExtra("chat_session_key").split("_")[1]));
        assertEquals("周会小组", group.getMainName());
        // The creator, 10001, is expected among the members along with the two users picked.
        assertTrue(group.getlistGroupMemberIds().containsAll(java.util.Arrays.asList(10001, 10002, 10003)));

        // the chat's "add members": the picker for this group
        Activity chatScreen = open(chat);
        // In a group chat, this button opens the picker for adding members.
        chatScreen.findViewById(R.id.right_txt).performClick();
        final Activity add = open(shadowOf(chatScreen).getNextStartedActivity());
        ListView again = contactList(add);
        shadowOf(again).performItemClick(row(again, 10002));
        // 10002 is already a member and 10004 is new, so the group should end with 10001, 10002,
        // 10003 and 10004.
        shadowOf(again).performItemClick(row(again, 10004));
        add.findViewById(R.id.iv_sure).performClick();
        ImStartTest.waitFor("member added", new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing() && groups.findGroup(group.getPeerId()).getlistGroupMemberIds().contains(10004);
            }
        });
        // Four members means picking 10002 again did not add a second copy.
        assertEquals(4, groups.findGroup(group.getPeerId()).getlistGroupMemberIds().size());
    }

    @Test
    public void pullToRefreshSyncsTheOrganisationAgain() throws Exception {
        final Activity main = ImStartTest.signInToMain();
        waitUntilSynced();
        ImStartTest.waitFor("organisation tree shown", new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                PullToRefreshListView t = (PullToRefreshListView) main.findViewById(R.id.id_tree);
                // a pull while the login's own organisation requests run is refused by the screen
                return t != null && t.getRefreshableView().getAdapter() != null && t.getRefreshableView().getAdapter().getCount() > 0
                        && IMContactManager.instance().isNetOrgReqFinish();
            }
        });
        final PullToRefreshListView tree = (PullToRefreshListView) main.findViewById(R.id.id_tree);
        // Registered only now, so the list holds nothing from the login's own sync.
        EventBus.getDefault().register(this);
        // Starts the pull as if the user had dragged the list.
        tree.setRefreshing();
        ImStartTest.waitFor("refreshed", new Callable<Boolean>() {
            public Boolean call() {
                return !tree.isRefreshing() && org.contains(Org_Struct_Event.Event.USER_LATEST);
            }
        });
        // the first sync stored its time line: nothing changed since, so nothing comes again
        assertTrue(org.toString(), org.contains(Org_Struct_Event.Event.DEPT_LATEST));
        // The departments are reported as already up to date, with no update event.
        assertTrue(org.toString(), !org.contains(Org_Struct_Event.Event.DEPT_UPDATE));
    }

    @Test
    public void atMentionPicksAGroupMember() throws Exception {
        Activity main = ImStartTest.signInToMain();
        waitUntilSynced();
        final IMGroupManager groups = IMGroupManager.instance();
        final List<GroupEntity> before = groups.getSortedGroupList();
        // The group is created through the manager rather than through the picker, so this test
        // only covers the @ flow.
        groups.reqCreateNormalGroup("午餐", new HashSet<Integer>(Arrays.asList(10001, 10002, 10003)));
        ImStartTest.waitFor("group", new Callable<Boolean>() {
            public Boolean call() {
                return ImStartTest.created(before) != null
                        && IMSessionManager.instance().findPeerEntity(ImStartTest.created(before).getSessionKey()) != null;
            }
        });
        GroupEntity group = ImStartTest.created(before);
        // typing @ in the group chat opens the member picker
        Activity chat = open(new Intent(main, MessageActivity.class).putExtra("chat_session_key", group.getSessionKey()));
        EditText input = (EditText) chat.findViewById(R.id.im_message_text);
        // Typing @ in a group chat must start the member picker.
        input.append("@");
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupAtSelectActivity.class.getName(), pick.getComponent().getClassName());
        Activity at = open(pick);
        ListView list = contactList(at);
        ListAdapter a = list.getAdapter();
        // The first row is the whole group under the name 全体成员, not a user.
        assertEquals("全体成员", ((GroupEntity) a.getItem(0)).getMainName());
        int lisi = -1;
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            // The signed-in user must not be offered.
            assertTrue(!(item instanceof UserEntity) || ((UserEntity) item).getPeerId() != 10001);
            if (item instanceof UserEntity && ((UserEntity) item).getPeerId() == 10002) lisi = i;
        }
        shadowOf(list).performItemClick(lisi);
        assertTrue(at.isFinishing());
        // The picker's result is delivered to the chat by hand, since nothing here routes it.
        shadowOf(chat).receiveResult(pick, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        // The chosen member's name is inserted after the typed @, followed by a space.
        assertEquals("@" + IMContactManager.instance().findContact(10002).getMainName() + " ", input.getText().toString());
    }

    @Test
    public void gestureSetInSettingsLocksTheImScreens() throws Exception {
        Activity main = ImStartTest.signInToMain();
        // Relies on the main screen's controller being at the head of the list when this runs,
        // that is, before menu adds the settings screen. If it is not, the later pause calls fail
        // on null.
        ActivityController<? extends Activity> mainController = ImStartTest.started.get(0) instanceof ActivityController
                ? (ActivityController<? extends Activity>) ImStartTest.started.get(0) : null;
        ActivityController<? extends Activity> settings = menu(main, R.id.pull_down_gesture);
        // no gesture yet: the settings start drawing a new one
        Intent create = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(CreateGestureLockActivity.class.getName(), create.getComponent().getClassName());
        settings.pause();
        // The drawn gesture comes back to the settings as an int array under "password".
        shadowOf(settings.get()).receiveResult(create, Activity.RESULT_OK, new Intent().putExtra("password", new int[]{0, 1, 2, 5, 8}));
        settings.resume();
        assertTrue(((CheckBox) settings.get().findViewById(R.id.gesture_checkbox)).isChecked());
        settings.get().finish();
        settings.pause().stop().destroy();
        ImStartTest.started.remove(settings);
        // (the test's app never went to the background: the settings screen asked for the new gesture at once)
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // the screen goes off with the main screen on top; it asks for the gesture
        mainController.pause().resume();
        // The screen going off with the main screen on top is what must trigger the lock.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(GestureLockActivity.class.getName(), lock.getComponent().getClassName());
        // The lock screen receives the saved gesture to compare against.
        assertTrue(Arrays.equals(new int[]{0, 1, 2, 5, 8}, lock.getIntArrayExtra(GestureLockActivity.KEY_PASSWORD)));
        // unlocked: no lock on the next resume
        shadowOf(main).receiveResult(lock, Activity.RESULT_OK, new Intent());
        mainController.pause().resume();
        // After an unlock, resuming again starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** The group list handed again, as it is, keeps its groups in the list and on the screen. */
    @Test
    public void groupListHandedAgainKeepsItsGroups() {
        GroupAdapter adapter = new GroupAdapter(RuntimeEnvironment.getApplication(), null);
        List<GroupEntity> list = new ArrayList<GroupEntity>(Arrays.asList(new GroupEntity(), new GroupEntity()));
        // Handing the same list object twice must neither empty it nor double the rows.
        adapter.putGroupList(list);
        adapter.putGroupList(list);
        assertEquals(2, list.size());
        assertEquals(2, adapter.getCount());
    }

    /** The expanding pager takes its pages' height, from the first measure on and on a later page. */
    @Test
    public void expandingPagerTakesItsPagesHeight() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CustomViewPagerExpand pager = new CustomViewPagerExpand(screen);
        screen.setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 5;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                // Every page is 120 pixels high, so the pager's height can only come from its
                // pages.
                page.setHeight(120);
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        for (int item = 0; item < 5; item++) {
            pager.setCurrentItem(item, false);
            // The width is fixed at 300 and the height is unspecified, so the pager decides its
            // own height.
            pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            pager.layout(0, 0, 300, pager.getMeasuredHeight());
            assertEquals(120, pager.getMeasuredHeight());
        }
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity main = ImStartTest.signInToMain();
        Activity about = menu(main, R.id.pull_down_about).get();
        // The version text shown on the about screen.
        assertEquals("版本号：V1.0.0", ((TextView) about.findViewById(R.id.app_code)).getText().toString());
        // The top left button closes the about screen.
        about.findViewById(R.id.left_btn).performClick();
        assertTrue(about.isFinishing());
    }
}
