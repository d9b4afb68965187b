/*
 * Thin TreeListViewAdapter subclass that passes its list view, data and default expand level
 * straight to the parent with a fixed false flag. Its row view method returns the given
 * convertView unchanged.
 */
package com.alvedex.oatreeview.tree_view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.oatreeview.bean.Node;
import com.alvedex.oatreeview.bean.TreeListViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T>
{

	private final class ViewHolder
	{
		ImageView icon;
		TextView label;
	}

	public SimpleTreeAdapter(PullToRefreshListView mTree, Context context,
			List<T> datas, int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException
	{
		super(mTree, context, datas, defaultExpandLevel,false);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView,
			ViewGroup parent,boolean islastDepartUser)
	{
		// Returns the recycled view as is, so any row whose convertView is null gets null back.
		return convertView;
	}

}
