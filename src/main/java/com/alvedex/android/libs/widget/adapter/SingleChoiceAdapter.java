package com.alvedex.android.libs.widget.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Checkable rows for a single-choice ListView; getItem gives the row's text.
 */
public class SingleChoiceAdapter extends ArrayAdapter<CharSequence> {

    public SingleChoiceAdapter(Context context, List<CharSequence> items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }
}
