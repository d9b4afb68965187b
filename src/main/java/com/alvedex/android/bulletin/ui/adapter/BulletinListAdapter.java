/*
 * Row views for the bulletin list. Unlike AttachAdapter, it keeps no holder and looks up the three
 * views on every getView. A recycled row is refilled in full, including the unread dot, so nothing
 * from its previous bulletin remains.
 */
package com.alvedex.android.bulletin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvedex.android.bulletin.R;
import com.alvedex.android.bulletin.bean.BulletinDetail;
import com.alvedex.android.libs.util.TimeUtil;
import com.alvedex.android.libs.widget.base.CustomBaseAdapter;

/**
 * Rows of the bulletin list: subject, publisher and time, and a dot while unread.
 */
public class BulletinListAdapter extends CustomBaseAdapter<BulletinDetail> {

    public BulletinListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bulletin_item_list, null);
        }
        // Rows come from the adapter's data, which BulletinListActivity fills page by page.
        BulletinDetail bulletin = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_bulletin_item_subject)).setText(bulletin.getSubject());
        ((TextView) convertView.findViewById(R.id.tv_bulletin_item_info)).setText(mContext.getString(
                R.string.bulletin_format_publish_info, bulletin.getPublisher(),
                TimeUtil.format(bulletin.getPublishTime(), "yyyy-MM-dd HH:mm")));
        // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows have the same
        // layout.
        convertView.findViewById(R.id.v_bulletin_item_unread).setVisibility(bulletin.isRead() ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
