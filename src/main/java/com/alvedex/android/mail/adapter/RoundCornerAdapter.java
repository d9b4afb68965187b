/*
 * Takes each row view built by the base adapter and gives it a background by its place in the
 * list: a lone row, the first row, the last row and the rows in between each get their own
 * drawable.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alvedex.android.mail.R;
import com.torrivia.android.basic.common.CommonAdapter;

import java.util.List;

public abstract class RoundCornerAdapter<T> extends CommonAdapter<T> {

    public RoundCornerAdapter(Context context, int itemLayoutResId, List<T> dataSource) {
        super(context, itemLayoutResId, dataSource);
    }

    public RoundCornerAdapter(Context context, int itemLayoutResId) {
        super(context, itemLayoutResId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertview = super.getView(position, convertView, parent);
        if (position == 0) {
            if(getCount() == 1){
                convertview.setBackgroundResource(R.drawable.base_comm_white_clickbg_0);
            }else{
                convertview.setBackgroundResource(R.drawable.base_comm_white_clickbg_1);
            }
        } else if (position > 0 && position == getCount() - 1) {
            convertview.setBackgroundResource(R.drawable.base_comm_white_clickbg_2);
        } else {
            convertview.setBackgroundResource(R.drawable.base_comm_white_clickbg);
        }
        return convertview;
    }
}
