package com.brivazo.tt.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvedex.android.libs.file.filemanager.AlvedexFileManagerActivity;
import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.libs.http.file.RetryFileService;
import com.alvedex.android.libs.http.file.ServerFile;
import com.alvedex.android.libs.http.helper.UrlHelper;
import com.alvedex.android.libs.widget.imagepreview.ImagePagerActivity;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.entity.FileContentEntity;
import com.brivazo.tt.imservice.entity.FileMessage;
import com.brivazo.tt.imservice.entity.FileStatusMessage;
import com.brivazo.tt.imservice.entity.ImageMessage;
import com.brivazo.tt.imservice.manager.IMTimeManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.ui.activity.GroupMemberSelectActivity;
import com.brivazo.tt.ui.activity.IMFileDetailActivity;
import com.brivazo.tt.ui.activity.MessageActivity;
import com.brivazo.tt.ui.widget.message.FileRenderView;
import com.brivazo.tt.ui.widget.message.GifImageRenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Against the running stand-ins: a file sent in chat is uploaded, received, opened in its detail page and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileTest {

    static FileMessage lastFile(String sessionKey) {
        MessageEntity m = ChatFlowTest.last(sessionKey);
        return m instanceof FileMessage ? (FileMessage) m : null;
    }

    /** Picks the file through the chat screen's file button; waits until the server has it and the message is acknowledged. */
    static FileMessage sendFile(String sessionKey, File file) throws Exception {
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("chat_session_key", sessionKey)).setup();
        chat.get().findViewById(R.id.im_send_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat.get()).getNextStartedActivityForResult();
        assertEquals(AlvedexFileManagerActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(file.getAbsolutePath());
        shadowOf(chat.get()).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(AlvedexFileManagerActivity.KEY_FILE_LIST, picked));
        final String key = sessionKey;
        ChatFlowTest.waitFor("upload and acknowledgement", new Callable<Boolean>() {
            public Boolean call() {
                FileMessage m = lastFile(key);
                return m != null && m.getStatus() == 3 && m.getContentEntity().fileId != null;
            }
        });
        chat.destroy();
        return lastFile(sessionKey);
    }

    /** The detail page the chat row of the session's last message opens. */
    static ActivityController<IMFileDetailActivity> openDetail(String sessionKey) {
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("chat_session_key", sessionKey)).setup();
        ListView list = (ListView) chat.get().findViewById(R.id.im_message_list);
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertTrue(row instanceof FileRenderView);
        ((FileRenderView) row).getMessageContent().performClick();
        Intent detailIntent = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(IMFileDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        chat.destroy();
        return Robolectric.buildActivity(IMFileDetailActivity.class, detailIntent).setup();
    }

    @Test
    public void fileIsSentThenDownloadedByTheReceiverWithReceipt() throws Exception {
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "周报" + System.nanoTime() + ".txt");
        byte[] bytes = "本周完成了文件传输".getBytes("UTF-8");
        Files.write(file.toPath(), bytes);
        ChatFlowTest.login("zhangsan@oa.test", 10001);
        final FileMessage sent = sendFile("1_10002", file);
        assertEquals(file.getName(), sent.getContentEntity().file_path);
        ChatFlowTest.logOut();

        ChatFlowTest.login("lisi@oa.test", 10002);
        ChatFlowTest.waitFor("file message", new Callable<Boolean>() {
            public Boolean call() {
                FileMessage m = lastFile("1_10001");
                return m != null && m.getMsgId() == sent.getMsgId();
            }
        });
        ActivityController<IMFileDetailActivity> detail = openDetail("1_10001");
        detail.get().findViewById(R.id.tv_file_detail_action).performClick();
        ChatFlowTest.waitFor("download and receipt", new Callable<Boolean>() {
            public Boolean call() {
                return ChatFlowTest.last("1_10001") instanceof FileStatusMessage && ChatFlowTest.last("1_10001").getStatus() == 3;
            }
        });
        FileContentEntity got = ((FileMessage) com.brivazo.tt.DB.DBInterface.instance().getHistoryMsg("1_10001")
                .get(com.brivazo.tt.DB.DBInterface.instance().getHistoryMsg("1_10001").size() - 2)).getContentEntity();
        assertEquals(65287, got.fileStstus);
        assertArrayEquals(bytes, Files.readAllBytes(new File(got.localFilePath).toPath()));
        detail.destroy();
        ChatFlowTest.stop(service);
    }

    @Test
    public void fileIsForwardedToAContactFromItsDetailPage() throws Exception {
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), IMService.class), service.get().onBind(new Intent()));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "方案" + System.nanoTime() + ".txt");
        Files.write(file.toPath(), "转发的文件".getBytes("UTF-8"));
        ChatFlowTest.login("zhangsan@oa.test", 10001);
        final FileMessage sent = sendFile("1_10002", file);
        ActivityController<IMFileDetailActivity> detail = openDetail("1_10002");
        detail.get().findViewById(R.string.lib_file_detail_btn_send_to_contact).performClick();
        pickAndConfirm(shadowOf(detail.get()).getNextStartedActivity(), 10003);
        ChatFlowTest.waitFor("forwarded copy acknowledged", new Callable<Boolean>() {
            public Boolean call() {
                FileMessage m = lastFile("1_10003");
                return m != null && m.getStatus() == 3;
            }
        });
        FileContentEntity copy = lastFile("1_10003").getContentEntity();
        assertEquals(sent.getContentEntity().file_path, copy.file_path);
        assertTrue(!sent.getContentEntity().fileId.equals(copy.fileId));
        detail.destroy();
        ChatFlowTest.stop(service);
    }

    /** Picks the contact with this id in the picker's contact list and confirms the forward dialog. */
    static void pickAndConfirm(Intent pickIntent, int peerId) throws Exception {
        assertEquals(GroupMemberSelectActivity.class.getName(), pickIntent.getComponent().getClassName());
        final ActivityController<GroupMemberSelectActivity> picker = Robolectric.buildActivity(GroupMemberSelectActivity.class, pickIntent).setup();
        ChatFlowTest.waitFor("contact list", new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the pager adds its pages at the next layout pass
                ListView list = (ListView) picker.get().findViewById(R.id.all_contact_list);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
        ListView contacts = (ListView) picker.get().findViewById(R.id.all_contact_list);
        ListAdapter adapter = contacts.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((UserEntity) adapter.getItem(i)).getPeerId() == peerId) shadowOf(contacts).performItemClick(i);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.imPositiveButton).performClick();
        picker.pause().stop().destroy();
    }

    @Test
    public void pictureIsForwardedToAContactFromThePager() throws Exception {
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), IMService.class), service.get().onBind(new Intent()));
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "合影" + System.nanoTime() + ".png");
        Files.copy(new File("stubs/server/data/files/team.png").toPath(), png.toPath());
        ChatFlowTest.login("zhangsan@oa.test", 10001);
        // zhaoliu's picture message names the public address of a picture on the file service
        Outcome<ServerFile> stored = new Outcome<ServerFile>();
        RetryFileService.getInstance(RuntimeEnvironment.getApplication()).upload("u-zhangsan", png.getAbsolutePath(), png.getName(),
                "image/png", png.length(), "u-zhaoliu", null, null, "IM", "user", stored);
        final String url = UrlHelper.BASE_URL + UrlHelper.PATH_HEAD_PORTRAIT + "?fileId=" + stored.await().data.getFileId();
        MessageEntity got = new MessageEntity();
        got.setMsgId(1);
        got.setFromId(10004);
        got.setToId(10001);
        got.setMsgType(1);
        got.setDisplayType(2);
        got.setStatus(3);
        got.setCreated(IMTimeManager.instance().getServerTime());
        got.setContent("{\"path\":\"\",\"url\":\"" + url + "\"}");
        got.buildSessionKey(false);
        DBInterface.instance().insertOrUpdateMessage(got);

        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("chat_session_key", "1_10004")).setup();
        ListView list = (ListView) chat.get().findViewById(R.id.im_message_list);
        ((GifImageRenderView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getMessageContent().performClick();
        final ActivityController<ImagePagerActivity> pager = Robolectric.buildActivity(ImagePagerActivity.class,
                shadowOf(chat.get()).getNextStartedActivity()).setup();
        final View detail = pager.get().findViewById(aar.android.chinac.com.commlibs.R.id.lib_detail);
        final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        ChatFlowTest.waitFor("picture loaded", new Callable<Boolean>() {
            public Boolean call() {
                pager.get().getWindow().getDecorView().draw(canvas); // the picture view ends its load in a drawn frame
                return detail.getVisibility() == View.VISIBLE;
            }
        });
        detail.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String forward = RuntimeEnvironment.getApplication().getString(aar.android.chinac.com.commlibs.R.string.lib_transfer_file);
        for (View v : menu.getContentView().getTouchables()) {
            if (v instanceof TextView && forward.equals(((TextView) v).getText().toString())) v.performClick();
        }
        pickAndConfirm(shadowOf(pager.get()).getNextStartedActivity(), 10003);
        pager.pause().stop().destroy();
        chat.destroy();
        ChatFlowTest.logOut();

        ChatFlowTest.login("wangwu@oa.test", 10003);
        ChatFlowTest.waitFor("forwarded picture", new Callable<Boolean>() {
            public Boolean call() {
                MessageEntity m = ChatFlowTest.last("1_10001");
                return m instanceof ImageMessage && url.equals(((ImageMessage) m).getUrl());
            }
        });
        ChatFlowTest.stop(service);
    }
}
