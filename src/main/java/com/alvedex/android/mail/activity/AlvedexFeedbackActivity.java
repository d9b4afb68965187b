/*
 * Gathers feedback text and file attachments, uploads each attachment as soon as it is added, and
 * sends the message to a fixed feedback address or saves it as a draft. Attachments come in from
 * the camera result in onActivityResult or from the media and file pickers through a broadcast
 * receiver; both routes go through the same checks and then uploadFile. attachList holds the local
 * files, attachServerPathList the server replies, and attachmentSize the running byte total.
 * Sending is refused until every local attachment has a server reply, which is tracked by
 * comparing the two list sizes. Upload progress reaches the attachment strip through mHanlder.
 */
package com.alvedex.android.mail.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexAttachHListviewAdapter;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.MailHelperCallback;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.BaseModel;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient;
import com.alvedex.android.mail.util.LOG;
import com.alvedex.android.mail.widget.AlvedexListViewDialog;
import com.alvedex.android.mail.widget.AlvedexSaveMailDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torrivia.android.basic.plugin.filemanager.FileManager;
import com.torrivia.android.basic.plugin.mediachooser.MediaChooser;
import com.torrivia.android.basic.plugin.mediachooser.activity.MediaFragmentActivity;
import com.torrivia.android.basic.plugin.widget.common.HorizontalListView;
import com.torrivia.android.basic.util.AppViewUtil;
import com.torrivia.android.basic.util.ImageUtil;
import com.torrivia.android.basic.util.JsonUtil;
import com.torrivia.android.basic.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Serves as its own listener for button clicks and for taps on attachment items.
 */
