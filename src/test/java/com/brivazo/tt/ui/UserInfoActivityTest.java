package com.brivazo.tt.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.DutyInfo;
import com.brivazo.tt.DB.entity.PositionInfo;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.ui.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The contact card shows a stored contact's name, department with position, and phone. */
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
        duty.addPositionList(position);
        user.setlistUserDuties(Collections.singletonList(duty));
        DBInterface.instance().insertOrUpdateUser(user);
        IMContactManager.instance().onLocalLoginOk();

        Intent intent = new Intent().putExtra("key_user_uuid", "u-10002");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        assertEquals("李四", ((TextView) activity.findViewById(R.id.im_user_name)).getText().toString());
        assertEquals("研发部 工程师", ((TextView) activity.findViewById(R.id.im_user_depart)).getText().toString());
        assertEquals("13800000002", ((TextView) activity.findViewById(R.id.im_user_phone)).getText().toString());
    }
}
