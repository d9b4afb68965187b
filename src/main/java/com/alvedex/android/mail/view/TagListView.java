/*
 * Shows user labels as a wrapping row of small TagView chips and keeps the internal list mTags in
 * step with the child views. addTag appends the label to mTags and inflates one chip whose view
 * tag is the label itself. removeTag, getViewByTag and onClick all use that tag to get from a
 * label to its chip and back. The chip text is shortened when the chip is built, so
 * setLabelMaxLength should be called before labels are added.
 */
package com.alvedex.android.mail.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.model.LabelModel;

import java.util.ArrayList;
import java.util.List;

public class TagListView extends FlowLayout implements View.OnClickListener {
    private final List<LabelModel.UserLabel> mTags = new ArrayList<LabelModel.UserLabel>();

    private OnTagClickListener mOnTagClickListener;

    private int mTagViewBackgroundResId;
    private int mTagViewTextColorResId;
    private boolean mIsDeleteMode;
    private int labelMaxlength = 4;//给邮件添加或埯入标签最多显示标签长度

    public TagListView(Context context) {
        super(context);
        init();
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TagView) {
            // The view tag was set to the label in inflateTagView, so the cast recovers the
            // clicked chip's label; clicks are dropped while no listener is set.
            LabelModel.UserLabel localTag = (LabelModel.UserLabel) v.getTag();
            if (this.mOnTagClickListener != null) {
                this.mOnTagClickListener.onTagClick((TagView) v, localTag);
            }
        }
    }

    private void init() {
    }


    private void inflateTagView(LabelModel.UserLabel label, boolean isDeleteMode) {
        // View.inflate with a null root returns the layout's root, so mail_tag must have a TagView
        // at its root; with no parent the chip has no layout params, which is why they are built
        // below.
        TagView localTagView = (TagView) TagView.inflate(getContext(), R.layout.mail_tag, null);
        localTagView.setText(label.labelName);// 显示埯入，或添加标签里显示的标签名称
        // Replaces the full name set just above with a shortened form when the limit is 4 or 7;
        // for a limit of 5 or 6 the full name stays.
        setLabelName(localTagView, label.labelName);
        localTagView.setSingleLine(true);
        localTagView.setTextSize(11);
        localTagView.setTag(label);
        localTagView.setOnClickListener(this);
        // 设置标签的边距
        localTagView.setPadding(DensityUtil.dp2px(getContext(), 5), DensityUtil.dp2px(getContext(), 2), DensityUtil.dp2px(getContext(), 5), DensityUtil.dp2px(getContext(), 3));

        // 设置标签的字体颜色
        if (mTagViewTextColorResId <= 0 && !"cccccc".equals(label.colorLabel)) {
            // Runs only when no text color resource is set and the label color is not cccccc; the
            // stored color has no leading #, so one is added, and Color.parseColor throws
            // IllegalArgumentException for a string it cannot read.
            localTagView.setTextColor(Color.parseColor("#" + label.colorLabel));
        }

        LayoutParams localLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(localTagView, localLayoutParams);
    }

    /**
     * Clamps into 4..7, so 2 becomes 4, 10 becomes 7, and values already inside the range are
     * kept.
     */
    public void setLabelMaxLength(int labelMaxlength) {
        if (labelMaxlength < 4) {
            this.labelMaxlength = 4;
        } else if (labelMaxlength > 7) {
            this.labelMaxlength = 7;
        } else {
            this.labelMaxlength = labelMaxlength;
        }
    }

    /**
     * Once a name is longer than the limit, keeps its first and last characters around an
     * ellipsis. With limit 4, "Projects" becomes "Pr...ts" (first 2 and last 2); with limit 7,
     * "abcdefghij" becomes "abcd...hij" (first 4 and last 3).
     */
    private void setLabelName(TagView tagView, String labelName) {
        switch (labelMaxlength) {
            case 4:
                if (labelName.length() <= 4) {
                    tagView.setText(labelName);
                } else {
                    int size = labelName.length();
                    String s = labelName.subSequence(0, 2) +  "..." + labelName.subSequence(size - 2, size);
                    tagView.setText(s);
                }
                break;
            case 7:
                if (labelName.length() <= 7) {
                    tagView.setText(labelName);
                } else {
                    int size = labelName.length();
                    String s = labelName.subSequence(0, 4) + "..." + labelName.subSequence(size - 3, size);
                    tagView.setText(s);
                }
                break;
        }
    }


    public void addTag(LabelModel.UserLabel tag) {
        addTag(tag, false);
    }

    /**
     * Appends the label to mTags and its chip after the existing children, so the list order
     * matches the order in which chips were added.
     */
    public void addTag(LabelModel.UserLabel tag, boolean isDeleteMode) {
        mTags.add(tag);
        inflateTagView(tag, isDeleteMode);
    }

    public void addTags(List<LabelModel.UserLabel> lists) {
        addTags(lists, false);
    }

    public void addTags(List<LabelModel.UserLabel> lists, boolean isDeleteMode) {
        for (int i = 0; i < lists.size(); i++) {
            addTag(lists.get(i), isDeleteMode);
        }
    }

    /**
     * Returns the internal list itself, so changing it from outside adds or removes no chips.
     */
    public List<LabelModel.UserLabel> getTags() {
        return mTags;
    }

    /**
     * findViewWithTag compares tags with equals, so any label equal to a shown one finds that
     * chip; null when none matches.
     */
    public View getViewByTag(LabelModel.UserLabel label) {
        return findViewWithTag(label);
    }

    /**
     * Removes the first equal label from mTags, then the chip found by the same tag.
     */
    public void removeTag(LabelModel.UserLabel tag) {
        mTags.remove(tag);
        removeView(getViewByTag(tag));
    }

    public void setDeleteMode(boolean isDeleteMode) {
        this.mIsDeleteMode = isDeleteMode;
    }

    public void setOnTagClickListener(OnTagClickListener localOnTagClickListener) {
        this.mOnTagClickListener = localOnTagClickListener;
    }

    public void setTagViewBackgroundRes(int redId) {
        this.mTagViewBackgroundResId = redId;
    }

    public void setTagViewTextColorRes(int redId) {
        this.mTagViewTextColorResId = redId;
    }

    public void setTags(List<? extends LabelModel.UserLabel> tags) {
        setTags(tags, false);
    }

    /**
     * Clears every child view and mTags first, so afterwards only the given labels remain, in the
     * given order.
     */
    public void setTags(List<? extends LabelModel.UserLabel> tags, boolean isDeleteMode) {
        removeAllViews();
        mTags.clear();
        for (int i = 0; i < tags.size(); i++) {
            addTag(tags.get(i), isDeleteMode);
        }
    }

    public static abstract interface OnTagClickListener {
        public abstract void onTagClick(TagView paramTagView, LabelModel.UserLabel tag);
    }

    public static abstract interface OnTagCheckedChangedListener {
        public abstract void onTagCheckedChanged(TagView paramTagView, LabelModel.UserLabel tag);
    }
}
