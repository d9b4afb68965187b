/*
 * Asks the user to confirm, then clears the disk and memory caches of the shared ImageLoader
 * through LoadDataAsync. The positive button dismisses the dialog and calls executeDelStore, which
 * hands a DelStore listener to LoadDataAsync. DelStore shows a progress dialog before clearing.
 * Afterwards it blanks the cache text on the settings screen, hides the progress dialog and shows
 * a success toast.
 */
package com.alvedex.android.mail.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.activity.AlvedexSettingActivity;
import com.alvedex.android.mail.util.LoadDataAsync;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrivia.android.basic.util.ToastUtil;

public class AlvedexClearCacheDialog extends AlertMsgDialog {
    private Context mContext;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept so DelStore can still reach the activity after this dialog has been dismissed.
        mContext = getActivity();
        setMsg(getString(R.string.mail_clear_toast));
        setNegativeText(getString(R.string.lib_dlg_no));
        setPositiveText(getString(R.string.lib_dlg_yes));
        setNoticeDialogListener(new NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogInterface dialog) {
                dismiss();
                executeDelStore();
            }

            @Override
            public void onDialogNegativeClick(DialogInterface dialog) {
                dismiss();
            }
        });
        return super.onCreateDialog(savedInstanceState);
    }

    public void executeDelStore() {
        LoadDataAsync loadDataAsync = new LoadDataAsync(getActivity());
        loadDataAsync.setLoadData(new DelStore());
        loadDataAsync.execute(new String[0]);
    }

    private class DelStore implements LoadDataAsync.LoadDataListener {
        private ImageLoader mloader;

        public DelStore() {
            mloader = ImageLoader.getInstance();
        }

        @Override
        public void doInBackground() {
            // Disk cache first, then memory, both through the single ImageLoader instance fetched
            // in the constructor.
            mloader.clearDiskCache();
            mloader.clearMemoryCache();
        }

        @Override
        public void preExecute() {
            DialogManager.showProgressDialog(mContext, "正在清理...");
        }

        @Override
        public void postExecute() {
            // Only the settings activity has the cache text to reset; from any other host the step
            // is skipped.
            if (mContext instanceof AlvedexSettingActivity) {
                ((AlvedexSettingActivity) mContext).clearcache_tv.setText("");
            }
            DialogManager.dismissDialog();
            ToastUtil.showToast("清除成功");
        }
    }
}
