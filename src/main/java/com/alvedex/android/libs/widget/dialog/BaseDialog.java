/*
 * Provides a template for dialogs made of a title, a subclass-supplied content view and confirm
 * and cancel text buttons in one shared layout. onCreateDialog inflates the layout, fills the
 * title from getTitle and the content frame from getContentView, then wires the two buttons to the
 * abstract positive and negative hooks. getTitle and getContentView are called during
 * onCreateDialog, so any state they read must be set earlier, for example in onCreate or through
 * setters before showing. Neither button dismisses the dialog by itself; subclasses decide in
 * their hooks.
 */
package com.alvedex.android.libs.widget.dialog;

import aar.android.chinac.com.commlibs.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 弹框基类，使用弹框分为两部分，(1) 子需要重写标题栏
 * 2.Dialog的内容组件，子类只需要返回Dialog的内容组件
 *
 *
 * @see android.content.DialogInterface   BUTTON_NEGATIVE BUTTON_NEUTRAL
 * @see AlertDialog#getButton(int which)
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * Reuses the framework DialogInterface constants, so getButton accepts the same values as
     * AlertDialog.getButton.
     */
    public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

    /**
     *<code>@ButtonType</code>标注了这是个@interface
     *<code>@IntDef</code>标注了@interface的类型
     * <code>@Retention(RetentionPolicy.SOURCE)</code>这通知java编译器你的字段只是用来在编译期间验证，到运行期间就没有意义了，所以编译完成就可以去除了。
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    @IntDef({
                    BUTTON_POSITIVE,
                    BUTTON_NEGATIVE
            })
    public @interface  ButtonType {
    }

    /**
     * Set in onAttach and used to build the AlertDialog; the fragment lifecycle runs onAttach
     * before onCreateDialog.
     */
    protected Context mContext;

    protected TextView tvCancel;
    protected TextView tvConfirm;
    protected TextView tvTitle;

    private FrameLayout flContent;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.lib_dialog_base, null);

        initView(rootView);
        setInternalListener();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(rootView);

        Dialog dlg = builder.create();
        // Outside touches and back press cannot close the returned Dialog.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);

        return dlg;
    }

    private void initView(View view){
        tvTitle = (TextView)view.findViewById(R.id.tv_dialog_base_title);
        flContent = (FrameLayout)view.findViewById(R.id.fl_dialog_base_content);
        tvCancel = (TextView)view.findViewById(R.id.tv_dialog_base_cancel);
        tvConfirm = (TextView)view.findViewById(R.id.tv_dialog_base_confirm);

        // The subclass hooks run here, during onCreateDialog and before the dialog is shown.
        tvTitle.setText(getTitle());


        // The frame is passed as the parent for layout params, and the returned view is added to
        // it, so that view must not already have a parent or addView throws.
        flContent.addView(getContentView(flContent));
    }

    private void setInternalListener(){
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogPositiveClick();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogNegativeClick();
            }
        });
    }

    @Nullable
    public TextView getButton(@ButtonType int whichButton) {
        TextView button;
        switch (whichButton) {
            case BUTTON_POSITIVE:
                button = tvConfirm;
                break;
            case BUTTON_NEGATIVE:
                button = tvCancel;
                break;
            default:
                button = null;
                break;
        }
        return button;
    }


    /**
     * 获取标题
     */
    protected abstract String getTitle();
    /**
     * Called once each time the dialog is created, with the content frame as parent.
     */
    protected abstract View getContentView(FrameLayout parent);

    /**
     * 确定按钮的内容
     */
    protected abstract void onDialogPositiveClick();
    /**
     * 取消按钮的内容
     */
    protected abstract void onDialogNegativeClick();

}
