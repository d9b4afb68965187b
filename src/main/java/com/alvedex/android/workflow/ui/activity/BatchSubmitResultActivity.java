package com.alvedex.android.workflow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvedex.android.libs.widget.NonScrollListView;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.BatchSubmitResult;
import com.alvedex.android.workflow.ui.adapter.BatchSubmitResultAdapter;

import java.util.List;

/**
 * 批量提交结果界面
 */
public class BatchSubmitResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding a serializable List of BatchSubmitResult entries, one per failed item;
     * its size is used as the failure count.
     */
    public static final String KEY_BATCH_SUBMIT_RESULT_LIST = "batchSubmitResultList";

    /**
     * Intent extra with the total number of items submitted; when absent it defaults to the failed
     * list size, which makes the success count zero.
     */
    public static final String KEY_BATCH_SUBMIT_COUNT = "batchSubmitCount";

    private Context mContext;

    private NonScrollListView nslvContent;

    private List<BatchSubmitResult> mBatchSubmitResultList;

    private BatchSubmitResultAdapter batchSubmitResultAdapter;

    private int batchSubmitCount;

    private String formatResult;

    private TextView tvResult;

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);

        LayoutInflater.from(this).inflate(R.layout.oa_activity_batch_submit_result, topContentView);
        mContext = this;

        initData();
        initView();
        initAdapter();
        initListener();
    }

    private void initData() {
        Intent intent = getIntent();
        mBatchSubmitResultList = (List<BatchSubmitResult>) intent.getSerializableExtra(KEY_BATCH_SUBMIT_RESULT_LIST);
        // Example: 5 submitted with 2 results gives 3 successes and 2 failures; without the extra,
        // 2 results give 0 successes and 2 failures.
        batchSubmitCount = intent.getIntExtra(KEY_BATCH_SUBMIT_COUNT, mBatchSubmitResultList.size());

        formatResult = getString(R.string.format_batch_submit_result_result);
    }

    private void initView() {
        nslvContent = (NonScrollListView) findViewById(R.id.nslv_batch_submit_result_content);
        View headerView = getLayoutInflater().inflate(R.layout.oa_header_batch_submit_result, null);
        tvResult = (TextView) headerView.findViewById(R.id.tv_header_batch_submit_result_result);
        nslvContent.addHeaderView(headerView);

        setTitle(R.string.batch_submit_result_title);
        setLeftButton(R.drawable.tt_top_back);

        // The success count is not sent directly; it is derived as the total minus the failures.
        String successResultCountStr = String.valueOf(batchSubmitCount - mBatchSubmitResultList.size());
        String failedResultCountStr = String.valueOf(mBatchSubmitResultList.size());
        String result = String.format(formatResult, successResultCountStr, failedResultCountStr);
        SpannableStringBuilder ssbResult = new SpannableStringBuilder(result);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.oa_blue_text_color));
        // Colours the success count, which the format places at the very start of the text.
        ssbResult.setSpan(blueSpan, 0, successResultCountStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A new span object is needed because one span instance is attached to only one range at a
        // time.
        blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.oa_blue_text_color));
        // The failure count is taken to begin 8 characters after the success count ends; with "3"
        // and "2" the span covers index 9 up to 10.
        ssbResult.setSpan(blueSpan, successResultCountStr.length() + 8, successResultCountStr.length() + 8 + failedResultCountStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvResult.setText(ssbResult);
    }

    private void initAdapter() {
        batchSubmitResultAdapter = new BatchSubmitResultAdapter(mContext, mBatchSubmitResultList);
        nslvContent.setAdapter(batchSubmitResultAdapter);
    }

    private void initListener() {
        topLeftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(topLeftBtn)) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        startToDoActivity();
    }

    private void startToDoActivity() {
        Intent intent = new Intent(mContext, ToDoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
