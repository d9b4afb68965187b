/*
 * Shows a dialog with a single-choice list of strings and reports the checked row to a listener.
 * newInstance packs the title, the preselected index and a copy of the values into the arguments
 * Bundle, and onCreate reads them back into fields. getTitle and getContentView, overridden from
 * BaseDialog, supply the title and a ListView built from those fields. The button hooks read the
 * checked row from that ListView. The listener lives only in a field and not in the arguments, so
 * after the dialog is recreated it is null until setNoticeDialogListener is called again.
 */
package com.alvedex.android.libs.widget.dialog;

import aar.android.chinac.com.commlibs.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.widget.adapter.SingleChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

public class SingleListDialog extends BaseDialog {
    private String mTitle;
    private int mSelectIndex;
    private List<CharSequence> mValueList;
    /**
     * Keys shared by newInstance and onCreate; changing one without the other loses that argument.
     */
    private static final String BUNDLE_KEY_TITLE = "title";
    private static final String BUNDLE_KEY_SELECT_INDEX = "select index";
    private static final String BUNDLE_KEY_VALUE_LIST = "value list";

    private NoticeDialogListener mNoticeDialogListener;
    private ListView lvContent;
    private SingleChoiceAdapter mAdapter;
    private Context mContext;


    public void setNoticeDialogListener(NoticeDialogListener noticeDialogListener) {
        mNoticeDialogListener = noticeDialogListener;
    }

    /**
     * The values are copied into a fresh ArrayList because the Bundle stores only ArrayList, and a
     * null list becomes an empty one. A selectIndex of -1 means no row is checked at first.
     */
    public static SingleListDialog newInstance(String title, int selectIndex, List<CharSequence> valueList) {
        Bundle   args               = new Bundle();
        SingleListDialog singleListDialog = new SingleListDialog();
        args.putString(BUNDLE_KEY_TITLE, title);
        args.putInt(BUNDLE_KEY_SELECT_INDEX, selectIndex);

        ArrayList<CharSequence> valueArrayList = new ArrayList<>();
        if (valueList != null) {
            valueArrayList.addAll(valueList);
        }
        args.putCharSequenceArrayList(BUNDLE_KEY_VALUE_LIST, valueArrayList);

        singleListDialog.setArguments(args);
        return singleListDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for DensityUtil.dp2px and the adapter in getContentView.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mTitle = args.getString(BUNDLE_KEY_TITLE);
        // The -1 default matches the "no preselection" check in getContentView.
        mSelectIndex = args.getInt(BUNDLE_KEY_SELECT_INDEX, -1);
        mValueList = args.getCharSequenceArrayList(BUNDLE_KEY_VALUE_LIST);
    }

    @Override
    protected String getTitle() {
        return mTitle;
    }

    @Override
    protected View getContentView(FrameLayout parent) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        lvContent = (ListView) inflater.inflate(R.layout.lib_dialog_single_list, parent, false);

        int height;
        // Up to three rows wrap their content. With four or more rows the list is fixed at 200dp
        // converted to pixels and scrolls, so ten values still take 200dp.
        if (mValueList.size() <= 3) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            height = DensityUtil.dp2px(mContext, 200);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lvContent.setLayoutParams(layoutParams);
        // Single choice mode is what makes setItemChecked and getCheckedItemPosition track one
        // row.
        lvContent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mAdapter = new SingleChoiceAdapter(mContext, mValueList);
        lvContent.setAdapter(mAdapter);

        if (mSelectIndex != -1) {
            lvContent.setItemChecked(mSelectIndex, true);
        }
        return lvContent;
    }

    @Override
    protected void onDialogPositiveClick() {
        if (mNoticeDialogListener != null) {
            // With nothing checked, ListView.INVALID_POSITION is passed on together with an empty
            // string as the item.
            int checkedPosition = lvContent.getCheckedItemPosition();
            CharSequence item = "";
            if (checkedPosition != ListView.INVALID_POSITION) {
                item = (CharSequence) lvContent.getAdapter().getItem(checkedPosition);
            }
            mNoticeDialogListener.onDialogPositiveClick(getDialog(), checkedPosition, item);
        }
    }

    @Override
    protected void onDialogNegativeClick() {
        if (mNoticeDialogListener != null) {
            mNoticeDialogListener.onDialogNegativeClick(getDialog());
        }
    }

    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogInterface dialog, int which, CharSequence selectItem);

        void onDialogNegativeClick(DialogInterface dialog);
    }
}
