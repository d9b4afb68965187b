/*
 * Runs bulletin scenarios under Robolectric against the running services. A user logs in through
 * LoginProducts, and BulletinListActivity is built. Rows are found by subject, and detail and file
 * screens are built from the intents the previous screen started. Network work finishes
 * asynchronously, so each step polls with Outcome.until before it asserts. The three tests cover
 * reading a bulletin and downloading its attachment, a bulletin without attachments plus an
 * attachment the file service rejects, and a user with no bulletins.
 */
package com.alvedex.android.bulletin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.bulletin.bean.BulletinDetail;
import com.alvedex.android.bulletin.file.BulletinAttachFile;
import com.alvedex.android.bulletin.file.BulletinFileDetailActivity;
import com.alvedex.android.bulletin.http.model.BModel;
import com.alvedex.android.bulletin.http.model.BRetryModel;
import com.alvedex.android.clouddisk.bean.CloudDisk;
import com.alvedex.android.clouddisk.http.model.CDModel;
import com.alvedex.android.clouddisk.http.model.CDRetryModel;
import com.alvedex.android.bulletin.observable.BulletinUnreadObservable;
import com.alvedex.android.bulletin.ui.activity.BulletinDetailActivity;
import com.alvedex.android.bulletin.ui.activity.BulletinListActivity;
import com.alvedex.android.libs.http.Outcome;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.service.LoginProducts;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Bulletin jobs from BulletinListActivity against the running stand-in: list, read, unread count, attachment. */
@RunWith(RobolectricTestRunner.class)
public class BulletinFlowTest {
    /**
     * Application context shared by the helpers, the models and the unread observable.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Scans every position the ListView reports, headers included, and matches only BulletinDetail
     * rows by exact subject. Returns -1 when the subject is absent, which is what the callers poll
     * on.
     */
    static int find(ListView lv, String subject) {
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof BulletinDetail && subject.equals(((BulletinDetail) o).getSubject())) return i;
        }
        return -1;
    }

    @Test
    public void listOpenMarksReadAndAttachmentDownloads() throws Exception {
        // the IM login hands over to the products; the bulletin bit is set here, in test code only
        final BulletinUnreadObservable unread = BulletinUnreadObservable.getInstance(app);
        // Starts at -1 so the wait below can tell the observer has fired. The one-element array
        // lets the anonymous observer write to it.
        final int[] notified = {-1};
        unread.addObserver(new Observer() {
            public void update(Observable o, Object count) {
                notified[0] = (Integer) count;
            }
        });
        UserEntity user = new UserEntity();
        user.setUserUuid("u-zhaoliu");
        // Product bits 8 only. Unlike login(), this test waits on BModel's user and on the first
        // unread notification.
        user.setBuyproduct(8);
        LoginProducts.getInstance(app).login(user, "zhaoliu@oa.test", "123456");
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return BModel.getInstance(app).getUser() != null && notified[0] >= 0;
            }
        });

        BulletinListActivity list = Robolectric.buildActivity(BulletinListActivity.class).setup().get();
        final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_bulletin_list)).getRefreshableView();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return find(lv, "新版办公系统上线") >= 0;
            }
        });
        assertTrue(find(lv, "季度安全检查") < find(lv, "新版办公系统上线")); // newest first
        // the count comes to the unread rows (a count the previous test asked for may still land first)
        int unreadRows = 0;
        // Counts unread rows in the loaded list. At least one is needed so the later drop can be
        // seen.
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof BulletinDetail && !((BulletinDetail) o).isRead()) unreadRows++;
        }
        final int before = unreadRows;
        assertTrue(before >= 1);
        // Waits until the observable agrees with the rows, so the decrement below starts from a
        // settled value.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return unread.getCount() == before;
            }
        });
        BulletinDetail row = (BulletinDetail) lv.getItemAtPosition(find(lv, "新版办公系统上线"));
        // The row to open must start unread, or no decrement would be expected.
        assertFalse(row.isRead());

        // The click only records a started intent. The count is expected to fall by one once the
        // detail screen is built from that intent.
        lv.performItemClick(null, find(lv, "新版办公系统上线"), 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        final BulletinDetailActivity detail = Robolectric.buildActivity(BulletinDetailActivity.class, open).setup().get();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return unread.getCount() == before - 1;
            }
        });
        assertEquals("新版办公系统上线", ((TextView) detail.findViewById(R.id.tv_bulletin_detail_subject)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_bulletin_detail_content)).getText().toString().contains("新版办公系统"));
        // The observer must have received the same lowered count.
        assertEquals(before - 1, notified[0]);

        ListView atts = (ListView) detail.findViewById(R.id.bulletin_attach_list);
        // Two attachments are listed.
        assertEquals(2, atts.getCount());
        atts.performItemClick(null, 1, 0); // the file service no longer holds it: nothing opens
        assertNull(shadowOf(detail).getNextStartedActivity());
        // The first attachment is read before the click so its local download path can be checked
        // afterwards.
        BulletinDetail.BulletinAttsEntity att = (BulletinDetail.BulletinAttsEntity) atts.getItemAtPosition(0);
        atts.performItemClick(null, 0, 0);
        Intent file = shadowOf(detail).getNextStartedActivity();
        BulletinFileDetailActivity fileDetail = Robolectric.buildActivity(BulletinFileDetailActivity.class, file).setup().get();
        final TextView action = (TextView) fileDetail.findViewById(R.id.tv_file_detail_action);
        assertEquals("使用手册.txt", ((TextView) fileDetail.findViewById(R.id.file_name)).getText().toString());
        // The first click downloads, and the label switching to lib_open marks completion.
        action.performClick();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return app.getString(R.string.lib_open).equals(action.getText().toString());
            }
        });
        // The downloaded file must match the seed file byte for byte.
        byte[] seed = Files.readAllBytes(new File("stubs/server/data/files/plan.txt").toPath());
        File local = new File(BulletinAttachFile.asBulletinAttachFile(att).getLocalPath());
        assertArrayEquals(seed, Files.readAllBytes(local.toPath()));
        // With the file present, the same button opens it through an ACTION_VIEW intent whose data
        // is the local file's Uri.
        action.performClick();
        Intent view = shadowOf(fileDetail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(android.net.Uri.fromFile(local), view.getData());
    }

    /**
     * Logs in with product bits 8 | 16 and waits until both BModel and CDModel hold a user. It
     * does not wait on the unread count.
     */
    static void login(final Context app, String name, String uuid) throws Exception {
        UserEntity user = new UserEntity();
        user.setUserUuid(uuid);
        user.setBuyproduct(8 | 16);
        LoginProducts.getInstance(app).login(user, name, "123456");
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return BModel.getInstance(app).getUser() != null && CDModel.getInstance(app).getUser() != null;
            }
        });
    }

    /**
     * Opens a bulletin that has no attachments. Then it drives the file screen with an attachment
     * built by hand whose document id the file service does not have.
     */
    @Test
    public void bulletinWithoutAttachmentsAndAnAttachmentTheServiceNoLongerHolds() throws Exception {
        login(app, "wangwu@oa.test", "u-wangwu");
        BulletinListActivity list = Robolectric.buildActivity(BulletinListActivity.class).setup().get();
        final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_bulletin_list)).getRefreshableView();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return find(lv, "季度安全检查") >= 0;
            }
        });
        lv.performItemClick(null, find(lv, "季度安全检查"), 0);
        final BulletinDetailActivity detail = Robolectric.buildActivity(BulletinDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        final TextView content = (TextView) detail.findViewById(R.id.tv_bulletin_detail_content);
        // Content arrives asynchronously, so the attachment view's visibility is checked only
        // after the content is filled.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return content.getText().length() > 0;
            }
        });
        assertEquals(View.GONE, detail.findViewById(R.id.alv_bulletin_detail_attach).getVisibility());

        // listed as available, but the file service answers that it holds no such file
        BulletinDetail.BulletinAttsEntity att = new BulletinDetail.BulletinAttsEntity();
        att.setDocumentId("no-such-file");
        att.setFileName("检查表.txt");
        att.setFileSize(100);
        // The local path is taken before the download so its absence can be asserted after the
        // failure.
        final File local = new File(BulletinAttachFile.asBulletinAttachFile(att).getLocalPath());
        Intent file = new Intent(app, BulletinFileDetailActivity.class).putExtra("fileModel", BulletinAttachFile.asBulletinAttachFile(att));
        BulletinFileDetailActivity fileDetail = Robolectric.buildActivity(BulletinFileDetailActivity.class, file).setup().get();
        final TextView action = (TextView) fileDetail.findViewById(R.id.tv_file_detail_action);
        action.performClick();
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                // The failure shows up only as the text of the latest toast.
                return app.getString(R.string.lib_msg_file_download_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failure the button stays visible and offers the download again, and no file is
        // left on disk.
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(app.getString(R.string.download), action.getText().toString());
        assertFalse(local.exists());
    }

    /**
     * Covers a user with no bulletins. Once the progress bar stops showing, the list holds no data
     * rows, the empty view shows the empty-list message, and the unread count settles at 0.
     */
    @Test
    public void userWithoutBulletinsSeesTheEmptyList() throws Exception {
        login(app, "lisi@oa.test", "u-lisi");
        BulletinListActivity list = Robolectric.buildActivity(BulletinListActivity.class).setup().get();
        final View progress = list.findViewById(R.id.pb_bulletin_list_progress_bar);
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return progress.getVisibility() != View.VISIBLE;
            }
        });
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_bulletin_list)).getRefreshableView();
        // Header and footer rows of the pull-to-refresh list are subtracted, so only bulletin rows
        // are counted.
        assertEquals(0, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        assertEquals(app.getString(R.string.bulletin_msg_empty_list), ((TextView) lv.getEmptyView().findViewById(R.id.tv_warn_msg)).getText().toString());
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return BulletinUnreadObservable.getInstance(app).getCount() == 0;
            }
        });
    }

}
