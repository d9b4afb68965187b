/*
 * Binds menu rows, each with an icon, a label and an unread count taken from a ListItem. The count
 * is shown only when it is positive. ListItem is a plain data holder filled by callers; this
 * adapter reads only its imgRes, text and count fields.
 */
package com.alvedex.android.mail.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;

import java.util.List;

public class AlvedexInboxListAdapter extends CommonAdapter<AlvedexInboxListAdapter.ListItem> {

    Logger log = Logger.getLogger(AlvedexInboxListAdapter.class);

    public AlvedexInboxListAdapter(Context context, List<ListItem> dataSource) {
        super(context, R.layout.alvedex_adapter_menview, dataSource);
    }

    @Override
    protected void fillItemData(CommonViewHolder viewHolder, ListItem itemData, int position) {
        log.d("fillItemData:" + position + "  " + "nnn" + itemData.text);

        ImageView menu_sign = viewHolder.findViewById(R.id.menuitem_sign);
        TextView menuitem_tv = viewHolder.findViewById(R.id.menuitem_tv);
        TextView unread_count_tv = viewHolder.findViewById(R.id.unread_count_tv);
        menu_sign.setImageResource(itemData.imgRes);
        menuitem_tv.setText(itemData.text);

        // The text is set on both paths so a recycled row never keeps an old count. A count of
        // zero or less shows an empty string.
        if (itemData.count > 0) {
            unread_count_tv.setText(itemData.count + "");
        } else {
            unread_count_tv.setText("");
        }

    }

    /**
     * The type constants, account and data are carried for callers and are not read by this
     * adapter.
     */
    public static class ListItem {
        public static final int TYPE_ALLMAIL = 0;
        public static final int TYPE_MAIL = 1;
        public static final int TYPE_CONTRACT = 2;
        public static final int TYPE_TRANSATION = 3;
        public static final int TYPE_CLOUD = 4;

        public int type;
        public AlvedexAccount account;
        public String text;
        public int imgRes;
        public int count;
        public Object data;
    }
}
