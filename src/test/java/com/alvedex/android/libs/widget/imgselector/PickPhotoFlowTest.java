/*
 * Runs the album picker against a fake media store. A ContentProvider registered under
 * MediaStore's authority answers every query with one fixed cursor whose rows point at files
 * created in the app's files dir. The picker is opened for a result from a plain activity, and
 * grid cells are tapped through the adapter's own views. The chosen images are read from the
 * result intent's "selected_images" extra. One row names a file that is never created, so the
 * grid's count shows which rows the picker drops.
 */
package com.alvedex.android.libs.widget.imgselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import aar.android.chinac.com.commlibs.R;

import com.alvedex.android.libs.widget.imgselector.album.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The album picker as the cloud disk, mail and workflow open it ("select_mode" false), and in single mode. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoFlowTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ArrayList<String> paths = new ArrayList<String>();

    /** The device's media store: the image table (_ID, DATA, BUCKET_DISPLAY_NAME), newest first. */
    public static class Media extends ContentProvider {
        /**
         * Static, so that setUp() can fill it for the provider instance Robolectric creates.
         */
        public static MatrixCursor images;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query ignores projection, selection and order and gets this same cursor;
            // rewinding it to before the first row lets each query read it from the start.
            images.moveToPosition(-1);
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each row is id, album name and file name; the fourth file is never created and is kept
        // out of paths.
        String[][] rows = {{"1", "Camera", "a.jpg"}, {"2", "Camera", "b.jpg"}, {"3", "WeiXin", "c.png"}, {"4", "Camera", "gone.jpg"}};
        Media.images = new MatrixCursor(new String[]{"_id", "_data", "bucket_display_name"});
        for (int i = 0; i < rows.length; i++) {
            File f = new File(app.getFilesDir(), rows[i][1] + "/" + rows[i][2]);
            if (i < 3) {
                f.getParentFile().mkdirs();
                new FileOutputStream(f).close();
                paths.add(f.getPath());
            }
            // Values follow the cursor's column order: id, full path, album name.
            Media.images.addRow(new Object[]{rows[i][0], f.getPath(), rows[i][1]});
        }
        // Registering under MediaStore.AUTHORITY sends the picker's media queries to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    private PickPhotoActivity open(boolean single) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(caller, PickPhotoActivity.class);
        intent.putExtra("select_mode", single);
        caller.startActivityForResult(intent, 2);
        // The picker is built from the intent the caller recorded for request code 2, so it gets
        // exactly the extras set above.
        return Robolectric.buildActivity(PickPhotoActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void tap(Activity a, int pos) {
        GridView grid = (GridView) a.findViewById(R.id.gv_pick_photo);
        // The clicked view comes from the adapter's getView for that position, and the position is
        // also passed as the row id.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<ImageItem> result(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The cast is unchecked because the extra comes back only as Serializable.
        return (ArrayList<ImageItem>) shadowOf(a).getResultIntent().getSerializableExtra("selected_images");
    }

    @Test
    public void severalPicturesAcrossAlbums() {
        PickPhotoActivity pick = open(false);
        GridView grid = (GridView) pick.findViewById(R.id.gv_pick_photo);
        // Four rows but only three files exist, and the row without a file is left out.
        assertEquals(3, grid.getAdapter().getCount());
        TextView done = (TextView) pick.findViewById(R.id.right_txt);
        // With nothing selected, done shows a toast and the picker stays open.
        done.performClick();
        assertEquals(app.getString(R.string.lib_pick_photo_none_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        tap(pick, 0);
        tap(pick, 1);
        // Tapping a chosen cell again removes it, so only position 1 stays chosen and the counter
        // shows 1.
        tap(pick, 0);
        assertEquals("完成(1/20)", done.getText().toString());
        pick.findViewById(R.id.tv_pick_photo_album).performClick();
        AlertDialog albums = ShadowAlertDialog.getLatestAlertDialog();
        // The third entry of the album dialog is the album holding c.png, the only picture in it.
        shadowOf(albums).clickOnItem(2);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("WeiXin (1)", ((TextView) pick.findViewById(R.id.tv_pick_photo_album)).getText().toString());
        // Choices made in another album are kept, so after this tap the counter shows 2.
        tap(pick, 0);
        assertEquals("完成(2/20)", done.getText().toString());
        done.performClick();
        ArrayList<ImageItem> images = result(pick);
        assertEquals(2, images.size());
        // The result lists b.jpg, then c.png.
        assertEquals(paths.get(1), images.get(0).getImagePath());
        assertEquals(paths.get(2), images.get(1).getImagePath());
    }

    @Test
    public void oneTapInSingleMode() {
        PickPhotoActivity pick = open(true);
        // In single mode one tap finishes the picker with that picture, and no done click is
        // needed.
        tap(pick, 2);
        ArrayList<ImageItem> images = result(pick);
        assertEquals(1, images.size());
        assertEquals(paths.get(2), images.get(0).getImagePath());
    }
}
