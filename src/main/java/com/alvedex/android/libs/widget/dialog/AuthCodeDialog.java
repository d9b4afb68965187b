/*
 * Asks for an image verification code and retries login using the stored user name and password
 * plus the typed code, inside BaseDialog's title, content and button frame. Building the content
 * view inflates the input field and the code image, then downloads a code image through
 * LoginModel; tapping the image downloads a fresh one. The confirm button calls login, whose
 * callback reports to the optional ILoginCallback and dismisses on success; cancel only dismisses.
 * A static field remembers the most recently shown instance and is cleared when that instance is
 * destroyed.
 */
package com.alvedex.android.libs.widget.dialog;

import aar.android.chinac.com.commlibs.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.model.LoginModel;
import com.alvedex.android.libs.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AuthCodeDialog extends BaseDialog {
    EditText mEditText;
    String mTitle;

    ILoginCallback mLoginCallback;

    ImageView authCodeIv;

    public interface IOnInputTextListener {
        void onInputText(String text);
    }

    public static interface ILoginCallback {
        void onLoginSuccess();
        void onLoginFailed();
    }

    /**
     * Overwritten by each showDialog call. onDestroy clears it only while the destroyed dialog is
     * still the stored one, so destroying an older instance leaves a newer one recorded.
     */
    static AuthCodeDialog mAuthCodeDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAuthCodeDialog == this) {
            mAuthCodeDialog = null;
        }
    }

    public void setLoginCallback(ILoginCallback callback) {
        mLoginCallback = callback;
    }

    /**
     * Always builds a fresh dialog and shows it through the activity's framework FragmentManager.
     */
    public static void showDialog(Activity activity, ILoginCallback callback) {
        mAuthCodeDialog = new AuthCodeDialog();
        mAuthCodeDialog.setLoginCallback(callback);
        mAuthCodeDialog.show(activity.getFragmentManager(), null);
    }

    public static void showDialog(Activity activity) {
        showDialog(activity, null);
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    protected String getTitle() {
        if (!TextUtils.isEmpty(mTitle)) {
            return mTitle;
        }
        // Without a set title the input prompt string is used; login also reuses this string as
        // the toast for an empty code.
        return mContext.getString(R.string.lib_dialog_input_auth_code_title);
    }

    @Override
    protected View getContentView(FrameLayout parent) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        ViewGroup tvTip = (ViewGroup)inflater.inflate(R.layout.lib_dialog_auth_code, null);
        mEditText = (EditText)tvTip.findViewById(R.id.et_dialog_auth_code_value);
        authCodeIv = (ImageView)tvTip.findViewById(R.id.iv_auth_code);
        authCodeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAuthCode();
            }
        });
        // Runs while BaseDialog builds the dialog, so a code image is requested each time the
        // dialog view is created.
        loadAuthCode();

        return tvTip;
    }

    private void loadAuthCode() {
        LoginModel.getInstance(mContext).downloadCheckCode(new CallbackBaseImpl<String>() {
            @Override
            public void onSuccess(String path) {
                super.onSuccess(path);

                ImageLoader.getInstance().displayImage("file://" + path, authCodeIv);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);

                // A failed download only shows a toast; the user can tap the image to request
                // another.
                ToastUtil.show(mContext, R.string.lib_dialog_input_auth_code_err);
            }
        });
    }

    private void login() {
        // Credentials come from UserRecorder, not from this dialog; only the code is typed here.
        String userName = UserRecorder.getInstance().getUserName();
        String password = UserRecorder.getInstance().getPassword();
        String checkCode = mEditText.getText().toString();

        // An empty code shows the prompt toast and sends no request, and neither login callback
        // fires.
        if (TextUtils.isEmpty(checkCode)) {
            ToastUtil.show(mContext, R.string.lib_dialog_input_auth_code_title);
        } else {
            LoginModel.getInstance(mContext).login(userName, password, checkCode, new CallbackBaseImpl<User>() {
                @Override
                public void onSuccess(User result) {
                    super.onSuccess(result);
                    // The callback runs before dismiss, so the caller is notified and the dialog
                    // then closes.
                    if (mLoginCallback != null) {
                        mLoginCallback.onLoginSuccess();
                    }

                    dismiss();
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    super.onFailed(errCode, errMsg);

                    switch (errCode) {
                        // Codes 1001 through 1007 are handed to
                        // ErroCodeProcess.jumpToLoginActivity and no toast is shown here.
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                        case 1005:
                        case 1006:
                        case 1007:
                            ErroCodeProcess.jumpToLoginActivity(mContext, errCode, errMsg);
                            break;
                        // 验证码错误时刷新验证码
                        case 1008:
                            // No break follows, so after requesting a new image control falls into
                            // default and errMsg is also shown as a toast.
                            loadAuthCode();
                        default:
                            ToastUtil.show(mContext, errMsg);
                            break;

                    }
                    // Runs for every failure code, including the ones passed to
                    // jumpToLoginActivity.
                    if (mLoginCallback != null) {
                        mLoginCallback.onLoginFailed();
                    }
               }
            });
        }
    }

    @Override
    protected void onDialogPositiveClick() {
        // Does not dismiss here; on this path the dialog closes only after a successful login.
        login();
    }

    @Override
    protected void onDialogNegativeClick() {
        dismiss();
    }

    IOnInputTextListener mOnInputTextListener;

    public void setOnInputTextListener(IOnInputTextListener listener) {
        this.mOnInputTextListener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

        // On a reused instance whose view already exists, the previously typed code is cleared; if
        // the view is not built yet, this is skipped.
        if (mEditText != null) {
            mEditText.setText("");
        }
    }
}
