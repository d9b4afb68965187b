/*
 * Shows a workflow form's attachments in a ListView hosted inside a PullDownView, and lets the
 * user open each entry or delete it through a bottom popup menu. mAttachmentList feeds the
 * AttachAdapter, while mUploadAttachmentList separately tracks entries added through
 * addAttachment. addAttachment and removeAttachment keep both lists and the view's visibility in
 * step. setStepKey and setDeleteAble pass permission context to the adapter, and one step-key and
 * creator test gates both haveUpload and opening a file. A row's operation button stores its
 * attachment in the shared MenuListener before showing the menu, so a menu click acts on the
 * attachment chosen last.
 */
package com.alvedex.android.workflow.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvedex.android.libs.file.filetransfer.AbsFileModel;
import com.alvedex.android.libs.helper.JumpHelper;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IHandleCanceller;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.BottomPopupMenu;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Attachment;
import com.alvedex.android.workflow.file.AttachFile;
import com.alvedex.android.workflow.file.OAFileDetailActivity;
import com.alvedex.android.workflow.http.model.OAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.alvedex.android.workflow.manager.OADialogManager;
import com.alvedex.android.workflow.ui.adapter.AttachAdapter;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * Description:附件列表
 *******************************************************************************/
public class AttachmentListView extends PullDownView{

    /**
     * Button labels for the bottom popup menu; MenuListener.onClick compares the btnResId it
     * receives against string resource ids such as this one to pick the action.
     */
    public static final int[] BTN_POP = new int[]{
            R.string.btm_btn_delete
    };

    private Context mContext;

    private ListView mAttachListView;
    private AttachAdapter mAttachAdapter;
    /**
     * The list the adapter shows; setData swaps in the caller's list object itself, so later adds
     * and removes here change that same list.
     */
    List<com.alvedex.android.workflow.bean.Attachment> mAttachmentList;  // 所有附件
    /**
     * Holds only attachments passed to addAttachment, not those given through setData;
     * removeAttachment drops entries from it as well.
     */
    List<com.alvedex.android.workflow.bean.Attachment> mUploadAttachmentList;  // 新增的附件信息
    private BottomPopupMenu mPopupMenu;

    // 是否可以删除附件
    private boolean isDeleteAble = false;

    // 当前节点Key
    private String mCurStepKey = "";

