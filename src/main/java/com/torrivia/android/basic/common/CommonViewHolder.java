/*
 * Wraps one inflated row view and stores itself as that view's tag. A recycled view therefore
 * returns the same holder, and child views are cached by id after their first lookup.
 */
package com.torrivia.android.basic.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用ViewHolder：缓存一行布局中查找过的控件
 */
public class CommonViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 复用convertView上的ViewHolder，没有则新建
	 */
	public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// Reuse assumes convertView came from the same layout, because layoutId is not compared. A
		// view whose tag is not a holder is ignored and a new row is inflated.
		if (convertView != null && convertView.getTag() instanceof CommonViewHolder) {
			return (CommonViewHolder) convertView.getTag();
		}
		return new CommonViewHolder(context, parent, layoutId);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int viewId) {
		// A child that was not found is stored as null, which reads as uncached, so it is looked
		// up again on every call.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}
}
