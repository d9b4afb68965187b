package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;

import java.util.List;

/**
 * Builds the folder menu. System folders (type "0") get localized names, fixed icons and counts;
 * other types are styled by their type code.
 */
public class AlvedexMenuAdapter extends CommonAdapter<AlvedexFolder> {
    private Context mContext;

    public AlvedexMenuAdapter(Context context,List<AlvedexFolder> data) {
        super(context, R.layout.alvedex_adapter_menview,data);
        mContext = context;
    }

    private String getItemName(Context context , int id){
        return mContext.getResources().getString(id);
    }


    /**
     * Hidden rows use INVISIBLE, not GONE, so the badge keeps its space and row text stays
     * aligned.
     */
    private void setCount(TextView unread_count_tv,int count){
        if(count>0){
            unread_count_tv.setVisibility(View.VISIBLE);
            unread_count_tv.setText(""+count);
        }else{
            unread_count_tv.setVisibility(View.INVISIBLE);
            unread_count_tv.setText("");
        }
    }

    @Override
    protected void fillItemData(CommonViewHolder viewHolder, AlvedexFolder itemData, int position) {

        ImageView menu_sign = viewHolder.findViewById(R.id.menuitem_sign);
        TextView menuitem_tv = viewHolder.findViewById(R.id.menuitem_tv);
        TextView unread_count_tv = viewHolder.findViewById(R.id.unread_count_tv);
        // Resets the shape color a recycled row may still carry from the label coloring below, and
        // drops any old image before this row picks its own.
        GradientDrawable gd = (GradientDrawable) menu_sign.getBackground();
        if(gd!=null){
            gd.setColor(Color.parseColor("#00000000"));
        }
        menu_sign.setImageBitmap(null);
        String name = itemData.navName;
        // If getFolderType returns null, folderType stays null, so neither the switch nor the
        // OTHER block runs and the icon stays cleared.
        FolderTypeEnum folderType = FolderTypeEnum.OTHER;

        if("0".equals(itemData.type)){
            folderType =   FolderTypeEnum.getFolderType(itemData.navName);
            if(folderType!=null){
                switch (folderType){
                    case INBOX:
                        name = getItemName(mContext, R.string.mail_menu_inbox);
                        menu_sign.setImageResource(R.drawable.ml_all);
                        setCount(unread_count_tv,itemData.unreadCount);
                        break;
                    case SENT:
                        name = getItemName(mContext, R.string.mail_menu_outbox);
                        menu_sign.setImageResource(R.drawable.ml_sent);
                        // Sent mail never shows a badge; drafts show their total count, not
                        // unread.
                        setCount(unread_count_tv,0);
                        break;
                    case DRAFTS:
                        name = getItemName(mContext, R.string.mail_menu_draft_box);
                        menu_sign.setImageResource(R.drawable.ml_draft);
                        setCount(unread_count_tv,itemData.totalCount);
                        break;
                    case TRASH:
                        name = getItemName(mContext, R.string.mail_menu_delete);
                        menu_sign.setImageResource(R.drawable.ml_delete);
                        break;
                    case SPAM:
                        name = getItemName(mContext, R.string.mail_menu_garbage);
                        menu_sign.setImageResource(R.drawable.ml_dustbin);
                        break;
                }
            }

        }
        // Non-system folders keep navName as their display name.
        menuitem_tv.setText(name);

        // Reached by non-system folders and by type "0" folders the enum maps to OTHER.
        if(folderType==FolderTypeEnum.OTHER){
            if(itemData.type.equals("0")){
                if(itemData.isContact()){
                    menu_sign.setImageResource(R.drawable.ml_linkman);
                }else{
                    menu_sign.setImageResource(R.drawable.ml_mailpush);

                }

            }else if(itemData.type.equals("1")){
                menu_sign.setImageResource(R.drawable.ml_mailpush);
                setCount(unread_count_tv,itemData.unreadCount);

            }else if(itemData.type.equals("2")||itemData.type.equals("3")){
                // The transfer folder is recognized by its display name matching the localized
                // string, so this test depends on the current locale.
                if(getItemName(mContext, R.string.mail_menu_trans_email).equals(name)){
                    menu_sign.setImageResource(R.drawable.ml_alert);
                    setCount(unread_count_tv,itemData.totalCount);

                }else{
                    if(!TextUtils.isEmpty(itemData.navColor)){
                        // setBackgroundResource replaces the background, so the shape is fetched
                        // again before it is tinted; a new GradientDrawable is made if none comes
                        // back.
                        menu_sign.setBackgroundResource(R.drawable.menu_sign_bg);
                        GradientDrawable bg = (GradientDrawable) menu_sign.getBackground();
                        if(bg==null){
                            bg = new GradientDrawable();
                            menu_sign.setBackgroundDrawable(bg);
                        }
                        bg.setColor(Color.parseColor("#"+itemData.navColor));
                    }
                }
            }else if(itemData.type.equals("4")){
                menu_sign.setImageResource(R.drawable.ml_replace);


            }
            else{
                if(itemData.type.equals("5")){
                    menu_sign.setImageResource(R.drawable.ml_mailpush);
                }else{
                    menu_sign.setImageResource(R.drawable.ml_mailpush);
                }
            }
        }


    }
}
