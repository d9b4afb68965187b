/*
 * Exercises AlvedexFileManagerActivity as other screens start it through JumpHelper for a result,
 * plus its EventHandler and FileManager1 directly. setUp builds a fixed tree on external storage:
 * docs holding a.txt (10 bytes) and B.pdf (100), big.zip (2000), the hidden file ".hidden" and an
 * empty folder pics. Tests read the listing as the adapter's String names, tap rows, and check the
 * title, toasts and the returned KEY_FILE_LIST. Mode 1 lists files and folders, mode 2 only
 * folders, and the limit caps which file sizes can be picked.
 */
package com.alvedex.android.libs.file.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import aar.android.chinac.com.commlibs.R;

import com.alvedex.android.libs.helper.JumpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The local file manager started as the cloud disk and mail start it, its listing, limits and result. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerFlowTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * External storage root, set anew before each test.
     */
    private File root;

    private static void write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
    }

    @Before
    public void setUp() throws Exception {
        // Files keep their sizes so the limit and sort tests have known numbers to work with.
        root = Environment.getExternalStorageDirectory();
        write(new File(root, "docs/a.txt"), 10);
        write(new File(root, "docs/B.pdf"), 100);
        write(new File(root, "big.zip"), 2000);
        write(new File(root, ".hidden"), 1);
        new File(root, "pics").mkdirs();
    }

    private AlvedexFileManagerActivity open(Activity caller, int mode, boolean multi, long limit) {
        // Request code 3 with the mode, multi-select flag and size limit; the intent JumpHelper
        // builds is captured and used to start the activity.
        JumpHelper.startFileManagerActivityForResult(caller, 3, mode, multi, limit);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AlvedexFileManagerActivity.class, intent).setup().get();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.download_path);
    }

    private static ArrayList<String> names(Activity a) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            // The adapter's items are the displayed names as String.
            names.add((String) list(a).getAdapter().getItem(i));
        }
        return names;
    }

    private static void tap(Activity a, String name) {
        ListView lv = list(a);
        int pos = names(a).indexOf(name);
        assertTrue(name, pos >= 0);
        // A real row view is passed so the click handler has one; idling the main looper then
        // applies the UI updates it posts.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void severalFilesWithinTheLimitAreReturned() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AlvedexFileManagerActivity fm = open(caller, 1, true, 1000);
        // Folders come first and ".hidden" is left out.
        assertEquals(Arrays.asList("docs", "pics", "big.zip"), names(fm));
        assertEquals(root.getPath(), text(fm, R.id.tv_file_manager_activity_path));
        tap(fm, "big.zip");
        // big.zip is 2000 bytes, above the 1000 limit, so it is refused with a toast that states
        // the limit as "1000B".
        assertEquals(app.getString(R.string.lib_toast_beyond_the_limit_file_size_when_select_files_tip, "1000B"),
                ShadowToast.getTextOfLatestToast());
        tap(fm, "docs");
        assertEquals(Arrays.asList("a.txt", "B.pdf"), names(fm));
        // Inside a folder the left button becomes the upper-level button.
        assertEquals(app.getString(R.string.lib_upper_level), text(fm, R.id.left_txt));
        tap(fm, "a.txt");
        tap(fm, "B.pdf");
        tap(fm, "a.txt");
        // a.txt is tapped three times, so it ends up checked; with B.pdf that makes 2.
        tap(fm, "a.txt");
        assertEquals(String.format(app.getString(R.string.lib_format_selected_file_count), 2), text(fm, R.id.base_activity_title));
        TextView send = (TextView) fm.findViewById(R.id.tv_bottom_select_bar_button);
        assertEquals("发送(2)", send.getText().toString());
        // Going up keeps the selection, and the send button stays enabled.
        fm.findViewById(R.id.left_txt).performClick();
        assertEquals(Arrays.asList("docs", "pics", "big.zip"), names(fm));
        assertTrue(send.isEnabled());
        send.performClick();
        assertTrue(fm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
        ArrayList<String> files = shadowOf(fm).getResultIntent().getStringArrayListExtra(AlvedexFileManagerActivity.KEY_FILE_LIST);
        // The result lists B.pdf before a.txt because a.txt's last check came after B.pdf's.
        assertEquals(Arrays.asList(root.getPath() + "/docs/B.pdf", root.getPath() + "/docs/a.txt"), files);
    }

    @Test
    public void oneTapReturnsOneFile() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Without multi-select the bottom bar is hidden and one tap returns the file; the limit is
        // the maximum, so big.zip passes.
        AlvedexFileManagerActivity fm = open(caller, 1, false, AlvedexFileManagerActivity.MAX_SELECT_FILE_SIZE);
        assertEquals(View.GONE, fm.findViewById(R.id.fbsb_file_manager_activity_file_bottom_bar).getVisibility());
        tap(fm, "big.zip");
        assertTrue(fm.isFinishing());
        assertEquals(Arrays.asList(root.getPath() + "/big.zip"),
                shadowOf(fm).getResultIntent().getStringArrayListExtra(AlvedexFileManagerActivity.KEY_FILE_LIST));
    }

    @Test
    public void aFolderIsPickedByItsCheckMark() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AlvedexFileManagerActivity fm = open(caller, 2, false, AlvedexFileManagerActivity.MAX_SELECT_FILE_SIZE);
        // Mode 2 lists folders only, so big.zip is missing.
        assertEquals(Arrays.asList("docs", "pics"), names(fm));
        tap(fm, "docs");
        // docs holds only files, so in folder mode it lists nothing.
        assertTrue(names(fm).isEmpty());
        fm.findViewById(R.id.left_txt).performClick();
        ListView lv = list(fm);
        // Row 1 is pics; tapping its check mark picks the folder without opening it.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.multiselect_icon).getVisibility());
        row.findViewById(R.id.multiselect_icon).performClick();
        TextView ok = (TextView) fm.findViewById(R.id.tv_bottom_select_bar_button);
        assertTrue(ok.isEnabled());
        assertEquals(app.getString(R.string.lib_album_ok), ok.getText().toString());
        ok.performClick();
        assertEquals(Arrays.asList(root.getPath() + "/pics"),
                shadowOf(fm).getResultIntent().getStringArrayListExtra(AlvedexFileManagerActivity.KEY_FILE_LIST));
    }

    /** A copy of one folder while another entry is ticked goes into the folder it names. */
    @Test
    public void copyWhileAnEntryIsTickedGoesWhereItIsTold() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The handler is built directly on a FileManager1 rooted at the storage root.
        EventHandler h = new EventHandler(a, new FileManager1(), root.getPath());
        // The two update labels are set before any file operation.
        h.setUpdateLabels(new TextView(a), new TextView(a));
        // Ticks big.zip through an inner TableRow, so the copy below runs while another entry is
        // checked.
        h.new TableRow().addMultiPosition(root.getPath() + "/big.zip");
        // docs is copied into pics, not the other way round.
        h.copyFile(root.getPath() + "/docs", root.getPath() + "/pics");
        File copied = new File(root, "pics/docs/B.pdf");
        // The copy runs off the test thread; this polls up to 100 times at 20 ms, about 2 seconds,
        // until B.pdf reaches its 100 bytes.
        for (int i = 0; i < 100 && copied.length() < 100; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, copied.length());
        // No pics folder appears inside docs, so the copy did not go the wrong way.
        assertTrue(!new File(root, "docs/pics").exists());
    }

    /** The listing rules: hidden names out, folders first, the sort orders, dir mode lists folders only. */
    @Test
    public void listingRules() {
        FileManager1 m = new FileManager1();
        m.setSortType(FileManager1.SORT_SIZE);
        // With hidden files off and size sort, folders still come first, then big.zip.
        assertEquals(Arrays.asList("docs", "pics", "big.zip"), m.setHomeDir(root.getPath()));
        m.setShowHiddenFiles(true);
        m.setSortType(FileManager1.SORT_ALPHA);
        // With hidden files on and alphabetical sort, ".hidden" sorts before "big.zip".
        assertEquals(Arrays.asList("docs", "pics", ".hidden", "big.zip"), m.setHomeDir(root.getPath()));
        // A relative name with false and an absolute path with true both open docs.
        assertEquals(Arrays.asList("a.txt", "B.pdf"), m.getNextDir("docs", false));
        m.setSortType(FileManager1.SORT_TYPE);
        // Sorting by type puts B.pdf before a.txt.
        assertEquals(Arrays.asList("B.pdf", "a.txt"), m.getNextDir(root.getPath() + "/docs", true));
        m.setIsSelectDirMode(true);
        // Once folder mode is on, going back lists only the two folders and makes the root the
        // current directory again.
        assertArrayEquals(new Object[]{"docs", "pics"}, m.getPreviousDir().toArray());
        assertEquals(root.getPath(), m.getCurrentDir());
    }
}
