/*
 * Shows a table form field as a single clickable row whose data lives in a RecordTable built from
 * the widget bean. A click opens an editor for writable fields, shows a toast for read-only secret
 * fields, and otherwise opens a read-only viewer. The edited table comes back through
 * setRecordTable. The submit methods and the completeness check all read the same mRecordTable, so
 * whatever table was set last is what gets sent.
 */
package com.alvedex.android.workflow.formwidget.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.formwidget.activity.TableActivity;
import com.alvedex.android.workflow.formwidget.activity.TableEditActivity;
import com.alvedex.android.workflow.formwidget.bean.FieldParam;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledParam;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;
import com.alvedex.android.workflow.table.RecordCell;
import com.alvedex.android.workflow.table.RecordTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格组件
 */
public class TableView extends AbstractFormWidgetView implements View.OnClickListener {
    /**
     * Request code for the table editor; the result is delivered to the host Activity's
     * onActivityResult, not to this view.
     */
    public static final int REQUEST_CODE_TABLE_EDIT = 0x1000;
    private Logger logger = Logger.getLogger(TableView.class);
    private LayoutInflater mInflater;
    private View rootView;
    private TextView tvName;
    private TextView tvValue;
    private ImageView ivEditTable;
    private LinearLayout llValue;

    /**
     * Passed straight to RecordTable.createTable to decide whether the table is built with the
     * stored field values.
     */
    private boolean mIsLoadFieldValue;

    private Context mContext;
    private FormWidgetBean mFormWidgetBean;
    /**
     * The state every getter reads; it is replaced wholesale by setRecordTable.
     */
    private RecordTable mRecordTable;

    public TableView(Context context, FormWidgetBean bean, boolean isLoadFieldValue) {
        super(context, bean);
        mIsLoadFieldValue = isLoadFieldValue;
        mContext = context;
        mFormWidgetBean = bean;
        init();
    }

    /**
     * initView must run before initData, because initData writes into the views that initView
     * looks up.
     */
    private void init() {
        mInflater = LayoutInflater.from(mContext);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // With attachToRoot true, inflate returns this view itself, so the listener set on
        // rootView catches clicks on the whole widget.
        rootView = mInflater.inflate(R.layout.oa_widget_table_view, this, true);
        tvName = (TextView) rootView.findViewById(R.id.tv_widget_table_view_name);
        // Created in code rather than found in the layout; it only holds the table's total text,
        // which getValueView hands out.
        tvValue = new TextView(mContext);
        ivEditTable = (ImageView) rootView.findViewById(R.id.iv_widget_table_view_edit_table);
        llValue = (LinearLayout) rootView.findViewById(R.id.ll_table_view_value);
    }

    private void initListener() {
        rootView.setOnClickListener(this);
    }

    private void initData() {
        mRecordTable = RecordTable.createTable(mFormWidgetBean, mIsLoadFieldValue);

        tvName.setText(mFormWidgetBean.getFieldName());
        tvValue.setText(mRecordTable.getTotalValue());

    }


    @Override
    public void onClick(View v) {


        // The switch has only a default branch, so every click takes the same path whatever the
        // view id.
        switch (v.getId()) {
            default:
                if (mFormWidgetBean.isWriteable()) {
                    startTableEditActivity();
                } else {
                    // Only reached for non-writable fields: secret ones get a toast, the rest open
                    // the viewer.
                    if (mFormWidgetBean.isSecrecy()) {
                        ToastUtil.show(mContext, R.string.toast_table_view_is_secrecy_tip);
                    } else {
                        startTableActivity();
                    }

                }
                break;
        }
    }

    private void startTableActivity() {
        Intent intent = new Intent(mContext, TableActivity.class);
        intent.putExtra("formWidgetBean", mFormWidgetBean);
        intent.putExtra("recordTable", mRecordTable);
        mContext.startActivity(intent);
    }

    private void startTableEditActivity() {
        Intent intent = new Intent(mContext, TableEditActivity.class);
        intent.putExtra("formWidgetBean", mFormWidgetBean);
        // The cast requires the host context to be an Activity; a plain Context would throw
        // ClassCastException here.
        intent.putExtra("recordTable", mRecordTable);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_TABLE_EDIT);
    }

    /**
     * Swaps in a new table, such as an edited one, and rewrites the text only when its total
     * differs from what is shown.
     */
    public void setRecordTable(RecordTable recordTable) {
        mRecordTable = recordTable;

        String newTotalValue = mRecordTable.getTotalValue();
        if (!tvValue.getText().toString().equals(newTotalValue)) {
            tvValue.setText(newTotalValue);
        }

    }

    public RecordTable getRecordTable() {
        return mRecordTable;
    }

    @Override
    public FormDataFiledReq getFormDataFiledReq() {
        // Stays null for non-writable fields, so callers must expect null.
        FormDataFiledReq param = null;
        if (mFormWidgetBean.isWriteable()) {
            param = new FormDataFiledReq();
            param.setName(getFormWidgetBean().getId());
            param.setValue(mRecordTable.getTotalValue());
        }

        return param;
    }

    @Override
    public FormDataFiledParam getFormDataFiledParam() {
        FormDataFiledParam param = null;

        if (mFormWidgetBean.isWriteable()) {
            param = new FormDataFiledParam();
            param.setId(getFormWidgetBean().getId());
            param.setPlugins(getFormWidgetBean().getPlugins());

            FieldParam fieldParam = new FieldParam();
            RecordCell recordCell;
            List<List<FieldParam.CellBean>> cellBeanLists = new ArrayList<>();
            // Starts at THEAD_ROW_COUNT to skip the header rows; with THEAD_ROW_COUNT + 2 rows and
            // 3 columns this builds 2 lists of 3 cells.
            for (int rowIndex = RecordTable.THEAD_ROW_COUNT; rowIndex < mRecordTable.getRowCount(); rowIndex++) {
                List<FieldParam.CellBean> cellBeanList = new ArrayList<>();
                for (int colIndex = 0; colIndex < mRecordTable.getColumnCount(); colIndex++) {
                    recordCell = mRecordTable.getRow(rowIndex).getCell(colIndex);
                    FieldParam.CellBean cellBean = new FieldParam.CellBean();
                    // Each cell is keyed by its column header id, and its value is sent as the
                    // cell value's toString().
                    cellBean.setId(recordCell.getTheadId());
                    cellBean.setVal(recordCell.getCellValue().toString());
                    cellBeanList.add(cellBean);
                }
                cellBeanLists.add(cellBeanList);
            }
            fieldParam.setInfoTBody(cellBeanLists);

            param.setParamObj(fieldParam);
        }

        return param;


    }


    @Override
    public CharSequence getValueText() {
        // Read from the table rather than from tvValue, so it reflects the current table even if
        // the text has not been refreshed.
        return mRecordTable.getTotalValue();
    }

    @Override
    public TextView getValueView() {
        return tvValue;
    }

    @Override
    public boolean isWidgetComplete() {
        boolean isWidgetComplete;
        // A required table counts as complete once at least one value is non-empty; an optional
        // one is always complete.
        if (mFormWidgetBean.isRequired()) {
            if (!mRecordTable.isAllValueEmpty()) {
                isWidgetComplete = true;
            } else {
                isWidgetComplete = false;
            }
        } else {
            isWidgetComplete = true;
        }
        return isWidgetComplete;
    }


}
