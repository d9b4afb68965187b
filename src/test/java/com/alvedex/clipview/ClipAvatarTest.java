/*
 * Drives the avatar clip screen end to end. A non-square picture is written to the cache
 * directory, the screen is started with its path, clip is tapped, and the test waits for the
 * screen to finish. It then reads the result intent's path and checks that the saved image is
 * square.
 */
package com.alvedex.clipview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.activity.ClipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** A picture is opened in the clip screen, clipped to the square frame and saved; the screen returns the saved file. */
@RunWith(RobolectricTestRunner.class)
public class ClipAvatarTest {

    @Test
    public void pictureIsClippedToASquareAndSaved() throws Exception {
        // A 400x300 picture, so a square result can only come from the clip frame and not from the
        // source.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // The screen reads the picture's location from the "path" extra, and it returns the saved
        // file under the same key.
        Activity clip = Robolectric.buildActivity(ClipActivity.class,
                new Intent().putExtra("path", file.getAbsolutePath())).setup().get();
        // Runs the work the screen posted during setup before the clip button is tapped.
        ShadowLooper.idleMainLooper();
        clip.findViewById(R.id.id_action_clip).performClick();
        // The test cannot know when the save posts its finish. It idles the main looper every 20
        // ms until the screen is finishing or 10 seconds pass, and the assertion below then fails
        // on a timeout.
        for (long end = System.currentTimeMillis() + 10000; !clip.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(clip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        String saved = shadowOf(clip).getResultIntent().getStringExtra("path");
        Bitmap avatar = BitmapFactory.decodeFile(saved);
        assertNotNull(avatar);
        assertEquals(avatar.getWidth(), avatar.getHeight());
    }
}
