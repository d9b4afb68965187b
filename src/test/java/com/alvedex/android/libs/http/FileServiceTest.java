/*
 * Exercises the shared retrying file service end to end after a login. A seeded random payload is
 * uploaded, downloaded back and compared byte for byte, then copied to another user, and the copy
 * is downloaded and compared too. Each request reports into an Outcome whose await idles the main
 * looper until the callback fires, so every call ends before the next assertion. Two failure paths
 * check that downloading an unknown id reports an error code and writes nothing, and that
 * uploading a local file that does not exist fails.
 */
package com.alvedex.android.libs.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.file.RetryFileService;
import com.alvedex.android.libs.http.file.ServerFile;
import com.alvedex.android.libs.http.model.LoginModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared file service against the running stand-in: upload, download, copy. */
@RunWith(RobolectricTestRunner.class)
public class FileServiceTest {
    /**
     * User id passed as both the acting user and the owner in every call here.
     */
    static final String UID = "u-zhangsan";

    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance from the application context; the login in the Before method
     * must run first so its requests are made by a logged-in user.
     */
    final RetryFileService fs = RetryFileService.getInstance(app);

    /**
     * Runs before each test so every file call is made after a login; the recorded name and
     * password are set first. The test fails at once if login does not report success.
     */
    @Before
    public void login() throws Exception {
        UserRecorder.getInstance().setUserName("zhangsan@oa.test");
        UserRecorder.getInstance().setPassword("123456");
        Outcome<User> o = new Outcome<User>();
        LoginModel.getInstance(app).login("zhangsan@oa.test", "123456", null, o);
        assertTrue(o.await().success);
    }

    @Test
    public void uploadedFileDownloadsBackByteForByteAndCopies() throws Exception {
        // The fixed seed 7 makes the 300000-byte payload the same on every run.
        byte[] bytes = new byte[300000];
        new Random(7).nextBytes(bytes);
        File src = File.createTempFile("upload", ".bin");
        Files.write(src.toPath(), bytes);

        Outcome<ServerFile> up = new Outcome<ServerFile>();
        // The display name holds a space and non-ASCII characters, so the upload has to carry such
        // names intact; the declared size is the array length.
        fs.upload(UID, src.getPath(), "周报 第1期.bin", "application/octet-stream", bytes.length, UID, null, null, "IM", "user", up);
        String fileId = up.await().data.getFileId();
        assertArrayEquals(bytes, download(fileId));

        // A copy must get a fresh id yet hold identical bytes, which the two assertions below
        // check.
        Outcome<ServerFile> copy = new Outcome<ServerFile>();
        fs.copy(UID, fileId, "u-lisi", null, null, "IM", "user", copy);
        String copyId = copy.await().data.getFileId();
        assertNotEquals(fileId, copyId);
        assertArrayEquals(bytes, download(copyId));
    }

    @Test
    public void missingFileIsAServerErrorAndLeavesNoFile() throws Exception {
        // Target lies in an fs folder under the cache dir; checking it afterwards shows that a
        // failed download leaves no partial file behind.
        File dst = new File(app.getCacheDir(), "fs/missing.bin");
        Outcome<Void> down = new Outcome<Void>();
        fs.download(UID, dst.getPath(), "missing.bin", "no-such-file", down);
        assertEquals(5000, down.await().errCode);
        assertFalse(dst.exists());
    }

    @Test
    public void uploadingAMissingLocalFileReportsAFailure() throws Exception {
        String missing = new File(app.getCacheDir(), "fs/no-such.bin").getPath();
        Outcome<ServerFile> up = new Outcome<ServerFile>(), temp = new Outcome<ServerFile>();
        // The local file does not exist, and the declared size is 1. The failure must come back
        // through the callback as UNKNOWN_ERROR.
        fs.upload(UID, missing, "no-such.bin", "application/octet-stream", 1, UID, null, null, "IM", "user", up);
        assertEquals(ResultCodeConstant.UNKNOWN_ERROR, up.await().errCode);
        // For the temp-to-path upload, only the failure is checked; its error code is not pinned.
        fs.uploadTempToPath(UID, missing, "no-such.bin", "application/octet-stream", 1, "/", null, null, "org-1", "WORKFLOW", "org", temp);
        assertFalse(temp.await().success);
    }

    /**
     * Downloads into cacheDir/fs/<fileId>, with the id also used as the file name. It asserts
     * success and returns the saved bytes for comparison.
     */
    private byte[] download(String fileId) throws Exception {
        File dst = new File(app.getCacheDir(), "fs/" + fileId);
        Outcome<Void> down = new Outcome<Void>();
        fs.download(UID, dst.getPath(), fileId, fileId, down);
        assertTrue(down.await().success);
        return Files.readAllBytes(dst.toPath());
    }
}
