/*
 * Lets the user browse external storage and pick files or a directory, returning the chosen paths
 * to the caller as a string list under KEY_FILE_LIST. onCreateBase reads display preferences, then
 * the mode, multi-select flag and size limit from saved state or the launching intent. It then
 * builds FileManager1, which tracks the current directory, sorting and hidden-file display, plus
 * an EventHandler and its TableRow adapter that hold the listing and the selections. List clicks
 * enter readable directories or select files; single-select file mode returns at once, while the
 * other modes collect selections until the bottom bar button is pressed. Back navigation walks up
 * until the external storage root, where the activity finishes.
 */
package com.alvedex.android.libs.file.filemanager;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.mail.util.LogUtils;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.BottomSelectBar;
import com.alvedex.android.libs.widget.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlvedexFileManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Result extra: an ArrayList<String> of selected paths, set both by the bottom bar button and
     * by a single-select click.
     */
    public final static String KEY_FILE_LIST = "file_list";
    public final static String KEY_MODE = "mode";
    public final static String KEY_MULTIPLE_SELECT = "multipleSelect";
    public final static String KEY_MAX_SELECT_FILE_SIZE = "max_select_file_Size";
    /**
     * 1024 * 1024 * 1024 = 1073741824 bytes (1 GiB), computed in int and still below
     * Integer.MAX_VALUE, so it does not overflow before widening to long.
     */
    public final static long MAX_SELECT_FILE_SIZE = 1024 * 1024 * 1024;

    public final static int MODE_SELECT_FILE = 1;
    public final static int MODE_SELECT_DIR = 2;
    public final static int REQUEST_SELECT_FILE = 0xF001;
    private FileManager1 mFileMag;
    private EventHandler mHandler;
    private EventHandler.TableRow mTable;

    private String mSdcardRootPath;
    private boolean mReturnIntent = false;
    private boolean mHoldingFile = false;
    private boolean mHoldingZip = false;

    private int mMode;
    private String mSavePath;
    private String mLastFilePath;
    private boolean mSaveAttach = false;
    private String mCopiedTarget;
    private String mZippedTarget;
    /**
     * Per-file byte limit compared against File.length() before a file can be selected; restored
     * from saved state or the intent.
     */
    private long maxSelectFileSize = MAX_SELECT_FILE_SIZE;
    private String mSelectedListItem;

    private static final String PREFS_NAME = "ManagerPrefsFile";
    private static final String PREFS_HIDDEN = "hidden";
    private static final String PREFS_STORAGE = "sdcard space";
    private static final String PREFS_THUMBNAIL = "thumbnail";
    private static final String PREFS_SORT = "sort";

    /**
     * Dialog id passed to showDialog when the search key is pressed.
     */
    private static final int SEARCH_B = 9;
    /**
     * Request code that onActivityResult requires before it applies returned settings.
     */
    private static final int SETTING_REQ = 16;

    private SharedPreferences mSettings;

    private ListView mListView;
    private FileBottomSelectBar mFileBottomBar;

    private boolean multipleSelect = false;

    private View mView;

    private TextView tvPath;

    LogUtils log = new LogUtils("ChinacFIleManager3");
    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);

        // Content is inflated into the base activity's topContentView; init() looks up its views
        // through mView, so this must run first.
        mView =  getLayoutInflater().inflate(R.layout.lib_activity_file_manager, this.topContentView);
        mSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);


        boolean hidden = mSettings.getBoolean(PREFS_HIDDEN, false);
        mSettings.getBoolean(PREFS_THUMBNAIL, true);
        mSettings.getInt(PREFS_STORAGE, 0);
        // Sort type defaults to 3 when none has been stored.
        int sort = mSettings.getInt(PREFS_SORT, 3);


        mFileMag = new FileManager1();
        String location = null;

        mFileMag.setShowHiddenFiles(hidden);
        mFileMag.setSortType(sort);

        // Saved state wins over the intent after recreation; "location" is only restored here, so
        // a fresh launch passes a null location to EventHandler.
        if (savedInstanceState != null) {
            mMode = savedInstanceState.getInt(KEY_MODE, MODE_SELECT_FILE);
            multipleSelect = savedInstanceState.getBoolean(KEY_MULTIPLE_SELECT, false);
            maxSelectFileSize = savedInstanceState.getLong(KEY_MAX_SELECT_FILE_SIZE,MAX_SELECT_FILE_SIZE);
            location = savedInstanceState.getString("location");
        }else{
            Intent intent = getIntent();
            this.mMode = intent.getIntExtra(KEY_MODE, MODE_SELECT_FILE);
            multipleSelect = intent.getBooleanExtra(KEY_MULTIPLE_SELECT, false);
            maxSelectFileSize = intent.getLongExtra(KEY_MAX_SELECT_FILE_SIZE,MAX_SELECT_FILE_SIZE);
        }
        // init() reads mMode and multipleSelect to configure the bottom bar, so both must be set
        // before this call.
        init();

        mFileMag.setIsSelectDirMode(mMode == MODE_SELECT_DIR);
        mHandler = new EventHandler(this, mFileMag, location);
        mTable = mHandler.new TableRow();

        mTable.setIsSelectDirMode(mMode == MODE_SELECT_DIR);
        // Check icons are hidden only for single-select file mode, where a click returns
        // immediately instead of toggling a selection.
        if (mMode == MODE_SELECT_FILE && multipleSelect == false) {
            mTable.setShowCheckIcon(false);
        } else {
            mTable.setShowCheckIcon(true);
        }

        // Directory selection: the full path is built from the current directory and the row's
        // name, recorded as the single selection, and the count shown in the title and bar is
        // refreshed.
        mTable.setOnDirSelectedListener(new EventHandler.OnDirSelectedListener() {
            @Override
            public void onDirSelected(int pos) {
                String filePath = (mFileMag.getCurrentDir() + File.separator +
                        mTable.getItem(pos));
                logger.d("filePath = " + filePath);
                mTable.addSinglePosition(filePath);
                updateSelectedNum(mTable.getMultiSelectedCount());
            }
        });
        // The handler and the ListView share one TableRow, so directory updates made through the
        // handler show in the list.
        mHandler.setListAdapter(mTable);
        mListView.setAdapter(mTable);
        // Root path that notifyDirChange and goPrevPath compare against to decide between going up
        // and exiting.
        mSdcardRootPath = Environment.getExternalStorageDirectory().getPath();
        notifyDirChange(mFileMag.getCurrentDir());
    }

    /**
     * 设置内容视图 成功会返回视图创建的内容视图
     * @param layoutResID
     */
    public View baseSetContentView(int layoutResID) {
        // Inflates with a null parent and makes the result the whole content view, replacing the
        // base layout rather than filling topContentView.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResID, null);
        setContentView(view);
        return view;
    }

    private void init() {
        tvPath = (TextView) mView.findViewById(R.id.tv_file_manager_activity_path);
        mListView = (ListView)mView.findViewById(R.id.download_path);

        // The bottom bar's mode mirrors the activity mode; any other mMode value leaves the bar's
        // mode unset.
        mFileBottomBar = (FileBottomSelectBar) mView.findViewById(R.id.fbsb_file_manager_activity_file_bottom_bar);
        if(mMode == MODE_SELECT_FILE){
            mFileBottomBar.setMode(FileBottomSelectBar.MODE_SELECT_FILE);
        }else if(mMode == MODE_SELECT_DIR){
            mFileBottomBar.setMode(FileBottomSelectBar.MODE_SELECT_DIR);
        }

        mListView.setOnItemClickListener(this);

        setTitle(R.string.file_manager);
        setLeftButton(R.drawable.lib_top_back);
        setRightText(getString(R.string.lib_cancel));

        // Both the back arrow and the left title text go up one directory through goPrevPath,
        // exiting only at the storage root.
        topLeftBtn.setOnClickListener(mLeftTxtOnClickListener);
        leftTitleTxt.setOnClickListener(mLeftTxtOnClickListener);
        rightTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller gets Android's default
                // RESULT_CANCELED and no file list.
                finish();
            }
        });

        if (mMode == MODE_SELECT_FILE && multipleSelect == false) {
            // The bar is hidden in single-select file mode, because selection there never needs a
            // confirm step.
            mFileBottomBar.setVisibility(View.GONE);
        }else{
            mFileBottomBar.setOnButtonClickListener(new BottomSelectBar.OnButtonClickListener() {
                @Override
                public void onButtonClick(BottomSelectBar bottomSelectBar) {
                    // Returns everything collected in the table: multiple files in file mode, or
                    // the single chosen directory in directory mode.
                    ArrayList<String> selectFiles = mTable.getMultiSelectData();
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(KEY_FILE_LIST, selectFiles);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private View.OnClickListener mLeftTxtOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            goPrevPath(false);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the current directory under the same "location" key that onCreateBase reads back.
        outState.putString("location", mFileMag.getCurrentDir());
        outState.putInt(KEY_MODE, mMode);
        outState.putBoolean(KEY_MULTIPLE_SELECT, multipleSelect);
        outState.putLong(KEY_MAX_SELECT_FILE_SIZE,maxSelectFileSize);
    }

    protected void doRightAction() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        String item = mHandler.getData(position);
        log.d("=======pos:"+ position +"  item:" + item);
        // Builds the path with "/" rather than File.separator; on Android both are "/".
        File file = new File(mFileMag.getCurrentDir() + "/" + item);
        if(mMode == MODE_SELECT_FILE){
            if (file.isDirectory()) {
                log.d("=======isDirectory ");
                if (file.canRead()) {
                    log.d("=======canRead ");
                    // Thumbnail loading for the old listing is stopped before switching to the new
                    // directory.
                    mHandler.stopThumbnailThread();
                    mHandler.updateDirectory(mFileMag.getNextDir(item, false));
                    // mSavePath follows the directory being entered, and the path label is
                    // refreshed from it.
                    mSavePath = mFileMag.getCurrentDir();
                    notifyDirChange(mSavePath);
                } else {
                    Toast.makeText(this, R.string.err_permission, Toast.LENGTH_SHORT).show();
                }
            } else {
                log.d("=======isDirectory  false ");
                if(multipleSelect){
                    // Size is checked before selection; with the default limit, a 2 GiB file
                    // (2147483648 bytes) is refused and the toast shows the formatted 1 GiB limit.
                    if(file.length() > maxSelectFileSize){
                        ToastUtil.show(mContext,getString(R.string.lib_toast_beyond_the_limit_file_size_when_select_files_tip,FileUtil.formetFileSize(maxSelectFileSize)));
                    }else{
                        // A false result means the table refused the addition; the toast then
                        // reports EventHandler.MAX_SELECT_FILE_COUNT as the count limit.
                        boolean flag = mTable.addMultiPosition(file.getAbsolutePath());
                        if (flag) {
                            updateSelectedNum(mTable.getMultiSelectedCount());
                        }else{
                            String toastText = String.format(getString(R.string.lib_format_beyond_the_limit_file_count_when_select_files_tip),EventHandler.MAX_SELECT_FILE_COUNT);
                            ToastUtil.show(mContext,toastText);
                        }
                    }
                }else{
                    if(file.length() > maxSelectFileSize){
                        ToastUtil.show(mContext,getString(R.string.lib_toast_beyond_the_limit_file_size_when_select_files_tip,FileUtil.formetFileSize(maxSelectFileSize)));
                    }else{
                        ArrayList<String> selectFiles = new ArrayList<String>();
                        // Single-select returns getPath() of the built path, while multi-select
                        // stores getAbsolutePath().
                        selectFiles.add(file.getPath());
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra(KEY_FILE_LIST, selectFiles);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }else if(mMode == MODE_SELECT_DIR){
            // In directory mode plain files are ignored; a click only enters readable directories,
            // and choosing a directory goes through the OnDirSelectedListener instead.
            if (file.isDirectory()) {
                log.d("=======isDirectory ");
                if (file.canRead()) {
                    log.d("=======canRead ");
                    mHandler.stopThumbnailThread();
                    mHandler.updateDirectory(mFileMag.getNextDir(item, false));
                    mSavePath = mFileMag.getCurrentDir();
                    notifyDirChange(mSavePath);
                } else {
                    Toast.makeText(this, R.string.err_permission, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Updates the title and bottom bar for the given selection count. In directory mode the title
     * stays fixed and the bottom bar gets the count with no size.
     */
    public void updateSelectedNum(int seltected) {
        // Tells the handler whether any selection exists, so a count of zero clears its
        // multi-selected flag.
        mHandler.setMultiSelected(seltected != 0);
        if(mMode == MODE_SELECT_DIR){
            setTitle(R.string.file_manager);
            // Directory mode passes a size of 0, so the bar shows no byte total.
            mFileBottomBar.notifySelectChange(seltected, 0);
        }else {
            if(mMode == MODE_SELECT_FILE){
               if(seltected == 0){
                   setTitle(R.string.file_manager);
               }else{
                   String formatTitleSelectedCount = getString(R.string.lib_format_selected_file_count);
                   setTitle(String.format(formatTitleSelectedCount, seltected));
               }
            }
            // The total is recomputed from every selected path on each call; for example, selected
            // files of 100 and 250 bytes give 350 as long as getFileAllSize returns their lengths.
            long selectedFilesSize = 0;
            // The mTable null check guards calls made before the table exists; in any other mode
            // the size stays 0.
            if(mMode == MODE_SELECT_FILE && mTable != null){
                List<String> selectedFiles = mTable.getMultiSelectData();
                for(String selectedFile:selectedFiles){
                    selectedFilesSize += FileUtil.getFileAllSize(selectedFile);
                }
            }
            mFileBottomBar.notifySelectChange(seltected,selectedFilesSize);
        }
    }

    private void notifyDirChange(String path) {
        // An exact string match with the storage root shows "back", matching goPrevPath, which
        // exits there; deeper directories show "upper level".
        if (mSdcardRootPath.equals(path)) {
            setLeftText(getString(R.string.lib_back));
        } else {
            setLeftText(getString(R.string.lib_upper_level));
        }


        tvPath.setText(path);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SharedPreferences.Editor editor = mSettings.edit();
        // Settings are applied only for SETTING_REQ with result code 0; data is read without a
        // null check in that case.
        if (requestCode == SETTING_REQ && resultCode == 0) {
            boolean hidden = data.getBooleanExtra("HIDDEN", false);
            boolean thumbnail = data.getBooleanExtra("THUMBNAIL", true);
            int sort = data.getIntExtra("SORT", 0);
            int storage = data.getIntExtra("SPACE", 0);

            editor.putBoolean(PREFS_HIDDEN, hidden);
            editor.putBoolean(PREFS_THUMBNAIL, thumbnail);
            editor.putInt(PREFS_SORT, sort);
            editor.putInt(PREFS_STORAGE, storage);
            // commit() writes the preferences synchronously before the new values are pushed into
            // the manager and handler.
            editor.commit();

            mFileMag.setShowHiddenFiles(hidden);
            mFileMag.setSortType(sort);
            mHandler.setShowThumbnails(thumbnail);

            // Passing the current directory to getNextDir with true reloads the same listing under
            // the new hidden, sort and thumbnail settings.
            mHandler.updateDirectory(mFileMag.getNextDir(
                    mFileMag.getCurrentDir(), true));
            notifyDirChange(mFileMag.getCurrentDir());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        mFileMag.getCurrentDir();
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                showDialog(SEARCH_B);
                result = true;
                break;
            case KeyEvent.KEYCODE_BACK:

                // At the root, goPrevPath finishes and returns false, leaving the key event
                // unconsumed; elsewhere it moves up and consumes the event.
                result = goPrevPath(true);
                break;
            default:
                // Other keys return false so the system handles them normally.
                result = false;
        }
        return result;
    }

    boolean goPrevPath(boolean expactExit) {
        String sdcard = mFileMag.getCurrentDir();
        boolean result;
        // The root check is a plain string equality, so a path that differs only by a trailing
        // separator counts as not being the root.
        if (sdcard.equals(mSdcardRootPath)) {
            finish();
            result = false;
        } else {

            // As in onItemClick, thumbnail loading stops before the listing changes, then the
            // parent directory is loaded and the label refreshed.
            mHandler.stopThumbnailThread();
            mHandler.updateDirectory(mFileMag.getPreviousDir());
            notifyDirChange(mFileMag.getCurrentDir());
            result = true;
        }
        return result;
    }
}
