/*
 * A dialog that lists the given strings through an ArrayAdapter over dialog_list_item and reports
 * the tapped one. The constructors store the list before calling setupViews, since the adapter is
 * built there from it. A tap passes the item text and its position to OnListItemClickListener and
 * then closes the dialog.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.tt.R;

import java.util.List;

public class CustomerListContentDialog extends CustomerDialog implements
		AdapterView.OnItemClickListener {

	private OnListItemClickListener listItemClickListener;

	private Context context;

	private List<String> list;

	public void setListItemClickListener(
			OnListItemClickListener listItemClickListener) {
		this.listItemClickListener = listItemClickListener;
	}

	public CustomerListContentDialog(Context context, int Theme,
			List<String> list) {
		super(context, Theme);
		this.context = context;
		this.list = list;
		setupViews();
	}

	public CustomerListContentDialog(Context context,
			List<String> list) {
		super(context);
		this.context = context;
		this.list = list;
		setupViews();
	}

	private ListView listContent;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void setupViews() {
		super.setupViews();

		mDialogContentView = mInflater.inflate(R.layout.dialog_list_content,
				null);
		listContent = (ListView) mDialogContentView.findViewById(R.id.list_item);
		listContent.setOnItemClickListener(this);

		// Each row inflates dialog_list_item and puts its string into that row's dialog_content
		// TextView.
		ArrayAdapter arrayAdapter = new ArrayAdapter<String>(context,
				R.layout.dialog_list_item, R.id.dialog_content, list);

		listContent.setAdapter(arrayAdapter);

	}

	@Override
	public void setTitleText(String text) {
		super.setTitleText(text);

		TextView title = (TextView) mDialogContentView
				.findViewById(R.id.list_dialog_title);
		title.setVisibility(View.VISIBLE);
		title.setText(text);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a listener or a list, the tap is ignored and the dialog stays open.
		if (listItemClickListener == null || list == null
				|| position > list.size()) {
			return;
		}
		String text = list.get(position);
		listItemClickListener.itemClick(text, position);
		CustomerListContentDialog.this.dismiss();
	}

	public interface OnListItemClickListener {
		void itemClick(String text, int position);
	}
}
