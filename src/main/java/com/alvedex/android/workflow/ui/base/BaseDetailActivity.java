/*
 * Provides the shared base for workflow detail screens: onCreateBase inflates a common layout,
 * reads the launch extras, binds the section views and routes bottom-menu clicks to this activity.
 * Attachments flow from a bottom popup to the camera, image picker or file manager, back through
 * onActivityResult into an upload dialog, and on upload success into the two-argument saveDocument
 * hook, which is empty here, so subclasses supply the ids for the full server save that finally
 * appends the returned attachment to the list. Form data loads in two chained requests,
 * handleField then handleLinks, which share one progress dialog, and each request repeats itself
 * after a successful re-login. Validation helpers check required form widgets and required uploads
 * before subclasses submit.
 */
package com.alvedex.android.workflow.ui.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.IFileTransferListener;
import com.alvedex.android.libs.helper.JumpHelper;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.ScreenUtil;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.BaseBottomMenuView;
import com.alvedex.android.libs.widget.BottomMenuView;
import com.alvedex.android.libs.widget.BottomPopupMenu;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;
import com.alvedex.android.libs.widget.imgselector.PickPhotoActivity;
import com.alvedex.android.libs.widget.imgselector.album.ImageItem;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.app.OAApplication;
import com.alvedex.android.workflow.bean.Attachment;
import com.alvedex.android.workflow.bean.RspSaveDocument;
import com.alvedex.android.workflow.constant.ResultCode;
import com.alvedex.android.workflow.file.AttachFile;
import com.alvedex.android.workflow.formwidget.FormWidgetCreator;
import com.alvedex.android.workflow.formwidget.bean.DataLinkData;
import com.alvedex.android.workflow.formwidget.bean.FieldData;
import com.alvedex.android.workflow.formwidget.bean.StepSettings;
import com.alvedex.android.workflow.formwidget.widget.AbstractFormWidgetView;
import com.alvedex.android.workflow.formwidget.widget.FormWidgetPanel;
import com.alvedex.android.workflow.formwidget.widget.SingleChoiceView;
import com.alvedex.android.workflow.formwidget.widget.TableView;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.table.RecordTable;
import com.alvedex.android.workflow.ui.dialog.UploadDialog;
import com.alvedex.android.workflow.ui.widget.AttachmentListView;
import com.alvedex.android.workflow.ui.widget.PullDownView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 流程详情界面Activity的抽象基类，处理各详情界面的公共部分
 */
public abstract class BaseDetailActivity extends BaseActivity implements BaseBottomMenuView.IOnButtonClickListener {

    // 常量参数区
    static final int REQUEST_TAKE_PHOTO = 1; // 拍照请求码
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on these, plus
     * TableView.REQUEST_CODE_TABLE_EDIT, so each value must stay distinct from the others.
     */
    static final int REQUEST_SELECT_IMAGE = 2; // 选择本地图片内容请求码
    static final int REQUEST_CODE_CHOOSE_CLOUD_FILE = 3; // 选择从云端获取文件请求码
    static final int REQUEST_CODE_CHOOSE_LOCAL_FILE = 4; // 选择本地文件请求码
    /**
     * Intent extra keys; of these, this class itself reads only KEY_IS_FROM_IM, in initData.
     */
    public static final String KEY_CASE_ID = "key_caseid";
    public static final String KEY_STEP_ID = "key_stepid";
    public static final String KEY_IS_FROM_IM = "key_is_from_im";
    // 接收数据区
    protected StepSettings mStepSettings;
    // 视图区
    protected LinearLayout llContent;
    protected ScrollView scrollView;
    protected ProgressBar progressBar;
    protected SponsorBasicViewHolder vhSponsorBasic;
    protected SponsorInfoViewHolder vhSponsorInfo;
    protected PullDownView pdvExecutProgress;
    protected PullDownView pdvFillInForm;
    protected AttachmentListView mAttachmentList;
    protected PullDownView pdvExecutRecord;
    protected BottomMenuView mBottomeMenuView;
    // 引用区
    protected FormWidgetPanel mFormWidgetPanel;
    protected BottomPopupMenu mUploadAttachmentPop; // 上传附件类型弹出窗口
    protected FormWidgetCreator mFormWidgetCreator; // 表单组件创建类
    private IOAModel oaModel; // OA数据请求抽象接口
    private Context mContext;

