/*
 * Binds mail accounts into account-menu rows, each with a provider logo, the username, and a
 * right-hand mark on the default account. Unlike the text-row adapter, any type that is not
 * matched falls back to the generic mail logo. The mark is set or cleared on every bind, so a
 * recycled row does not keep the state from its previous account.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.model.MailAccountType;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;
import com.torrivia.android.basic.util.AppViewUtil;

import java.util.List;

public class AlvedexAccountMenuAdapter extends CommonAdapter<AlvedexAccount> {

    public AlvedexAccountMenuAdapter(Context context, List<AlvedexAccount> dataSource) {
        super(context, R.layout.alvedex_adapter_accountmenu, dataSource);
    }

    @Override
    protected void fillItemData(CommonViewHolder viewHolder, AlvedexAccount itemData, int position) {
        Log.d("ACCOUNT", "position:" + position + "  name:"+itemData.username+" default:"+itemData.isDefault);
        ImageView mailLogo = (ImageView)viewHolder.findViewById(R.id.mail_logo_iv);
        TextView mailaccount_tv = (TextView)viewHolder.findViewById(R.id.mailaccount_tv);
        mailaccount_tv.setText(itemData.username);
        // Maps the provider type to a logo. Mail_OTHER has no case of its own and reaches the
        // default generic icon, like any unknown type.
        switch(itemData.mailType) {
            case MailAccountType.Mail_HYY:
                mailLogo.setImageResource(R.drawable.ml_hy);
                break;
            case MailAccountType.Mail_QQ:
                mailLogo.setImageResource(R.drawable.ml_qq);
                break;
            case MailAccountType.Mail_163:
                mailLogo.setImageResource(R.drawable.ml_icon_163);
                break;
            case MailAccountType.Mail_126:
                mailLogo.setImageResource(R.drawable.ml_icon_126);
                break;
            case MailAccountType.Mail_139:
                mailLogo.setImageResource(R.drawable.ml_icon_139);
                break;
            case MailAccountType.Mail_Hotmail:
                mailLogo.setImageResource(R.drawable.ml_outlook);
                break;
            case MailAccountType.Mail_Sina:
                mailLogo.setImageResource(R.drawable.ml_sina);
                break;
            case MailAccountType.Mail_Gmail:
                mailLogo.setImageResource(R.drawable.ml_gmail);
                break;
            default:
                mailLogo.setImageResource(R.drawable.ml_mail);
                break;
        }
        // Passing 0 for every drawable clears the mark, so a recycled row that last showed the
        // default account does not keep its check.
        if(itemData.isDefault){
            AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_right,  0, mailaccount_tv);
        }else{
            AppViewUtil.setTextDrawable(0, 0, 0,  0, mailaccount_tv);
        }
    }

}
