/*
 * Base list adapter in which every row uses one layout. getView gets or reuses a CommonViewHolder,
 * then passes it with the row's item and position to the subclass's fillItemData. The list may be
 * null, and setDatas swaps it and refreshes the view.
 */
package com.torrivia.android.basic.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每行使用同一个布局，由子类在fillItemData中填充
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mData;
	protected int mItemLayoutResId;

	public CommonAdapter(Context context, int itemLayoutResId, List<T> dataSource) {
		this.mContext = context;
		this.mItemLayoutResId = itemLayoutResId;
		this.mData = dataSource;
	}

	public CommonAdapter(Context context, int itemLayoutResId) {
		this(context, itemLayoutResId, null);
	}

	public Context getContext() {
		return mContext;
	}

	public List<T> getDatas() {
		return mData;
	}

	/** 替换数据并刷新列表 */
	public void setDatas(List<T> dataSource) {
		this.mData = dataSource;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter built without data shows an empty list.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it is not stable when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder viewHolder = CommonViewHolder.get(mContext, convertView, parent, mItemLayoutResId);
		fillItemData(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	/**
	 * 填充一行的数据
	 */
	protected abstract void fillItemData(CommonViewHolder viewHolder, T itemData, int position);
}
