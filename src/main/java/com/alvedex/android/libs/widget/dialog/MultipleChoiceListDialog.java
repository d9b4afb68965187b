/*
 * Shows a list of strings with checkboxes inside BaseDialog's frame and reports the checked
 * positions together with their strings. newInstance packs the title, the initially selected
 * indices and the values into the argument bundle, and onCreate unpacks them. getContentView
 * builds the ListView in multiple-choice mode and pre-checks the given indices. On confirm the
 * checked positions are read back from the ListView and passed with their item text to the
 * listener; cancel passes the Dialog. Neither button dismisses the dialog here.
 */
package com.alvedex.android.libs.widget.dialog;

import aar.android.chinac.com.commlibs.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.widget.adapter.MultipleChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选列表对话框
 */
public class MultipleChoiceListDialog extends BaseDialog {
    private static final String BUNDLE_KEY_TITLE = "title";
    private static final String BUNDLE_KEY_SELECT_INDEX_LIST = "select index list";
    private static final String BUNDLE_KEY_VALUE_LIST = "value list";

    private ListView lvContent;

    // 标题
    private String mTitle;
    /**
     * Separate from BaseDialog's mContext; onAttach sets both to the same Activity.
     */
    private Context mContext;
    // 默认选中的项
    private List<Integer> mSelectIndexList;
    private List<String> mValueList;
    // 接口回调
    private NoticeDialogListener mNoticeDialogListener;

    /**
     * 构建实例
     */
    public static MultipleChoiceListDialog newInstance(String title,
                                                       List<Integer> selectIndexList,
                                                       List<String> valueList) {
        Bundle args = new Bundle();
        MultipleChoiceListDialog fragment = new MultipleChoiceListDialog();
        args.putString(BUNDLE_KEY_TITLE, title);

        // Both lists are copied into ArrayLists for the Bundle; a null value list becomes an empty
        // list.
        ArrayList<Integer> selectIndexArrayList = new ArrayList<>();
        selectIndexArrayList.addAll(selectIndexList);
        args.putIntegerArrayList(BUNDLE_KEY_SELECT_INDEX_LIST, selectIndexArrayList);

        ArrayList<String> valueArrayList = new ArrayList<>();
        if (valueList != null) {
            valueArrayList.addAll(valueList);
        }
        args.putStringArrayList(BUNDLE_KEY_VALUE_LIST, valueArrayList);
        fragment.setArguments(args);

        return fragment;
    }

    /** 设置回调方法 */
    public void setNoticeDialogListener(NoticeDialogListener listener) {
        mNoticeDialogListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Reads the arguments written by newInstance. onCreate runs before onCreateDialog, so
        // getContentView sees these lists.
        mTitle = args.getString(BUNDLE_KEY_TITLE);
        mSelectIndexList = args.getIntegerArrayList(BUNDLE_KEY_SELECT_INDEX_LIST);
        mValueList = args.getStringArrayList(BUNDLE_KEY_VALUE_LIST);
    }

    @Override
    protected String getTitle() {
        return mTitle;
    }

    @Override
    protected View getContentView(FrameLayout parent) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        lvContent = (ListView)inflater.inflate(R.layout.lib_dialog_multiple_list, parent, false);

        int height;
        // Up to three items wrap their height, and more get a fixed 200 dp so the list scrolls
        // inside the dialog; for example, 3 items wrap and 4 items take DensityUtil.dp2px(200)
        // pixels.
        if (mValueList.size() <= 3) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            height = DensityUtil.dp2px(mContext, 200);
        }
        lvContent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        lvContent.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        lvContent.setAdapter(new MultipleChoiceAdapter(mContext, mValueList));

        for (Integer selectIndex : mSelectIndexList) {
            // Entries of -1 are skipped; every other index is checked as given.
            if (selectIndex != -1)
                lvContent.setItemChecked(selectIndex, true);
        }

        return lvContent;
    }

    @Override
    protected void onDialogPositiveClick() {
        // Without a listener, confirm does nothing.
        if (mNoticeDialogListener != null) {
            List<Integer> selectIndexList = new ArrayList();
            List<String> valueList = new ArrayList();

            // The array can keep positions that were checked and later unchecked with the value
            // false, so only true entries count. Keys come out in ascending order: if rows 0, 2
            // and then 1 are checked and 1 is unchecked again, the lists are [0, 2] and the
            // strings of items 0 and 2.
            SparseBooleanArray sparseBooleanArray = lvContent.getCheckedItemPositions();

            for (int i = 0; i < sparseBooleanArray.size(); ++i) {
                if (sparseBooleanArray.valueAt(i)) {
                    int key = sparseBooleanArray.keyAt(i);
                    selectIndexList.add(key);
                    // The text is the adapter item at that position, turned into a string with
                    // toString.
                    valueList.add(lvContent.getAdapter().getItem(key).toString());
                }
            }

            // Both lists are empty when nothing is checked.
            mNoticeDialogListener.onDialogPositiveClick(selectIndexList, valueList);
        }
    }

    @Override
    protected void onDialogNegativeClick() {
        if (mNoticeDialogListener != null) {
            mNoticeDialogListener.onDialogNegativeClick(getDialog());
        }
    }

    /** 设置回调方法 */
    public interface NoticeDialogListener {
        /**
         * The two lists have the same length, and entry i of one matches entry i of the other.
         */
        void onDialogPositiveClick(List<Integer> selectIndexList, List<String> valueList);

        void onDialogNegativeClick(DialogInterface dialog);
    }
}
