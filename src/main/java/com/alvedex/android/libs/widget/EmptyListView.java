/*
 * Attaches a hint view to a ListView, which the list shows in its own place whenever its adapter
 * is empty.
 */
package com.alvedex.android.libs.widget;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/**
 * DESC: 空数据提示
 */
public class EmptyListView {
    /**
     * 设置去没有数据时候提示的视图
     * @param listView
     */
    public static void setEmptyViewInternal(Context context,ListView listView, @StringRes int alert){
        // The list must already sit in a parent ViewGroup; each call adds one more hint view to
        // that parent.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.lib_empty_list, null);
        TextView txt = (TextView)emptyView.findViewById(R.id.tv_warn_msg);
        txt.setText(alert);
        //关键点：才用一个emptyView,是不可以显示的，需要先忽略
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }
}
