/*
 * Binds each starred contact to a row showing its full name and email address, leaving list
 * handling to CommonAdapter.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.model.ContactsModel;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;

import java.util.List;

public class AlvedexStarContactAdapter extends CommonAdapter<ContactsModel.Contacts> {

    public AlvedexStarContactAdapter(Context context, List<ContactsModel.Contacts> data) {
        super(context, R.layout.alvedex_adapter_starcontact,data);
    }

    @Override
    protected void fillItemData(CommonViewHolder viewHolder, ContactsModel.Contacts itemData, int position) {
        TextView contact_fullname = viewHolder.findViewById(R.id.contact_fullname);
        TextView contact_email = viewHolder.findViewById(R.id.contact_email);


        // Both fields are set on every bind with no fallback, so a null or empty full name shows
        // as blank text rather than the email.
        contact_fullname.setText(itemData.fullName);
        contact_email.setText(itemData.email);
    }

}
