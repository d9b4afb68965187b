/*
 * Shows one bulletin whose id arrives in the intent extra KEY_BULLETIN_ID. onCreateBase binds the
 * views, shows the progress bar and fetches the detail through BRetryModel. On success it fills in
 * the subject, publisher line, content and attachments. If the reply marks the bulletin unread, it
 * sends markRead, and a successful mark refreshes the shared unread count. Both request handles
 * are stored with putHandleToMap under fixed keys.
 */
package com.alvedex.android.bulletin.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvedex.android.bulletin.R;
import com.alvedex.android.bulletin.bean.BulletinDetail;
import com.alvedex.android.bulletin.http.model.BRetryModel;
import com.alvedex.android.bulletin.observable.BulletinUnreadObservable;
import com.alvedex.android.bulletin.ui.widget.AttachmentListView;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.util.TimeUtil;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;

/**
 * 公告详情：标题、发布人与时间、正文和附件列表；未读的公告打开后标记为已读
 */
public class BulletinDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which BulletinListActivity puts the id of the tapped bulletin.
     */
    public static final String KEY_BULLETIN_ID = "bulletinId";

    private TextView tvSubject;
    private TextView tvInfo;
    private TextView tvContent;
    private AttachmentListView attachmentListView;
    private ProgressBar progressBar;

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        getLayoutInflater().inflate(R.layout.bulletin_activity_detail, topContentView);
        setTitle(R.string.bulletin_detail_title);
        setLeftButton(R.drawable.lib_top_back);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSubject = (TextView) findViewById(R.id.tv_bulletin_detail_subject);
        tvInfo = (TextView) findViewById(R.id.tv_bulletin_detail_info);
        tvContent = (TextView) findViewById(R.id.tv_bulletin_detail_content);
        attachmentListView = (AttachmentListView) findViewById(R.id.alv_bulletin_detail_attach);
        progressBar = (ProgressBar) findViewById(R.id.pb_bulletin_detail_progress_bar);

        progressBar.setVisibility(View.VISIBLE);
        // The progress bar is shown before the request and hidden in onFinish, whether the request
        // succeeds or fails.
        putHandleToMap("getBulletinDetailHandle", BRetryModel.getInstance(mContext).getBulletinDetail(
                getIntent().getStringExtra(KEY_BULLETIN_ID), new CallbackBaseImpl<BulletinDetail>() {
                    @Override
                    public void onSuccess(BulletinDetail detail) {
                        showDetail(detail);
                        // The read flag in the server reply decides this, not the list's local
                        // flag, so an already-read bulletin sends no markRead request.
                        if (!detail.isRead()) {
                            markRead(detail.getBulletinId());
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        // ErroCodeProcess.process handles the error first. The toast with the
                        // server message appears only when it returns false.
                        if (!ErroCodeProcess.process(BulletinDetailActivity.this, errCode, errMsg)) {
                            ToastUtil.show(mContext, errMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                    }
                }));
    }

    private void showDetail(BulletinDetail detail) {
        tvSubject.setText(detail.getSubject());
        // Publisher and time fill the bulletin_format_publish_info string, with the time formatted
        // as yyyy-MM-dd HH:mm, the same line the list rows show.
        tvInfo.setText(getString(R.string.bulletin_format_publish_info, detail.getPublisher(),
                TimeUtil.format(detail.getPublishTime(), "yyyy-MM-dd HH:mm")));
        tvContent.setText(detail.getContent());
        attachmentListView.setData(detail.getAtts());
    }

    private void markRead(String bulletinId) {
        // Uses a different key from the detail request, so both handles are kept at the same time.
        putHandleToMap("markReadHandle", BRetryModel.getInstance(mContext).markRead(bulletinId,
                new CallbackBaseImpl<Void>() {
                    @Override
                    public void onSuccess() {
                        // Only a successful mark refreshes the unread count. This callback has no
                        // onFailed override.
                        BulletinUnreadObservable.getInstance(mContext).updateCount();
                    }
                }));
    }
}
