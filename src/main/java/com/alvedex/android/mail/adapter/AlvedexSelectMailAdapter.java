/*
 * Fills each row of a mail-provider picker with the icon resource and name taken from
 * SelectMailModel; CommonAdapter handles all list bookkeeping.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.model.SelectMailModel;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;

import java.util.List;

public class AlvedexSelectMailAdapter extends CommonAdapter<SelectMailModel> {


    public AlvedexSelectMailAdapter(Context context,List<SelectMailModel> data) {
        super(context,R.layout.alvedex_adapter_selectmail,data);
    }

    @Override
    protected void fillItemData(CommonViewHolder viewHolder, SelectMailModel itemData, int position) {
        ImageView selectmail_logo = viewHolder.findViewById(R.id.selectmail_logo);
        TextView username_label = viewHolder.findViewById(R.id.username_label);

        // mailIcon is used directly as a drawable resource id, so it must hold a valid R.drawable
        // value.
        selectmail_logo.setImageResource(itemData.mailIcon);
        username_label.setText(itemData.mailName);
    }

}
