/*
 * Fills add-account list rows with an email type's icon and display name, taking both values
 * straight from each EmailType. Nothing is cached or tracked between binds.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.model.EmailType;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;

import java.util.List;

public class AlvedexEmailTypeAdapter extends CommonAdapter<EmailType> {

	public AlvedexEmailTypeAdapter(Context context,
			List<EmailType> dataSource) {
		super(context, R.layout.alvedex_activity_add_account_list_item, dataSource);
	}

	@Override
	protected void fillItemData(CommonViewHolder viewHolder,
			EmailType emailType, int position) {
		ImageView icon =(ImageView)viewHolder.findViewById(R.id.email_icon);
		TextView name=(TextView)viewHolder.findViewById(R.id.email_name);
		// icon is a drawable resource id, so it is set through setImageResource.
		icon.setImageResource(emailType.icon);
		name.setText(emailType.name);
	}
}
