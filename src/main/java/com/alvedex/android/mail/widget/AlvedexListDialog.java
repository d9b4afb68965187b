/*
 * Shows a titled list of text items in a dialog and passes the chosen row to a listener before
 * closing. The caller sets the title and items with setTitleName and setContentList before
 * showing, because onCreate, run on the first show, builds the adapter over contentList and
 * applies the title. While the dialog exists the host activity's window is made partly
 * transparent, and dismissing restores it.
 */
package com.alvedex.android.mail.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.mail.R;

import java.util.ArrayList;
import java.util.List;

public class AlvedexListDialog extends Dialog implements AdapterView.OnItemClickListener {

    protected Activity context;
    private String titleName;
    private List<AlvedexListDialogAdapter.ListDialogItem> contentList;
    private ListView content_listview;
    private AlvedexListDialogAdapter textViewAdapter;
    private TextView titlename_tv;

    public AlvedexListDialog(final Activity context) {
        super(context, R.style.ML_Dialog);
        this.context = context;
        contentList = new ArrayList<AlvedexListDialogAdapter.ListDialogItem>();

        // 弹出时调暗宿主窗口，关闭时恢复
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // The host window is dimmed as soon as the dialog is constructed, not when it is shown;
        // only dismissal sets alpha back to 1.0.
        lp.alpha = 0.7f;
        context.getWindow().setAttributes(lp);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    /**
     * Copies the items into contentList, which the adapter shares; the adapter is not notified
     * here.
     */
    public void setContentList(final List<AlvedexListDialogAdapter.ListDialogItem> list) {
        contentList.clear();
        contentList.addAll(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alvedex_dialog_listview);
        titlename_tv = (TextView) findViewById(R.id.titlename_tv);
        content_listview = (ListView) findViewById(R.id.content_listview);
        content_listview.setOnItemClickListener(this);
        textViewAdapter = new AlvedexListDialogAdapter(context, contentList);
        content_listview.setAdapter(textViewAdapter);
        initDialogTileName();
    }

    private void initDialogTileName() {
        // 设置标题
        if (!TextUtils.isEmpty(titleName)) {
            titlename_tv.setText(titleName);
        }
        if (contentList.size() == 0) {
            textViewAdapter.notifyDataSetChanged();
        }
    }

    AdapterView.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        if (null != mOnItemClickListener) {
            mOnItemClickListener.onItemClick(adapterView, v, position, id);
        }
        // Dismisses after every item click, whether or not a listener is set.
        dismiss();
    }
}
