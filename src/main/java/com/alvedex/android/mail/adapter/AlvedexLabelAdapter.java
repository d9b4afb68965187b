/*
 * Binds each label to a row showing a colour swatch, the label name and a mark when the label is
 * selected. The superclass handles the layout and the list itself.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.torrivia.android.basic.common.CommonViewHolder;
import com.torrivia.android.basic.util.AppViewUtil;

import java.util.List;

public class AlvedexLabelAdapter extends RoundCornerAdapter<AlvedexFolder> {

    private List<AlvedexFolder> dataSource;

    public AlvedexLabelAdapter(Context context,List<AlvedexFolder> data) {
        super(context, R.layout.alvedex_adapter_label,data);
        this.dataSource = data;
    }

    @Override
    protected void fillItemData(CommonViewHolder viewHolder, AlvedexFolder userLabel, int position) {
        LinearLayout parentLayout = viewHolder.findViewById(R.id.parent);
        TextView labelname_tv = viewHolder.findViewById(R.id.labelname_tv);
        ImageView label_color = viewHolder.findViewById(R.id.label_color);
        // navColor is stored without the leading '#', so "FF8800" becomes "#FF8800".
        // Color.parseColor throws IllegalArgumentException for anything that is not 6 or 8 hex
        // digits. A null or empty value falls back to transparent, so the swatch is reset on every
        // bind.
        if (!TextUtils.isEmpty(userLabel.navColor)) {
            label_color.setBackgroundColor(Color.parseColor("#"+userLabel.navColor));
        } else {
            label_color.setBackgroundColor(Color.TRANSPARENT);
        }
        labelname_tv.setText(userLabel.navName);
        if(userLabel.isSelected){
            AppViewUtil.setTextDrawable(0,0, R.drawable.ml_icon_right,0,labelname_tv);
        }else{
            AppViewUtil.clearDrawable(labelname_tv);
        }
    }
}
