/*
 * Shows a non-cancelable message dialog with an optional title, message, left icon and up to two
 * text buttons, and reports button taps to a NoticeDialogListener. Setters only store values until
 * onCreateDialog inflates the layout, finds the four TextViews and copies the stored values into
 * them through initData. Once the views exist, setMsg and setMsgLeftDrawable also write to them
 * directly. The title comes from setTitle or from the argument bundle written by newInstance, and
 * the setter wins. The icon is loaded through the Activity saved in onAttach.
 */
package com.alvedex.android.libs.widget.dialog;

import aar.android.chinac.com.commlibs.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * 提示对话框
 */
public class AlertMsgDialog extends DialogFragment {
    private static final String BUNDLE_KEY_TITLE = "title";

    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvNegative;
    private TextView mTvPositive;

    // 标题
    private String mTitle;
    private String mMsg;
    // 点击“取消”按钮，要显示的内容
    private String mNegativeText;
    // 点击“确定”按钮，要显示的内容
    private String mPositiveText;
    /**
     * Zero means no icon, and initData skips the drawable when the id is 0.
     */
    @DrawableRes
    private int mMsgLeftDrawableResId ;

    /**
     * Set in onAttach and used to load the icon drawable, so the icon can only be applied once the
     * fragment is attached.
     */
    private Activity mContext;
    
    // 接口回调
    private NoticeDialogListener mNoticeDialogListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // A title already given through setTitle takes precedence; the bundle title is read only
        // when mTitle is null or empty.
        if (TextUtils.isEmpty(mTitle) && getArguments() != null) {
            mTitle = getArguments().getString(BUNDLE_KEY_TITLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.lib_dialog_alert_msg, null);
        initView(rootView);
        initData();
       
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);

        Dialog dlg = builder.create();
        // The dialog and the fragment are both made non-cancelable, so back press and outside
        // touches do not close it; it closes only through a dismiss call, for example from the
        // listener.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);

        setCancelable(false);
        return dlg;
    }

    private void initView(View rootView) {
        mTvTitle = findViewById(rootView, R.id.tv_title);
        mTvContent = findViewById(rootView, R.id.tv_content);
        mTvNegative = findViewById(rootView, R.id.tv_negative);
        mTvPositive = findViewById(rootView, R.id.tv_positive);
    }

    protected void initData() {
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mMsg)) {
            mTvContent.setText(mMsg);
        }

        if(mMsgLeftDrawableResId != 0){
            setMsgLeftDrawableInternal(mMsgLeftDrawableResId);
        }

        // A button whose text is null or empty is hidden with GONE, so setting only positive text
        // gives a single-button dialog.
        if (!TextUtils.isEmpty(mNegativeText)) {
            mTvNegative.setText(mNegativeText);
            mTvNegative.setVisibility(View.VISIBLE);
        } else {
            mTvNegative.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mPositiveText)) {
            mTvPositive.setText(mPositiveText);
            mTvPositive.setVisibility(View.VISIBLE);
        } else {
            mTvPositive.setVisibility(View.GONE);
        }

        mTvNegative.setOnClickListener(mOnclickListener);
        mTvPositive.setOnClickListener(mOnclickListener);
    }

    /**
     * Routes taps by view id to the overridable onNegativeClick and onPositiveClick, so subclasses
     * can replace the behaviour.
     */
    View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_negative) {
                onNegativeClick();

            } else if (v.getId() == R.id.tv_positive) {
                onPositiveClick();
            }
        }
    };

    <T>T findViewById(View rootView, int id){
       // An unchecked cast to whatever type the caller's assignment infers; a wrong target type
       // fails with ClassCastException at the call site.
       return (T)rootView.findViewById(id);
    }

    /** 设置回调方法 */
    public void setNoticeDialogListener(NoticeDialogListener listener) {
        mNoticeDialogListener = listener;
    }

    /**
     * 构建实例
     */
    public static AlertMsgDialog newInstance(String title) {
        // The title travels in the fragment's arguments so it is kept when the fragment is
        // re-created; onCreate reads it back.
        Bundle args = new Bundle();
         DialogFragment singleListDialog = new AlertMsgDialog();
        args.putString(BUNDLE_KEY_TITLE, title);
        singleListDialog.setArguments(args);

        return (AlertMsgDialog)singleListDialog;
    }

    /** 设置回调方法 */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogInterface dialog);
        void onDialogNegativeClick(DialogInterface dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    public void setTitle(String title){
        this.mTitle = title;
    }

    public void setMsg(String msg){
        this.mMsg = msg;

        // Before onCreateDialog the view is null and the text is only stored for initData; after
        // that it is also written straight to the view.
        if(mTvContent != null){
            mTvContent.setText(msg);
        }
    }

    public void setMsgLeftDrawable(@DrawableRes int msgLeftDrawableResId){
        this.mMsgLeftDrawableResId = msgLeftDrawableResId;
        if(mTvContent != null){
            setMsgLeftDrawableInternal(mMsgLeftDrawableResId);
        }
    }

    private void setMsgLeftDrawableInternal(@DrawableRes int msgLeftDrawableResId){
        Drawable drawable = mContext.getResources().getDrawable(msgLeftDrawableResId);
        /// 这一步必须要做,否则不会显示.
        if(drawable != null){
            // setCompoundDrawables draws nothing without bounds, so the icon is fixed at 80 by 80
            // pixels with 8 pixels of padding before the text.
            drawable.setBounds(0, 0, 80, 80);
            mTvContent.setCompoundDrawablePadding(8);
            mTvContent.setCompoundDrawables(drawable, null, null, null);
        }
        // Applied even when the drawable is null, so the message text is centred vertically
        // whenever an icon id is set.
        mTvContent.setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setNegativeText(String negativeText){
        this.mNegativeText = negativeText;
    }

    public void setPositiveText(String positiveText){
        this.mPositiveText = positiveText;
    }

    protected String getTitle(){
        // Falls back to the library's default alert title string when no title was set.
        return TextUtils.isEmpty(mTitle) ? mContext.getString(R.string.lib_title_alert) : mTitle;
    }

    /**
     * The listener receives the fragment's Dialog. With no listener a tap does nothing, because
     * the buttons never dismiss on their own.
     */
    protected void onNegativeClick(){
        if (mNoticeDialogListener != null) {
            mNoticeDialogListener.onDialogNegativeClick(getDialog());
        }
    }

    protected void onPositiveClick(){
        if (mNoticeDialogListener != null) {
            mNoticeDialogListener.onDialogPositiveClick(getDialog());
        }
    }
}