public class AlvedexFeedbackActivity extends AlvedexBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText content_edit;
    private LinearLayout affix_layout;
    private TextView affix_tv;
    private LinearLayout writemail_bottombar;
    private ImageView camera_tv;
    private ImageView album_tv;
    private ImageView file_tv;
    private ImageView cloud_tv;

    private HorizontalListView attachment_hlistview;
    private AlvedexAttachHListviewAdapter attachmentHListviewAdapter;

    /**
     * Cap on the summed size of all attachments, 30 × 1024 × 1024 = 31,457,280 bytes.
     */
    private final int MAX_ATTACH_SIZE = 30 * 1024 * 1024;
    /**
     * Local attachments in the order they were added; the strip adapter is built on this list and
     * refreshed after each change.
     */
    private List<AttachmentModel> attachList = new ArrayList<AttachmentModel>();
    /**
     * Parsed upload replies, one per successful upload; sendMail blocks while this is shorter than
     * attachList.
     */
    private List<BaseModel> attachServerPathList = new ArrayList<BaseModel>();//服务端文件路径

    /**
     * Bytes of all accepted attachments, added when a file is accepted and taken off in
     * doRemoveAttachment.
     */
    private int attachmentSize = 0;//附件大小

    /**
     * Static so the camera output location survives this activity being recreated; it is also
     * written to and read from the saved instance state.
     */
    private static Uri fileUri;
    private DataManager mDataManager;
    private AlvedexAccount mAccount;

    /**
     * Upload progress callbacks post what 0 here so the strip adapter is refreshed through this
     * handler's looper; other what values are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHanlder = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;

            switch (what) {
                case 0:
                    attachmentHListviewAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }

        }
    };


    @Override
    public void initView() {

        // The account for mUserName supplies the sender, the draft owner and the upload endpoint,
        // so later steps need this lookup to have succeeded.
        mDataManager = DataManager.getInstance(this);
        mAccount = mDataManager.getAccount(mUserName);

        addActivity(this);
        setContentView(R.layout.alvedex_activity_feedback);

        content_edit = (EditText) findViewById(R.id.content_edit);

        affix_layout = (LinearLayout) findViewById(R.id.affix_layout);
        affix_tv = (TextView) findViewById(R.id.affix_tv);
        affix_layout.setOnClickListener(this);

        writemail_bottombar = (LinearLayout) findViewById(R.id.mail_writemail_bottombar);
        camera_tv = (ImageView) findViewById(R.id.camera_tv);
        album_tv = (ImageView) findViewById(R.id.album_tv);
        file_tv = (ImageView) findViewById(R.id.file_tv);
        cloud_tv = (ImageView) findViewById(R.id.cloud_tv);

        camera_tv.setOnClickListener(this);
        album_tv.setOnClickListener(this);
        file_tv.setOnClickListener(this);
        cloud_tv.setOnClickListener(this);

        // The adapter receives attachList itself, which is why later code only changes the list
        // and calls notifyDataSetChanged.
        attachmentHListviewAdapter = new AlvedexAttachHListviewAdapter(context, mUserName, attachList);
        attachment_hlistview = (HorizontalListView) findViewById(R.id.attachment_hlistview);
        attachment_hlistview.setAdapter(attachmentHListviewAdapter);
        attachment_hlistview.setOnItemClickListener(this);

        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's life.
        registerBroadcast();

    }

    @Override
    public void setTitleBarAction() {

        setTitleName(R.string.mail_feedback);
        addTextLeftAction(getResources().getString(R.string.mail_cancel_btn));
        addTextRightAction(getResources().getString(R.string.mail_send));

    }

    /**
     * Shows the title bar action as plain text with no icon or padding and routes its click to
     * this activity; nothing happens if the title bar or the view is missing.
     */
    @Override
    public void addTextLeftAction(String actionText) {
        if (null != titlebar && null != left_tv) {
            left_tv.setVisibility(View.VISIBLE);
            left_tv.setText(actionText);
            left_tv.setTextColor(getResources().getColor(R.color.top_bar_left_text));
            left_tv.setOnClickListener(this);
            left_tv.setCompoundDrawables(null, null, null, null);
            left_tv.setPadding(0, 0, 0, 0);

        }
    }

    @Override
    public void addTextRightAction(String actionText) {

        if (null != titlebar && null != right_tv) {
            right_tv.setVisibility(View.VISIBLE);
            right_tv.setText(actionText);
            right_tv.setTextColor(getResources().getColor(R.color.top_bar_right_text));
            right_tv.setOnClickListener(this);
            right_tv.setCompoundDrawables(null, null, null, null);
            right_tv.setPadding(0, 0, 0, 0);

        }

    }


    @Override
    public void doRightAction() {

        //发送邮件
        sendMail();

    }

    /**
     * Leaves at once only if there is no text and no uploaded attachment; otherwise it shows the
     * save dialog so the user can keep the draft.
     */
    @Override
    public void doLeftAction() {
        String content = content_edit.getText().toString();
        if (TextUtils.isEmpty(content) && attachServerPathList.isEmpty()) {
            finish();
        } else {
            AlvedexSaveMailDialog saveMailDialog = new AlvedexSaveMailDialog();
            saveMailDialog.show(getFragmentManager(), null);
        }

    }

    @Override
    public void onClick(View v) {

        // The base class handles the click first; the branches below only react to this screen's
        // own buttons.
        super.onClick(v);

        int viewId = v.getId();

        if (viewId == R.id.camera_tv) {

            //使用系统相机拍照
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("orientation", 0);
            // If no output file can be made, the camera is not started and fileUri stays null.
            fileUri = ImageUtil.getOutputMediaFileUri(1);
            if (fileUri == null) {
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Request code 100 is matched in onActivityResult, which reads the photo back from
            // fileUri.
            startActivityForResult(intent, 100);

        } else if (viewId == R.id.album_tv) {

            // Chosen items are not returned through onActivityResult; they arrive as a path list
            // through affixBroadcastReceiver.
            MediaChooser.setSelectionLimit(20);
            Intent intent = new Intent(this, MediaFragmentActivity.class);
            startActivity(intent);

        } else if (viewId == R.id.file_tv) {

            //打开文件管理器
            Intent intent = new Intent(this, FileManager.class);
            startActivity(intent);

        } else if (viewId == R.id.cloud_tv) {


        } else if (viewId == R.id.affix_layout) {

            //如果键盘显示，隐藏键盘
            AppViewUtil.hideSystemKeyBoard(this, v);
            // Toggles the attachment bar: shown if it was GONE, hidden otherwise.
            if (writemail_bottombar.getVisibility() == View.GONE) {
                writemail_bottombar.setVisibility(View.VISIBLE);
            } else {
                writemail_bottombar.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Only attachment items open the file dialog; any other adapter item is ignored.
        Adapter adapter = parent.getAdapter();
        Object object = adapter.getItem(position);
        if (object instanceof AttachmentModel) {

            AlvedexListViewDialog listViewDialog = new AlvedexListViewDialog(context, AlvedexListViewDialog.DIALOG_WRITE_FILE, null);
            String fileAttachPath = ((AttachmentModel) object).attachmentFile;
            if (!TextUtils.isEmpty(fileAttachPath))
                listViewDialog.setAttachmentFile(fileAttachPath);
            listViewDialog.setAttachmentModel(((AttachmentModel) object));
            listViewDialog.show();

        }

    }


    /**
     * Checks run in order: empty text shows a toast, then pending uploads block sending. For
     * example, with 3 local attachments but only 2 server replies, the upload toast appears and
     * nothing is sent.
     */
    private void sendMail() {

        String subject = getResources().getString(R.string.mail_feedback_subject);
        String to = getResources().getString(R.string.mail_feedback_people);
        String content = (this.content_edit.getText().toString());

        if (TextUtils.isEmpty(content)) {

            ToastUtil.showToast(R.string.mail_feedback_no_content);

        } else {

            if (attachServerPathList.size() < attachList.size()) {
                ToastUtil.showToast(R.string.mail_upload_attach);
                return;
            }



            // Newlines become <br> so the same string can fill both the plain and the HTML body.
            if (!TextUtils.isEmpty(content))
                content = content.replace("\n", "<br>");

            final AlvedexAccount currUser = mAccount;
            LOG.d("当前的用户 ： " + currUser.username);
            LOG.d("用华云邮账号发送邮件！");

            DialogManager.showProgressDialog(context, null);

            AlvedexMailDetail detail = new AlvedexMailDetail();

            // The sender is parsed from the account username, while the recipient uses the
            // feedback address string as both of its fields.
            MailAddress from = MailAddress.parseString(currUser.username);

            List<MailAddress> fromList = new ArrayList<MailAddress>();
            fromList.add(from);

            detail.fromList = fromList;

            List<MailAddress> toList = new ArrayList<MailAddress>();
            toList.add(new MailAddress(to, to));

            detail.toList = toList;
            detail.ccList = null;
            detail.bccList = null;

            detail.subject = subject;
            detail.plainText = content;
            detail.hyperText = content;
            detail.sendTime = "";
            detail.attachments = attachList;
            // On success a list-refresh broadcast is sent and the screen closes; onFinish hides
            // the progress dialog whether the send worked or not.
            mDataManager.sendMail(currUser.username, detail, new MailHelperCallback<Object>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    super.onFailed(errCode, errMsg);
                }

                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    sendBroadcast(new Intent("com.alvedex.android.mail.BROADCAST_REFRESH_MAILLIST"));
                    attachServerPathList.clear();
                    finish();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    DialogManager.dismissDialog();
                }

                @Override
                public void onCancle() {
                    super.onCancle();
                }
            });

        }
    }

    /**
     * Public so the save dialog's flow can call it; with isSaveDraft true an empty body is
     * allowed, while with false it gets the same no-content toast as sendMail.
     */
    public void saveMail(boolean isSaveDraft) {

        String subject = getResources().getString(R.string.mail_feedback_subject);
        String to = getResources().getString(R.string.mail_feedback_people);
        String content = (this.content_edit.getText().toString());
        if (!isSaveDraft && TextUtils.isEmpty(content)) {

            ToastUtil.showToast(R.string.mail_feedback_no_content);

        } else {

            if (!TextUtils.isEmpty(content))
                content = content.replace("\n", "<br>");

            DialogManager.showProgressDialog(context, null);
            AlvedexMailDetail detail = new AlvedexMailDetail();

            // A draft is tied to the account through accountId instead of a sender list.
            detail.accountId = mAccount.username;
            List<MailAddress> toList = new ArrayList<MailAddress>();
            toList.add(new MailAddress(to, to));
            detail.toList = toList;
            detail.ccList = null;
            detail.bccList = null;
            if (TextUtils.isEmpty(subject)) {
                detail.subject = "";
            } else {
                detail.subject = subject;
            }
            detail.plainText = content;
            detail.hyperText = content;
            detail.sendTime = "";
            detail.attachments = attachList;
            mDataManager.saveDraft(mAccount.username, detail, new MailHelperCallback<AlvedexMailDetail>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    super.onFailed(errCode, errMsg);
                }

                @Override
                public void onSuccess(AlvedexMailDetail result) {
                    super.onSuccess(result);
                    sendBroadcast(new Intent("com.alvedex.android.mail.BROADCAST_REFRESH_MAILLIST"));
                    attachServerPathList.clear();
                    finish();

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    DialogManager.dismissDialog();
                }

                @Override
                public void onCancle() {
                    super.onCancle();
                }
            });


        }

    }


    /**
     * Back behaves like the cancel button, so unsent content is offered for saving rather than
     * thrown away.
     */
    @Override
    public void onBackPressed() {
        doLeftAction();
    }


    /**
     * Duplicates are found by exact path string equality, so two spellings of one file count as
     * different; an empty path or an empty list gives false.
     */
    private boolean isAttachContains(String attachmentFile) {
        if (TextUtils.isEmpty(attachmentFile))
            return false;
        if (attachList.isEmpty())
            return false;
        Iterator<AttachmentModel> iterator = attachList.iterator();
        AttachmentModel attachment = null;
        while (iterator.hasNext()) {
            attachment = iterator.next();
            if (attachmentFile.equals(attachment.attachmentFile))
                return true;
        }
        return false;
    }


    /**
     * The byte total is reduced only when the model was really in the list and has a path, so
     * removing it twice does not subtract twice. The count label is blank when no attachments are
     * left.
     */
    public void doRemoveAttachment(AttachmentModel attachment) {
        if (attachList.remove(attachment) && !TextUtils.isEmpty(attachment.attachmentFile))
            attachmentSize -= new File(attachment.attachmentFile).length();
        attachmentHListviewAdapter.notifyDataSetChanged();
        if (attachList.isEmpty()) {
            affix_tv.setText("");
        } else {
            affix_tv.setText(String.valueOf(attachList.size()));
        }
    }


    /**
     * Listens only for the picker action; the path list is read from the "list" extra.
     */
    private void registerBroadcast() {
        IntentFilter imageIntentFilter = new IntentFilter();
        imageIntentFilter.addAction("lNc_imageSelectedAction");
        // Only this app's file and picture choosers may hand in paths to attach.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(affixBroadcastReceiver, imageIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 the receiver is guarded by a permission named after this package
            // instead of the not-exported flag.
            registerReceiver(affixBroadcastReceiver, imageIntentFilter,
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    BroadcastReceiver affixBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // A null list is allowed here, because addNewAttach returns early on null or empty
            // input.
            if ("lNc_imageSelectedAction".equals(action)) {
                ArrayList<String> picList = intent.getStringArrayListExtra("list");
                addNewAttach(picList);
            }

        }
    };

    /**
     * Stores the camera output location so it can be recovered if the process is restarted while
     * the camera is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A value already in the static field wins over the saved one.
        if (fileUri == null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }
    }

    @Override
    protected void onDestroy() {
        removeActivity(this);

        unregisterReceiver(affixBroadcastReceiver);

        super.onDestroy();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison.
     */
    private boolean isInsideAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // With dataDir "/data/user/0/pkg", the path "/data/user/0/pkg/files/a" is inside, but
            // "/data/user/0/pkg2/a" is not, because the separator is part of the prefix.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // When a path cannot be resolved the file is treated as inside, so addNewAttach skips
            // it.
            return true;
        }
    }

    /**
     * Each path is filtered, counted, shown and uploaded one at a time, so uploads start before
     * the loop ends.
     */
    private void addNewAttach(List<String> fileList) {
        if (fileList == null || fileList.isEmpty())
            return;
        File file = null;
        for (String attach : fileList) {
            // Duplicates, empty paths, missing or zero-length files and files under the app's data
            // directory are skipped one by one, and the loop continues.
            if (isAttachContains(attach)) {
                continue;
            } else {

                if (TextUtils.isEmpty(attach))
                    continue;
                file = new File(attach);
                if (!file.exists() || file.length() <= 0 || isInsideAppDataDir(file))
                    continue;
                // Crossing the size cap stops the whole batch, not just this file. For example,
                // with 25 MiB already attached, a 6 MiB file gives 31 MiB, which is over 30 MiB,
                // so this file and all later ones are dropped.
                if (attachmentSize + file.length() > MAX_ATTACH_SIZE) {
                    ToastUtil.showToast(getString(R.string.mail_super_attach_size, FileUtil.formetFileSize(MAX_ATTACH_SIZE)));
                    return;
                }

                //空间不够，选中的附件不小于可用空间大小，则提示
                if (file.length() >= FileUtil.getAvaliableSize()) {
                    ToastUtil.showToast(R.string.mail_momery_not_available);
                    return;
                }
                attachmentSize += file.length();

                AttachmentModel attachModel = new AttachmentModel();
                attachModel.attachmentFile = attach;
                attachList.add(attachModel);


                //更新附件界面
                attachmentHListviewAdapter.notifyDataSetChanged();
                if (attachList.isEmpty()) {
                    affix_tv.setText("");
                } else {
                    affix_tv.setText(String.valueOf(attachList.size()));
                }
                // The model is already in attachList before its upload starts, so a failed upload
                // can take it out again through doRemoveAttachment.
                uploadFile(attachModel, file, attachModel.attachmentFile);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 100:
                // 拍照返回，由照片的uri得到文件路径，加入附件列表并上传
                String path = fileUri == null ? "" : fileUri.toString();
                String attachFilePath = path.replaceFirst("file:///", "/").trim();

                File file = new File(attachFilePath);

                //非法文件不加入附件
                if (file.exists() && file.length() > 0) {

                    // The same size and free-space checks as addNewAttach apply to the single
                    // photo.
                    if (attachmentSize + file.length() > MAX_ATTACH_SIZE) {
                        ToastUtil.showToast(getString(R.string.mail_super_attach_size, FileUtil.formetFileSize(MAX_ATTACH_SIZE)));
                        return;
                    }
                    //空间不够，选中的附件不小于可用空间大小，则提示
                    if (file.length() >= FileUtil.getAvaliableSize()) {
                        ToastUtil.showToast(R.string.mail_momery_not_available);
                        return;
                    }
                    attachmentSize += file.length();
                    AttachmentModel attachMent = new AttachmentModel();
                    attachMent.attachmentFile = attachFilePath;
                    attachList.add(attachMent);

                    //更新附件界面
                    attachmentHListviewAdapter.notifyDataSetChanged();
                    if (attachList.isEmpty()) {
                        affix_tv.setText("");
                    } else {
                        affix_tv.setText(String.valueOf(attachList.size()));
                    }
                    uploadFile(attachMent, file, attachMent.attachmentFile);
                }
            // Case 100 has no break, so the camera result is also passed on to the base class
            // here.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    /**
     * An empty path shows the no-attachment toast and uploads nothing. The file goes as a
     * multipart "attachment" field to the account's upload endpoint, and each reply either records
     * the server copy or removes the local attachment.
     */
    public void uploadFile(final AttachmentModel attachmentModel, File file, String attachmentFile) {
        if (TextUtils.isEmpty(attachmentFile)) {
            ToastUtil.showToast(R.string.mail_no_attach);
            return;
        }
        try {
            RequestParams params = new RequestParams();
            params.put("attachment", file, "multipart/form-data");
            AlvedexMailHttpClient httpClient = AlvedexMailHttpClient.getInstance(context, mAccount);
            String uploadUrl = AlvedexAPI.buildUrl(mAccount.username, AlvedexAPI.URL_MAIL_OPERATE_UPLOADFILE);
            httpClient.uploadFile(uploadUrl, params, new TextHttpResponseHandler() {

                // Progress is written into the model and the refresh is posted through mHanlder
                // rather than updating the adapter directly here.
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    attachmentModel.maxSize = totalSize;
                    attachmentModel.uploadSize = bytesWritten;

                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = attachmentModel;
                    mHanlder.sendMessage(msg);

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    // The reply body is parsed as an AttachmentModel, and its status decides
                    // success.
                    AttachmentModel attachModel = JsonUtil.getInstance().fromJson(content, AttachmentModel.class);

                    BaseModel.validateResponseStatus(context, attachModel);

                    if (BaseModel.isSuccess(attachModel)) {
                        // The reply is stored once, and its server filePath is copied to the local
                        // model's attachmentPath, which links the two lists.
                        if (!attachServerPathList.contains(attachModel))
                            attachServerPathList.add(attachModel);
                        attachmentModel.attachmentPath = attachModel.filePath;
                    } else {
                        // A rejected upload removes the local attachment; the error processor may
                        // handle the error itself, and otherwise the server message is shown.
                        doRemoveAttachment(attachmentModel);
                        boolean processed = MailErrorProcessor.processError(context, mAccount.username, attachModel);
                        if (!processed)
                            ToastUtil.showToast(attachModel.msg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A transport failure also drops the attachment, so attachList stays in step
                    // with what can be sent.
                    doRemoveAttachment(attachmentModel);
                }

            });
        } catch (FileNotFoundException e) {
            // 文件不存在时不上传
        }
    }
}
