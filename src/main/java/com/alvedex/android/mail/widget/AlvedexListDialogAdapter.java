/*
 * Supplies the rows of AlvedexListDialog: each row is a 45dp-high text line showing one
 * ListDialogItem's text, and the item's id is reported as the row id. getView inflates a row only
 * when no view is given for reuse. It keeps the row's TextView in a ViewHolder stored as the
 * view's tag, so reused rows skip the view lookups.
 */
package com.alvedex.android.mail.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.torrivia.android.basic.util.ConvertUtil;

import java.util.List;

/**
 * Holds the list passed in, not a copy; AlvedexListDialog shares its contentList this way. A null
 * list gives zero rows.
 */
public class AlvedexListDialogAdapter extends BaseAdapter {

	List<ListDialogItem> mDataList;
	private Context context;

	public AlvedexListDialogAdapter(final Context mContext, final List<ListDialogItem> dataSource) {
        this.context = mContext;
		mDataList = dataSource;
	}

	@Override
	public ListDialogItem getItem(final int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public long getItemId(final int position) {
		// The row id comes from the item, so item click listeners receive the id given in
		// ListDialogItem, not the position.
		return getItem(position).id;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder vh;
		if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(this.context);
            convertView = mInflater.inflate(R.layout.alvedex_adapter_textview, null);
			convertView.setTag(this);

            RelativeLayout contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
            // Fixes the row height at 45dp, converted to pixels for the device; the width wraps
            // the content.
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ConvertUtil.dp2px(context, 45)));
            TextView content_tv = (TextView) convertView.findViewById(R.id.content_tv);

            vh = new ViewHolder();
            vh.contentTv = content_tv;
			// Replaces the tag set just above, so getTag below yields the ViewHolder.
			convertView.setTag(vh);
        }
        vh = (ViewHolder) convertView.getTag();
		ListDialogItem item = getItem(position);
        vh.contentTv.setText(item.text);
		return convertView;
	}

	class ViewHolder {
		TextView contentTv;
	}

	public static class ListDialogItem {
		public String text;
		public long id;

		public ListDialogItem(final String text, final long id) {
			this.text = text;
			this.id = id;
		}
	}
}
