package com.alvedex.android.clouddisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.clouddisk.bean.CloudDisk;
import com.alvedex.android.clouddisk.bean.CloudFile;
import com.alvedex.android.clouddisk.bean.CloudFolder;
import com.alvedex.android.clouddisk.bean.CloudSpace;
import com.alvedex.android.clouddisk.file.CDFile;
import com.alvedex.android.clouddisk.file.CloudFileDetailActivity;
import com.alvedex.android.clouddisk.http.model.CDModel;
import com.alvedex.android.clouddisk.http.model.CDRetryModel;
import com.alvedex.android.clouddisk.interfaces.ICloud;
import com.alvedex.android.clouddisk.ui.activity.CloudDiskActivity;
import com.alvedex.android.libs.http.Outcome;
import com.alvedex.android.libs.widget.FlatBottomMenuView;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.service.LoginProducts;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Cloud disk jobs from CloudDiskActivity against the running stand-in: browse, delete, upload and download. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskFlowTest {
    final Context app = RuntimeEnvironment.getApplication();

    /** Logs the user in as the IM login hands over; the cloud-disk bit is set here, in test code only. */
    static void login(Context app, final String name, String uuid) throws Exception {
        UserEntity user = new UserEntity();
        user.setUserUuid(uuid);
        user.setBuyproduct(16);
        LoginProducts.getInstance(app).login(user, name, "123456");
        final CDModel model = CDModel.getInstance(app);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return model.getUser() != null && name.equals(model.getUser().getUsername());
            }
        });
    }

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.ptrlv_cloud_disk_all)).getRefreshableView();
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.base_activity_title)).getText().toString();
    }

    /** Position in the list of the finished (not uploading) item with this name, or -1. */
    static int find(ListView lv, String name) {
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof ICloud && !(o instanceof CDFile) && name.equals(((ICloud) o).getName())) return i;
        }
        return -1;
    }

    static void awaitItem(final ListView lv, final String name, final boolean present) throws Exception {
        try {
            Outcome.until(new Outcome.Condition() {
                public boolean met() {
                    return (find(lv, name) >= 0) == present;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(name + ": " + lv.getCount() + " rows, last toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void browseRootOpenFolderAndGoBack() throws Exception {
        login(app, "zhangsan@oa.test", "u-zhangsan");
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        ListView lv = list(a);
        awaitItem(lv, "工作文档", true);
        assertTrue(find(lv, "照片") >= 0 && find(lv, "通讯录.txt") >= 0);
        assertEquals(app.getString(R.string.cd_activity_cloud_disk_title), title(a));
        CloudFolder docs = (CloudFolder) lv.getItemAtPosition(find(lv, "工作文档"));
        assertEquals(2, docs.getTotalCount());

        lv.performItemClick(null, find(lv, "工作文档"), 0);
        awaitItem(lv, "项目计划.txt", true);
        assertTrue(find(lv, "2026") >= 0);
        assertEquals(-1, find(lv, "通讯录.txt"));
        assertEquals("工作文档", title(a));

        a.onBackPressed();
        awaitItem(lv, "通讯录.txt", true);
        assertEquals(app.getString(R.string.cd_activity_cloud_disk_title), title(a));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteSelectedFolderAndFile() throws Exception {
        login(app, "lisi@oa.test", "u-lisi");
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        ListView lv = list(a);
        awaitItem(lv, "资料", true);
        awaitItem(lv, "会议纪要.txt", true);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, find(lv, "资料"), 0);
        lv.performItemClick(null, find(lv, "会议纪要.txt"), 0);
        assertEquals(String.format(app.getString(R.string.cd_format_cloud_disk_checked_count), 2), title(a));
        ((FlatBottomMenuView) a.findViewById(R.id.bmv_cloud_disk_bottom_menu_view)).getChildById(R.string.cd_btm_btn_delete).performClick();
        awaitItem(lv, "资料", false);
        awaitItem(lv, "会议纪要.txt", false);

        Outcome<CloudDisk> root = new Outcome<CloudDisk>();
        CDRetryModel.getInstance(app).queryCloudFiles("-1", root);
        assertTrue(root.await().data.getCloudFolders().isEmpty());
        assertTrue(root.data.getCloudFiles().isEmpty());
        Outcome<CloudSpace> space = new Outcome<CloudSpace>();
        CDRetryModel.getInstance(app).getCloudSpace(space);
        assertEquals(0, space.await().data.getUsedSize()); // the folder's file went with it
    }

    @Test
    public void uploadLocalFileThenDownloadIt() throws Exception {
        login(app, "zhaoliu@oa.test", "u-zhaoliu");
        byte[] bytes = new byte[200000];
        new Random(3).nextBytes(bytes);
        File local = new File(app.getCacheDir(), "季度报表.bin");
        Files.write(local.toPath(), bytes);

        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        ListView lv = list(a);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return a.findViewById(R.id.ll_cloud_disk_content).isShown();
            }
        });
        a.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.string.lib_btm_btn_upload_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(pick);
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(local.getPath());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("file_list", chosen));
        awaitItem(lv, "季度报表.bin", true);

        Outcome<CloudSpace> space = new Outcome<CloudSpace>();
        CDRetryModel.getInstance(app).getCloudSpace(space);
        assertEquals(bytes.length, space.await().data.getUsedSize());

        CloudFile uploaded = (CloudFile) lv.getItemAtPosition(find(lv, "季度报表.bin"));
        lv.performItemClick(null, find(lv, "季度报表.bin"), 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(CloudFileDetailActivity.class.getName(), open.getComponent().getClassName());
        CloudFileDetailActivity detail = Robolectric.buildActivity(CloudFileDetailActivity.class, open).setup().get();
        final TextView action = (TextView) detail.findViewById(R.id.tv_file_detail_action);
        assertFalse(app.getString(R.string.lib_open).equals(action.getText().toString()));
        action.performClick();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return app.getString(R.string.lib_open).equals(action.getText().toString());
            }
        });
        assertArrayEquals(bytes, Files.readAllBytes(new File(CDFile.asCDFile(uploaded).getLocalPath()).toPath()));
    }

    @Test
    public void searchTheListing() throws Exception {
        login(app, "zhangsan@oa.test", "u-zhangsan");
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        awaitItem(list(a), "通讯录.txt", true);
        android.widget.EditText edit = (android.widget.EditText) a.findViewById(R.id.se_custom_search_view_widget_edit);
        edit.requestFocus();
        edit.setText("通讯");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ListView found = (ListView) a.findViewById(R.id.lv_cloud_disk_search);
        assertTrue(a.findViewById(R.id.fl_cloud_disk_search).isShown());
        assertEquals(1, found.getCount());
        assertEquals("通讯录.txt", ((ICloud) found.getItemAtPosition(0)).getName());
    }

    @Test
    public void sendSelectedByMailAndPickForAnotherModule() throws Exception {
        login(app, "zhangsan@oa.test", "u-zhangsan");
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        ListView lv = list(a);
        awaitItem(lv, "通讯录.txt", true);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, find(lv, "通讯录.txt"), 0);
        ((FlatBottomMenuView) a.findViewById(R.id.bmv_cloud_disk_bottom_menu_view)).getChildById(R.string.lib_file_detail_btn_send_by_mail).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals("com.alvedex.android.mail.activity.AlvedexWriteMailActivity", mail.getComponent().getClassName());
        List<?> sent = (List<?>) mail.getSerializableExtra("resultFileList");
        assertEquals("通讯录.txt", ((CDFile) sent.get(0)).getName());

        Intent choose = new Intent("com.alvedex.android.clouddisk.intent.action.CHOOSE_CLOUD_FILE").putExtra("multipleSelect", true);
        CloudDiskActivity pick = Robolectric.buildActivity(CloudDiskActivity.class, choose).setup().get();
        ListView pl = list(pick);
        awaitItem(pl, "工作文档", true);
        pl.performItemClick(null, find(pl, "工作文档"), 0); // folders still open while picking
        awaitItem(pl, "项目计划.txt", true);
        pl.performItemClick(null, find(pl, "项目计划.txt"), 0);
        pick.findViewById(R.id.tv_bottom_select_bar_button).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        List<?> picked = (List<?>) shadowOf(pick).getResultIntent().getSerializableExtra("resultFileList");
        assertEquals(1, picked.size());
        assertEquals("项目计划.txt", ((CDFile) picked.get(0)).getName());
    }
}
