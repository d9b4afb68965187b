/*
 * Dialog with one text field whose positive button is enabled only while the field holds text. A
 * TextWatcher added when the content view is built toggles the button, and it is removed on
 * dismiss. Clicking positive passes the current text to the registered listener, and negative
 * dismisses. Showing the dialog again clears the text left over from the last use.
 */
package com.alvedex.android.workflow.ui.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvedex.android.libs.widget.dialog.BaseDialog;
import com.alvedex.android.workflow.R;

public class InputTextDialog extends BaseDialog {

    EditText mEditText;
    IOnInputTextListener mOnInputTextListener;
    String mTitle;
    TextView tvPositive;

    /**
     * Drives the positive button's enabled state from the field's contents: "a" enables it, and
     * deleting back to "" disables it again.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button may not have been found, so the watcher tolerates a null reference.
            if (tvPositive != null) {
                tvPositive.setEnabled(!TextUtils.isEmpty(s));
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The button starts disabled because the field starts empty, and only the watcher enables
        // it.
        tvPositive = getButton(DialogInterface.BUTTON_POSITIVE);
        if (tvPositive != null) {
            tvPositive.setEnabled(false);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Assumes getContentView has already run; mEditText is null until then.
        mEditText.removeTextChangedListener(mTextWatcher);
        super.onDismiss(dialog);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    protected String getTitle() {
        return mTitle;
    }

    @Override
    protected View getContentView(FrameLayout parent) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ViewGroup tvTip = (ViewGroup) inflater.inflate(R.layout.oa_dialog_input_text, null);
        mEditText = (EditText) tvTip.findViewById(R.id.et_widget_text_input_view_value);
        mEditText.addTextChangedListener(mTextWatcher);
        return tvTip;
    }

    @Override
    protected void onDialogPositiveClick() {
        if (mOnInputTextListener != null) {
            // The text is passed as typed, without trimming; the button state keeps it from being
            // empty, so " " is accepted.
            mOnInputTextListener.onInputText(mEditText.getText().toString());
        }
    }

    @Override
    protected void onDialogNegativeClick() {
        dismiss();
    }

    public void setOnInputTextListener(IOnInputTextListener listener) {
        mOnInputTextListener = listener;
    }

    public interface IOnInputTextListener {

        void onInputText(String text);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // On a reused instance this clears the previous input, and because setText fires the
        // watcher, the positive button is disabled again.
        if (mEditText != null) {
            mEditText.setText("");
        }
    }
}
