// Stand-in for the Android-PullToRefresh library fork (com.handmark.pulltorefresh.library): wraps the list's adapter so each row carries its swipe menu.
package com.handmark.pulltorefresh.library.internal.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/** Hands every call to the app's adapter; getView puts the row into a SwipeMenuLayout with the menu the creator builds. */
class SwipeMenuAdapter implements WrapperListAdapter {
    private final ListAdapter mAdapter;
    private final SwipeMenuXListView mList;

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuXListView list) {
        mAdapter = adapter;
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        View content = mAdapter.getView(position, layout == null ? null : layout.getContentView(), parent);
        SwipeMenuCreator creator = mList.getMenuCreator();
        if (layout == null || layout.getContentView() != content || layout.getCreator() != creator) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            SwipeMenu menu = null;
            if (creator != null) {
                // The new menu gets no view type here. The SwipeMenuListView library first sets
                // the row's item view type on the menu, so that one creator can build a different
                // menu for each type.
                menu = new SwipeMenu();
                creator.create(menu);
            }
            layout = new SwipeMenuLayout(content, menu, creator, mList);
        } else {
            layout.openBy(0);
        }
        layout.setPosition(position);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}