    /**
     * Defaults to false when the launching Intent lacks the KEY_IS_FROM_IM extra.
     */
    private boolean isFromIM; // 判断是IM消息列表点击跳转过来，还是从应用中心跳转过来
    private FrameLayout flRoot;
    /**
     * Read from the "rootActivityClass" extra; null when the extra is absent.
     */
    private Class rootActivityClass;

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        // The layout must be inflated into topContentView before initView, because every
        // findViewById there resolves ids from this layout.
        getLayoutInflater().inflate(R.layout.oa_activity_base_detail, topContentView);

        mContext = this;
        // Restores the pending camera file path, so a REQUEST_TAKE_PHOTO result that arrives after
        // the activity was recreated can still find the photo.
        if (savedInstanceState != null) {
            imgPath = savedInstanceState.getString(KEY_IMG_PATH);
        }
        // OA数据请求抽象接口
        oaModel = OARetryModel.getInstance(mContext);

        // initData runs before initView; both run after oaModel is assigned, so subclasses can
        // issue requests once onCreateBase returns.
        initData();
        initView();
    }


    private void initData() {
        // Precondition: the launching Intent carries extras, since the bundle is dereferenced
        // without a null check.
        Bundle bundle = getIntent().getExtras();
        isFromIM = bundle.getBoolean(KEY_IS_FROM_IM, false);
        rootActivityClass = (Class) bundle.getSerializable("rootActivityClass");
    }

    protected boolean isFromIM() {
        return isFromIM;
    }

    protected Class getRootActivityClass() {
        return rootActivityClass;
    }

    private void initView() {
        setLeftButton(R.drawable.tt_top_back);
        // 各控件引用
        flRoot = (FrameLayout) findViewById(R.id.fl_base_detail_root);
        progressBar = (ProgressBar) findViewById(R.id.pb_base_detail_progerss_bar);
        llContent = (LinearLayout) findViewById(R.id.ll_base_detail_content);
        scrollView = (ScrollView) findViewById(R.id.sv_base_detail_scroll_view);

        LinearLayout llSponsorBasic = (LinearLayout) findViewById(R.id.ll_base_detail_sponsor_basic);
        vhSponsorBasic = new SponsorBasicViewHolder(llSponsorBasic);
        LinearLayout llSponsorInfo = (LinearLayout) findViewById(R.id.ll_base_detail_sponsor_info);
        vhSponsorInfo = new SponsorInfoViewHolder(llSponsorInfo);
        pdvExecutProgress = (PullDownView) findViewById(R.id.pdv_base_detail_execut_progress);
        pdvFillInForm = (PullDownView) findViewById(R.id.pdv_base_detail_fill_in_form);
        mAttachmentList = (AttachmentListView) findViewById(R.id.lv_attachment_list);
        pdvExecutRecord = (PullDownView) findViewById(R.id.pdv_base_detail_execut_record);
        mBottomeMenuView = (BottomMenuView) findViewById(R.id.bottom_menu);
        // Bottom-menu clicks come back to this activity through IOnButtonClickListener; this
        // abstract class does not define the click method, so each concrete subclass must.
        mBottomeMenuView.setOnButtonClickListenerClick(this);
        setTitle(R.string.base_detail_title);
    }

    /*
     *  上传附件弹出窗口
     */
    protected void uploadAttachment() {
        // The popup is built on first use and then reused, so its buttons and listener are set
        // only once.
        if (mUploadAttachmentPop == null) {
            mUploadAttachmentPop = new BottomPopupMenu(mContext);

            // The button ids are string resource ids, and the same ids are compared in onClick
            // below to pick the action.
            int[] btnIds = {R.string.btm_btn_upload_local_file
                    , R.string.btm_btn_upload_camera
                    , R.string.btm_btn_upload_album
            };
            // Three buttons are shown, in order: local file, camera, album.
            mUploadAttachmentPop.setButtons(btnIds);
            mUploadAttachmentPop.setOnButtonClickListenerClick(new BottomPopupMenu.IOnButtonClickListener() {
                @Override
                public void onClick(int btnId, View v) {
                    if (btnId == R.string.btm_btn_upload_local_file) {
                        openFileManager();
                    } else if (btnId == R.string.btm_btn_upload_cloud_disk_file) {
                        openCloudDisk();
                    } else if (btnId == R.string.btm_btn_upload_camera) {
                        openCamera();
                    } else if (btnId == R.string.btm_btn_upload_album) {
                        openImageSelector();
                    }
                }
            });
        }
        mUploadAttachmentPop.show();
    }


    /**
     * 记录当前拍照的图片的路径
     */
    String imgPath;

    private static final String KEY_IMG_PATH = "key_img_path";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreateBase; without it, a camera result after recreation
        // would see a null imgPath.
        outState.putString(KEY_IMG_PATH, imgPath);
    }

    /**
     * 调用相机拍照
     * 启动Camera并开始拍照
     */
    protected void openCamera() {
        // 首先在本地创建一张用于向相机请求图片的图片
        imgPath = OAApplication.getImageCachePath() + String.valueOf(System.currentTimeMillis()) + ".jpg";
        logger.d("imgPath: " + imgPath);

        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The parent directory is created first, so the camera app has somewhere to write the
        // output file.
        File imgFile = new File(imgPath);
        FileUtil.createDir(imgFile.getParent());
        // 在Intent中传递该文件的Uri路径
        Uri imageUri = Uri.fromFile(imgFile);
        openCameraIntent.putExtra(
                "orientation", 0);
        // With EXTRA_OUTPUT set, the photo is written to imgPath rather than returned in the
        // result Intent, which is why the REQUEST_TAKE_PHOTO branch reads imgPath instead of data.
        // For example, a clock value of 12345 gives the cache path followed by "12345.jpg".
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, REQUEST_TAKE_PHOTO);
    }

    /**
     * 选取本地照片图片
     * 启动图片选择器，选取本地的图片上传
     */
    protected void openImageSelector() {
        Intent intent = new Intent(mContext, PickPhotoActivity.class);
        intent.putExtra("select_mode", true);
        // The picker's result comes back under "selected_images", and only the first image is
        // uploaded.
        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    protected void openFileManager() {
        // 1024 * 1024 * 1024L evaluates to 1073741824; the L suffix makes the product a long.
        JumpHelper.startFileManagerActivityForResult(this
                , REQUEST_CODE_CHOOSE_LOCAL_FILE, 1, false, 1024 * 1024 * 1024L);
    }

    private void openCloudDisk() {
        JumpHelper.startCloudDiskActivityForResult(this, REQUEST_CODE_CHOOSE_CLOUD_FILE, false);
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only on RESULT_OK or, for table edits, RESULT_DATA_CHANGED, so a
        // cancelled pick does nothing.
        if (requestCode == REQUEST_CODE_CHOOSE_LOCAL_FILE) {
            if (resultCode == RESULT_OK) {
                List<String> fileList = data.getStringArrayListExtra("file_list");
                // Only the first returned path is uploaded.
                String filePath = fileList.get(0);
                showUploadDialg(filePath);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_CLOUD_FILE) {
            // 云盘文件的选择结果不做处理
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                logger.d("imgPath: " + imgPath);
                // Uses the path chosen in openCamera (or restored from saved state), because the
                // camera wrote the image there.
                showUploadDialg(imgPath);
            }
        } else if (requestCode == REQUEST_SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                logger.d("imgPath: " + imgPath);
                // An unchecked cast, hence the @SuppressWarnings on this method; an empty or null
                // list skips the upload.
                ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) data.getSerializableExtra("selected_images");
                if (imageList != null && imageList.size() > 0) {
                    ImageItem imageItem = imageList.get(0);
                    showUploadDialg(imageItem.getImagePath());
                }
            }
        } else if (requestCode == TableView.REQUEST_CODE_TABLE_EDIT) {
            if (resultCode == ResultCode.RESULT_DATA_CHANGED) {
                String widgetId = data.getStringExtra("widgetId");
                RecordTable recordTable = (RecordTable) data.getSerializableExtra("recordTable");
                mFormWidgetCreator.setTableViewData(widgetId, recordTable);
            }
        }
    }

    private void showUploadDialg(String filePath) {
        File file = new File(filePath);
        // Only an existing zero-length file is rejected with a toast; a path that does not exist
        // still goes on to the upload dialog.
        if (file.exists() && file.length() == 0L) {
            ToastUtil.show(mContext, R.string.lib_toast_empty_file);
        } else {
            UploadDialog uploadDialog = new UploadDialog();
            uploadDialog.setFilePath(filePath);
            uploadDialog.show(getFragmentManager(), null);
            uploadDialog.setFileUPloadListenr(new IFileTransferListener() {
                @Override
                public void onReady(FileModel model) {

                }

                @Override
                public void onStart(FileModel model) {

                }

                @Override
                public void onUpdate(FileModel model, long current, long countTotal) {

                }

                @Override
                public void onFailure(FileModel model, int erroCode, String errMsg) {
                    ToastUtil.show(mContext, R.string.msg_file_upload_failed);
                }

                @Override
                public void onSuccess(FileModel file) {
                    AttachFile attachFile = (AttachFile) file;
                    saveDocument(file, attachFile.getDocumentId());
                }

                @Override
                public void onCancelled(FileModel model) {
                    ToastUtil.show(mContext, R.string.msg_file_upload_cancle);
                }
            });
        }
    }

    protected void initAttachMentList(List<Attachment> attachmentList
            , StepSettings stepSettings, String stepKey) {
        // Hands the attachment list and the step key to the list view; the stepSettings argument
        // is not read in this base version.
        mAttachmentList.setData(attachmentList);
        mAttachmentList.setStepKey(stepKey);
    }

    /**
     * A hook called after each successful upload; it does nothing here, and subclasses override it
     * to call the eight-argument saveDocument with their case and step ids.
     */
    protected void saveDocument(FileModel fileModel, String documentId) {

    }

    protected void saveDocument(final FileModel file, final String modelId, final String caseId
            , final String documentId, final String stepId, String formData, String reason, String priority) {
        // The start time is sent as the current epoch time in milliseconds, written as a decimal
        // string.
        String startTime = String.valueOf(new Date().getTime());
        // The model takes its arguments in a different order from this method's parameters:
        // modelId, caseId, formData, reason, priority, startTime, documentId, stepId.
        IDataRequestHandle saveDocumentHandle = oaModel.saveDocument(modelId, caseId, formData, reason, priority, startTime, documentId, stepId, new CallbackBaseImpl<RspSaveDocument>() {
            @Override
            public void onStart() {
                OADialogManager.showProgressDialog(mContext, null);
            }

            @Override
            public void onFinish() {
                OADialogManager.dismissDialog();
            }

            @Override
            public void onSuccess(RspSaveDocument result) {
                ToastUtil.show(mContext, getString(R.string.msg_file_upload_success));
                // The server returns the case id, which onAddNewAttachment receives so that
                // overrides can use it; the base version ignores it.
                String newCaseId = result.getCaseId();
                Attachment attach = result.getAttObj();
                // Links the server's attachment record to the local file that was just uploaded.
                attach.setIsLocal(true);
                attach.setLocalPath(file.getLocalPath());
                onAddNewAttachment(newCaseId, attach);
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                // ErroCodeProcess handles codes it recognises, such as ones that need a new login;
                // after a successful login, the same save is sent again with the same arguments.
                // When it returns false, the raw server message is shown instead.
                boolean isProcessed = ErroCodeProcess.process(BaseDetailActivity.this, statusCode, errMsg, new AuthCodeDialog.ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        saveDocument(file, modelId, caseId, documentId, stepId, formData, reason, priority);
                    }

                    @Override
                    public void onLoginFailed() {

                    }
                });
                if (!isProcessed)
                    ToastUtil.show(mContext, errMsg);
            }

        });
        // The request handle is registered under a fixed key in the base activity's handle map.
        putHandleToMap("saveDocumentHandle", saveDocumentHandle);
    }

    /**
     * The base version only appends the attachment; overrides can also use the new case id.
     */
    protected void onAddNewAttachment(String caseId, Attachment attachment) {
        mAttachmentList.addAttachment(attachment);
    }

    protected void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    protected void handleField(final String paramStr, final FormWidgetCreator creator) {
        IDataRequestHandle handleFieldHandle = oaModel.handleField(paramStr, new CallbackBaseImpl<List<FieldData>>() {

            @Override
            public void onStart() {
                // Opens the progress dialog that handleLinks may keep using, so one dialog covers
                // both chained requests.
                OADialogManager.showProgressDialog(mContext, null);
            }

            // Left empty on purpose: closing the dialog here would hide it while handleLinks is
            // still loading.
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(List<FieldData> formWidgetDataList) {
                creator.setFieldDataList(formWidgetDataList);
                String dataLinkParamStr = creator.getDataLinkParamStr();
                logger.d("dataLinkParamStr = " + dataLinkParamStr);
                // Link data is requested only when the field data produces link parameters;
                // otherwise the shared dialog is closed here.
                if (TextUtils.isEmpty(dataLinkParamStr))
                    OADialogManager.dismissDialog();
                else
                    handleLinks(dataLinkParamStr, creator);
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                // The dialog is closed before error handling, since no chained request will follow
                // a failure.
                OADialogManager.dismissDialog();
                boolean isProcessed = ErroCodeProcess.process(BaseDetailActivity.this, statusCode, errMsg, new AuthCodeDialog.ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        handleField(paramStr, creator);
                    }

                    @Override
                    public void onLoginFailed() {

                    }
                });
                if (!isProcessed)
                    ToastUtil.show(mContext, errMsg);
            }
        });
        putHandleToMap("handleFieldHandle", handleFieldHandle);
    }

    protected void handleLinks(final String paramStr, final FormWidgetCreator creator) {
        IDataRequestHandle handleLinksHandle = oaModel.handleLinks(paramStr, new CallbackBaseImpl<List<DataLinkData>>() {
            @Override
            public void onStart() {
                // When this request is chained from handleField, the dialog is already showing, so
                // a second one is not opened.
                if (!OADialogManager.isProgressDialogShown())
                    OADialogManager.showProgressDialog(mContext, null);
            }

            @Override
            public void onFinish() {
                // Closes the shared dialog for the whole chain, whether the request succeeds or
                // fails.
                OADialogManager.dismissDialog();
            }

            @Override
            public void onSuccess(final List<DataLinkData> result) {
                creator.setDataLinkDataList(result);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                boolean isProcessed = ErroCodeProcess.process(BaseDetailActivity.this, errCode, errMsg, new AuthCodeDialog.ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        handleLinks(paramStr, creator);
                    }

                    @Override
                    public void onLoginFailed() {

                    }
                });
                if (!isProcessed)
                    ToastUtil.show(mContext, errMsg);
            }
        });
        putHandleToMap("handleLinksHandle", handleLinksHandle);
    }

    /**
     * 检查表单组件是否填写了必填内容
     *
     * @return 必填内容是否都已填写
     */
    protected boolean checkRequiredWidgetComplete() {
        // Returns the panel's verdict; the panel calls back for an incomplete required widget, so
        // the user sees which field to fill. mFormWidgetPanel must be assigned by a subclass
        // first.
        return mFormWidgetPanel.checkRequiredWidgetComplete(new FormWidgetPanel.RequiredWidgetCheckCallback() {
            // The screen height is read once, when the callback is created.
            int screenHeight = ScreenUtil.getScreenHeight(mContext);

            @Override
            public void onRequiredWidgetUncomplete(AbstractFormWidgetView abstractFormWidgetView, String widgetName) {
                String toast = widgetName + mContext.getString(R.string.toast_form_widget_panel_cannot_empty_tip);

                ToastUtil.show(mContext, toast);
                // The form section is expanded first, so the widget has a real on-screen position
                // to scroll to.
                if (!pdvFillInForm.isExpanded()) {
                    pdvFillInForm.expand();
                }

                flRoot.invalidate();
                flRoot.requestFocus();
                int[] scrollViewLocation = new int[2];
                int[] widgetLocation = new int[2];
                scrollView.getLocationInWindow(scrollViewLocation);
                abstractFormWidgetView.getLocationInWindow(widgetLocation);
                int scrollViewTop = scrollViewLocation[1];
                int widgetTop = widgetLocation[1];
                // Gives the widget's offset inside the scroll content: the difference between the
                // two window tops, plus how far the view is already scrolled.
                int abstractFormWidgetViewY = widgetTop - scrollViewTop + scrollView.getScrollY();
                // 将未填写的组件滚动到屏幕中间
                final int y = abstractFormWidgetViewY + topBar.getHeight() - screenHeight / 2 + abstractFormWidgetView.getHeight() / 2;
                // The scroll is posted, so it runs after the layout pass that the expand may
                // trigger.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, y);
                    }
                });

                logger.d("getCurrentFocus() = " + getCurrentFocus());
            }
        });
    }

    /**
     * 判断滞留步骤是否需要上传过附件
     *
     * @return 不要求上传附件或已上传过附件时为true
     */
    protected boolean checkRequiredUploadComplete() {
        boolean juge = true;
        // mStepSettings must be set by a subclass; when the step does not require an upload, the
        // check passes without looking at the list.
        if (mStepSettings.getRequiredUploadAtt())
            juge = mAttachmentList.haveUpload();
        return juge;
    }


    /******* inner class ******/

    public class SponsorBasicViewHolder {
        /**
         * Binds the priority choice and remark input inside the sponsor-basic section that
         * initView passes in.
         */
        public View rootView;
        public SingleChoiceView scvPriority;
        public EditText etRemark;

        public SponsorBasicViewHolder(View rootView) {
            this.rootView = rootView;
            this.scvPriority = (SingleChoiceView) rootView.findViewById(R.id.scv_sponsor_basic_priority);
            this.etRemark = (EditText) rootView.findViewById(R.id.et_sponsor_basic_remark);
        }
    }

    /**
     * Binds the case summary views inside the sponsor-info section that initView passes in;
     * subclasses fill in their contents.
     */
    public class SponsorInfoViewHolder {
        public View rootView;
        public ImageView ivPriority;
        public TextView tvCaseName;
        public TextView tvInitiatorName;
        public TextView tvStartTime;
        public TextView tvDurationTime;
        public TextView mTvDurationLabel;

        public SponsorInfoViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivPriority = (ImageView) rootView.findViewById(R.id.iv_sponsor_info_priority);
            this.tvCaseName = (TextView) rootView.findViewById(R.id.tv_sponsor_info_case_name);
            this.tvInitiatorName = (TextView) rootView.findViewById(R.id.tv_sponsor_info_initiator_name);
            this.tvStartTime = (TextView) rootView.findViewById(R.id.tv_sponsor_info_start_time);
            this.tvDurationTime = (TextView) rootView.findViewById(R.id.tv_sponsor_info_duration_time);
            this.mTvDurationLabel = (TextView) rootView.findViewById(R.id.tv_duration_label);
        }
    }

}
