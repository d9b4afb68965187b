/*
 * Drives CloudDiskActivity end to end under Robolectric against the server that CDModel and
 * CDRetryModel reach, covering browsing, check mode, delete, search, upload, download, preview,
 * refresh and picking for another screen. Every test first calls login, which waits until CDModel
 * reports the named user, and only then builds the activity. Rows load asynchronously, so tests
 * poll with Outcome.until, mostly through awaitItem, until a named row appears or disappears.
 * Results are then checked on the server through CDRetryModel queries awaited with Outcome.await.
 * The tests depend on fixed server content per account, such as the root folders and files named
 * in the asserts.
 */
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
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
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
import com.alvedex.android.libs.widget.imgselector.PickPhotoActivity;
import com.alvedex.android.libs.widget.imgselector.PickPhotoFlowTest;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.service.LoginProducts;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cloud disk jobs from CloudDiskActivity against the running stand-in: browse, delete, upload and download. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskFlowTest {
    /**
     * The Robolectric application context, used for string resources, the cache and files
     * directories, and the model singletons.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /** Logs the user in as the IM login hands over; the cloud-disk bit is set here, in test code only. */
    static void login(Context app, final String name, String uuid) throws Exception {
        UserEntity user = new UserEntity();
        user.setUserUuid(uuid);
        user.setBuyproduct(16);
        // Login finishes asynchronously, so the next steps poll instead of reading the model right
        // away.
        LoginProducts.getInstance(app).login(user, name, "123456");
        final CDModel model = CDModel.getInstance(app);
        // Polls until CDModel holds a user whose name matches, so a user left over from an earlier
        // test with another name does not count as logged in.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return model.getUser() != null && name.equals(model.getUser().getUsername());
            }
        });
    }

    /**
     * The pull-to-refresh view wraps a plain ListView, and rows, item clicks and the long-click
     * listener all live on that inner view.
     */
    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.ptrlv_cloud_disk_all)).getRefreshableView();
    }

    /**
     * The title shows the root title, the open folder's name or the checked count, so tests read
     * it to tell which mode the screen is in.
     */
    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.base_activity_title)).getText().toString();
    }

    /** Position in the list of the finished (not uploading) item with this name, or -1. */
    static int find(ListView lv, String name) {
        // Scans every position; a name that occurs twice returns the lowest position, and rows
        // that are not ICloud, or are CDFile instances, are passed over.
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof ICloud && !(o instanceof CDFile) && name.equals(((ICloud) o).getName())) return i;
        }
        return -1;
    }

    /**
     * Works both ways: with present true it waits for the row to appear, with false for it to
     * vanish.
     */
    static void awaitItem(final ListView lv, final String name, final boolean present) throws Exception {
        try {
            Outcome.until(new Outcome.Condition() {
                public boolean met() {
                    return (find(lv, name) >= 0) == present;
                }
            });
        } catch (AssertionError e) {
            // A timeout in Outcome.until surfaces as an AssertionError; it is rethrown with the
            // row count and the latest toast, so a failure shows what the screen held.
            throw new AssertionError(name + ": " + lv.getCount() + " rows, last toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void browseRootOpenFolderAndGoBack() throws Exception {
        login(app, "zhangsan@oa.test", "u-zhangsan");
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        ListView lv = list(a);
        // The root loads asynchronously; once one known folder is listed, the other root entries
        // are checked without waiting.
        awaitItem(lv, "工作文档", true);
        assertTrue(find(lv, "照片") >= 0 && find(lv, "通讯录.txt") >= 0);
        assertEquals(app.getString(R.string.cd_activity_cloud_disk_title), title(a));
        CloudFolder docs = (CloudFolder) lv.getItemAtPosition(find(lv, "工作文档"));
        // The folder bean's count of 2 matches the two entries checked once it is open, "项目计划.txt"
        // and "2026".
        assertEquals(2, docs.getTotalCount());

        // The view is null and the id 0 because only the position reaches the click listener;
        // outside check mode a click on a folder opens it.
        lv.performItemClick(null, find(lv, "工作文档"), 0);
        awaitItem(lv, "项目计划.txt", true);
        assertTrue(find(lv, "2026") >= 0);
        // The root file is gone, so opening a folder replaces the rows rather than adding to them.
        assertEquals(-1, find(lv, "通讯录.txt"));
        assertEquals("工作文档", title(a));

        // Back inside a folder goes up one level; only a second back at the root finishes the
        // activity.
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
        // The long click enters check mode and checks the folder; the plain click that follows
        // checks the file instead of opening it, giving a count of 2 in the title.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, find(lv, "资料"), 0);
        lv.performItemClick(null, find(lv, "会议纪要.txt"), 0);
        assertEquals(String.format(app.getString(R.string.cd_format_cloud_disk_checked_count), 2), title(a));
        ((FlatBottomMenuView) a.findViewById(R.id.bmv_cloud_disk_bottom_menu_view)).getChildById(R.string.cd_btm_btn_delete).performClick();
        // Deletion is asynchronous, so each row is awaited until it is gone.
        awaitItem(lv, "资料", false);
        awaitItem(lv, "会议纪要.txt", false);

        Outcome<CloudDisk> root = new Outcome<CloudDisk>();
        // Asks the server directly, so the test proves the delete persisted and not only that the
        // adapter dropped the rows; "-1" is the folder id that the refresh test also uploads into
        // before finding the file in the root listing.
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
        // A fixed seed makes the 200000 bytes repeatable, and they are compared byte for byte
        // after the download.
        new Random(3).nextBytes(bytes);
        File local = new File(app.getCacheDir(), "季度报表.bin");
        Files.write(local.toPath(), bytes);

        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        ListView lv = list(a);
        // Waits for the first load to show the content layout before tapping upload.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return a.findViewById(R.id.ll_cloud_disk_content).isShown();
            }
        });
        a.findViewById(R.id.right_btn).performClick();
        // The upload menu gives its buttons the string resource ids as view ids, which is why a
        // string id is passed to findViewById.
        ShadowDialog.getLatestDialog().findViewById(R.string.lib_btm_btn_upload_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(pick);
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(local.getPath());
        // Hands back the chosen path in a "file_list" string list, as the activity expects from
        // the screen it started for a result.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("file_list", chosen));
        // find skips CDFile rows, so this waits until the upload has become a finished CloudFile
        // row.
        awaitItem(lv, "季度报表.bin", true);

        Outcome<CloudSpace> space = new Outcome<CloudSpace>();
        CDRetryModel.getInstance(app).getCloudSpace(space);
        // The account holds nothing else, so used space is exactly the 200000 uploaded bytes.
        assertEquals(bytes.length, space.await().data.getUsedSize());

        // The bean is taken before the click so its local path can be read once the download is
        // done.
        CloudFile uploaded = (CloudFile) lv.getItemAtPosition(find(lv, "季度报表.bin"));
        lv.performItemClick(null, find(lv, "季度报表.bin"), 0);
        // Tapping a file outside check mode starts CloudFileDetailActivity, and its intent is used
        // to build that screen.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(CloudFileDetailActivity.class.getName(), open.getComponent().getClassName());
        CloudFileDetailActivity detail = Robolectric.buildActivity(CloudFileDetailActivity.class, open).setup().get();
        final TextView action = (TextView) detail.findViewById(R.id.tv_file_detail_action);
        // Before the download the action is not the open label, because no local copy exists yet.
        assertFalse(app.getString(R.string.lib_open).equals(action.getText().toString()));
        action.performClick();
        // The click starts the download; the label switching to open marks it complete.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return app.getString(R.string.lib_open).equals(action.getText().toString());
            }
        });
        // The downloaded file at the bean's local path must equal the uploaded bytes exactly.
        assertArrayEquals(bytes, Files.readAllBytes(new File(CDFile.asCDFile(uploaded).getLocalPath()).toPath()));
    }

    @Test
    public void searchTheListing() throws Exception {
        login(app, "zhangsan@oa.test", "u-zhangsan");
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        // Waits for the root listing so the search has data to match.
        awaitItem(list(a), "通讯录.txt", true);
        android.widget.EditText edit = (android.widget.EditText) a.findViewById(R.id.se_custom_search_view_widget_edit);
        edit.requestFocus();
        edit.setText("通讯");
        // Advances the main looper by 300 ms so work posted after the text change runs before the
        // results are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ListView found = (ListView) a.findViewById(R.id.lv_cloud_disk_search);
        assertTrue(a.findViewById(R.id.fl_cloud_disk_search).isShown());
        // Of the root entries only "通讯录.txt" contains "通讯", so exactly one result is expected.
        assertEquals(1, found.getCount());
        assertEquals("通讯录.txt", ((ICloud) found.getItemAtPosition(0)).getName());
    }

    @Test
    public void sendSelectedByMailAndPickForAnotherModule() throws Exception {
        login(app, "zhangsan@oa.test", "u-zhangsan");
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        ListView lv = list(a);
        awaitItem(lv, "通讯录.txt", true);
        // The long click checks only this file, so the mail intent carries one entry.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, find(lv, "通讯录.txt"), 0);
        ((FlatBottomMenuView) a.findViewById(R.id.bmv_cloud_disk_bottom_menu_view)).getChildById(R.string.lib_file_detail_btn_send_by_mail).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals("com.alvedex.android.mail.activity.AlvedexWriteMailActivity", mail.getComponent().getClassName());
        // The files travel as a serializable list of CDFile under "resultFileList".
        List<?> sent = (List<?>) mail.getSerializableExtra("resultFileList");
        assertEquals("通讯录.txt", ((CDFile) sent.get(0)).getName());

        // The choose action with multipleSelect true turns the same activity into a picker that
        // returns files.
        Intent choose = new Intent("com.alvedex.android.clouddisk.intent.action.CHOOSE_CLOUD_FILE").putExtra("multipleSelect", true);
        CloudDiskActivity pick = Robolectric.buildActivity(CloudDiskActivity.class, choose).setup().get();
        ListView pl = list(pick);
        awaitItem(pl, "工作文档", true);
        pl.performItemClick(null, find(pl, "工作文档"), 0); // folders still open while picking
        awaitItem(pl, "项目计划.txt", true);
        // In picker mode a click on a file checks it instead of opening the detail screen.
        pl.performItemClick(null, find(pl, "项目计划.txt"), 0);
        pick.findViewById(R.id.tv_bottom_select_bar_button).performClick();
        assertTrue(pick.isFinishing());
        // Confirming returns RESULT_OK with only the checked file, not the folder that was opened
        // on the way.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        List<?> picked = (List<?>) shadowOf(pick).getResultIntent().getSerializableExtra("resultFileList");
        assertEquals(1, picked.size());
        assertEquals("项目计划.txt", ((CDFile) picked.get(0)).getName());
    }

    static void write(File f, int size, int seed) throws Exception {
        // The seed makes the content repeatable; the parent directories are created so nested
        // paths such as "Camera/album.jpg" can be written.
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
    }

    /**
     * Same wait as before an upload: the content layout is shown once the first load has finished.
     */
    static void awaitContent(final Activity a) throws Exception {
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return a.findViewById(R.id.ll_cloud_disk_content).isShown();
            }
        });
    }

    /** Taps the upload icon and one button of the upload menu; returns the screen it starts for a result. */
    static ShadowActivity.IntentForResult upload(Activity a, int button) {
        a.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Returns null if nothing was started for a result, which callers would only notice later
        // when they use it.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void uploadFromTheCameraAndTheAlbum() throws Exception {
        login(app, "wangwu@oa.test", "u-wangwu");
        File picture = new File(app.getFilesDir(), "Camera/album.jpg");
        // The album picture is 30000 bytes; together with the 20000-byte camera photo it accounts
        // for the 50000 checked at the end.
        write(picture, 30000, 5);
        // Gives PickPhotoFlowTest.Media one image row pointing at the picture, then installs it
        // under MediaStore.AUTHORITY so the photo picker's media query finds it.
        PickPhotoFlowTest.Media.images = new MatrixCursor(new String[]{"_id", "_data", "bucket_display_name"});
        PickPhotoFlowTest.Media.images.addRow(new Object[]{"1", picture.getPath(), "Camera"});
        Robolectric.setupContentProvider(PickPhotoFlowTest.Media.class, MediaStore.AUTHORITY);
        Outcome<CloudSpace> before = new Outcome<CloudSpace>();
        CDRetryModel.getInstance(app).getCloudSpace(before);
        // This account may already hold files, so the starting used size is recorded and the check
        // at the end is relative to it.
        long used = before.await().data.getUsedSize();
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        ListView lv = list(a);
        awaitContent(a);

        ShadowActivity.IntentForResult camera = upload(a, R.string.lib_btm_btn_upload_camera);
        // The camera button sends ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT naming where the photo
        // must go.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(photo, 20000, 6); // the camera app writes the photo where it was told
        // The result intent is empty; the activity uploads the file it named in EXTRA_OUTPUT.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        awaitItem(lv, photo.getName(), true);

        ShadowActivity.IntentForResult album = upload(a, R.string.lib_btm_btn_upload_album);
        // The album intent is played through a real PickPhotoActivity: tap the first grid cell,
        // confirm with right_txt, and pass its result code and intent back to the cloud disk.
        PickPhotoActivity pick = Robolectric.buildActivity(PickPhotoActivity.class, album.intent).setup().get();
        GridView grid = (GridView) pick.findViewById(R.id.gv_pick_photo);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        pick.findViewById(R.id.right_txt).performClick();
        shadowOf(a).receiveResult(album.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        awaitItem(lv, "album.jpg", true);
        assertTrue(find(lv, "album.jpg") < find(lv, photo.getName())); // newest first

        Outcome<CloudSpace> space = new Outcome<CloudSpace>();
        CDRetryModel.getInstance(app).getCloudSpace(space);
        // 20000 camera bytes plus 30000 album bytes give used + 50000.
        assertEquals(used + 50000, space.await().data.getUsedSize());
    }

    @Test
    public void pullToRefreshInAFolderAndAfterGoingBack() throws Exception {
        login(app, "zhangsan@oa.test", "u-zhangsan");
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        ListView lv = list(a);
        // The outer pull-to-refresh view is needed for setRefreshing and isRefreshing; rows are
        // read from the inner list.
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.ptrlv_cloud_disk_all);
        awaitItem(lv, "工作文档", true);
        lv.performItemClick(null, find(lv, "工作文档"), 0);
        awaitItem(lv, "项目计划.txt", true);
        ptr.setRefreshing();
        // Refreshing inside a folder reloads that folder, so its file and its title remain.
        awaitRefreshed(ptr);
        assertTrue(find(lv, "项目计划.txt") >= 0);
        assertEquals("工作文档", title(a));

        a.onBackPressed();
        assertEquals(app.getString(R.string.cd_activity_cloud_disk_title), title(a));
        // meanwhile another device puts a file in the root
        String name = "刷新" + System.currentTimeMillis() + ".txt";
        File f = new File(app.getCacheDir(), name);
        write(f, 100, 7);
        Outcome<CloudFile> up = new Outcome<CloudFile>();
        // Uploads through the model, bypassing the screen, to act as a change the list has not
        // seen.
        CDRetryModel.getInstance(app).uploadCloudFile(f.getPath(), "-1", name, f.length(), "text/plain", up);
        assertTrue(up.await().success);
        // The row stays absent until a refresh, because the list does not follow uploads made
        // elsewhere.
        assertEquals(-1, find(lv, name));
        ptr.setRefreshing();
        awaitItem(lv, name, true);
        // The row can appear before the refresh indicator stops, so both waits are needed.
        awaitRefreshed(ptr);
        // folders first, then files, each newest first
        assertTrue(find(lv, "工作文档") < find(lv, name) && find(lv, "照片") < find(lv, name));
        // As the newest file, the upload sorts above the older root file "通讯录.txt".
        assertTrue(find(lv, name) < find(lv, "通讯录.txt"));
        assertEquals(app.getString(R.string.cd_activity_cloud_disk_title), title(a));
    }

    @Test
    public void uploadingAMissingLocalFileFails() throws Exception {
        login(app, "zhangsan@oa.test", "u-zhangsan");
        Outcome<CloudFile> up = new Outcome<CloudFile>();
        // The path does not exist; the upload must end with success false instead of an exception
        // or an endless wait.
        CDRetryModel.getInstance(app).uploadCloudFile(new File(app.getCacheDir(), "不存在.txt").getPath(), "-1", "不存在.txt", 100, "text/plain", up);
        assertFalse(up.await().success);
    }

    static void awaitRefreshed(final PullToRefreshListView ptr) throws Exception {
        // Polls until the refresh indicator has stopped.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return !ptr.isRefreshing();
            }
        });
    }

    @Test
    public void previewDownloadAndOpenAnImage() throws Exception {
        login(app, "zhangsan@oa.test", "u-zhangsan");
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        ListView lv = list(a);
        awaitItem(lv, "照片", true);
        lv.performItemClick(null, find(lv, "照片"), 0);
        awaitItem(lv, "团建.png", true);
        CloudFile png = (CloudFile) lv.getItemAtPosition(find(lv, "团建.png"));
        lv.performItemClick(null, find(lv, "团建.png"), 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        // Tapping a file hands the detail screen a "file_list" of just that one file.
        assertEquals(1, ((List<?>) open.getSerializableExtra("file_list")).size());
        // The controller is kept so the screen can be recreated at the end.
        ActivityController<CloudFileDetailActivity> screen = Robolectric.buildActivity(CloudFileDetailActivity.class, open).setup();
        final CloudFileDetailActivity detail = screen.get();
        final TextView action = (TextView) detail.findViewById(R.id.tv_file_detail_action);
        // an image downloads by itself for the preview
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return detail.findViewById(R.id.iv_privew).getVisibility() == android.view.View.VISIBLE;
            }
        });
        // The preview download already fetched the file, so the action offers open without any
        // tap.
        assertEquals(app.getString(R.string.lib_open), action.getText().toString());
        File local = new File(CDFile.asCDFile(png).getLocalPath());
        // The local copy must match the image file on the server's disk, read by a path relative
        // to the working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/team.png").toPath()), Files.readAllBytes(local.toPath()));
        action.performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Open starts ACTION_VIEW on a file Uri for the local copy.
        assertEquals(Uri.fromFile(local), view.getData());
        screen.recreate(); // turning the phone rebuilds the screen and its saved page
        // After recreation the action still says open, so the downloaded state survives the
        // rebuild.
        assertEquals(app.getString(R.string.lib_open), ((TextView) screen.get().findViewById(R.id.tv_file_detail_action)).getText().toString());
    }

    @Test
    public void checkModes() throws Exception {
        login(app, "zhangsan@oa.test", "u-zhangsan");
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        ListView lv = list(a);
        awaitItem(lv, "通讯录.txt", true);
        int n = 0;
        // Counts every ICloud row, folders and files, to predict the count shown after check-all.
        for (int i = 0; i < lv.getCount(); i++) if (lv.getItemAtPosition(i) instanceof ICloud) n++;
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, find(lv, "通讯录.txt"), 0);
        TextView left = (TextView) a.findViewById(R.id.left_txt);
        // Entering check mode turns the left button into check-all.
        assertEquals(app.getString(R.string.lib_check_all), left.getText().toString());
        left.performClick();
        // Check-all checks all n rows, and the button flips to cancel check-all.
        assertEquals(String.format(app.getString(R.string.cd_format_cloud_disk_checked_count), n), title(a));
        assertEquals(app.getString(R.string.lib_cancel_check_all), left.getText().toString());
        lv.performItemClick(null, find(lv, "照片"), 0); // unchecks it; a folder does not open while checking
        // With one row unchecked, the count drops to n - 1 and the button returns to check-all.
        assertEquals(String.format(app.getString(R.string.cd_format_cloud_disk_checked_count), n - 1), title(a));
        assertEquals(app.getString(R.string.lib_check_all), left.getText().toString());
        a.onBackPressed(); // ends the selection only
        assertFalse(a.isFinishing());
        assertEquals(app.getString(R.string.cd_activity_cloud_disk_title), title(a));
        // Leaving check mode hides the bottom menu.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.bmv_cloud_disk_bottom_menu_view).getVisibility());

        // picking one file for another module: a second file replaces the first, the checked one stays
        Intent choose = new Intent("com.alvedex.android.clouddisk.intent.action.CHOOSE_CLOUD_FILE").putExtra("multipleSelect", false);
        CloudDiskActivity pick = Robolectric.buildActivity(CloudDiskActivity.class, choose).setup().get();
        ListView pl = list(pick);
        awaitItem(pl, "工作文档", true);
        pl.performItemClick(null, find(pl, "通讯录.txt"), 0);
        // A second tap on the same file leaves it checked rather than unchecking it.
        pl.performItemClick(null, find(pl, "通讯录.txt"), 0);
        pl.performItemClick(null, find(pl, "工作文档"), 0);
        awaitItem(pl, "项目计划.txt", true);
        // Checking a file in another folder replaces the earlier choice, so the result holds only
        // this file.
        pl.performItemClick(null, find(pl, "项目计划.txt"), 0);
        pick.findViewById(R.id.tv_bottom_select_bar_button).performClick();
        List<?> picked = (List<?>) shadowOf(pick).getResultIntent().getSerializableExtra("resultFileList");
        assertEquals(1, picked.size());
        assertEquals("项目计划.txt", ((CDFile) picked.get(0)).getName());
    }

    @Test
    public void uploadsBeyondTheFreeSpaceOrEmptyAreRefused() throws Exception {
        login(app, "wangwu@oa.test", "u-wangwu");
        Outcome<CloudSpace> before = new Outcome<CloudSpace>();
        CDRetryModel.getInstance(app).getCloudSpace(before);
        // Total and used size are read first so the big file can be sized against the free space.
        final long total = before.await().data.getTotalSize(), used = before.data.getUsedSize();
        File big = new File(app.getCacheDir(), "大文件.bin");
        RandomAccessFile raf = new RandomAccessFile(big, "rw");
        // With length total - used, used plus the pending upload equals the total rather than
        // staying below it, so the upload must be refused.
        raf.setLength(total - used); // used + pending must stay below the total
        raf.close();
        File empty = new File(app.getCacheDir(), "空.txt");
        // A zero-length file tests the empty-file refusal.
        empty.createNewFile();

        final CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        awaitContent(a);
        ShadowActivity.IntentForResult pick = upload(a, R.string.lib_btm_btn_upload_file);
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(empty.getPath());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("file_list", chosen));
        // The empty-file toast is checked without waiting, so the refusal happens before any
        // request.
        assertEquals(app.getString(R.string.lib_toast_empty_file), ShadowToast.getTextOfLatestToast());

        pick = upload(a, R.string.lib_btm_btn_upload_file);
        // The same list is reused with its one path replaced by the big file.
        chosen.set(0, big.getPath());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("file_list", chosen));
        // The space check finishes later than the empty check, so its toast is polled for.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return a.getString(R.string.cd_toast_cloud_space_lack_tip).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(-1, find(list(a), "大文件.bin"));
        // Neither a finished row nor a pending CDFile row for the refused file may remain.
        for (int i = 0; i < list(a).getCount(); i++) assertFalse(list(a).getItemAtPosition(i) instanceof CDFile);
        Outcome<CloudSpace> after = new Outcome<CloudSpace>();
        CDRetryModel.getInstance(app).getCloudSpace(after);
        // Used space is unchanged, so nothing was stored.
        assertEquals(used, after.await().data.getUsedSize());
    }
}
