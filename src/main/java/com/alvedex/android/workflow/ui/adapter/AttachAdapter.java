/*
 * Lists a case's attachments, one row each: a file-type icon chosen from the file name, the size
 * or a deleted marker, a creator/date/step line, and an operation icon. updateView stores the
 * bound attachment and its position in the row's holder. The icon's click listener reads those
 * stored values and passes them to the listener set through setOnOperBtnClickListenr. Whether the
 * icon is visible depends on the attachment's status, the adapter-wide deletable flag, the
 * attachment's own delete flag, the step key and the current user.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.widget.base.CustomBaseAdapter;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Attachment;
import com.alvedex.android.workflow.http.model.OAModel;
import com.alvedex.android.libs.util.TimeUtil;

import java.util.List;

public class AttachAdapter extends CustomBaseAdapter<Attachment> {
    /**
     * Used by the holders to read colours and strings and to get the current user from OAModel.
     */
    Context mContext;
    private boolean isDeleteAble = true;
    /**
     * While this is empty, the step-key rule in updateView never makes the operation icon visible.
     */
    private String mStepKey = "";
    public AttachAdapter(Context context,List<Attachment> list) {
        super(context, list);
        mContext = context;

    }

    /**
     * 设置是否允许删除附件，默认允许
     */
    public void setDeleteAble(boolean isDeleteAble){
        this.isDeleteAble = isDeleteAble;
    }

    /**
     * 用于判断当前用户是否有权限删除附件
     * @param stepKey
     */
    public void setStepKey(String stepKey){
        this.mStepKey = stepKey;
    }

    /**
     * Receives the attachment that was last bound to the clicked row, together with that row's
     * position.
     */
    public interface OnOperBtnClickListener{
        void onClick(Attachment attachment,int position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.oa_item_attach, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Attachment attachment = getItem(position);
        holder.updateView(attachment, position);

        return convertView;
    }

    class ViewHolder {
        View mView;
        ImageView mFileIv;
        TextView mFileNameTv;
        TextView mFileSizeTv;
        TextView mFileDesTv;
        ImageView mOperIV;
        Attachment mAttachment;
        int mPosition;

        ViewHolder(View view) {
            mView = view;
            mFileIv = (ImageView) view.findViewById(R.id.iv_file_icon);
            mFileNameTv = (TextView) view.findViewById(R.id.tv_file_name);
            mFileSizeTv = (TextView) view.findViewById(R.id.tv_file_size);
            mFileDesTv = (TextView) view.findViewById(R.id.tv_file_desc);
            mOperIV = (ImageView) view.findViewById(R.id.iv_oper);
            // Set once per inflated row. The attachment and position are read when the click
            // happens, so a recycled row reports whatever updateView bound last, and a click does
            // nothing while no listener is set.
            mOperIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnOperBtnClickListener != null)
                        mOnOperBtnClickListener.onClick(mAttachment, mPosition);
                }
            });
        }

        public void updateView(Attachment attachment, int position) {
            mAttachment = attachment;
            mPosition = position;
            mFileIv.setImageResource(FileUtil.getFileIcon(attachment.getFileName()));
            mFileNameTv.setText(attachment.getFileName());
            // Status -1 is treated as deleted. The size text is replaced by the deleted label in
            // orange, the operation icon is hidden, and the permission checks are skipped.
            if (mAttachment.getStatus() == -1) {
                mFileSizeTv.setText(R.string.attach_file_delete);
                mFileSizeTv.setTextColor(mContext.getResources().getColor(R.color.oa_orange_text_color));
                mOperIV.setVisibility(View.GONE);
            } else {
                mFileSizeTv.setText(FileUtil.formetFileSize(attachment.getFileSize()));
                mFileSizeTv.setTextColor(mContext.getResources().getColor(R.color.oa_secondary_text_color));

                // The icon shows when the adapter allows deletion and the attachment's own delete
                // flag is set. If either is false, the icon shows only when the current user
                // created the attachment and the step key is START_STEP or equals the attachment's
                // step key. Example: with mStepKey "START_STEP" and the user as creator, the icon
                // shows whatever the attachment's step is.
                if(isDeleteAble && attachment.getDeleteAtt()){
                    mOperIV.setVisibility(View.VISIBLE);
                }else {
                    String curUserId = OAModel.getInstance(mContext).getUser().getUserId();
                    if(!TextUtils.isEmpty(mStepKey) && (mStepKey.equals("START_STEP") || mStepKey.equals(attachment.getStepKey()))
                            && curUserId.equals(attachment.getCreatorId())){
                        mOperIV.setVisibility(View.VISIBLE);
                    }else {
                        mOperIV.setVisibility(View.GONE);
                    }
                }
            }
            // Filled in for every status, deleted ones included, from a string resource that takes
            // the creator name, the create time formatted by TimeUtil.formatMMDD and the step
            // name.
            mFileDesTv.setText(mContext.getResources().getString(R.string.attach_file_desc,
                    attachment.getCreatorFullName(), TimeUtil.formatMMDD(attachment.getCreateTime())
                    , attachment.getStepName()));
        }
    }

    /**
     * Null until setOnOperBtnClickListenr is called; the click handler checks for null before
     * calling it.
     */
    OnOperBtnClickListener mOnOperBtnClickListener;

    public void setOnOperBtnClickListenr(OnOperBtnClickListener listenr) {
        mOnOperBtnClickListener = listenr;
    }

}
