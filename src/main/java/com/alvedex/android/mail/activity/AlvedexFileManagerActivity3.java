/*
 * An activity that lets the user browse external storage and pick one file, then returns that
 * file's path to the caller. onCreate loads the hidden-file and sort settings from private
 * preferences into a FileManager1, which tracks the current directory. It also wires an
 * EventHandler and its TableRow adapter into the list. Tapping a directory descends through
 * FileManager1 and refreshes the handler; tapping a file finishes with a one-element path list
 * under KEY_FILE_LIST. Back navigation, from the back key or the back-to-root view, goes through
 * goPrevPath, which ends the activity once the storage root is reached; the current directory
 * survives recreation through the "location" bundle key.
 */
package com.alvedex.android.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.libs.file.filemanager.EventHandler;
import com.alvedex.android.libs.file.filemanager.FileManager1;

import java.io.File;
import java.util.ArrayList;

public class AlvedexFileManagerActivity3 extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Extra key for the result Intent's ArrayList of paths; onItemClick puts exactly one path in
     * it when a file is tapped.
     */
    public final static String KEY_FILE_LIST = "file_list";

    public final static int REQUEST_SELECT_FILE = 0xF001;

    Logger log = Logger.getLogger(AlvedexFileManagerActivity3.class);

    /**
     * Keys into the ManagerPrefsFile preferences; onCreate reads them and onActivityResult writes
     * them back after a settings result.
     */
    private final static String PREFS_STORAGE = "sdcard space";
    private final static String PREFS_HIDDEN = "hidden";
    private final static String PREFS_THUMBNAIL = "thumbnail";
    private final static String PREFS_COLOR = "color";
    private final static String PREFS_SORT = "sort";
    private final static String PREFS_NAME = "ManagerPrefsFile";

    /**
     * Dialog id passed to showDialog when the search key is pressed.
     */
    private final static int SEARCH_B = 9;
    /**
     * Request code that onActivityResult matches before applying returned settings.
     */
    private final static int SETTING_REQ = 16;
    private FileManager1 mFileMag;
    private SharedPreferences mSettings;
    private EventHandler.TableRow mTable;
    private EventHandler mHandler;

    private ListView mListView;

    private String mZippedTarget;

    private String mLastFilePath;

    private String mSelectedListItem;
    private boolean mSaveAttach = false;
    /**
     * Set to the current directory each time a readable directory is entered.
     */
    private String mSavePath;

    private boolean mReturnIntent = false;
    private boolean mHoldingFile = false;
    private boolean mHoldingZip = false;

    /**
     * Storage root path; goPrevPath treats it as the top boundary and finishes instead of going
     * above it.
     */
    private String mSdcardRootPath;
    private TextView backRoot;
    private String mCopiedTarget;
    /**
     * Gates goPrevPath: it is cleared when back is pressed at the root, so a repeated press does
     * not call finish again, and it is re-armed whenever a directory is entered.
     */
    private boolean mUseBackKey = true;

    private View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MailApplication.appManager.addAcitivity(this);
        // mView must be set before init, because init looks up the list inside it.
        mView = baseSetContentView(R.layout.alvedex_file_manager3);
        init();
        mSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean hide = mSettings.getBoolean(PREFS_HIDDEN, false);
        boolean thumbnail = mSettings.getBoolean(PREFS_THUMBNAIL, true);
        long storage = mSettings.getInt(PREFS_STORAGE, 0);
        int color = mSettings.getInt(PREFS_COLOR, 0xFFFFFFFF);
        // Sort type defaults to 3 when nothing has been saved yet.
        int sort = mSettings.getInt(PREFS_SORT, 3);
        mFileMag = new FileManager1();
        mFileMag.setShowHiddenFiles(hide);
        mFileMag.setSortType(sort);

        // A saved "location" from onSaveInstanceState reopens the same directory after recreation;
        // otherwise the handler starts in its own default directory.
        if (savedInstanceState != null) {
            mHandler = new EventHandler(this, mFileMag,
                    savedInstanceState.getString("location"));
        } else {
            mHandler = new EventHandler(this, mFileMag);
        }
        // Text colour is fixed to opaque black here, whatever colour is stored in the preferences.
        mHandler.setTextColor(0xFF000000);
        // TableRow is an inner class of EventHandler, so it needs the handler instance. The
        // handler and the list share this adapter, which makes the handler's directory updates
        // appear in the list.
        mTable = mHandler.new TableRow();
        mHandler.setListAdapter(mTable);
        mListView.setAdapter(mTable);
        mSdcardRootPath = Environment.getExternalStorageDirectory()
                .getPath();
        backRoot = (TextView) mView.findViewById(R.id.back_to_sdcard0);
        backRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps up one level, then hides this view once the listing is back at the root.
                // At the root itself, goPrevPath finishes the activity instead.
                goPrevPath();
                String currentPath = mFileMag.getCurrentDir();
                if (currentPath.equals(mSdcardRootPath)) {
                    backRoot.setVisibility(View.GONE);
                }

            }

        });
    }

    /**
     * Relies on mView and on the title-bar fields inherited from BaseActivity, so it runs only
     * after baseSetContentView.
     */
    private void init() {
        mLeftText.setText(R.string.mail_close_label);
        mTitleTxt.setText("文件管理器");
        mLeftText.setBackgroundResource(R.drawable.mail_close_btn_selector);
        mListView = (ListView) mView.findViewById(R.id.download_path);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String currentLocation = mFileMag.getCurrentDir();
        // Stored under the same key that onCreate reads back.
        outState.putString("location", currentLocation);
    }

    @Override
    protected void doRightAction() {
    }

    @Override
    protected void onDestroy() {
        MailApplication.appManager.removeAcitivity(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        String item = mHandler.getData(pos);
        boolean isMultiSelected = mHandler.isMultiSelected();
        log.d("=======pos:" + pos + "  item:" + item);
        // The tapped name is resolved against the current directory, e.g. "/storage/emulated/0"
        // plus "a.txt" gives "/storage/emulated/0/a.txt".
        File file = new File(mFileMag.getCurrentDir() + "/" + item);
        String sub;
        try {
            // Takes the text from the last dot onward, e.g. ".txt". A name without a dot makes
            // lastIndexOf return -1, which throws and leaves an empty string.
            sub = item.substring(item.lastIndexOf("."), item.length());
        } catch (IndexOutOfBoundsException e) {
            sub = "";
        }
        // While multi-select is active, a tap hands the path to the table's selection instead of
        // navigating or returning.
        if (isMultiSelected) {
            log.d("=======isDirectory ");
            mTable.addMultiPosition(file.getPath());
        } else if (file.isDirectory()) {
            log.d("=======isDirectory ");
            if (file.canRead()) {
                log.d("=======canRead ");
                // Stops the handler's thumbnail work for the old listing before the directory
                // changes.
                mHandler.stopThumbnailThread();
                mHandler.updateDirectory(mFileMag.getNextDir(item, false));
                // getNextDir has moved FileManager1 into the tapped directory, so getCurrentDir
                // now returns the new path.
                mSavePath = mFileMag.getCurrentDir();
                backRoot.setVisibility(View.VISIBLE);
                if (!mUseBackKey) {
                    mUseBackKey = true;
                }
            } else {
                // An unreadable directory only shows a permission toast; the listing stays where
                // it was.
                Toast.makeText(this, R.string.mail_err_permission,
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            log.d("=======isDirectory  false ");
            // Any non-directory ends the screen with RESULT_OK and a single-path list under
            // KEY_FILE_LIST.
            ArrayList<String> selectFiles = new ArrayList<String>();
            selectFiles.add(file.getPath());
            Intent intent = new Intent();
            intent.putStringArrayListExtra(KEY_FILE_LIST, selectFiles);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences.Editor editor = mSettings.edit();
        // Only a SETTING_REQ result with RESULT_CANCELED is applied. Its extras are persisted with
        // a synchronous commit, pushed into the file manager and handler, and the current
        // directory is reloaded with the refresh flag so the new hidden and sort settings take
        // effect.
        if (requestCode == SETTING_REQ && resultCode == RESULT_CANCELED) {
            boolean hide = data.getBooleanExtra("HIDDEN", false);
            boolean thumbnail = data.getBooleanExtra("THUMBNAIL", true);
            int color = data.getIntExtra("COLOR", 0xFFFFFFFF);
            // The sort default here is 0, unlike the default of 3 that onCreate uses when reading
            // preferences.
            int sort = data.getIntExtra("SORT", 0);
            int storage = data.getIntExtra("SPACE", 0);
            editor.putBoolean(PREFS_HIDDEN, hide);
            editor.putBoolean(PREFS_THUMBNAIL, thumbnail);
            editor.putInt(PREFS_COLOR, color);
            editor.putInt(PREFS_SORT, sort);
            editor.putInt(PREFS_STORAGE, storage);
            editor.commit();
            mFileMag.setShowHiddenFiles(hide);
            mFileMag.setSortType(sort);
            mHandler.setTextColor(color);
            mHandler.setShowThumbnails(thumbnail);
            mHandler.updateDirectory(mFileMag.getNextDir(
                    mFileMag.getCurrentDir(), true));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when the key was consumed: search always is, and back is when
        // goPrevPath moves within storage. Every other key returns false.
        boolean ret = false;
        String currentDir = mFileMag.getCurrentDir();
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            showDialog(SEARCH_B);
            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = goPrevPath();
        }
        return ret;
    }

    /**
     * Returns true when it handled the step inside storage. Below the root, a first back press
     * while multi-select is active only cancels the selection; otherwise it moves to the previous
     * directory. At the root it clears mUseBackKey, finishes and returns false. Once the flag is
     * cleared it does nothing and returns false.
     */
    boolean goPrevPath() {
        String currentDir = mFileMag.getCurrentDir();
        boolean ret = false;
        if (mUseBackKey && !currentDir.equals(mSdcardRootPath)) {
            ret = true;
            if (mHandler.isMultiSelected()) {
                mTable.killMultiSelect(true);
            } else {
                mHandler.stopThumbnailThread();
                mHandler.updateDirectory(mFileMag.getPreviousDir());
            }
        } else if (mUseBackKey && currentDir.equals(mSdcardRootPath)) {
            mUseBackKey = false;
            finish();
        }
        return ret;
    }

}
