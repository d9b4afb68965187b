/*
 * Browses a cloud disk folder by folder, lets the user select entries to delete or send, can act
 * as a file picker that returns chosen cloud files, and uploads local photos and documents into
 * the open folder. Each folder listing comes from mICDModel and is kept in mCurCloudDisk, which
 * fills allAdapter; searchAdapter holds the filtered subset. Opening a folder pushes the current
 * CloudDisk onto mStack, and the back key pops it and redraws from that cached copy without a new
 * request. Selection lives in the shared CheckManager, whose listeners switch the bottom menu, the
 * select bar and pull-to-refresh. Uploads run from onActivityResult through preUploadCloudFile and
 * getCloudSpace to uploadCloudFile, and mFileTransferListener then patches the lists and the
 * cached folder counts.
 */
package com.alvedex.android.clouddisk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.clouddisk.R;
import com.alvedex.android.clouddisk.app.CDApplication;
import com.alvedex.android.clouddisk.bean.CloudDisk;
import com.alvedex.android.clouddisk.bean.CloudFile;
import com.alvedex.android.clouddisk.bean.CloudFolder;
import com.alvedex.android.clouddisk.bean.CloudSpace;
import com.alvedex.android.clouddisk.comparator.ICloudComparator;
import com.alvedex.android.clouddisk.constant.CheckMode;
import com.alvedex.android.clouddisk.file.CDFile;
import com.alvedex.android.clouddisk.file.CDFileHelper;
import com.alvedex.android.clouddisk.file.CloudFileDetailActivity;
import com.alvedex.android.clouddisk.http.interfaces.ICDModel;
import com.alvedex.android.clouddisk.http.model.CDRetryModel;
import com.alvedex.android.clouddisk.interfaces.ICloud;
import com.alvedex.android.clouddisk.manager.CheckManager;
import com.alvedex.android.clouddisk.ui.adaper.CloudDiskAdapter;
import com.alvedex.android.libs.constant.CheckState;
import com.alvedex.android.libs.file.filemanager.FileBottomSelectBar;
import com.alvedex.android.libs.file.filetransfer.AbsFileModel;
import com.alvedex.android.libs.file.filetransfer.AlvedexFileUploadManager;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransferListener;
import com.alvedex.android.libs.helper.JumpHelper;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IHandleCanceller;
import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.BaseBottomMenuView;
import com.alvedex.android.libs.widget.BottomPopupMenu;
import com.alvedex.android.libs.widget.BottomSelectBar;
import com.alvedex.android.libs.widget.CustomSearchView;
import com.alvedex.android.libs.widget.FlatBottomMenuView;
import com.alvedex.android.libs.widget.base.BaseFragment;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.libs.widget.imgselector.PickPhotoActivity;
import com.alvedex.android.libs.widget.imgselector.album.ImageItem;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Serves as the pull-to-refresh listener and the click and long-click listener for both the full
 * list and the search list, so the handlers below must cope with items from either one.
 */
