package com.alvedex.android.mail.plugin.version;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.alvedex.android.mail.R;

/**
 * 下载进度对话框: a horizontal bar showing the downloaded part of the new version.
 */
public class ProgressBarDialog extends Dialog {

    private ProgressBar progressBar;

    public ProgressBarDialog(Context context) {
        super(context, R.style.ML_Dialog);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        setContentView(progressBar);
        setCancelable(false);
    }

    public void setProgress(long current, long total) {
        progressBar.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
    }
}
