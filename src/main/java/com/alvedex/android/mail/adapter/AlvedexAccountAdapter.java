/*
 * Binds mail accounts into fixed-height rows that show the username with a provider icon on the
 * left and a gray arrow on the right. The row background depends on position, so the rows read as
 * one grouped block: the first row, the last row, the middle rows and a lone row each get their
 * own drawable. The isAddAccount flag changes that choice, so on the add-email screen the first
 * and last rows use drawables that do not close the block. A row with an empty username shows a
 * placeholder string and no provider icon.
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
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.model.MailAccountType;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;
import com.torrivia.android.basic.util.AppViewUtil;
import com.torrivia.android.basic.util.ConvertUtil;

import java.util.List;

public class AlvedexAccountAdapter extends CommonAdapter<AlvedexAccount>{

	private int selectedIndex=-1;
	private boolean isAddAccount=false;//是否是添加邮箱界面
	private Context context;
	
	public AlvedexAccountAdapter(Context context, List<AlvedexAccount> dataSource) {
		super(context, R.layout.alvedex_adapter_textview, dataSource);
		this.context=context;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	public void setAddAccount(boolean isAddAccount) {
		this.isAddAccount = isAddAccount;
	}

	@Override
	protected void fillItemData(CommonViewHolder viewHolder,
			AlvedexAccount itemData, int position) {
		RelativeLayout layout=(RelativeLayout) viewHolder.findViewById(R.id.content_layout);
		// Forces every row to 45dp, converted to pixels for the screen density, while the width
		// wraps its content.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ConvertUtil.dp2px(context, 45));
		layout.setLayoutParams(params);
		TextView content_tv=(TextView)viewHolder.findViewById(R.id.content_tv);
		ImageView content_tv_sign=(ImageView)viewHolder.findViewById(R.id.content_tv_sign);
		// The sign image in the shared text-row layout is hidden on every row of this list.
		content_tv_sign.setVisibility(View.GONE);
		//设置背景
		if(position==0){//第一个
			// Example: with one account and isAddAccount false, the lone row gets clickbg_0. With
			// two accounts, row 0 gets clickbg_1 and row 1 reaches the last-row branch and gets
			// clickbg_2. A single row never reaches the last-row branch because position 0 is
			// tested first.
			if(getCount()==1&&!isAddAccount){
				layout.setBackgroundResource(R.drawable.base_comm_white_clickbg_0);
			}else{
				layout.setBackgroundResource(R.drawable.base_comm_white_clickbg_1);
			}
		}else if(position==mData.size()-1){//最后一个
			// On the add-account screen the last row uses the middle-row drawable instead of the
			// closing one.
			if(isAddAccount){
				layout.setBackgroundResource(R.drawable.base_comm_white_clickbg);
			}else{
				layout.setBackgroundResource(R.drawable.base_comm_white_clickbg_2);
			}
		}else{//中间的
			layout.setBackgroundResource(R.drawable.base_comm_white_clickbg);
		}
		
		if(!TextUtils.isEmpty(itemData.username)){
			content_tv.setText(itemData.username);
            // Picks the left icon from the provider type and keeps the gray arrow on the right.
            // Mail_OTHER gets the generic mail icon, and a type not listed here sets no drawables
            // at all.
            switch(itemData.mailType) {
                case MailAccountType.Mail_HYY:
                    AppViewUtil.setTextDrawable(R.drawable.ml_hy, 0, R.drawable.ml_icon_grayright,  0, content_tv);
                    break;
                case MailAccountType.Mail_QQ:
                    AppViewUtil.setTextDrawable(R.drawable.ml_qq, 0, R.drawable.ml_icon_grayright,  0, content_tv);
                    break;
                case MailAccountType.Mail_163:
                    AppViewUtil.setTextDrawable(R.drawable.ml_icon_163, 0, R.drawable.ml_icon_grayright,  0, content_tv);
                    break;
                case MailAccountType.Mail_126:
                    AppViewUtil.setTextDrawable(R.drawable.ml_icon_126, 0, R.drawable.ml_icon_grayright,  0, content_tv);
                    break;
                case MailAccountType.Mail_139:
                    AppViewUtil.setTextDrawable(R.drawable.ml_icon_139, 0, R.drawable.ml_icon_grayright,  0, content_tv);
                    break;
                case MailAccountType.Mail_OTHER:
                    AppViewUtil.setTextDrawable(R.drawable.ml_mail, 0, R.drawable.ml_icon_grayright,  0, content_tv);
                    break;
                case MailAccountType.Mail_Hotmail:
                    AppViewUtil.setTextDrawable(R.drawable.ml_outlook, 0, R.drawable.ml_icon_grayright,  0, content_tv);
                    break;
                case MailAccountType.Mail_Sina:
                    AppViewUtil.setTextDrawable(R.drawable.ml_sina, 0, R.drawable.ml_icon_grayright,  0, content_tv);
                    break;
                case MailAccountType.Mail_Gmail:
                    AppViewUtil.setTextDrawable(R.drawable.ml_gmail, 0, R.drawable.ml_icon_grayright,  0, content_tv);
                    break;
                default:
                    break;
            }

		}else{
            // With no username, the left icon is cleared, the arrow is kept, and the placeholder
            // string is shown.
            AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_grayright,  0, content_tv);
			content_tv.setText(context.getResources().getString(R.string.mail_no_username));
		}
	}

}
