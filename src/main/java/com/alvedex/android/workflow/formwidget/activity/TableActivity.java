/*
 * Shows a form widget's table read-only. onCreateBase inflates the layout into topContentView,
 * then reads the FormWidgetBean and RecordTable passed as intent extras. It titles the screen with
 * the field name and binds a TableAdapter over the RecordTable to the ListView. The field param
 * JSON is parsed and logged, and the back button at top left just leaves the screen.
 */
package com.alvedex.android.workflow.formwidget.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.formwidget.bean.FieldParam;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.table.RecordTable;
import com.alvedex.android.workflow.table.TableAdapter;

/**
 * 功能描述：表格只读模式
 *
 */

public class TableActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both extras are read as Serializable and used without null checks, so callers must supply
     * both.
     */
    public static final String EXTRA_KEY_FORM_WIDGET_BEAN = "formWidgetBean";
    public static final String EXTRA_KEY_RECORD_TABLE = "recordTable";

    private Logger logger = Logger.getLogger(TableActivity.class);

    private Context mContext;
    private FormWidgetBean mFormWidgetBean;
    private RecordTable mRecordTable;

    private ListView lvTable;
    private TableAdapter tableAdapter;


    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        getLayoutInflater().inflate(R.layout.oa_activity_table, topContentView);

        mContext = this;

        // Order matters: initExtra sets mFormWidgetBean and mRecordTable, which initView and
        // initAdapter read. initView must also find lvTable before initAdapter gives it an
        // adapter.
        initExtra();
        initView();
        initAdapter();
        initListener();

    }

    private void initExtra() {
        mFormWidgetBean = (FormWidgetBean) getIntent().getSerializableExtra(EXTRA_KEY_FORM_WIDGET_BEAN);
        mRecordTable = (RecordTable) getIntent().getSerializableExtra(EXTRA_KEY_RECORD_TABLE);

        String fieldParamJson = mFormWidgetBean.getFieldParam();
        logger.e("fieldParamJson = " + fieldParamJson);
        // fastjson maps the JSON text onto a FieldParam object.
        FieldParam fieldParam = JSON.parseObject(fieldParamJson, FieldParam.class);
        logger.e("fieldParam = " + fieldParam);
    }

    private void initView() {

        lvTable = (ListView) findViewById(R.id.lv_table_activity_table);

        setTitle(mFormWidgetBean.getFieldName());
        setLeftButton(R.drawable.tt_top_back);
    }

    private void initAdapter() {
        logger.e("row count = " + mRecordTable.getRowCount());
        tableAdapter = new TableAdapter(mContext, mRecordTable);
        lvTable.setAdapter(tableAdapter);
    }

    private void initListener() {
        topLeftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // topLeftBtn is matched by reference, not by id.
        if (v.equals(topLeftBtn)) {
            onBackPressed();
        }
    }
}
