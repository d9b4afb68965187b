package com.brivazo.tt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.ui.activity.MessageActivity;
import com.brivazo.tt.ui.widget.message.SystemRenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;

/** Against the running stand-in: a new group brings the server's system notice, shown in the group's chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatNoticeTest {

    static GroupEntity group(String name) {
        for (GroupEntity g : IMGroupManager.instance().getSortedGroupList()) {
            if (name.equals(g.getMainName())) return g;
        }
        return null;
    }

    @Test
    public void createdGroupShowsSystemNotice() throws Exception {
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        ChatFlowTest.login("zhangsan@oa.test", 10001);
        final String name = "周会" + System.nanoTime();
        IMGroupManager.instance().reqCreateNormalGroup(name, Collections.singleton(10002));
        ChatFlowTest.waitFor("system notice", new Callable<Boolean>() {
            public Boolean call() {
                GroupEntity g = group(name);
                MessageEntity m = g == null ? null : ChatFlowTest.last(g.getSessionKey());
                return m != null && m.getDisplayType() == 6;
            }
        });
        Intent intent = new Intent().putExtra("chat_session_key", group(name).getSessionKey());
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        ListView list = (ListView) chat.get().findViewById(R.id.im_message_list);
        View notice = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertTrue(notice instanceof SystemRenderView);
        assertEquals("zhangsan发起群聊", ((TextView) notice.findViewById(R.id.time_title)).getText().toString());
        chat.destroy();
        IMLoginManager.instance().logOut();
        ShadowLooper.idleMainLooper();
        service.destroy();
    }
}