public class CloudDiskFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /** 默认文件夹Id **/
    private static final String DEFAULT_FOLDER_ID = "-1";
    /** 搜索时的延迟执行时间 **/
    private static final int SEARCH_DELAY = 200;
    /** 限制选择文件的单个文件大小 **/
    private static final long MAX_SELECT_FILE_SIZE = 1024 * 1024 * 1024;
    /** 限制选择文件的数量 **/
    private static int MAX_SELECT_FILE_COUNT = 20;
    // 请求码
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Request codes 1 to 3 are matched in onActivityResult to route camera, album and file-manager
     * results to the upload path, so they must stay distinct.
     */
    private static final int REQUEST_SELECT_IMAGE = 2;
    private static final int REQUEST_SELECT_LOCAL_FILE = 3;
    // 底部菜单资源id
    public static final int[] BTN_CD = new int[] { R.string.cd_btm_btn_delete, R.string.lib_file_detail_btn_send_by_mail };
    private Logger logger = Logger.getLogger(CloudDiskFragment.class);
    // ==============上下文区=================
    /** Fragment依附的Activity **/
    private Context mContext;
    /** 网盘底层功能模块 **/
    private ICDModel mICDModel;
    /** 上传管理器 **/
    private AlvedexFileUploadManager mAlvedexFileUploadManager;
    /**
     * Keeps the pending uploads; getUploadFileList(folderId) returns them per folder for updateUI
     * and unRegisterUploadListener, and the no-argument form is used when totalling sizes for the
     * space check.
     */
    private CDFileHelper mCdFileHelper;
    // ==============滑动点击状态管理区=================
    private CheckManager mCheckManager = new CheckManager();
    // ==============网盘层级关系存储区=================
    /** 当前文件夹 **/
    private CloudDisk mCurCloudDisk;
    /** 当前文件夹id **/
    private String mCurFolderId;
    /** 当前文件夹名称 **/
    private String mCurFolderName = mCheckManager.getFolderName();
    /** 存储一个层级的文件夹 **/
    private Stack<CloudDisk> mStack = new Stack<CloudDisk>();
    // ==============UI控件区=================
    private AlertMsgDialog mExitDialog;
    /**
     * Built on the first call to showUploadPop and reused on later calls.
     */
    private BottomPopupMenu mUploadPop;
    private FlatBottomMenuView bmvBottomMenuView;
    /**
     * Shown only in MODE_CHECK_FILE; it displays the selected count and total size, and its button
     * hands the selection back through sendCloudFileList.
     */
    private FileBottomSelectBar mFileBottomSelectBar;
    /**
     * Holds the open folder's pending uploads, subfolders and files; search() filters this
     * adapter's data, so it must be filled before a search runs.
     */
    private CloudDiskAdapter allAdapter;
    /**
     * Filled only by search() with the entries of allAdapter whose names match, plus rows added
     * while an upload is running or finishes.
     */
    private CloudDiskAdapter searchAdapter;
    /**
     * Used only to debounce the search box through mSearchRun.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared ordering for both adapters; every add is followed by a sort with it so pending
     * uploads and new files land in the same place in both lists.
     */
    private ICloudComparator mICloudComparator = new ICloudComparator();
    // =====底部按钮=======
    private TextView tvDelete;
    /**
     * Enabled only while at least one entry is checked in MODE_CHECK; see
     * mOnCheckedCountChangeListener.
     */
    private TextView tvSendByMail;
    // =====其他按钮=======
    private TextView tvSendToContact;
    // =====选择控件=======
    private LinearLayout llContent;
    private CustomSearchView csvSearch;
    // ==============search相关=================
    private FrameLayout flSearch;
    /**
     * Drives showSearchResult.
     */
    private ListView lvSearch;
    /**
     * Mirrors whether the search view is open; checkCheckState, checkAll, cancleAllCheck and
     * startCloudFileDetailActivity read it to choose the list they work on, and it is saved into
     * each stacked CloudDisk.
     */
    private boolean mIsSearchMode;
    /**
     * Read only in MODE_CHECK_FILE; defaults to true and is replaced by the multipleSelect extra
     * in initData.
     */
    private boolean multipleSelect = true;// 选择单多文件标志

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Every attach starts at the root id "-1"; onBackPressed finishes the activity when the
        // current id equals it.
        mCurFolderId = DEFAULT_FOLDER_ID;
    }

    /**
     * Must run before onCreateView, because the adapters and listeners bind to mCheckManager
     * there; mCurFolderName keeps the name read from the manager that existed when the fields were
     * initialised.
     */
    public void setCheckManager(CheckManager checkManager) {
        this.mCheckManager = checkManager;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cd_fragment_cloud_disk, null);
        // Restores the camera target path so that a photo result arriving after the fragment is
        // recreated still finds the file written by openCamera.
        if (savedInstanceState != null) {
            imgPath = savedInstanceState.getString("imgPath");
        }
        mICDModel = CDRetryModel.getInstance(mContext);
        mAlvedexFileUploadManager = AlvedexFileUploadManager.getInstance(mContext);
        mCdFileHelper = CDFileHelper.getInstance(mContext);
        // The init order matters: views must exist before adapters are attached, adapters before
        // listeners are wired, and initData runs last, after the check-mode listeners are
        // registered.
        initView(rootView);
        initAdapter();
        initListener();
        initData();
        // 加载网盘根目录
        setContentVisibility(false);
        // Content stays hidden behind the progress bar until queryCloudFiles reaches onFinish,
        // which reverses both.
        showProgressBar();
        // isOpenFolder is false, so nothing is pushed onto mStack for the first listing.
        queryCloudFiles(false, mCurFolderId, mCurFolderName);
        return rootView;
    }

    private void initData() {
        // Launched with the CHOOSE_CLOUD_FILE action, the fragment becomes a picker: folders still
        // open on tap, but files are toggled for return rather than viewed.
        Intent intent = getActivity().getIntent();
        if ("com.alvedex.android.clouddisk.intent.action.CHOOSE_CLOUD_FILE".equals(intent.getAction())) {
            mCheckManager.setCheckMode(CheckMode.MODE_CHECK_FILE);
            multipleSelect = intent.getBooleanExtra("multipleSelect", true);
        }
    }

    private void initView(View rootView) {
        llContent = (LinearLayout) rootView.findViewById(R.id.ll_cloud_disk_content);
        csvSearch = (CustomSearchView) rootView.findViewById(R.id.csv_cloud_disk_search);
        ptrlvAll = (PullToRefreshListView) rootView.findViewById(R.id.ptrlv_cloud_disk_all);
        flSearch = (FrameLayout) rootView.findViewById(R.id.fl_cloud_disk_search);
        lvSearch = (ListView) rootView.findViewById(R.id.lv_cloud_disk_search);
        // 显示/隐藏 进度条
        initProgressBar(rootView, R.id.pb_cloud_disk_progress_bar);
        bottomMenuBorder = rootView.findViewById(R.id.v_cloud_disk_bottom_menu_border);
        bmvBottomMenuView = (FlatBottomMenuView) rootView.findViewById(R.id.bmv_cloud_disk_bottom_menu_view);
        // Only the delete and mail buttons come from BTN_CD.
        bmvBottomMenuView.setButtons(BTN_CD);
        tvDelete = bmvBottomMenuView.getChildById(R.string.cd_btm_btn_delete);
        tvSendByMail = bmvBottomMenuView.getChildById(R.string.lib_file_detail_btn_send_by_mail);
        tvSendToContact = bmvBottomMenuView.getChildById(R.string.lib_file_detail_btn_send_to_contact);
        // The menu stays hidden until the mode listener switches to MODE_CHECK.
        setBottomMenuVisiable(false);
        mFileBottomSelectBar = (FileBottomSelectBar) rootView.findViewById(R.id.fbsb_cloud_disk_file_bottom_bar);
        // 设置空视图
        View emptyViewAll = LayoutInflater.from(mContext).inflate(R.layout.lib_empty_list, null);
        // The main list shows an empty-folder tip when the folder has no entries, while the search
        // list uses its own empty view from the layout.
        TextView txtAll = (TextView) emptyViewAll.findViewById(R.id.tv_warn_msg);
        txtAll.setText(R.string.cd_fragment_cloud_disk_empty_folder_tip);
        ptrlvAll.setEmptyView(emptyViewAll);

        View emptyViewSearch = rootView.findViewById(R.id.empty_view);
        TextView txtSearch = (TextView) emptyViewSearch.findViewById(R.id.tv_warn_msg);
        txtSearch.setText(R.string.lib_msg_empty_search);
        lvSearch.setEmptyView(emptyViewSearch);

        // 上拉部分不显示提示文字
        ILoadingLayout proxy = ptrlvAll.getLoadingLayoutProxy(false, true);
        // The end-side loading layout gets no labels, since onPullUpToRefresh completes at once
        // and loads nothing.
        proxy.setPullLabel(null);
        proxy.setRefreshingLabel(null);
        proxy.setReleaseLabel(null);
    }

    private void initAdapter() {
        // Both adapters share mCheckManager, so an entry checked in the search list also shows as
        // checked in the full list.
        allAdapter = new CloudDiskAdapter(mContext, mCheckManager);
        searchAdapter = new CloudDiskAdapter(mContext, mCheckManager);
        // 给列表添加适配器
        ptrlvAll.setAdapter(allAdapter);
        lvSearch.setAdapter(searchAdapter);
    }

    private void initListener() {
        ptrlvAll.setOnRefreshListener(CloudDiskFragment.this);
        ptrlvAll.setOnItemClickListener(this);
        // The long-click listener is set on the inner ListView returned by getRefreshableView,
        // unlike the item click listener set on the wrapper.
        ptrlvAll.getRefreshableView().setOnItemLongClickListener(this);
        lvSearch.setOnItemClickListener(this);
        lvSearch.setOnItemLongClickListener(this);
        csvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                logger.d("s = " + s);
                // Debounce: each edit cancels the pending run and reposts it, so typing "abc"
                // quickly triggers one search 200 ms after the last letter instead of three.
                mHandler.removeCallbacks(mSearchRun);
                mHandler.postDelayed(mSearchRun, SEARCH_DELAY);
            }
        });
        csvSearch.setOnSearchModeChangeListener(new CustomSearchView.OnSearchModeChangeListener() {
            @Override
            public void onSearchModeChange(boolean isSearchMode) {
                showSearchResult(isSearchMode);
                // The flag is updated before checkCheckState, which reads it to choose which list
                // to compare.
                mIsSearchMode = isSearchMode;
                checkCheckState();
            }
        });
        bmvBottomMenuView.setOnButtonClickListenerClick(new BaseBottomMenuView.IOnButtonClickListener() {
            @Override
            public void onClick(int btnId, View v) {
                if (btnId == R.string.cd_btm_btn_delete) {
                    // 删除文件或文件夹
                    deleteCloudFiles();
                } else if (btnId == R.string.lib_file_detail_btn_send_by_mail) {
                    // Mail and contact sending refuse the whole selection if any folder is
                    // checked, so the send methods only ever see files.
                    if (isFolderChecked()) {
                        ToastUtil.show(mContext, R.string.cd_toast_can_not_send_folders_tip);
                    } else {
                        // 通过邮件发送选中的文件
                        sendByMail();
                    }
                } else if (btnId == R.string.lib_file_detail_btn_send_to_contact) {
                    // 通过联系人发送选中的文件
                    if (isFolderChecked()) {
                        ToastUtil.show(mContext, R.string.cd_toast_can_not_send_folders_tip);
                    } else {
                        sendToContact();
                    }
                }
            }
        });
        mFileBottomSelectBar.setOnButtonClickListener(new BottomSelectBar.OnButtonClickListener() {
            @Override
            public void onButtonClick(BottomSelectBar bottomSelectBar) {
                // Returns the picked files in file-picking mode.
                sendCloudFileList();
            }
        });
        // Both listeners are removed again in onDestroyView, since the manager can come from
        // outside through setCheckManager.
        mCheckManager.addOnCheckModeChangeListener(mOnCheckModeChangeListener);
        mCheckManager.addOnCheckedCountChangeListener(mOnCheckedCountChangeListener);
    }

    /**
     * 查询指定文件夹下的文件
     * @param folderId
     */
    private void queryCloudFiles(final boolean isOpenFolder, final String folderId, final String folderName) {
        // Loads one folder; with isOpenFolder true the fragment only moves into the folder after
        // the request succeeds, so a failed open leaves the current folder and stack untouched.
        IDataRequestHandle queryCloudFilesHandle = mICDModel.queryCloudFiles(folderId, new CallbackBaseImpl<CloudDisk>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismisses the dialog that openFolder shows and also clears the first-load
                // progress bar, whichever started this request.
                DialogManager.dismissDialog();
                hideProgressBar();// 隐藏进度条
                setContentVisibility(true);// 显示内容
            }

            @Override
            public void onSuccess(CloudDisk result) {
                super.onSuccess(result);
                if (isOpenFolder) {
                    // 要进入文件夹
                    pushCurCloudDiskToStack();
                    mIsSearchMode = false;
                    mCurFolderId = folderId;
                    // Passes the new depth; going from the root into folder A leaves one entry on
                    // the stack, so the depth passed is 1.
                    mCheckManager.setFolder(folderName, mStack.size());
                }
                // A pull-down refresh with isOpenFolder false simply replaces the current listing
                // in place.
                mCurCloudDisk = result;
                ptrlvAll.onRefreshComplete(true, true);
                updateUI(mCurCloudDisk);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // The shared error processor handles known codes first; only unhandled errors fall
                // back to a toast of the server message.
                boolean isProcessed = ErroCodeProcess.process(getActivity(), errCode, errMsg);
                ptrlvAll.onRefreshComplete(true, false);
                if (!isProcessed) {
                    ToastUtil.show(mContext, errMsg);
                }
            }
        });
        // The handle is registered under a fixed key through putHandleToMap.
        this.putHandleToMap("queryCloudFilesHandle", queryCloudFilesHandle);
    }

    private void updateUI(CloudDisk cloudDisk) {
        logger.i("updateUI:mIsSearchMode = " + mIsSearchMode);
        // Rebuilds the list from scratch: pending uploads of this folder first, then folders and
        // files, and a single sort puts them in final order.
        allAdapter.clear();
        allAdapter.addAll(mCdFileHelper.getUploadFileList(mCurFolderId));
        allAdapter.addAll(cloudDisk.getCloudFolders());
        allAdapter.addAll(cloudDisk.getCloudFiles());
        allAdapter.sort(mICloudComparator);
        if (mIsSearchMode) {
            // The text comes from the snapshot taken in pushCurCloudDiskToStack; setting it fires
            // the TextWatcher, so the debounced search reruns over the rebuilt allAdapter, and the
            // selection puts the cursor after the text.
            String contentForSearch = cloudDisk.getContentForSearch();
            csvSearch.requestFocus();
            csvSearch.setText(contentForSearch);
            csvSearch.setSelection(contentForSearch.length());
        } else {
            csvSearch.performCancle();
        }
        // Re-attaches progress listeners for this folder's pending uploads, because onBackPressed
        // detaches them for the folder it leaves.
        for (CDFile cdFile : mCdFileHelper.getUploadFileList(mCurFolderId)) {
            mAlvedexFileUploadManager.registerListener(cdFile, mFileTransferListener);
        }
        allAdapter.notifyDataSetChanged();
        // Recomputed last, after the adapter holds the new folder's entries.
        checkCheckState();
    }

    /**
     * 检测 全选(全反选)按钮的状态
     */
    private void checkCheckState() {
        boolean isAllCurItemChecked = false;
        // Only MODE_CHECK has a select-all state; file-picking mode has no select-all control to
        // update.
        if (mCheckManager.getCheckMode() != CheckMode.MODE_CHECK) {
            logger.w("checkCheckState:is not in check mode");
            return;
        }
        if (mIsSearchMode) {
            // In search mode only the visible results count, using the list filterOutCDFile
            // returns from searchAdapter; otherwise every folder and every file of the current
            // disk must be checked.
            isAllCurItemChecked = mCheckManager.isAllChecked(searchAdapter.filterOutCDFile());
        } else {
            if (mCheckManager.isAllChecked(mCurCloudDisk.getCloudFiles())
                    && mCheckManager.isAllChecked(mCurCloudDisk.getCloudFolders())) {
                isAllCurItemChecked = true;
            }
        }
        if (isAllCurItemChecked) {
            // 全选
            mCheckManager.setCheckState(CheckState.STATE_ALL_CHECKED);
        } else {
            // 全反选
            mCheckManager.setCheckState(CheckState.STATE_NOT_ALL_CHECKED);
        }
    }

    // ==============下拉刷新部分开始==================

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Reloads the open folder in place without touching mStack.
        queryCloudFiles(false, mCurFolderId, mCurFolderName);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // There is no paging, so a pull-up is completed at once.
        ptrlvAll.onRefreshComplete();
    }
    // ==============下拉刷新部分结束==================

    /**
     * 设置内容是否可见
     * @param visibility	true:内容可见，false:内容不可见
     */
    private void setContentVisibility(boolean visibility) {
        llContent.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 普通模式下长按非上传中的条目时，进入多选状态并默认选中该条目
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = false;
        // Only MODE_NONE reacts; the return value tells the list whether the long press was
        // consumed.
        switch (mCheckManager.getCheckMode()) {
            case MODE_NONE:
                ICloud iCloud = (ICloud) (parent.getItemAtPosition(position));
                // Pending-upload rows are CDFile entries and cannot start a selection.
                if (!(iCloud instanceof CDFile)) {
                    mCheckManager.setCheckMode(CheckMode.MODE_CHECK);
                    // toggleItem ends with checkCheckState, which does nothing unless the mode is
                    // already MODE_CHECK.
                    toggleItem(iCloud);// 这行必须要在设置模式后才行
                    handled = true;
                }
                break;
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ICloud iCloud = (ICloud) (parent.getItemAtPosition(position));
        switch (mCheckManager.getCheckMode()) {
            // In the normal mode, folders open and files open the detail screen.
            case MODE_NONE:
                if (iCloud instanceof CloudFolder) {
                    logger.d("click on folder");
                    CloudFolder cloudFolder = (CloudFolder) iCloud;
                    openFolder(cloudFolder);
                } else if (iCloud instanceof CloudFile) {
                    CloudFile cloudFile = (CloudFile) iCloud;
                    logger.d("click on file");
                    startCloudFileDetailActivity(cloudFile);
                }
                break;
            case MODE_CHECK:
                // While selecting, pending-upload rows are ignored.
                if (!(iCloud instanceof CDFile)) {
                    toggleItem(iCloud);
                }
                break;
            case MODE_CHECK_FILE:
                // In picker mode folders still navigate, so the picker can go down the tree while
                // files are toggled.
                if (iCloud instanceof CloudFolder) {
                    logger.d("click on folder");
                    CloudFolder cloudFolder = (CloudFolder) iCloud;
                    openFolder(cloudFolder);
                } else if (iCloud instanceof CloudFile) {
                    logger.d("click on file");
                    toggleItem(iCloud);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择状态下点击一条item
     * @param iCloud
     */
    private void toggleItem(ICloud iCloud) {
        // The mode is read once; picker mode enforces the size, count and single-choice rules,
        // while any other mode toggles without limits.
        CheckMode checkMode = mCheckManager.getCheckMode();
        if (checkMode == CheckMode.MODE_CHECK_FILE) {
            // The cast holds because onItemClick only passes CloudFile here in MODE_CHECK_FILE.
            CloudFile cloudFile = (CloudFile) iCloud;
            if (multipleSelect) {// 处理多选
                // The limit is 1,073,741,824 bytes; the comparison is strict, so a file of exactly
                // that size can still be picked.
                if (cloudFile.getFileSize() > MAX_SELECT_FILE_SIZE) {
                    ToastUtil.show(mContext, getString(R.string.cd_format_beyond_the_limit_file_size_when_select_files_tip,
                            FileUtil.formetFileSize(MAX_SELECT_FILE_SIZE)));
                    return;
                }
                // The count limit applies only when adding: with 20 files checked a 21st is
                // refused, but unchecking one of them still works.
                if (!mCheckManager.isChecked(cloudFile)) {
                    if (mCheckManager.getCheckCount() >= MAX_SELECT_FILE_COUNT) {
                        String toastText = String.format(getString(R.string.lib_format_beyond_the_limit_file_count_when_select_files_tip),
                                MAX_SELECT_FILE_COUNT);
                        ToastUtil.show(mContext, toastText);
                        return;
                    }
                }
                mCheckManager.toggle(cloudFile);
            } else {// 处理单选
                // Tapping the chosen file again keeps it; tapping another one clears the old
                // choice first, so at most one file is ever checked.
                if (mCheckManager.isChecked(cloudFile)) {
                    return;
                }
                mCheckManager.clearCheck();
                mCheckManager.setCheck(cloudFile, true);
            }
        } else {
            mCheckManager.toggle(iCloud);
        }
        // 刷新listView
        allAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
        checkCheckState();
        if (checkMode == CheckMode.MODE_CHECK_FILE) {
            // Sums the sizes of all checked files for the select bar; three picked files of 1 MB,
            // 2 MB and 5 MB give a count of 3 and 8,388,608 bytes.
            long fileSizeSum = 0;
            for (ICloud temp : mCheckManager.getCheckedItems()) {
                if (temp instanceof CloudFile) {
                    CloudFile cloudFile = (CloudFile) temp;
                    fileSizeSum += cloudFile.getFileSize();
                }
            }
            mFileBottomSelectBar.notifySelectChange(mCheckManager.getCheckCount(), fileSizeSum);
        }
    }

    /**
     * 开启网盘文件文件详情页面
     * @param cloudFile
     */
    private void startCloudFileDetailActivity(CloudFile cloudFile) {
        ArrayList<FileModel> fileList = new ArrayList<FileModel>();
        int index = 0;
        // For an image, the viewer gets every image in the visible list so the user can swipe
        // between them; other files are opened alone at index 0.
        if (FileUtil.isImage(cloudFile.getFileName())) {
            List<CloudFile> cloudFiles = null;
            if (mIsSearchMode) {
                cloudFiles = searchAdapter.getCloudFiles();
            } else {
                cloudFiles = allAdapter.getCloudFiles();
            }
            for (int i = 0; i < cloudFiles.size(); i++) {
                CloudFile temp = cloudFiles.get(i);
                if (FileUtil.isImage(temp.getFileName())) {
                    CDFile cdFile = CDFile.asCDFile(temp);
                    fileList.add(cdFile);
                    // The index counts images only: in a list of a.jpg, b.doc and c.png, tapping
                    // c.png gives the list [a.jpg, c.png] and index 1.
                    if (cloudFile.equals(temp)) {
                        // 位置以图片列表为准
                        index = fileList.size() - 1;
                    }
                }
            }
        } else {
            CDFile cdFile = CDFile.asCDFile(cloudFile);
            fileList.add(cdFile);
        }
        Intent intent = new Intent(mContext, CloudFileDetailActivity.class);
        intent.putExtra("file_list", fileList);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    /**
     * 打开文件夹
     * @param cloudFolder
     */
    private void openFolder(CloudFolder cloudFolder) {
        // The dialog is dismissed in queryCloudFiles' onFinish; the folder's getOldFolderName
        // value becomes the name stored with setFolder.
        DialogManager.showProgressDialog(mContext, null);
        queryCloudFiles(true, cloudFolder.getFolderId(), cloudFolder.getOldFolderName());
    }

    private CheckManager.OnCheckModeChangeListener mOnCheckModeChangeListener = new CheckManager.OnCheckModeChangeListener() {
        @Override
        public void onCheckModeChange(CheckMode checkMode) {
            switch (checkMode) {
                case MODE_NONE:
                    // Leaving a selection turns pull-down refresh back on and hides the
                    // delete/mail menu.
                    ptrlvAll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    setBottomMenuVisiable(false);
                    mCheckManager.setCheckState(CheckState.STATE_NO_CHECK_MODE);
                    break;
                case MODE_CHECK:
                    // Refresh is disabled while selecting so a reload cannot swap the list out
                    // from under the checked entries.
                    ptrlvAll.setMode(PullToRefreshBase.Mode.DISABLED);
                    setBottomMenuVisiable(true);
                    checkCheckState();
                    break;
                case MODE_CHECK_FILE:
                    // Picker mode swaps the menu for the select bar; both share bottomMenuBorder,
                    // so the bar's call must come second to leave the border visible.
                    setBottomMenuVisiable(false);
                    setBottomSelectBarVisiable(true);
                    break;
            }
            // Both lists are redrawn so check boxes appear or disappear with the mode.
            allAdapter.notifyDataSetChanged();
            searchAdapter.notifyDataSetChanged();
        }
    };

    private CheckManager.OnCheckedCountChangeListener mOnCheckedCountChangeListener = new CheckManager.OnCheckedCountChangeListener() {
        @Override
        public void onCheckedCountChange(int checkCount) {
            // Delete and mail are enabled only while something is checked and only in MODE_CHECK.
            if (mCheckManager.getCheckMode() == CheckMode.MODE_CHECK) {
                tvDelete.setEnabled(checkCount == 0 ? false : true);
                tvSendByMail.setEnabled(checkCount == 0 ? false : true);
            }
        }
    };

    Runnable mSearchRun = new Runnable() {
        @Override
        public void run() {
            // The text is read when the run fires, not when it was posted, so it reflects the last
            // edit.
            String contentForSearch = csvSearch.getSearchText().toString();
            search(contentForSearch);
            checkCheckState();
        }
    };

    /** 将当前文件夹压栈 */
    private void pushCurCloudDiskToStack() {
        // The snapshot is stored on the CloudDisk itself: its "parent" id and name fields hold the
        // id and name of the folder this disk shows, which is why the upload listener matches
        // stack entries by getParentFolderId.
        mCurCloudDisk.setParentFolderId(mCurFolderId);
        mCurCloudDisk.setParentFolderName(mCheckManager.getFolderName());
        mCurCloudDisk.setIsSearchMode(mIsSearchMode);
        mCurCloudDisk.setContentForSearch(csvSearch.getSearchText().toString());
        mCurCloudDisk.setCheckMode(mCheckManager.getCheckMode());
        mStack.push(mCurCloudDisk);
    }

    private void popPreCloudDiskFromStack() {
        // Restores the snapshot taken when this folder was left; depth is the stack size after the
        // pop, so returning from depth 2 passes 1.
        mCurCloudDisk = mStack.pop();
        mCurFolderId = mCurCloudDisk.getParentFolderId();
        mIsSearchMode = mCurCloudDisk.isSearchMode();
        mCheckManager.setFolder(mCurCloudDisk.getParentFolderName(), mStack.size());
        mCheckManager.setCheckMode(mCurCloudDisk.getCheckMode());
    }

    public void onBackPressed() {
        // In MODE_CHECK the back key only ends the selection and stays in the folder.
        if (mCheckManager.getCheckMode() == CheckMode.MODE_CHECK) {
            cancleCheck();
        } else {
            // At the root the activity is closed, including in picker mode.
            if (mCurFolderId.equals(DEFAULT_FOLDER_ID)) {
                getActivity().finish();
            } else {
                // 取消Http操作
                if (getActivity() instanceof IHandleCanceller) {
                    ((IHandleCanceller) getActivity()).cancelHandle();
                }
                // Pending requests are cancelled and any refresh indicator stopped first, so a
                // late folder result cannot overwrite the restored listing.
                ptrlvAll.onRefreshComplete();
                // Detaches listeners for the folder being left, before mCurFolderId changes;
                // updateUI re-attaches them for the restored one.
                unRegisterUploadListener(mCurFolderId);
                popPreCloudDiskFromStack();
                // Redraws from the cached CloudDisk without a new request.
                updateUI(mCurCloudDisk);
            }
        }
    }

    /**
     * 搜索文件
     * @param contentForSearch(关键字)
     */
    private void search(String contentForSearch) {
        // Case-insensitive substring match over everything in allAdapter, pending uploads
        // included; an empty query matches every entry because contains("") is true.
        searchAdapter.clear();
        String contentForSearchUpperCase = contentForSearch.toUpperCase();
        for (ICloud iCloud : allAdapter.getData()) {
            String fileNameUpperCase = iCloud.getName().toUpperCase();
            if (fileNameUpperCase.contains(contentForSearchUpperCase)) {
                searchAdapter.add(iCloud);
            }
        }
        searchAdapter.sort(mICloudComparator);
        searchAdapter.notifyDataSetChanged();
        logger.d("searchAdapter.getCount() =  " + searchAdapter.getCount());
    }

    /***
     * 开启或关闭搜索模式
     * @param isSearchMode
     */
    public void showSearchResult(boolean isSearchMode) {
        // Only one of the two lists is visible at a time.
        if (isSearchMode) {
            ptrlvAll.setVisibility(View.GONE);
            flSearch.setVisibility(View.VISIBLE);
        } else {
            flSearch.setVisibility(View.GONE);
            ptrlvAll.setVisibility(View.VISIBLE);
        }
    }

    private void setBottomMenuVisiable(boolean visiable) {
        // Shares bottomMenuBorder with setBottomSelectBarVisiable, so whichever runs last sets the
        // border.
        bottomMenuBorder.setVisibility(visiable ? View.VISIBLE : View.GONE);
        bmvBottomMenuView.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    private void setBottomSelectBarVisiable(boolean visiable) {
        bottomMenuBorder.setVisibility(visiable ? View.VISIBLE : View.GONE);
        mFileBottomSelectBar.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    /**
     * 取消全部选择
     */
    public void cancleCheck() {
        // Delegates to the manager; the mode and state updates come through the listeners
        // registered in initListener.
        mCheckManager.cancleCheck();
    }

    public void cancleAllCheck() {
        // Select-all and unselect-all work only in MODE_CHECK.
        if (mCheckManager.getCheckMode() != CheckMode.MODE_CHECK) {
            logger.w("cancleAllCheck:is not in check mode");
            return;
        }
        if (mIsSearchMode) {
            // Unchecks only the visible list, so in search mode entries checked outside the
            // current results stay checked.
            mCheckManager.setCheck(searchAdapter.getData(), false);
        } else {
            mCheckManager.setCheck(allAdapter.getData(), false);
        }
        allAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
        mCheckManager.setCheckState(CheckState.STATE_NOT_ALL_CHECKED);
    }

    public void checkAll() {
        if (mCheckManager.getCheckMode() != CheckMode.MODE_CHECK) {
            logger.w("checkAll:is not in check mode");
            return;
        }
        // In search mode pending uploads are skipped; outside it the entries come from
        // mCurCloudDisk, which holds no pending uploads.
        if (mIsSearchMode) {
            for (ICloud iCloud : searchAdapter.getData()) {
                if (!(iCloud instanceof CDFile)) {
                    mCheckManager.setCheck(iCloud, true);
                }
            }
        } else {
            for (CloudFolder cloudFolder : mCurCloudDisk.getCloudFolders()) {
                mCheckManager.setCheck(cloudFolder, true);
            }
            for (CloudFile cloudFile : mCurCloudDisk.getCloudFiles()) {
                mCheckManager.setCheck(cloudFile, true);
            }
        }
        allAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
        mCheckManager.setCheckState(CheckState.STATE_ALL_CHECKED);
    }

    /**
     * 底部按钮点击事件,删除选中的文件和文件夹
     */
    private void deleteCloudFiles() {
        List<String> cloudFileIds = new ArrayList<String>();
        List<String> cloudFolderIds = new ArrayList<String>();
        // Splits the selection into file ids and folder ids for one delete request; the selection
        // stays in place until the callback reports success.
        for (ICloud iCloud : mCheckManager.getCheckedItems()) {
            if (iCloud instanceof CloudFile) {
                cloudFileIds.add(iCloud.getId());
            } else if (iCloud instanceof CloudFolder) {
                cloudFolderIds.add(iCloud.getId());
            }
        }
        IDataRequestHandle deleteCloudFilesHandle = mICDModel.deleteCloudFiles(cloudFileIds, cloudFolderIds, deleteCloudFilesCallback);
        putHandleToMap("deleteCloudFilesHandle", deleteCloudFilesHandle);
    }

    private void removeDeleted() {
        // Removes each deleted entry from the cached disk and both adapters.
        for (ICloud iCloud : mCheckManager.getCheckedItems()) {
            mCurCloudDisk.remove(iCloud);
            allAdapter.remove(iCloud);
            searchAdapter.remove(iCloud);
        }
        // Inside a subfolder, the folder's entry in the parent listing is adjusted: deleting 3 of
        // its 10 entries sets its count to 7.
        if (!mStack.empty()) {
            CloudDisk cloudDisk = mStack.peek();
            for (CloudFolder cloudFolder : cloudDisk.getCloudFolders()) {
                if (cloudFolder.getFolderId().equals(mCurFolderId)) {
                    cloudFolder.setTotalCount(cloudFolder.getTotalCount() - mCheckManager.getCheckCount());
                    break;
                }
            }
        }
        // Must stay last: the count above is read from the selection, which this call clears.
        cancleCheck();
    }

    private ICallbackBase<Void> deleteCloudFilesCallback = new CallbackBaseImpl<Void>() {
        @Override
        public void onStart() {
            DialogManager.showProgressDialog(mContext, null);
        }

        @Override
        public void onFinish() {
            DialogManager.dismissDialog();
        }

        @Override
        public void onSuccess() {
            ToastUtil.show(mContext, R.string.cd_toast_delete_success);
            // The local lists are patched instead of reloading the folder.
            removeDeleted();
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            logger.d(errMsg);
            // On failure nothing is removed and the selection is kept.
            boolean isProcessed = ErroCodeProcess.process(getActivity(), errCode, errMsg);
            if (!isProcessed) {
                ToastUtil.show(mContext, errMsg);
            }
        }
    };

    /**
     * 底部按钮点击事件，将文件通过邮件发送
     */
    private void sendByMail() {
        ArrayList<CDFile> fileModelList = new ArrayList<CDFile>();
        // Only files are converted; folders were rejected before this call by isFolderChecked.
        for (ICloud icloud : mCheckManager.getCheckedItems()) {
            if (icloud instanceof CloudFile) {
                CloudFile cloudFile = (CloudFile) icloud;
                // 转换为CDFile
                CDFile cdFile = CDFile.asCDFile(cloudFile);
                fileModelList.add(cdFile);
            }
        }
        JumpHelper.sendByMail(mContext, fileModelList);
        // The selection is cleared once the files are handed off.
        cancleCheck();
    }

    /**
     * 底部按钮点击事件，将选中的文件通过联系人发送
     */
    private void sendToContact() {
        ArrayList<CDFile> fileModelList = new ArrayList<CDFile>();
        for (ICloud icloud : mCheckManager.getCheckedItems()) {
            if (icloud instanceof CloudFile) {
                CloudFile cloudFile = (CloudFile) icloud;
                // 转换为CDFile
                CDFile cdFile = CDFile.asCDFile(cloudFile);
                fileModelList.add(cdFile);
            }
        }
        JumpHelper.sendToContact(mContext, fileModelList);
        // Same conversion as sendByMail, then the selection is cleared.
        cancleCheck();
    }

    /**
     * 底部按钮点击事件,发送选中的文件到其他应用
     */
    private void sendCloudFileList() {
        ArrayList<AbsFileModel> fileModelList = new ArrayList<AbsFileModel>();
        // Hands the picked files to the hosting activity; unlike the send methods it does not
        // clear the selection.
        for (ICloud icloud : mCheckManager.getCheckedItems()) {
            if (icloud instanceof CloudFile) {
                CloudFile cloudFile = (CloudFile) icloud;
                // 转换为CDFile
                CDFile cdFile = CDFile.asCDFile(cloudFile);
                fileModelList.add(cdFile);
            }
        }
        JumpHelper.sendCloudFileList(getActivity(), fileModelList);
    }

    /**
     * 是否有文件夹被选中
     * @return true:有文件夹被选中，false:没有文件夹被选中
     */
    private boolean isFolderChecked() {
        // Stops at the first checked folder.
        for (ICloud iCloud : mCheckManager.getCheckedItems()) {
            if (iCloud instanceof CloudFolder) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示上传操作
     */
    public void showUploadPop() {
        // Created and wired once; later calls only show it.
        if (mUploadPop == null) {
            mUploadPop = new BottomPopupMenu(mContext);
            int[] btnIds = new int[] { R.string.lib_btm_btn_upload_camera, R.string.lib_btm_btn_upload_album,
                    R.string.lib_btm_btn_upload_file };
            mUploadPop.setButtons(btnIds);
            mUploadPop.setOnButtonClickListenerClick(new BottomPopupMenu.IOnButtonClickListener() {
                @Override
                public void onClick(int btnId, View v) {
                    if (btnId == R.string.lib_btm_btn_upload_camera) {
                        // 拍照上传
                        openCamera();
                    } else if (btnId == R.string.lib_btm_btn_upload_album) {
                        // 本地相册上传
                        openImageSelector();
                    } else if (btnId == R.string.lib_btm_btn_upload_file) {
                        // 文档上传
                        openFileManager();
                    }
                }
            });
        }
        mUploadPop.show();
    }

    /**
     * 打开文件管理器
     */
    private void openFileManager() {
        // 打开文件管理器,单个文件最大1G
        JumpHelper.startFileManagerActivityForResult(this, REQUEST_SELECT_LOCAL_FILE, 1, true, MAX_SELECT_FILE_SIZE);
    }

    /**
     * Set by openCamera before the camera starts and read when the result arrives; saved in
     * onSaveInstanceState because the fragment can be recreated while the camera is in front.
     */
    String imgPath;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imgPath", imgPath);
    }

    /**
     * 拍照
     */
    private void openCamera() {
        // 启动系统照相,拍完后图片保存到imgPath
        imgPath = CDApplication.getImageCachePath() + String.valueOf(System.currentTimeMillis()) + ".jpg";
        logger.d("imgPath = " + imgPath);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 首先创建文件目录
        File imgFile = new File(imgPath);
        // The parent directory is created first so the camera app can write to the path.
        FileUtil.createDir(imgFile.getParent());
        Uri imageUri = Uri.fromFile(imgFile);
        openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, REQUEST_TAKE_PHOTO); // 启动系统照相
    }

    /**
     * 打开图片选择器
     */
    private void openImageSelector() {
        Intent intent = new Intent(mContext, PickPhotoActivity.class);
        intent.putExtra("select_mode", false);
        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch only acts on RESULT_OK and turns its result into a list of local paths for
        // preUploadCloudFile.
        if (requestCode == REQUEST_SELECT_LOCAL_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                // 文档选择器返回
                List<String> fileList = data.getStringArrayListExtra("file_list");
                preUploadCloudFile(fileList);
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                logger.d("imgPath: " + imgPath);
                List<String> filePathList = new ArrayList<String>();
                filePathList.add(imgPath);
                preUploadCloudFile(filePathList);
            }
        } else if (requestCode == REQUEST_SELECT_IMAGE) {// 相册返回
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) data.getSerializableExtra("selected_images");
                logger.d("imageList: " + imageList);
                // A missing image list is ignored.
                if (imageList != null) {
                    List<String> filePathList = new ArrayList<String>();
                    for (ImageItem imageItem : imageList) {
                        filePathList.add(imageItem.getImagePath());
                    }
                    preUploadCloudFile(filePathList);
                }
            }
        }
    }

    /**
     * 检查上传文件列表
     * @param filePathList
     */
    private void preUploadCloudFile(List<String> filePathList) {
        // Filters the chosen paths into new upload tasks for the open folder, then checks cloud
        // space for them and all pending uploads together.
        boolean existing = false;
        boolean hasEmptyFile = false;
        long totalFileSize = 0;
        List<CDFile> uploadCDFileList = new ArrayList<CDFile>();
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < filePathList.size(); i++) {
            String filePath = filePathList.get(i);
            CDFile cdFile = new CDFile(filePath, mCurFolderId);
            // Files already queued and empty files are skipped, and each cause produces a single
            // toast however many files it hits.
            if (mCdFileHelper.isUploadContains(cdFile)) {
                // 已加入批量上传列表
                existing = true;
                logger.w("the file at %s has existed in upload task", filePath);
                continue;
            }
            if (cdFile.getSize() == 0) {
                hasEmptyFile = true;
                logger.w("the file at %s is an empty file", filePath);
                continue;
            }
            // 尽量保证生成的时间不同
            cdFile.setCreateTime(currentTime++);
            uploadCDFileList.add(cdFile);
            totalFileSize += cdFile.getSize();
        }
        if (existing) {
            // 文件已经在上传列表里
            ToastUtil.show(mContext, R.string.cd_toast_upload_existing_tip);
        }
        if (hasEmptyFile) {
            ToastUtil.show(mContext, R.string.lib_toast_empty_file);
        }
        // If every file was skipped, no space request is made.
        if (!uploadCDFileList.isEmpty()) {
            // Adds the size of every pending upload returned by getUploadFileList(), in any
            // folder, to the new files' total.
            for (CDFile cdFile : mCdFileHelper.getUploadFileList()) {
                totalFileSize += cdFile.getSize();
            }
            getCloudSpace(uploadCDFileList, totalFileSize);
        }
    }

    /**
     * 获取用户空间
     * @param uploadCDFileList 要上传的文件列表
     * @param totalUploadFileSize 总共将要上传的文件大小
     */
    private void getCloudSpace(final List<CDFile> uploadCDFileList, final long totalUploadFileSize) {
        IDataRequestHandle getCloudSpaceHandle = mICDModel.getCloudSpace(new CallbackBaseImpl<CloudSpace>() {
            @Override
            public void onStart() {
                DialogManager.showProgressDialog(mContext, null);
            }

            @Override
            public void onFinish() {
                DialogManager.dismissDialog();
            }

            @Override
            public void onSuccess(CloudSpace result) {
                logger.d("totalUploadFileSize = " + totalUploadFileSize);
                // A total of -1 is treated as no limit; otherwise the check is strict, so 900 used
                // plus 100 to upload against a total of 1000 is refused.
                if (result.getTotalSize() == -1 || (result.getUsedSize() + totalUploadFileSize < result.getTotalSize())) {
                    // 空间够用
                    for (CDFile cdFile : uploadCDFileList) {
                        uploadCloudFile(cdFile);
                    }
                } else {
                    ToastUtil.show(mContext, R.string.cd_toast_cloud_space_lack_tip);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                boolean isProcessed = ErroCodeProcess.process(getActivity(), errCode, errMsg);
                if (!isProcessed) {
                    ToastUtil.show(mContext, errMsg);
                }
            }
        });
        this.putHandleToMap("getCloudSpaceHandle", getCloudSpaceHandle);
    }

    /**
     * 上传文件
     */
    private void uploadCloudFile(CDFile cdFile) {
        logger.e("pre:the file at %s", cdFile.getLocalPath());
        logger.e("the file's create time is %s", cdFile.getCreateTime());
        // The listener is attached before start is called at the end, once the row is already in
        // the lists.
        IFileTransfer uploader = mAlvedexFileUploadManager.registerListener(cdFile, mFileTransferListener);
        allAdapter.add(cdFile);
        // The pending row is added to the search list even when its name does not match the query.
        searchAdapter.add(cdFile);
        allAdapter.sort(mICloudComparator);
        searchAdapter.sort(mICloudComparator);
        allAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
        // Both lists scroll to the top.
        ptrlvAll.getRefreshableView().setSelection(0);
        lvSearch.setSelection(0);
        uploader.start();
    }

    private IFileTransferListener<CDFile> mFileTransferListener = new IFileTransferListener<CDFile>() {

        @Override
        public void onReady(CDFile file) {

        }

        @Override
        public void onStart(CDFile file) {
        }

        @Override
        public void onUpdate(CDFile file, long curSize, long totalSize) {
            String folderId = file.getFolderId();
            // Progress only redraws when the upload belongs to the open folder.
            if (mCurFolderId.equals(folderId)) {
                logger.i("onUpdate:file-->%s", file.getUniqueID());
                allAdapter.notifyDataSetChanged();
                searchAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(CDFile file, int errCode, String errMsg) {
            String folderId = file.getFolderId();
            // For the open folder the pending row is removed after the error toast; otherwise only
            // the listener is detached.
            if (mCurFolderId.equals(folderId)) {
                ToastUtil.show(mContext, errMsg);
                finishUpload(file, this);
            } else {
                // 不是在当前文件夹，不做处理！
                mAlvedexFileUploadManager.unRegisterListener(file, this);
            }
        }

        @Override
        public void onSuccess(CDFile file) {
            CloudFile cloudFile = file.getCloudFile();
            String folderId = file.getFolderId();
            // The upload finished in a folder other than the open one: its cached listing, if any,
            // is patched instead.
            if (!mCurFolderId.equals(folderId)) {
                boolean isFound = false;
                for (CloudDisk cloudDisk : mStack) {
                    // Stack entries are matched by the id saved when that folder was left; with
                    // stack [root, A] while B is open, a finished upload into A is added to entry
                    // 1, and folder A's count in entry 0 rises by one.
                    if (cloudDisk.getParentFolderId().equals(folderId)) {
                        isFound = true;
                        cloudDisk.add(cloudFile);
                        int index = mStack.indexOf(cloudDisk);
                        // Entry 0 is the root listing and has no parent entry to update.
                        if (index > 0) {
                            CloudDisk parentCloudDisk = mStack.get(index - 1);
                            for (CloudFolder cloudFolder : parentCloudDisk.getCloudFolders()) {
                                if (cloudFolder.getFolderId().equals(folderId)) {
                                    cloudFolder.setTotalCount(cloudFolder.getTotalCount() + 1);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                if (!isFound) {
                    // 在当前文件夹的子文件夹中查找
                    for (CloudFolder cloudFolder : mCurCloudDisk.getCloudFolders()) {
                        if (cloudFolder.getFolderId().equals(folderId)) {
                            cloudFolder.setTotalCount(cloudFolder.getTotalCount() + 1);
                            break;
                        }
                    }
                }
            } else {
                // The upload finished in the open folder: the file joins the cached disk, and the
                // folder's count in the parent listing on top of the stack is raised.
                if (mCurCloudDisk != null) {
                    mCurCloudDisk.add(cloudFile);
                    if (!mStack.empty()) {
                        CloudDisk cloudDisk = mStack.peek();
                        for (CloudFolder cloudFolder : cloudDisk.getCloudFolders()) {
                            if (cloudFolder.getFolderId().equals(folderId)) {
                                cloudFolder.setTotalCount(cloudFolder.getTotalCount() + 1);
                                break;
                            }
                        }
                    }
                }
                allAdapter.add(cloudFile);
                allAdapter.sort(mICloudComparator);
                // In search mode the new file enters the results only if its name matches the
                // current query, using the same case-insensitive test as search().
                if (mIsSearchMode) {
                    String contentForSearchUpperCase = csvSearch.getSearchText().toString().toUpperCase();
                    String fileNameUpperCase = file.getFileName().toUpperCase();
                    if (fileNameUpperCase.contains(contentForSearchUpperCase)) {
                        searchAdapter.add(cloudFile);
                        searchAdapter.sort(mICloudComparator);
                    }
                }
                checkCheckState();
            }
            // In every case the pending CDFile row is removed and the listener detached, leaving
            // the finished CloudFile in its place.
            finishUpload(file, this);
        }

        @Override
        public void onCancelled(CDFile file) {
            String folderId = file.getFolderId();
            // Same split as onFailure, without a toast.
            if (mCurFolderId.equals(folderId)) {
                finishUpload(file, this);
            } else {
                // 不是在当前文件夹，不做处理！
                mAlvedexFileUploadManager.unRegisterListener(file, this);
            }
        }
    };

    private void finishUpload(CDFile cdFile, IFileTransferListener listener) {
        // Detaches the listener and removes the pending row from both lists.
        mAlvedexFileUploadManager.unRegisterListener(cdFile, listener);
        allAdapter.remove(cdFile);
        searchAdapter.remove(cdFile);
        allAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the check listeners, since the manager can outlive this view, and detaches all
        // upload listeners so transfers do not call into a destroyed view.
        mCheckManager.removeOnCheckModeChangeListener(mOnCheckModeChangeListener);
        mCheckManager.removeOnCheckedCountChangeListener(mOnCheckedCountChangeListener);
        unRegisterUploadListener();
    }

    /**
     * 取消注册上传监听器
     */
    private void unRegisterUploadListener() {
        // Passing null covers pending uploads in every folder.
        unRegisterUploadListener(null);
    }

    /**
     * 根据文件夹ID来取消注册上传监听器
     * @param folderId 为null时取消所有上传任务的上传监听器
     */
    private void unRegisterUploadListener(String folderId) {
        // Used both on destroy and when leaving a folder with the back key.
        for (CDFile cdFile : mCdFileHelper.getUploadFileList(folderId)) {
            mAlvedexFileUploadManager.unRegisterListener(cdFile, mFileTransferListener);
        }
    }

    /**
     * Created in initView and used throughout for refresh control, visibility and scrolling.
     */
    private PullToRefreshListView ptrlvAll;
    private View bottomMenuBorder;

}
