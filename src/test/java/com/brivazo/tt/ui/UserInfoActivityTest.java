/*
 * Checks the contact card in two ways. The first test writes a contact straight into the local
 * database and opens it by uuid. The second is a live login: the signed-in user edits a detail
 * item on their own card through UserInfoUpdateActivity, and a second user then reads the new
 * value. That test runs an IMService in process and uses ChatFlowTest's login, waitFor, logOut and
 * stop helpers. Its steps run in order: log in, wait for the organisation sync, edit, log out, log
 * in as the other user, read.
 */
package com.brivazo.tt.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.DutyInfo;
import com.brivazo.tt.DB.entity.PositionInfo;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.ui.activity.UserInfoActivity;
import com.brivazo.tt.ui.activity.UserInfoUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.concurrent.Callable;

/** The contact card: a stored contact's name, department with position and phone; my detail items are edited from it. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Test
    public void showsContactByUuid() {
        DBInterface.instance().initDbHelp(RuntimeEnvironment.getApplication(), "card-test", "张三");
        UserEntity user = new UserEntity();
        user.setPeerId(10002);
        user.setUserUuid("u-10002");
        user.setMainName("李四");
        user.setUserName("lisi@oa.test");
        user.setMobile_phone("13800000002");
        user.setStatus(1);
        PositionInfo position = new PositionInfo();
        position.setPosition_name("工程师");
        DutyInfo duty = new DutyInfo();
        duty.setDepart_uuid("d-2");
        duty.setDepart_name("研发部");
        // The department and its one position make up the card's department line.
        duty.addPositionList(position);
        user.setlistUserDuties(Collections.singletonList(duty));
        DBInterface.instance().insertOrUpdateUser(user);
        // Called only after the row is written, so whatever the contact manager loads at that
        // point already includes this contact.
        IMContactManager.instance().onLocalLoginOk();

        Intent intent = new Intent().putExtra("key_user_uuid", "u-10002");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        assertEquals("李四", ((TextView) activity.findViewById(R.id.im_user_name)).getText().toString());
        // Department name and position name are joined by one space.
        assertEquals("研发部 工程师", ((TextView) activity.findViewById(R.id.im_user_depart)).getText().toString());
        assertEquals("13800000002", ((TextView) activity.findViewById(R.id.im_user_phone)).getText().toString());
    }

    /** The card's first detail item, once the card has the full user. */
    static TextView firstDetail(Activity card) throws Exception {
        final LinearLayout details = (LinearLayout) card.findViewById(R.id.im_user_details);
        // Detail items are added later, so this waits until the layout has a first child before
        // handing it back.
        ChatFlowTest.waitFor("detail items", new Callable<Boolean>() {
            public Boolean call() {
                return details.getChildCount() > 0;
            }
        });
        return (TextView) details.getChildAt(0);
    }

    @Test
    public void myDetailItemIsEditedAndSeenByAnotherUser() throws Exception {
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        // Robolectric hands this service's binder to every bindService for IMService, so login and
        // the activities talk to the instance created here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), IMService.class), service.get().onBind(new Intent()));
        ChatFlowTest.login("zhangsan@oa.test", 10001);
        // Nothing is opened until the contact manager reports the organisation request finished.
        ChatFlowTest.waitFor("organisation sync", new Callable<Boolean>() {
            public Boolean call() {
                return IMContactManager.instance().isNetOrgReqFinish();
            }
        });
        // key_peerid 10001 opens the card of the signed-in user, whose first detail item opens the
        // editor.
        Intent mine = new Intent().putExtra("key_peerid", 10001);
        ActivityController<UserInfoActivity> card = Robolectric.buildActivity(UserInfoActivity.class, mine).setup();
        // the seed's work mail of zhangsan
        firstDetail(card.get()).performClick();
        Intent open = shadowOf(card.get()).getNextStartedActivity();
        // Edit type 11 is what the first detail item is expected to send; the number is checked as
        // it stands.
        assertEquals(11, open.getIntExtra("key_edit_type", 0));
        final ActivityController<UserInfoUpdateActivity> edit = Robolectric.buildActivity(UserInfoUpdateActivity.class, open).setup();
        // A number from the clock goes into the address, so a value saved by an earlier run is
        // unlikely to pass the final check.
        final String mail = "zs" + System.nanoTime() % 1000 + "@oa.test";
        ((EditText) edit.get().findViewById(R.id.edit)).setText(mail);
        edit.get().findViewById(R.id.right_txt).performClick();
        // The editor is expected to finish once the save is done; the test waits for that before
        // tearing down and logging out.
        ChatFlowTest.waitFor("saved", new Callable<Boolean>() {
            public Boolean call() {
                return edit.get().isFinishing();
            }
        });
        edit.pause().stop().destroy();
        card.pause().stop().destroy();
        ChatFlowTest.logOut();

        ChatFlowTest.login("lisi@oa.test", 10002);
        // The same intent, so the second user opens the first user's card, not their own.
        ActivityController<UserInfoActivity> seen = Robolectric.buildActivity(UserInfoActivity.class, mine).setup();
        // The item reads as a fixed label followed by the saved address.
        assertEquals("工作邮箱：" + mail, firstDetail(seen.get()).getText().toString());
        seen.pause().stop().destroy();
        ChatFlowTest.stop(service);
    }
}
