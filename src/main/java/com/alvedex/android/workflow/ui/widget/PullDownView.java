/*
 * A vertical LinearLayout with a clickable header that shows or hides a content area beneath it,
 * starting expanded. The constructor inflates the header and content container into this view and
 * takes the title from android:text. Every change of mIsExpanded goes through updateState, which
 * sets the content's visibility and the arrow icon together.
 */
package com.alvedex.android.workflow.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.workflow.R;

/**
 * 可折叠的区块：标题栏（android:text 为标题）点击后展开或收起下方加入的内容
 */
public class PullDownView extends LinearLayout implements View.OnClickListener {

    private TextView tvTitle;
    private ImageView ivArrow;
    private LinearLayout llChildren;
    private boolean mIsExpanded = true;

    public PullDownView(Context context) {
        // With null attrs no title is read, and setTitle can supply one later.
        this(context, null);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the inflated header and content container become children of
        // this layout and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.oa_widget_pull_down_view, this, true);
        View header = findViewById(R.id.ll_pull_down_view_header);
        tvTitle = (TextView) findViewById(R.id.tv_pull_down_view_title);
        ivArrow = (ImageView) findViewById(R.id.iv_pull_down_view_arrow);
        llChildren = (LinearLayout) findViewById(R.id.ll_pull_down_view_children);
        if (attrs != null) {
            // Only android:text is requested, so index 0 of the TypedArray holds that attribute.
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            tvTitle.setText(ta.getText(0));
            ta.recycle();
        }
        header.setOnClickListener(this);
        updateState();
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    /**
     * 在内容区末尾加入一个子视图
     */
    public void addChildrenView(View view) {
        // Only views inside llChildren are hidden on collapse; a view added with addView on this
        // layout would stay visible next to the header.
        llChildren.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 移除内容区的全部子视图
     */
    public void removeAllChildrenView() {
        llChildren.removeAllViews();
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void expand() {
        mIsExpanded = true;
        updateState();
    }

    public void collapse() {
        mIsExpanded = false;
        updateState();
    }

    @Override
    public void onClick(View v) {
        if (mIsExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void updateState() {
        llChildren.setVisibility(mIsExpanded ? VISIBLE : GONE);
        ivArrow.setImageResource(mIsExpanded ? R.drawable.oa_icon_arrow_up : R.drawable.oa_icon_arrow_down);
    }
}
