package com.alvedex.android.libs.widget.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Checkable rows for a multiple-choice ListView; getItem gives the row's text.
 */
public class MultipleChoiceAdapter extends ArrayAdapter<String> {

    public MultipleChoiceAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_multiple_choice, items);
    }
}
