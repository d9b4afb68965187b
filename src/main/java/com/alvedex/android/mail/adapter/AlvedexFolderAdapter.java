/*
 * Renders a list of folders, one row each, showing the folder's display name as converted by
 * FolderTypeEnum.convertFolderName. A trailing icon on each row depends on two things: the
 * adapter's fixed viewType mode and each item's isSelected flag. Callers set isSelected on the
 * items and refresh the list themselves. doClearSelected resets every flag and redraws the list in
 * one call.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.torrivia.android.basic.common.CommonViewHolder;
import com.torrivia.android.basic.util.AppViewUtil;

import java.util.Iterator;
import java.util.List;

public class AlvedexFolderAdapter extends RoundCornerAdapter<AlvedexFolder> {

    /**
     * Values for the constructor's viewType. fillItemData only reacts to these two values; any
     * other value sets no drawable at all.
     */
    public static final int MOVE_MAIL_ADAPTER = 0;
    public static final int NEW_MAIL_NOTIFY_ADAPTER = 1;


    private int viewType;

    public AlvedexFolderAdapter(Context context, List<AlvedexFolder> dataSource, int viewType) {
        super(context, R.layout.alvedex_adapter_folder, dataSource);
        this.viewType = viewType;
    }

    @Override
    protected void fillItemData(CommonViewHolder viewHolder, AlvedexFolder itemData, int position) {
        TextView labelname_tv = viewHolder.findViewById(R.id.labelname_tv);
        labelname_tv.setText(FolderTypeEnum.convertFolderName(itemData.navName,getContext()));
        // In move mode, only a selected row shows an icon. The drawable is cleared explicitly on
        // unselected rows so a recycled row doesn't keep the previous row's icon.
        if (viewType == MOVE_MAIL_ADAPTER) {
            if (itemData.isSelected) {
                AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_right, 0, labelname_tv);
            } else {
                AppViewUtil.clearDrawable(labelname_tv);
            }
        } else if (viewType == NEW_MAIL_NOTIFY_ADAPTER) {
            if (itemData.isSelected) {
                AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_flide, 0, labelname_tv);
            } else {
                AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_flidegray, 0, labelname_tv);
            }
        }

    }

    /**
     * The refresh runs even when the list is null or empty, so the view is always redrawn after
     * the call.
     */
    public void doClearSelected() {
        if (mData != null && mData.size() > 0) {
            Iterator<AlvedexFolder> iterator = mData.iterator();
            while (iterator.hasNext()) {
                iterator.next().isSelected = false;
            }
        }
        this.notifyDataSetChanged();
    }
}
