/*
 * Drives FileManager and MediaFragmentActivity as a user would, while a receiver registered by
 * listen collects every path they broadcast into picked. The camera tests act as the camera
 * themselves: they read the output URI from the capture intent, write a file there and return
 * RESULT_OK. The last test also saves state, destroys the chooser and restores a new one before
 * the result comes in.
 */
package com.torrivia.android.basic.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.torrivia.android.basic.R;
import com.torrivia.android.basic.plugin.filemanager.FileManager;
import com.torrivia.android.basic.plugin.mediachooser.activity.MediaFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The file list and the picture chooser hand the picked paths to whoever listens for "lNc_imageSelectedAction". */
@RunWith(RobolectricTestRunner.class)
public class FileAndMediaChooserTest {
    /**
     * Filled by the receiver that listen registers. JUnit makes a new test instance for each test,
     * so each test starts with an empty list.
     */
    final List<String> picked = new ArrayList<String>();

    void listen() {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The chosen paths arrive as a string list under the list extra.
                picked.addAll(intent.getStringArrayListExtra("list"));
            }
        }, new IntentFilter("lNc_imageSelectedAction"));
    }

    static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((File) list.getAdapter().getItem(i)).getName())) return i;
        }
        // Fails the test when the listing has no entry of that name.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void fileIsPickedFromAFolder() throws Exception {
        // The folder sits in the external storage root, since the first click looks for it in the
        // listing the manager opens with.
        File dir = new File(Environment.getExternalStorageDirectory(), "文档");
        dir.mkdirs();
        File file = new File(dir, "合同.pdf");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        listen();
        Activity manager = Robolectric.buildActivity(FileManager.class).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.base_file_manager_listview);
        shadowOf(list).performItemClick(row(list, "文档"));
        assertEquals("文档", ((TextView) manager.findViewById(R.id.base_file_manager_title_tv)).getText().toString());
        assertEquals(2, list.getAdapter().getCount()); // the way up, then the file
        shadowOf(list).performItemClick(row(list, "合同.pdf"));
        // Broadcasts reach registered receivers through the main looper, so the looper has to run
        // before picked is read.
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isFinishing());
        assertEquals(file.getAbsolutePath(), picked.get(0));
    }

    @Test
    public void photoTakenWithTheCameraIsPicked() throws Exception {
        listen();
        Activity chooser = Robolectric.buildActivity(MediaFragmentActivity.class).setup().get();
        chooser.findViewById(R.id.mediachooser_titlebar_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The chooser names where the photo should go, and the test writes a file at that path as
        // a camera would.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8});
        // The result intent is empty because the photo is in the file named by EXTRA_OUTPUT, not
        // in the result.
        shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the chooser waits for the media scanner
        chooser.findViewById(R.id.mediachooser_titlebar_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(chooser.isFinishing());
        assertEquals(photo.getAbsolutePath(), picked.get(0));
    }

    @Test
    public void photoTakenAfterTheAppWasKilledIsPicked() throws Exception {
        listen();
        ActivityController<MediaFragmentActivity> first = Robolectric.buildActivity(MediaFragmentActivity.class).setup();
        first.get().findViewById(R.id.mediachooser_titlebar_camera).performClick();
        Intent camera = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8});
        Bundle saved = new Bundle();
        // The saved bundle is the only thing carried from the first chooser to the second.
        first.saveInstanceState(saved).pause().stop().destroy();
        Field uri = MediaFragmentActivity.class.getDeclaredField("fileUri"); // the killed process lost it
        uri.setAccessible(true);
        // The field is static, hence the null target. Clearing it leaves the saved bundle as the
        // only source of the photo's URI.
        uri.set(null, null);
        Activity chooser = Robolectric.buildActivity(MediaFragmentActivity.class).setup(saved).get();
        // The result answers the first chooser's camera intent but is delivered to the restored
        // one.
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        chooser.findViewById(R.id.mediachooser_titlebar_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(photo.getAbsolutePath(), picked.get(0));
    }
}
