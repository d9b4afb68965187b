/*
 * Adapter for a bulletin's attachments, with one row per BulletinAttsEntity in the list given to
 * the constructor. getView inflates bulletin_item_attach only when no view can be reused and keeps
 * a ViewHolder in the view's tag, so findViewById runs once per row view. updateView then fills in
 * the icon, name and size.
 */
package com.alvedex.android.bulletin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.bulletin.R;
import com.alvedex.android.bulletin.bean.BulletinDetail;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.widget.base.CustomBaseAdapter;

import java.util.List;

/**
 * Rows of a bulletin's attachments: icon by suffix, name, and size (or "unavailable" for status -1).
 */
public class AttachAdapter extends CustomBaseAdapter<BulletinDetail.BulletinAttsEntity> {

    public AttachAdapter(Context context, List<BulletinDetail.BulletinAttsEntity> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A non-null convertView is a recycled row, and its tag is the ViewHolder set when it was
        // first inflated.
        if (convertView == null) {
            // Inflated with a null parent, so the layout params on the row layout's root are not
            // applied against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bulletin_item_attach, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateView(getItem(position));
        return convertView;
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvSize;

        ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.iv_bulletin_attach_icon);
            tvName = (TextView) view.findViewById(R.id.tv_bulletin_attach_name);
            tvSize = (TextView) view.findViewById(R.id.tv_bulletin_attach_size);
        }

        void updateView(BulletinDetail.BulletinAttsEntity attachment) {
            // The same file name chooses the icon and fills in the name text.
            ivIcon.setImageResource(FileUtil.getFileIcon(attachment.getFileName()));
            tvName.setText(attachment.getFileName());
            // Status -1 shows the unavailable label in place of the size. Every other status, 0
            // included, shows the formatted fileSize.
            if (attachment.getStatus() == -1) {
                tvSize.setText(R.string.bulletin_attach_unavailable);
            } else {
                tvSize.setText(FileUtil.formetFileSize(attachment.getFileSize()));
            }
        }
    }
}
