/*
 * Shows mail folders by display name in one of two modes fixed at construction: picking a folder
 * to move mail into, or choosing folders for new-mail notification. Selection lives in each
 * AlvedexFolder's isSelected flag, which fillItemData reads and doClearSelected resets.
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

public class AlvedexRemindFolderAdapter extends RoundCornerAdapter<AlvedexFolder> {
    /**
     * Holds MOVE_MAIL_ADAPTER or NEW_MAIL_NOTIFY_ADAPTER. Any other value binds the name only and
     * leaves the row's drawable untouched.
     */
    private int viewType;
    public static final int MOVE_MAIL_ADAPTER = 0;
    public static final int NEW_MAIL_NOTIFY_ADAPTER = 1;
    private List<AlvedexFolder> list;

    public AlvedexRemindFolderAdapter(Context context, List<AlvedexFolder> dataSource,int type) {
        super(context, R.layout.alvedex_adapter_remind_folder,dataSource);
        viewType = type;
        list = dataSource;
    }

    @Override
    protected void fillItemData(CommonViewHolder viewHolder, AlvedexFolder itemData, int position) {
        TextView labelname_tv = viewHolder.findViewById(R.id.labelname_tv);
        // The shown text is navName after conversion by FolderTypeEnum with the current context,
        // not the raw name.
        labelname_tv.setText(FolderTypeEnum.convertFolderName(itemData.navName,getContext()));
        if(viewType == MOVE_MAIL_ADAPTER){
            if(itemData.isSelected){
                AppViewUtil.setTextDrawable(0,0, R.drawable.ml_icon_right,0,labelname_tv);
            }else{
                AppViewUtil.clearDrawable(labelname_tv);
            }
        }else if(viewType == NEW_MAIL_NOTIFY_ADAPTER){
            // In notify mode every row gets one of two icons, selected or not, instead of a mark
            // that appears and disappears.
            if(itemData.isSelected){
                AppViewUtil.setTextDrawable(0,0, R.drawable.ml_icon_flidegray,0,labelname_tv);
            }else{
                AppViewUtil.setTextDrawable(0,0, R.drawable.ml_icon_flide,0,labelname_tv);
            }
        }
    }

    /**
     * Clears the flag on every folder in the adapter's list and redraws. With an empty or null
     * list it only refreshes.
     */
    public void doClearSelected(){
        if(mData!=null && mData.size()>0) {
            for (Iterator iter = mData.iterator(); iter.hasNext(); ) {
                AlvedexFolder userLabel = (AlvedexFolder) iter.next();
                userLabel.isSelected = false;
            }
        }
        this.notifyDataSetChanged();
    }
}
