package com.alvedex.android.libs.widget.imagepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import aar.android.chinac.com.commlibs.R;

import com.alvedex.android.libs.util.IntentActionHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The full-screen pager: swipe through a photo and a GIF, then save and forward the one shown. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerFlowTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static String image(File dir, String name, String format) throws Exception {
        // A 40 x 30 RGB picture with one red pixel, which ImageIO writes in the given format.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 3, 0xff0000);
        File f = new File(dir, name);
        ImageIO.write(img, format, f);
        return "file://" + f.getAbsolutePath();
    }

    private static void waitFor(View v) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        View screen = v.getRootView();
        while (v.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A window that is not laid out has width 0, and Bitmap.createBitmap rejects a zero
            // size, so drawing waits until the window has a size; drawing the whole window lets
            // work that only runs during a draw take place.
            if (screen.getWidth() > 0) {
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            Thread.sleep(20);
        }
        // If the view is still hidden after 10 000 ms, the test fails here.
        assertEquals(View.VISIBLE, v.getVisibility());
    }

    private static View item(PopupWindow pop, int textRes, Context c) {
        return find((ViewGroup) pop.getContentView(), c.getString(textRes));
    }

    /**
     * Searches depth-first, in child order, for a TextView whose text equals the string exactly;
     * it returns the first match, or null.
     */
    private static View find(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
            if (v instanceof ViewGroup) {
                View found = find((ViewGroup) v, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void swipeSaveAndForward() throws Exception {
        File dir = new File(app.getCacheDir(), "pics");
        dir.mkdirs();
        String[] urls = {image(dir, "one.png", "png"), image(dir, "two.gif", "gif"), image(dir, "three.jpg", "jpg")};
        Intent intent = new Intent(app, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 0);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        TextView indicator = (TextView) pager.findViewById(R.id.indicator);
        View detail = pager.findViewById(R.id.lib_detail);
        // The indicator counts from one: index 0 of 3 shows "1/3".
        assertEquals("1/3", indicator.getText().toString());
        // The detail button starts hidden and shows only later, which waitFor waits out.
        assertEquals(View.GONE, detail.getVisibility());
        waitFor(detail);

        ViewPager vp = (ViewPager) pager.findViewById(R.id.pager);
        vp.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", indicator.getText().toString());
        // After the swipe, the detail button is waited for again before it is clicked.
        waitFor(detail);

        detail.performClick();
        // pullUpPop is private, so the field is read by reflection to reach the menu entries.
        Field f = ImagePagerActivity.class.getDeclaredField("pullUpPop");
        f.setAccessible(true);
        PopupWindow pop = (PopupWindow) f.get(pager);
        assertTrue(pop.isShowing());
        item(pop, R.string.lib_transfer_file, app).performClick();
        Intent forward = shadowOf(pager).getNextStartedActivity();
        assertEquals(IntentActionHelper.IM_MEMBER_SELECT_ACTIVITY, forward.getComponent().getClassName());
        // The forward carries the URL of the picture on screen, urls[1], the GIF.
        assertEquals(urls[1], forward.getStringExtra("key_image_url"));
        assertEquals(33, forward.getIntExtra(IntentActionHelper.KEY_TRANSFER_MODE, 0));

        vp.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(detail);
        detail.performClick();
        item(pop, R.string.lib_save_file, app).performClick();
        // Saving reports through a toast that may come later, so the toast is polled for up to 10
        // 000 ms.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("图片已成功保存！", ShadowToast.getTextOfLatestToast());
    }
}
