/*
 * Base for list adapters backed by a mutable list. Subclasses supply getView, while the data
 * methods change mList and call notifyDataSetChanged so attached views refresh. Item ids are
 * simply positions.
 */
package com.alvedex.android.libs.widget.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A BaseAdapter over a list; changes through its methods refresh the view.
 */
public abstract class CustomBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;

    public CustomBaseAdapter(Context context) {
        this(context, null);
    }

    public CustomBaseAdapter(Context context, List<T> list) {
        mContext = context;
        // A null list is replaced by an empty ArrayList, so mList is never null. A list that is
        // passed in is stored by reference, so outside changes to it show only after
        // notifyDataSetChanged.
        mList = list == null ? new ArrayList<T>() : list;
    }

    /**
     * Returns the live list, so edits made through it skip notifyDataSetChanged.
     */
    public List<T> getData() {
        return mList;
    }

    public void setData(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void add(T item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    /** A null collection adds nothing. */
    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            mList.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first equal element, and an absent item still triggers a refresh.
     */
    public void remove(Object item) {
        mList.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(mList, comparator);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after sort or remove and are not stable across changes.
        return position;
    }
}
