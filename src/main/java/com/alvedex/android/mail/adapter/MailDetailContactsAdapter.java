/*
 * Feeds a list of mail contacts into MailDetailContactsView rows, each showing a nickname and an
 * email. The list comes through setData rather than the constructor.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.data.AlvedexContacts;
import com.alvedex.android.mail.view.MailDetailContactsView;

import java.util.List;

public class MailDetailContactsAdapter extends BaseAdapter{

    Context mContext;
    LayoutInflater mInflater;

    List<AlvedexContacts> mContactsList;

    public MailDetailContactsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Reports zero until setData is called, so the list shows nothing before data arrives.
        return mContactsList == null ? 0 : mContactsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference without notifying the view. The caller must call
     * notifyDataSetChanged afterwards for the rows to update.
     */
    public void setData(List<AlvedexContacts> contactsList) {
        mContactsList = contactsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MailDetailContactsView view;


        // The layout's root must be a MailDetailContactsView, since both freshly inflated and
        // recycled rows are cast to it.
        view = (MailDetailContactsView) (convertView == null ?
                mInflater.inflate(R.layout.alvedex_activity_maildetail_contacts, null) : convertView);

        AlvedexContacts contacts = (AlvedexContacts) getItem(position);

        view.setNickName(contacts.nickName);
        view.setEmail(contacts.email);

        return view;
    }
}
