/*
 * Lets the user browse folders under the external storage root and pick one as a save location.
 * Tapping a row makes that folder mSavePath and lists its subfolders. The scan runs on a new
 * thread that fills mTempList, then a Handler message copies it into mFileList on the main thread
 * and refreshes the adapter. Save returns result 10 with "save_path", and unless opened with
 * save_attach also stores the folder as the default attachment path.
 */
package com.alvedex.android.mail.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexFileChooserAdapter;
import com.alvedex.android.mail.common.AppHelper;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.model.FileInfo;
import com.torrivia.android.basic.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class AlvedexFileManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private String mSdcardRootPath;
    private ListView mListView;
    private View mView;
    private AlvedexFileChooserAdapter mAdapter;
    /**
     * mTempList is filled by the scan thread; mFileList backs the adapter and is changed only in
     * handleMessage on the main thread.
     */
    private ArrayList<FileInfo> mTempList = new ArrayList<>();
    private ArrayList<FileInfo> mFileList = new ArrayList<>();
    /**
     * mSavePath is the last folder tapped; going back to the root leaves it unchanged.
     */
    private String mLastFilePath, mSavePath;
    private Context mContext;
    private boolean mSaveAttach = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by updateFileItems once the scan has filled mTempList; it also closes the
                // loading dialog opened in setListViewAdapter.
                case 10:
                    if (mAdapter != null) {
                        mFileList.clear();
                        mFileList.addAll(mTempList);
                        mAdapter.notifyDataSetChanged();
                    }
                    DialogManager.dismissDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        MailApplication.appManager.addAcitivity(this);
        mView = baseSetContentView(R.layout.alvedex_file_manager);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Set to true by AlvedexFileDownloadActivity for a one-off save-as.
            mSaveAttach = extras.getBoolean("save_attach", false);

        }
        init();
    }

    private void init() {
        mLeftText.setText(R.string.mail_close_label);
        mRightText.setText(R.string.mail_save_label);
        mTitleTxt.setText(R.string.mail_file_path);
        mListView = (ListView) mView.findViewById(R.id.download_path);
        mListView.setOnItemClickListener(this);
        mAdapter = new AlvedexFileChooserAdapter(this, mFileList);
        mListView.setAdapter(mAdapter);
        mSdcardRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        setListViewAdapter(mSdcardRootPath);

        TextView backRoot = (TextView) mView.findViewById(R.id.back_to_sdcard0);
        backRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setListViewAdapter(mSdcardRootPath);
            }
        });
    }

    @Override
    protected void doRightAction() {
        // Nothing is returned until at least one folder has been tapped.
        if (TextUtils.isEmpty(mSavePath)) {
            ToastUtil.showToast(R.string.mail_choose_default_save_path);
        } else {
            // A one-off save-as leaves the stored default attachment folder as it is.
            if(!mSaveAttach){
                AppHelper.getInstance().setAttachFilePath(this, mSavePath);
            }
            Intent intent = new Intent();
            intent.putExtra("save_path", mSavePath);
            // 10 is the result code AlvedexFileDownloadActivity checks before reading save_path.
            setResult(10, intent);
            finish();
        }
    }

    private void setListViewAdapter(final String filePath) {
        // The dialog is dismissed on both outcomes of updateFileItems, through the Handler.
        DialogManager.showProgressDialog(mContext, getString(R.string.mail_loading));
        new Thread(new Runnable() {// 开启线程，将文件夹下的文件夹显示出来
            @Override
            public void run() {
                updateFileItems(filePath);
            }
        }).start();
    }

    // 将文件夹数据放入到list集合对象中
    private void updateFileItems(String filePath) {
        mLastFilePath = filePath;
        mTempList.clear();
        File[] files = folderScan(filePath);// 文件夹
        // listFiles returns null for a path that is not a readable directory. Only the loading
        // dialog is dismissed then, and the list keeps its previous contents.
        if (files == null) {
            System.out.println("11111111111");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogManager.dismissDialog();
                }
            });
        } else {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Hidden entries and plain files are skipped, so only visible folders are listed;
                // the contains check relies on FileInfo's equals.
                if (!file.isHidden()) {
                    if (file.isDirectory()) {
                        System.out.println("2222222222222");
                        String fileAbsolutePath = file.getAbsolutePath();
                        String fileName = file.getName();
                        long fileTime = file.lastModified();
                        boolean isDir = true;
                        FileInfo fileInfo = new FileInfo(fileAbsolutePath, fileName, fileTime, isDir);
                        if (!mTempList.contains(fileInfo)) {
                            mTempList.add(fileInfo);
                        }
                    }
                }

            }
            handler.sendEmptyMessage(10);
        }

    }

    // 列出指定文件夹下的文件和文件夹对象
    private File[] folderScan(String path) {
        File file = new File(path);
        // File.listFiles returns null when the path is not a directory or cannot be read.
        return file.listFiles();
    }

    @Override
    protected void onDestroy() {
        MailApplication.appManager.removeAcitivity(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        FileInfo fileInfo = ((AlvedexFileChooserAdapter) parent.getAdapter()).getItem(pos);
        // The tapped folder becomes both the save target and the next folder listed.
        mSavePath = fileInfo.getFilePath();
        setListViewAdapter(mSavePath);

    }
}
