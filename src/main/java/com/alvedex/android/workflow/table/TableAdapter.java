/*
 * Binds a RecordTable to a list, one list row per record row plus an optional trailing total row.
 * Each row view carries a ViewHolder in its tag. The holder is built once, when the view is
 * inflated, as a horizontal LinearLayout of TextViews: a narrow number cell, then one cell per
 * record column, with thin white dividers between them. getView reuses that holder and calls
 * updateView. updateView fills the cells from getItem's RecordRow, or from the table's total name
 * and value on the last position when totals are shown. The row count and cell widths are read
 * once, in the constructor.
 */
package com.alvedex.android.workflow.table;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.R;

public class TableAdapter extends BaseAdapter {
	private Context mContext;
	private RecordTable mRecordTable;
	private Logger logger = Logger.getLogger(TableAdapter.class);
	/**
	 * Record row count plus one when the total row is shown; e.g. 5 record rows with totals give
	 * 6, and position 5 is the total row.
	 */
	private int mCount;
	private int numCellWidthPixel;
	private int normalCellWidthPixel;

	public TableAdapter(Context context, RecordTable recordTable) {
		this.mContext = context;
		this.mRecordTable = recordTable;
		mCount = mRecordTable.getRowCount();
		if (mRecordTable.isShowTotal())
			mCount++;
		Resources res = mContext.getResources();
		numCellWidthPixel = res.getDimensionPixelSize(R.dimen.oa_table_num_cell_width);
		normalCellWidthPixel = res.getDimensionPixelSize(R.dimen.oa_table_normal_cell_width);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		// The total row has no RecordRow, so the last position returns null when totals are shown;
		// updateView checks the same condition before calling getItem.
		if (mRecordTable.isShowTotal() && position == getCount() - 1) {
			return null;
		} else {
			return mRecordTable.getRow(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		if (mRecordTable.isTheadEmpty()) {
			itemView = null;

		} else {
			ViewHolder viewHolder;
			// A fresh row view builds its cells once; a recycled one reuses the holder in its tag,
			// whose cell count was fixed when that view was inflated.
			if (convertView == null) {
				itemView = LayoutInflater.from(mContext).inflate(R.layout.oa_item_table, parent, false);
				viewHolder = new ViewHolder(itemView, parent);
				itemView.setTag(viewHolder);
			} else {
				itemView = convertView;
				viewHolder = (ViewHolder) itemView.getTag();
			}
			viewHolder.updateView(position);
		}
		return itemView;
	}

	// view cell index to record cell index
	private int colIndex2RecordColIndex(int colIndex) {
		// View column 0 is the number cell, so view column 3 reads record cell 2.
		return colIndex - 1;
	}

	private class ViewHolder {
		SparseArray<TextView> cellViews;
		private int columnCount;
		private LinearLayout llRow;
		private int mScrollX;

		public ViewHolder(View view, ViewGroup parent) {
			llRow = (LinearLayout) view.findViewById(R.id.ll_table_item_row);
			// plus one column for number
			columnCount = mRecordTable.getColumnCount() + 1;
			cellViews = new SparseArray<>(columnCount);
			// With 4 record columns this adds 5 cells and 5 dividers, 10 children in all, and the
			// removal below leaves 9, with a divider only between cells.
			for (int i = 0; i < columnCount; ++i) {
				TextView cellView = createCellView(i == 0);
				llRow.addView(cellView);
				// add divider view to each cell end
				llRow.addView(createDividerView());
				// Keys 0 to columnCount-1 match the view column index that updateView uses.
				cellViews.append(i, cellView);
			}
			// drop the divider after the last cell
			if (llRow.getChildCount() != 0) {
				llRow.removeViewAt(llRow.getChildCount() - 1);
			}
		}

		@NonNull
		private TextView createCellView(boolean isNumCell) {
			TextView cellView = new TextView(mContext);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(normalCellWidthPixel, ViewGroup.LayoutParams.MATCH_PARENT);
			if (isNumCell) {
				// Only the leading number cell uses the narrower width; every other cell shares
				// normalCellWidthPixel.
				params.width = numCellWidthPixel;
			}
			cellView.setLayoutParams(params);
			int padding = mContext.getResources().getDimensionPixelSize(R.dimen.oa_base_horizontal_margin);
			cellView.setPadding(padding, 0, padding, 0);
			cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			cellView.setGravity(Gravity.CENTER);
			cellView.setSingleLine();

			// Long values stay on one line inside the fixed-width cell and are cut off with an
			// ellipsis at the end.
			cellView.setEllipsize(TextUtils.TruncateAt.END);
			return cellView;
		}

		private View createDividerView() {
			View dividerView = new View(mContext);
			// Half a dp converted to pixels, spanning the full row height.
			dividerView.setLayoutParams(
					new ViewGroup.LayoutParams(
							DensityUtil.dp2px(mContext, 0.5f),
							ViewGroup.LayoutParams.MATCH_PARENT));
			dividerView.setBackgroundColor(mContext.getResources().getColor(R.color.oa_white));
			return dividerView;
		}

		public void updateView(int position) {
			if (mRecordTable.isShowTotal() && position == (getCount() - 1)) {
				cellViews.get(0).setText(mRecordTable.getTotalName());
				// The total value goes into the first record column's cell. Cells from view column
				// 2 on are cleared because a recycled view may still show a data row's text.
				cellViews.get(1).setText(mRecordTable.getTotalValue());
				for (int i = 2; i < columnCount; ++i) {
					cellViews.get(i).setText(null);
				}
				// Odd positions get the singular colour and even ones the even colour, the same
				// rule data rows use, so the stripes continue into the total row.
				if (position % 2 == 1) {
					llRow.setBackgroundColor(mContext.getResources().getColor(R.color.oa_table_singular_row_bg));
				} else {
					llRow.setBackgroundColor(mContext.getResources().getColor(R.color.oa_table_even_row_bg));
				}
			} else {
				RecordRow recordRow = (RecordRow) getItem(position);
				// Header rows take the header colour whatever their parity.
				if(recordRow.isTheadRow()) {
					llRow.setBackgroundColor(mContext.getResources().getColor(R.color.oa_table_thead_row_bg));
				} else if (position % 2 == 1) {
					llRow.setBackgroundColor(mContext.getResources().getColor(R.color.oa_table_singular_row_bg));
				} else {
					llRow.setBackgroundColor(mContext.getResources().getColor(R.color.oa_table_even_row_bg));
				}
				for (int i = 0; i < columnCount; ++i) {
					int recordCellIndex = colIndex2RecordColIndex(i);
					TextView cellView = cellViews.get(i);
					CharSequence text = null;
					if (i == 0) {
						if(recordRow.isTheadRow()) {
							text = mContext.getString(R.string.oa_adapter_table_num);
						} else {
							// Data rows show their list position, so the number counts any header
							// rows above them.
							text = String.valueOf(position);
						}
					} else {
						RecordCell recordCell = recordRow.getCell(recordCellIndex);
						// A missing record cell leaves text null, which clears the cell instead of
						// keeping a recycled view's old value.
						if (recordCell != null) {
							text = recordCell.getCellValue();
						}
					}

					cellView.setText(text);
				}
			}


		}
	}
}
