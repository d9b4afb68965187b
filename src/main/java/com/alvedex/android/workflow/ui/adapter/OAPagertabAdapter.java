/*
 * Subclass of PagertabAdapter that adds nothing: its only constructor passes the fragment manager,
 * fragments, titles and page icon resources straight to the superclass.
 */
package com.alvedex.android.workflow.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torrivia.android.basic.common.PagertabAdapter;

import java.util.List;

/**
 * 执行人选择界面的分页适配器（标题与图标，每页选中/未选中两个图标），即 PagertabAdapter
 */
public class OAPagertabAdapter extends PagertabAdapter {

    public OAPagertabAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles, List<Integer> pageRes) {
        super(fm, fragments, titles, pageRes);
    }
}
