/*
 * Lets the user edit a form widget's table row by row and hands the edited RecordTable back to the
 * caller. The RecordTable keeps its header as record row 0, so every on-screen row index is the
 * record index minus one. Each data row gets a ViewHolder whose cells are OAEditTexts bound to
 * RecordCells. Edits write straight into the cells and recompute the row subtotal and table total.
 * Append and remove keep the view lists, dividers and row numbers in step with the record rows,
 * and complete() returns the table only when isDataChange is set.
 */
package com.alvedex.android.workflow.formwidget.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.constant.ResultCode;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.helper.ViewHelper;
import com.alvedex.android.workflow.table.RecordCell;
import com.alvedex.android.workflow.table.RecordRow;
import com.alvedex.android.workflow.table.RecordTable;
import com.alvedex.android.workflow.ui.widget.OAEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：表格编辑
 *
 */

public class TableEditActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_KEY_FORM_WIDGET_BEAN = "formWidgetBean";
    public static final String EXTRA_KEY_RECORD_TABLE = "recordTable";
    /**
     * complete() returns the widget id under this key, beside the edited table under
     * EXTRA_KEY_RECORD_TABLE.
     */
    public static final String EXTRA_KEY_WIDGET_ID = "widgetId";

    private LayoutInflater mInflater;
    private Context mContext;
    private FormWidgetBean mFormWidgetBean;
    private RecordTable mRecordTable;

    /**
     * notifyDataChange sets this on any edit, append or removal, and nothing resets it.
     */
    private boolean isDataChange = false;

    private LinearLayout llTable;
    private FrameLayout flAppendNewRow;
    private View bdTotalTop;
    private TextView tvTotal;

    /**
     * String.format patterns from resources: formatNum takes the 1-based row number, and
     * formatTotal takes the total's name and value.
     */
    private String formatNum;
    private String formatTotal;

    /**
     * Holds the disabled subtotal cells, one per on-screen row in row order, indexed by view row
     * index. It stays null until a cell falls in the sub column.
     */
    private List<OAEditText> subViewList;

    /**
     * rowViewHolderList holds one holder per on-screen row. rowDividerList holds the dividers
     * added above every row but the first, so entry k sits above row k + 1. inputViewList holds
     * the numeric cells whose header id is in the formula.
     */
    private List<ViewHolder> rowViewHolderList = new ArrayList<>();
    private List<View> rowDividerList = new ArrayList<>();
    private List<OAEditText> inputViewList = new ArrayList<>();

    private int mDecimalDigits; //小数点后数字的位数

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);

        mInflater = getLayoutInflater();
        mInflater.inflate(R.layout.oa_activity_table_edit, topContentView);
        mContext = this;

        formatNum = getString(R.string.format_table_edit_activity_num);
        formatTotal = getString(R.string.format_table_edit_activity_total);

        initExtra();
        initView();
        initListener();

    }

    private void initExtra() {
        mFormWidgetBean = (FormWidgetBean) getIntent().getSerializableExtra(EXTRA_KEY_FORM_WIDGET_BEAN);
        mRecordTable = (RecordTable) getIntent().getSerializableExtra(EXTRA_KEY_RECORD_TABLE);

        // A null formatval means rounding to whole numbers, so "2.5" becomes "3".
        mDecimalDigits = mRecordTable.getFormatval() == null ? 0 : mRecordTable.getFormatval();
    }

    private void initView() {
        llTable = (LinearLayout) findViewById(R.id.ll_table_edit_activity_table);
        flAppendNewRow = (FrameLayout) findViewById(R.id.fl_table_edit_activity_append_new_row);
        bdTotalTop = findViewById(R.id.bd_table_edit_activity_total_top);
        tvTotal = (TextView) findViewById(R.id.tv_table_edit_activity_total);


        setTitle(mFormWidgetBean.getFieldName());
        setLeftButton(R.drawable.tt_top_back);
        setRightText(getString(R.string.oa_activity_table_edit_complete));

        // The stored total is shown at start; otherwise the total line and its top border are
        // hidden.
        if(mRecordTable.isShowTotal()) {
            updateTotalValue(mRecordTable.getTotalValue());
        } else {
            bdTotalTop.setVisibility(View.GONE);
            tvTotal.setVisibility(View.GONE);
        }

        // Record row 0 is the header, so a getRowCount() of 4 yields view rows 0 to 2 for records
        // 1 to 3.
        int rowCount = mRecordTable.getRowCount() - 1;
        for(int i=0; i<rowCount; i++) {
            createRow(i);
        }
    }

    private void updateTotalValue(String totalValue) {
        String total = String.format(formatTotal, mRecordTable.getTotalName(),
                totalValue==null ? "" : totalValue );
        tvTotal.setText(total);
    }

    private void initListener() {
        topLeftBtn.setOnClickListener(this);
        rightTitleTxt.setOnClickListener(this);
        flAppendNewRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (v.equals(topLeftBtn)) {
            onBackPressed();
        } else if (v.equals(rightTitleTxt)) {
            complete();
        } else if( id == R.id.fl_table_edit_activity_append_new_row) {
            appendNewRow();
        }
    }

    private void complete() {

        // A focused numeric cell has not lost focus yet, so its onFocusChange rounding has not
        // run. It is rounded here before the table is returned.
        for(OAEditText oaEditText : inputViewList) {
            if(oaEditText.isFocused()) {
                String value = oaEditText.getValueText().toString();
                if(!TextUtils.isEmpty(value)) {
                    String result = roundOff(value, mDecimalDigits);
                    if(!value.equals(result)) {
                        oaEditText.setValueText(result);
                    }
                }
            }
        }

        //判断是否有用户操作了表格
        if (isDataChange) {
            //回传数据
            Intent intent = new Intent();
            intent.putExtra(EXTRA_KEY_WIDGET_ID, mFormWidgetBean.getId());
            intent.putExtra(EXTRA_KEY_RECORD_TABLE, mRecordTable);
            // When nothing changed, finish runs without setting a result here.
            setResult(ResultCode.RESULT_DATA_CHANGED, intent);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard using the window token of the focused view; if no view has focus,
        // nothing happens.
        hideSoftInput();
    }

    private void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            // 隐藏键盘
            manager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 通知有数据用户改动
     * 成员变量初始值isDataChange=false，
     * 用户对表格做了某些操作后，
     * 调用本函数，将标志位置为true
     */
    private void notifyDataChange() {
        isDataChange = true;
    }


    /**
     * 表格增加新的行，
     * 单击添加图标，会调用此函数
     */
    private void appendNewRow() {
        // Data rows are getRowCount() - 1 because of the header. With maxRowCount 5 and
        // getRowCount() 6, the check 5 >= 5 blocks the append and shows a toast. A null
        // maxRowCount sets no limit.
        Integer maxRowCount = mRecordTable.getMaxRowCount();
        if(maxRowCount != null && mRecordTable.getRowCount() - 1 >= maxRowCount) {
            ToastUtil.show(mContext, R.string.oa_toast_beyong_table_max_row_count_tip);
            return ;
        }
        createNewRecordRow();
        // The new record is last, at getRowCount() - 1, so with 5 rows record 4 becomes view row
        // 3.
        int rowIndex = recordRowIndex2RowIndex(mRecordTable.getRowCount() - 1);
        createRow(rowIndex);
    }

    /**
     * 新增一条RecordRow
     * 会尝试填充缺省值
     */
    private void createNewRecordRow() {
        RecordRow newRow = mRecordTable.createNewRow();
        newRow.fillUp();
        // Appending counts as a change even if the user then types nothing.
        notifyDataChange();
    }

    private void createRow(int rowIndex) {

        // Without a header, no cell can be labelled, so no row view is built.
        if(mRecordTable.isTheadEmpty()) {
            return ;
        }

        View rowView = mInflater.inflate(R.layout.oa_item_table_edit_row, llTable, false);
        ViewHolder viewHolder = new ViewHolder(rowView, rowIndex);
        viewHolder.update(rowIndex);

        // Holders are added in display order, so list index equals view row index, which removeRow
        // relies on.
        rowViewHolderList.add(viewHolder);
        addRow(viewHolder.rowView);
    }



    /**
     * 创建一个单元格的视图，并关联对应的数据
     *
     * @param recordRowIndex RecordRow对象的下标
     * @param recordColIndex RecordCell对象的下标
     */
    private void createCell(final int recordRowIndex, final int recordColIndex, LinearLayout llRow) {

        // recordRowIndex counts the header as 0, so view row 0 reads record row 1. The label comes
        // from the header cell in the same column.
        final RecordCell recordCell = mRecordTable.getRow(recordRowIndex).getCell(recordColIndex);
        final OAEditText oaEditText = new OAEditText(mContext);
        oaEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        oaEditText.setNameText(mRecordTable.getTheadRow().getCell(recordColIndex).getCellValue());
        oaEditText.setValueText(recordCell.getCellValue());


        int recordSubColIndex = mRecordTable.getSubColIndex();
        // The subtotal cell is read-only and gets no watcher. It is kept so edits elsewhere in its
        // row can write the subtotal into it.
        if (recordColIndex == recordSubColIndex) {
            oaEditText.setEnabled(false);
            if (subViewList == null) {
                subViewList = new ArrayList<>();
            }
            subViewList.add(oaEditText);
        } else {
            oaEditText.setValueHint(R.string.oa_tip_item_table_edit_input);
            oaEditText.addValueTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Every text change is written to the RecordCell at once, and that cell
                    // belongs to mRecordTable, the object complete() returns.
                    String cellValue = String.valueOf(s);

                    // 更新当前改动的单元格
                    recordCell.setCellValue(cellValue);

                    //如果需要小计，更新小计值
                    if(mRecordTable.isShowSub()) {

                        // The row index is read from the cell's row when the edit happens, not
                        // from the recordRowIndex captured at creation. It is then mapped to a
                        // view row to pick the subtotal cell, so record 3 uses subViewList entry
                        // 2.
                        int recordRowIndex = recordCell.getRow().getRowIndex();
                        int rowIndex = recordRowIndex2RowIndex(recordRowIndex);

                        logger.d("recordRowIndex = " + recordRowIndex);
                        String subValue = mRecordTable.calculateSubValue(recordRowIndex);
                        OAEditText subView = subViewList.get(rowIndex);
                        subView.setValueText(subValue);
                    }

                    //如果需要总计，更新总计值
                    String totalValue = mRecordTable.calculateTotalValue();
                    if(mRecordTable.isShowTotal()) {
                        updateTotalValue(totalValue);
                    }

                    notifyDataChange();
                }
            });
            oaEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    logger.d("hasFocus = " + hasFocus);
                    // A formula column cell is rounded when it loses focus with a non-empty value,
                    // and its text is set only if rounding changed it. With 2 digits, "3.14159"
                    // becomes "3.14".
                    if(!hasFocus && mRecordTable.isTheadIdInFormula(recordCell.getTheadId())) {
                        String value = oaEditText.getValueText().toString();
                        if(!TextUtils.isEmpty(value)) {
                            String result = roundOff(value, mDecimalDigits);
                            if(!value.equals(result)) {
                                oaEditText.setValueText(result);
                            }
                        }
                    }
                }
            });

            if(mRecordTable.isTheadIdInFormula(recordCell.getTheadId())) {
                // Formula columns take decimal number input and join inputViewList, so complete()
                // can round whichever one is focused.
                oaEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                inputViewList.add(oaEditText);
            }
        }
        llRow.addView(oaEditText);
    }

    /**
     * Rounds half up to decimalDigits places and prints without an exponent: "2.345" with 2 gives
     * "2.35", and "1E+3" with 1 gives "1000.0". Text BigDecimal cannot parse, such as "abc" or
     * "-", comes back unchanged.
     */
    public String roundOff(String value, int decimalDigits) {

        String result;
        try
        {
            BigDecimal bigDecimal = new BigDecimal(value);
            result = bigDecimal.setScale(decimalDigits, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            logger.e("invalid value:" + value);
            result = value;
        }
        return result;
    }

    private void addRow(View rowView) {
        // Dividers go before every child but the first, so they only ever sit between rows.
        if(llTable.getChildCount() != 0) {
            View rowDivider = ViewHelper.createDividerView(mContext);
            llTable.addView(rowDivider);
            rowDividerList.add(rowDivider);
        }
        llTable.addView(rowView);
    }

    private void removeRow(int rowIndex) {

        int recordRowIndex = rowIndex2RecordRowIndex(rowIndex);

        // Later holders are renumbered one lower before anything is removed. The bound
        // getRowCount() - 1 is the data row count, since the record row is still present. With 4
        // data rows, removing row 1 turns rows 2 and 3 into 1 and 2.
        for(int i=rowIndex+1; i<mRecordTable.getRowCount()-1; i++) {
            rowViewHolderList.get(i).update(i - 1);
        }

        // Removing row r > 0 drops the divider above it (entry r - 1). Removing row 0 drops entry
        // 0, the divider below it, when one exists, so the new first row has none.
        if(rowIndex > 0 || !rowDividerList.isEmpty()) {
            int dividerIndex = rowIndex > 0 ? rowIndex - 1 : 0;
            llTable.removeView(rowDividerList.get(dividerIndex));
            rowDividerList.remove(dividerIndex);
        }
        llTable.removeView(rowViewHolderList.get(rowIndex).rowView);
        rowViewHolderList.remove(rowIndex);

        // Keeps subViewList aligned with the view row indices.
        if(subViewList != null) {
            subViewList.remove(rowIndex);
        }

        // The record row is removed only after the view lists are fixed.
        removeRecordRow(recordRowIndex);
    }

    private void removeRecordRow(int recordRowIndex) {
        mRecordTable.removeRow(recordRowIndex);
        // The total is recalculated from the rows that remain after the removal.
        String totalValue = mRecordTable.calculateTotalValue();
        if(mRecordTable.isShowTotal()) {
            updateTotalValue(totalValue);
        }
        notifyDataChange();
    }

    /**
     * The header is record row 0, so view row n is record row n + 1.
     */
    private int recordRowIndex2RowIndex(int recordRowIndex) {
        return recordRowIndex - 1;
    }

    private int rowIndex2RecordRowIndex(int rowIndex) {
        return rowIndex + 1;
    }

    /**
     * Views of one data row. rowIndex changes when rows above it are removed, so the remove button
     * always removes the row at its current position.
     */
    private class ViewHolder {
        private View rowView;
        private TextView tvNum;
        private TextView tvRemoveRow;
        private LinearLayout llRow;
        private int rowIndex;

        public ViewHolder(View rowView, int rowIndex) {
            this.rowView = rowView;
            this.rowIndex = rowIndex;

            tvNum = (TextView) rowView.findViewById(R.id.tv_table_edit_item_num);
            tvRemoveRow = (TextView) rowView.findViewById(R.id.tv_table_edit_item_remove_row);
            tvRemoveRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeRow(ViewHolder.this.rowIndex);
                }
            });
            llRow = (LinearLayout) rowView.findViewById(R.id.ll_table_edit_item_row);

            int recordRowIndex = rowIndex2RecordRowIndex(rowIndex);
            // A cell is built for every column, with a padded divider before each cell but the
            // first.
            for (int i = 0; i < mRecordTable.getColumnCount(); i++) {
                if (llRow.getChildCount() != 0) {
                    llRow.addView(ViewHelper.createDividerViewWithPadding(mContext));
                }
                createCell(recordRowIndex, i, llRow);
            }

            // The shown number is 1-based, so view row 0 displays formatNum with 1.
            String numText = String.format(formatNum, rowIndex+1);
            tvNum.setText(numText);
        }

        /**
         * Changes only the stored index and the number text; the cells stay bound to their
         * RecordCells.
         */
        public void update(int rowIndex){
            this.rowIndex = rowIndex;
            String numText = String.format(formatNum, rowIndex+1);
            tvNum.setText(numText);
        }

    }
}
