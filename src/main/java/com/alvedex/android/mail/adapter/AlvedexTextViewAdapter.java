/*
 * Renders a mixed list of Strings, AlvedexTextItemData, contacts and mail accounts in one
 * 45dp-high text row. fillItemData checks the item's runtime type and applies the matching text
 * and decoration. Contacts get a mark on the row at selectedIndex, and accounts get position-based
 * backgrounds plus a provider icon. Items of any other type set no text and keep what the row view
 * already showed.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexTextItemData;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.MailAccountType;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;
import com.torrivia.android.basic.util.AppViewUtil;
import com.torrivia.android.basic.util.ConvertUtil;

import java.util.List;

public class AlvedexTextViewAdapter extends CommonAdapter<Object> {
    /**
     * Position of the contact row that shows the mark; -1, the default, marks none. Setting it
     * does not refresh the list, so callers need notifyDataSetChanged to see the change.
     */
    private int selectedIndex = -1;
    private Context context;

    public AlvedexTextViewAdapter(Context context, List<Object> data) {
        super(context, R.layout.alvedex_adapter_textview,data);
        this.context = context;

    }

    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }


    @Override
    protected void fillItemData(CommonViewHolder viewHolder, Object itemData, int position) {
        RelativeLayout layout = viewHolder.findViewById(R.id.content_layout);
        // Row height is forced to 45dp on each bind, converted to pixels for the device density.
        // Width wraps content.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                ConvertUtil.dp2px(context,45)));
        TextView content_tv = viewHolder.findViewById(R.id.content_tv);
        ImageView content_sign = viewHolder.findViewById(R.id.content_tv_sign);

        if (itemData instanceof String){
            content_tv.setText((String)itemData);
        }
        if (itemData instanceof AlvedexTextItemData){
            content_tv.setText(((AlvedexTextItemData)itemData).itemName);
        }
        if (itemData instanceof ContactsModel.Contacts){
            // Contacts without a full name fall back to their email.
            if (!TextUtils.isEmpty(((ContactsModel.Contacts)itemData).fullName)){
                content_tv.setText(((ContactsModel.Contacts)itemData).fullName);
            }else {
                content_tv.setText(((ContactsModel.Contacts)itemData).email);
            }
            // INVISIBLE rather than GONE keeps the mark's space, so text lines up whether or not a
            // row is selected.
            if (position == selectedIndex){
                content_sign.setVisibility(View.VISIBLE);
            }else {
                content_sign.setVisibility(View.INVISIBLE);
            }
        }
        if (itemData instanceof AlvedexAccount){
            // Account rows never show the mark, and GONE also removes its space.
            content_sign.setVisibility(View.GONE);

            // The background depends on where the row sits in the group: a single account gets
            // clickbg_0, the first of several clickbg_1, the last clickbg_2, and any row between
            // the plain one. With three accounts, positions 0, 1 and 2 get clickbg_1, clickbg and
            // clickbg_2.
            if (position ==0){
                if (this.getCount() == 1){
                    layout.setBackgroundResource(R.drawable.base_comm_white_clickbg_0);
                }else{
                    layout.setBackgroundResource(R.drawable.base_comm_white_clickbg_1);
                }
            }else if (position == mData.size() - 1) {
                layout.setBackgroundResource(R.drawable.base_comm_white_clickbg_2);
            }else {
                layout.setBackgroundResource(R.drawable.base_comm_white_clickbg);
            }


            if(!TextUtils.isEmpty(((AlvedexAccount)itemData).username)){
                content_tv.setText(((AlvedexAccount)itemData).username);
                // The left drawable follows the account's provider type, and the right one is
                // always the grey arrow. A type not listed here falls to default and sets neither.
                switch (((AlvedexAccount)itemData).mailType) {
                    case MailAccountType.Mail_HYY:
                        AppViewUtil.setTextDrawable(R.drawable.ml_hy, 0, R.drawable.ml_icon_grayright, 0, content_tv);
                        break;
                    case MailAccountType.Mail_QQ:
                        AppViewUtil.setTextDrawable(R.drawable.ml_qq, 0, R.drawable.ml_icon_grayright, 0, content_tv);
                        break;
                    case MailAccountType.Mail_163:
                        AppViewUtil.setTextDrawable(R.drawable.ml_icon_163, 0, R.drawable.ml_icon_grayright, 0, content_tv);
                        break;
                    case MailAccountType.Mail_126:
                        AppViewUtil.setTextDrawable(R.drawable.ml_icon_126, 0, R.drawable.ml_icon_grayright, 0, content_tv);
                        break;
                    case MailAccountType.Mail_139:
                        AppViewUtil.setTextDrawable(R.drawable.ml_icon_139, 0, R.drawable.ml_icon_grayright, 0, content_tv);
                        break;
                    case MailAccountType.Mail_OTHER:
                        AppViewUtil.setTextDrawable(R.drawable.ml_mail, 0, R.drawable.ml_icon_grayright, 0, content_tv);
                        break;
                    case MailAccountType.Mail_Hotmail:
                        AppViewUtil.setTextDrawable(R.drawable.ml_outlook, 0, R.drawable.ml_icon_grayright, 0, content_tv);
                        break;
                    case MailAccountType.Mail_Sina:
                        AppViewUtil.setTextDrawable(R.drawable.ml_sina, 0, R.drawable.ml_icon_grayright, 0, content_tv);
                        break;
                    case MailAccountType.Mail_Gmail:
                        AppViewUtil.setTextDrawable(R.drawable.ml_gmail, 0, R.drawable.ml_icon_grayright, 0, content_tv);
                        break;
                    default:
                        break;
                }
            }else{
                // Accounts without a username get only the arrow and a placeholder string from
                // resources.
                AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_grayright, 0, content_tv);
                content_tv.setText(context.getResources().getString(R.string.mail_no_username));
            }
        }
    }
}
