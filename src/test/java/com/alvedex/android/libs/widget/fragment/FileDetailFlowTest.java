/*
 * Runs a bulletin attachment's detail page against the shared file service. After a login, a file
 * is uploaded through RetryFileService. The detail activity is then opened on an intent carrying
 * that file's id, name and size, and its action button is tapped. One test checks that the
 * download finishes, the bar reaches 100, the local copy has full length, and a second tap opens
 * it with a view intent. The other test stops a large download as soon as the progress row shows,
 * checks that the partial file is removed and the button resets, then downloads again to full
 * length. Calls report into Result and are awaited by idling the main looper.
 */
package com.alvedex.android.libs.widget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import aar.android.chinac.com.commlibs.R;

import com.alvedex.android.bulletin.bean.BulletinDetail;
import com.alvedex.android.bulletin.file.BulletinAttachFile;
import com.alvedex.android.bulletin.file.BulletinFileDetailActivity;
import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.file.RetryFileService;
import com.alvedex.android.libs.http.file.ServerFile;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.http.model.LoginModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A bulletin attachment's detail page downloads through the shared file service (stand-in), opens, and stops. */
@RunWith(RobolectricTestRunner.class)
public class FileDetailFlowTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Records one call's end; the callbacks arrive on the main looper. */
    static class Result<T> extends CallbackBaseImpl<T> implements IProgressCallback<T> {
        /**
         * Set only in onFinish, so a wait on it ends after success or failure alike; data or err
         * tells which.
         */
        volatile boolean done;
        volatile T data;
        volatile String err;

        @Override
        public void onSuccess(T result) {
            data = result;
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            // Code and message are kept in one string so it can serve as an assertion message.
            err = errCode + " " + errMsg;
        }

        @Override
        public void onFinish() {
            done = true;
        }

        @Override
        public void onProgressUpdate(long current, long total) {
        }

        @Override
        public void onCancel() {
        }
    }

    interface Cond {
        boolean met();
    }

    /**
     * Polls every 20 ms for up to 20 s, idling the main looper, then asserts the condition so that
     * a timeout fails the test.
     */
    static void await(Cond c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(c.met());
    }

    /**
     * Writes size bytes cycling through a to z: for 3000 that is 115 full alphabets plus a to j.
     * Uploads the file as text/plain and returns the new file id.
     */
    private String upload(String name, int size) throws Exception {
        File f = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        for (int i = 0; i < size; i++) {
            out.write('a' + i % 26);
        }
        out.close();
        final Result<ServerFile> up = new Result<ServerFile>();
        RetryFileService.getInstance(app).upload("u-zhangsan", f.getPath(), name, "text/plain", f.length(),
                "u-zhangsan", null, null, "IM", null, up);
        await(new Cond() {
            public boolean met() {
                return up.done;
            }
        });
        // data stays null on failure, and err then gives the reason as the message.
        assertTrue(up.err, up.data != null);
        return up.data.getFileId();
    }

    /**
     * Wraps the attachment entity in the form the page expects under the fileModel extra. The
     * activity is run through setup, so its views exist when this returns.
     */
    private BulletinFileDetailActivity open(String fileId, String name, long size) {
        Intent intent = new Intent(app, BulletinFileDetailActivity.class);
        intent.putExtra("fileModel", BulletinAttachFile.asBulletinAttachFile(att(fileId, name, size)));
        return Robolectric.buildActivity(BulletinFileDetailActivity.class, intent).setup().get();
    }

    private void login() throws Exception {
        UserRecorder.getInstance().setUserName("zhangsan@oa.test");
        UserRecorder.getInstance().setPassword("123456");
        UserRecorder.getInstance().setUserId("u-zhangsan");
        final Result<User> login = new Result<User>();
        LoginModel.getInstance(app).login("zhangsan@oa.test", "123456", null, login);
        await(new Cond() {
            public boolean met() {
                return login.done;
            }
        });
    }

    @Test
    public void downloadAndOpen() throws Exception {
        login();
        String small = upload("notes.txt", 3000);

        final BulletinFileDetailActivity detail = open(small, "notes.txt", 3000);
        final TextView action = (TextView) detail.findViewById(R.id.tv_file_detail_action);
        assertEquals("notes.txt", ((TextView) detail.findViewById(R.id.file_name)).getText().toString());
        assertEquals(app.getString(R.string.download), action.getText().toString());
        action.performClick();
        // Waits until the button is visible again and reads open, which marks a finished download.
        await(new Cond() {
            public boolean met() {
                return action.getVisibility() == View.VISIBLE && app.getString(R.string.lib_open).equals(action.getText().toString());
            }
        });
        assertEquals(app.getString(R.string.lib_msg_file_download_success), ShadowToast.getTextOfLatestToast());
        assertEquals(100, ((ProgressBar) detail.findViewById(R.id.progress)).getProgress());
        // The local path is derived again from an equal entity, so the check sees the same file
        // the page wrote.
        File local = new File(BulletinAttachFile.asBulletinAttachFile(att(small, "notes.txt", 3000)).getLocalPath());
        assertEquals(3000, local.length());
        // A second tap on the same button opens the file: a view intent whose data ends with the
        // file name.
        action.performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("notes.txt"));
    }

    @Test
    public void stopADownloadThenDownloadAgain() throws Exception {
        login();
        // large enough that the stop comes long before the last byte
        int size = 30 << 20;
        // 30 << 20 is 30 × 1048576 = 31457280 bytes.
        File f = new File(app.getCacheDir(), "big.bin");
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        // setLength sizes the file without writing its bytes.
        raf.setLength(size);
        raf.close();
        final Result<ServerFile> up = new Result<ServerFile>();
        RetryFileService.getInstance(app).upload("u-zhangsan", f.getPath(), "big.bin", "application/octet-stream", size,
                "u-zhangsan", null, null, "IM", null, up);
        await(new Cond() {
            public boolean met() {
                return up.done;
            }
        });
        final BulletinFileDetailActivity detail = open(up.data.getFileId(), "big.bin", size);
        final TextView action = (TextView) detail.findViewById(R.id.tv_file_detail_action);
        final View progress = detail.findViewById(R.id.ll_file_detail_progress);
        // Where the downloaded file lands; the test checks it for removal after the stop and for
        // full length at the end.
        final File local = new File(BulletinAttachFile.asBulletinAttachFile(att(up.data.getFileId(), "big.bin", size)).getLocalPath());
        action.performClick();
        // one message at a time, so the stop is tapped as soon as the bar shows
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        // Runs the main looper one task at a time and stops at the first task that shows the
        // progress row. When nothing is queued it sleeps 1 ms so the worker can post more. The
        // loop gives up after 20 s.
        while (progress.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            if (main.isIdle()) Thread.sleep(1);
            else main.runOneTask();
        }
        // Stop is tapped even if the loop above timed out; the wait below then decides the
        // outcome.
        detail.findViewById(R.id.iv_file_detail_progress_cancel_transfer).performClick();
        // The stop must both show the button again and delete the partial file.
        await(new Cond() {
            public boolean met() {
                return action.getVisibility() == View.VISIBLE && !local.exists();
            }
        });
        assertEquals(app.getString(R.string.download), action.getText().toString());
        assertEquals(app.getString(R.string.lib_msg_file_download_cancle), ShadowToast.getTextOfLatestToast());

        // A fresh download after a stop must produce all 31457280 bytes.
        action.performClick();
        await(new Cond() {
            public boolean met() {
                return app.getString(R.string.lib_open).equals(action.getText().toString());
            }
        });
        assertEquals(size, local.length());
    }

    /**
     * Fills only the id, name and size of the attachment entity.
     */
    private static BulletinDetail.BulletinAttsEntity att(String id, String name, long size) {
        BulletinDetail.BulletinAttsEntity att = new BulletinDetail.BulletinAttsEntity();
        att.setDocumentId(id);
        att.setFileName(name);
        att.setFileSize(size);
        return att;
    }
}