    public AttachmentListView(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mAttachmentList = new ArrayList<>();
        mUploadAttachmentList = new ArrayList<>();
        // Inflated with a null parent, so the inflater does not attach the ListView; it is handed
        // to PullDownView through addChildrenView instead.
        mAttachListView = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.oa_widget_attachment_list, null);
        mAttachListView.setOnItemClickListener(mOnItemClickListener);
        // The adapter starts on the initial empty list; setData later passes the new list to the
        // adapter, because replacing the field alone would leave the adapter on the old list.
        mAttachAdapter = new AttachAdapter(getContext(), mAttachmentList);
        mAttachAdapter.setOnOperBtnClickListenr(mOnOperBtnClickListener);
        mAttachListView.setAdapter(mAttachAdapter);
        addChildrenView(mAttachListView);
        mPopupMenu = new BottomPopupMenu(context);
        mPopupMenu.setButtons(BTN_POP);
        // One MenuListener instance serves every row, so it must be given the target attachment
        // before the menu is shown.
        mPopupMenu.setOnButtonClickListenerClick(menuListenr);
    }

    /**
     * A null or empty list hides the whole view and leaves the previous list and adapter data as
     * they were; a non-empty list replaces the shown data and makes the view visible.
     */
    public void setData(List<Attachment> attachmentList) {
        if (attachmentList != null && attachmentList.size() > 0) {
            mAttachmentList = attachmentList;
            mAttachAdapter.setData(mAttachmentList);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Stored here and forwarded to the adapter, which decides per row whether deletion is offered.
     */
    public void setDeleteAble(boolean isDeleteAble) {
        this.isDeleteAble = isDeleteAble;
        mAttachAdapter.setDeleteAble(isDeleteAble);
    }

    public void setStepKey(String stepKey) {
        this.mCurStepKey = stepKey;
        mAttachAdapter.setStepKey(stepKey);
    }

    /**
     * The new attachment goes to index 0 so it shows at the top; the view is made visible again in
     * case an empty list had hidden it, then expand() is called.
     */
    public void addAttachment(Attachment att) {
        mUploadAttachmentList.add(att);
        mAttachmentList.add(0, att);
        mAttachAdapter.notifyDataSetChanged();
        setVisibility(VISIBLE);
        expand();
    }

    /**
     * Removes by equals from both lists; when the last shown attachment goes, the view is hidden,
     * the same state setData gives for an empty list.
     */
    public void removeAttachment(Attachment att) {
        mUploadAttachmentList.remove(att);
        mAttachmentList.remove(att);
        mAttachAdapter.notifyDataSetChanged();
        if (mAttachmentList.size() == 0) {
            setVisibility(GONE);
        }
    }

    /**
     * Returns true when the list is non-empty and either the current step is START_STEP, or at
     * least one attachment was created by the logged-in user at the current step. For example,
     * with step key S2, an attachment with step key S2 and the user's id gives true, while one
     * from step S1 does not.
     */
    public boolean haveUpload() {
        boolean isHaveUpload = false;

        // 别人的附件 自己没法删除 需要做判断
        if (mAttachmentList.size() > 0) {
            // The user id is read once before the loop and compared with each attachment's creator
            // id.
            String curId = OAModel.getInstance(getContext()).getUser().getUserId();
            for (com.alvedex.android.workflow.bean.Attachment att : mAttachmentList) {
                // At START_STEP the first attachment already passes, so the loop ends on its first
                // pass.
                if ("START_STEP".equals(mCurStepKey)) {
                    isHaveUpload = true;
                    break;
                } else if (att.getStepKey().equals(mCurStepKey) && curId.equals(att.getCreatorId())) {
                    isHaveUpload = true;
                    break;
                }
            }
        }
        return isHaveUpload;
    }

    /**
     * Stores the tapped row's attachment in menuListenr before showing the menu, because the
     * popup's callback carries only the button id.
     */
    AttachAdapter.OnOperBtnClickListener mOnOperBtnClickListener = new AttachAdapter.OnOperBtnClickListener() {
        @Override
        public void onClick(com.alvedex.android.workflow.bean.Attachment attachment, int position) {
            menuListenr.setAttachment(attachment);
            mPopupMenu.show();
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // getItem returns Object, so the cast relies on the adapter holding Attachment
            // entries.
            com.alvedex.android.workflow.bean.Attachment attachment = (com.alvedex.android.workflow.bean.Attachment) mAttachAdapter.getItem(pos);
            // 未上传完成时,点击暂无效果
            if (attachment.getStatus() != -1) {
                // 没有权限查看(只允许当前节点的创建者查看)
                if (!attachment.getDownloadAtt()) {
                    // Without download permission, the file opens only at START_STEP or for the
                    // attachment's creator at the attachment's own step, the same test haveUpload
                    // applies; otherwise a toast is shown and nothing opens.
                    String curId = OAModel.getInstance(getContext()).getUser().getUserId();
                    if (!("START_STEP".equals(mCurStepKey) || (attachment.getStepKey().equals(mCurStepKey)
                            && curId.equals(attachment.getCreatorId())))) {
                        ToastUtil.show(getContext(), R.string.attach_file_unable_read);
                        return;
                    }
                }
                Intent goAttDetail = new Intent(getContext(), OAFileDetailActivity.class);
                // The attachment is converted to a file model with an empty first argument and
                // passed as the fileModel extra to OAFileDetailActivity.
                goAttDetail.putExtra("fileModel", AttachFile.convert("", attachment));
                getContext().startActivity(goAttDetail);
            }
        }
    };

    MenuListener menuListenr = new MenuListener();

    /**
     * Maps popup button ids to actions on the attachment last given through setAttachment;
     * mAttachment stays set between menu shows.
     */
    class MenuListener implements BottomPopupMenu.IOnButtonClickListener{

        com.alvedex.android.workflow.bean.Attachment mAttachment;

        public void setAttachment(com.alvedex.android.workflow.bean.Attachment att) {
            mAttachment = att;
        }

        @Override
        public void onClick(int btnResId, View btn) {
            if (btnResId == R.string.lib_file_detail_btn_save_to_cloud_disk) {
                // 保存至企业云盘
                saveToCloudDisk(mAttachment);
            } else if (btnResId == R.string.lib_file_detail_btn_send_by_mail) {
                //通过邮件发送
                sendByMail(mAttachment);
            } else if (btnResId == R.string.lib_file_detail_btn_send_to_contact) {
                // 发送给IM联系人
                sendToContact(mAttachment);
            } else if (btnResId ==  R.string.btm_btn_delete)  {
                // 删除附件
                deleteFile(mAttachment);
            }
        }

        /**
         * 保存至企业云盘
         * @param attachment
         */
        private void saveToCloudDisk(com.alvedex.android.workflow.bean.Attachment attachment) {
            // Wraps the single attachment in a one-item list because JumpHelper.saveToCloudDisk
            // takes a list of file models.
            ArrayList<AbsFileModel> fileModelList = new ArrayList<AbsFileModel>();
            fileModelList.add(AttachFile.convert("", attachment));
            JumpHelper.saveToCloudDisk(mContext, fileModelList);
        }

        /**
         * 发送至邮件
         * TODO
         * @param attachment
         */
        private void sendByMail(com.alvedex.android.workflow.bean.Attachment attachment) {
            ToastUtil.show(mContext, "send by mail").show();
        }

        /**
         * 通过IM发送给联系人
         * TODO
         * @param attachment
         */
        private void sendToContact(com.alvedex.android.workflow.bean.Attachment attachment) {
            ToastUtil.show(mContext, "send to contact").show();
        }

        /**
         * 删除附件
         * @param att
         */
        private void deleteFile(com.alvedex.android.workflow.bean.Attachment att) {
            // Starts the delete request by attachment id; the returned handle is registered with
            // the hosting screen when that screen implements IHandleCanceller.
            IDataRequestHandle deletedFileHandle = OARetryModel.getInstance(mContext).deletedFile(att.getAttId(),
                    new CallbackBaseImpl<Integer>() {

                        @Override
                        public void onStart() {
                            // A progress dialog is shown while the request runs and is dismissed
                            // in onFinish.
                            OADialogManager.showProgressDialog(mContext, "");
                        }

                        @Override
                        public void onFinish() {
                            OADialogManager.dismissDialog();
                        }

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onSuccess(Integer res) {
                            // A result of -1 is treated as failure and keeps the attachment; any
                            // other value removes it from both lists, which may hide the view, and
                            // shows the success toast.
                            if (res.intValue() != -1) {
                                removeAttachment(att);
                                ToastUtil.show(mContext, R.string.msg_file_delete_success);
                            } else {
                                ToastUtil.show(mContext, R.string.msg_file_delete_failed);
                            }
                        }

                        @Override
                        public void onSuccess(Integer res, int page, boolean isLastPage) {
                        }

                        @Override
                        public void onFailed(int errcode, String errMsg) {
                            // The generic delete-failed toast is shown first; ErroCodeProcess then
                            // gets the code, and if it reports the error as not processed, the raw
                            // message is shown as a second toast.
                            ToastUtil.show(mContext, R.string.msg_file_delete_failed);
                            boolean isProcessed = ErroCodeProcess.process((Activity)mContext, errcode, errMsg);
                            if (!isProcessed) {
                                ToastUtil.show(mContext, errMsg);
                            }
                        }
                    });

			/* 处理在http请求在activity finish后还会callback的问题 */
            if (mContext instanceof IHandleCanceller) {
                ((IHandleCanceller) mContext).putHandleToMap(
                        "deletedFileHandle", deletedFileHandle);
            }

        }

    }

}
