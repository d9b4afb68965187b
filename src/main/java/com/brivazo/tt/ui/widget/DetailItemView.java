/*
 * Builds one row of a detail list: a title, a content text, an optional icon and optional top and
 * bottom divider lines. The attribute constructor reads styled XML attributes into fields and then
 * calls init, which inflates the row layout into this view, binds the child views and applies
 * those fields. The one-argument constructor skips attribute reading, so init applies the fields'
 * Java defaults: zero insets, both lines and the icon hidden, empty texts and no icon background.
 * The public setters change the bound children directly after construction, and most of them also
 * make their target visible.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.BoolRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivazo.tt.R;

public class DetailItemView extends RelativeLayout {
    private Context mContext;
    @Bind(R.id.tt_top_line)
    public View     top_line;
    @Bind(R.id.tt_bottom_line)
    public View     bottom_line;
    @Bind(R.id.tv_item_title)
    public TextView item_title;
    @Bind(R.id.tv_item_content)
    public TextView item_Content;
    @Bind(R.id.iv_item_icon)
    public ImageView item_icon;

    /**
     * Fallback inset, in pixels, used only when the attribute constructor finds no value; the
     * one-argument constructor never reads these constants.
     */
    private final int DEFAULT_TOP_LINE_MARGIN_LEFT = 80;
    private final int DEFAULT_BOTTOM_LINE_MARGIN_LEFT = 80;
    private final boolean DEFAULT_TOP_LINE_SHOW = false;
    private final boolean DEFAULT_BOTTOM_LINE_SHOW = false;
    private final boolean  DEFAULT_ITEM_ICON_SHOW = false;

    private View curView;
    @DimenRes
    private int div_top_line_margin_left;
    @DimenRes
    private int div_bottom_line_margin_left;
    @BoolRes
    private boolean div_top_line_show;
    @BoolRes
    private boolean div_bottom_line_show;
    @StringRes
    private String div_item_title;
    @StringRes
    private String div_item_content;
    @DrawableRes
    private int div_item_icon;
    @BoolRes
    private boolean div_item_icon_show;

    public DetailItemView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.DetailItemView,defStyleAttr,0);
        // Attributes are read by position, so indexes 0 to 7 must match the declaration order of
        // the DetailItemView styleable.
        div_top_line_margin_left = typedArray.getDimensionPixelSize(0, DEFAULT_TOP_LINE_MARGIN_LEFT);
        div_bottom_line_margin_left = typedArray.getDimensionPixelSize(1,DEFAULT_BOTTOM_LINE_MARGIN_LEFT);
        div_top_line_show = typedArray.getBoolean(2,DEFAULT_TOP_LINE_SHOW);
        div_bottom_line_show = typedArray.getBoolean(3,DEFAULT_BOTTOM_LINE_SHOW);
        div_item_title = typedArray.getString(4);
        div_item_content = typedArray.getString(5);
        // With no icon attribute the row falls back to the default arrow drawable, but that icon
        // stays hidden unless item_icon_show is true.
        div_item_icon = typedArray.getResourceId(6,R.drawable.tt_default_arrow);
        div_item_icon_show = typedArray.getBoolean(7,DEFAULT_ITEM_ICON_SHOW);
        // Recycles the TypedArray only after all eight values have been copied into fields.
        typedArray.recycle();
        init();
    }

    public DetailItemView(Context context, AttributeSet attr) {
        // Passes 0 as defStyleAttr, so only the XML attributes and the hard-coded defaults apply.
        this(context, attr, 0);
    }

    private void init() {
        // Inflating with this as root attaches the layout's children to this RelativeLayout;
        // binding must follow before any child field is used.
        curView = LayoutInflater.from(mContext).inflate(R.layout.tt_detail_item, this);
        ButterKnife.bind(this,curView);
        // The configured "margin" is applied as left padding of the divider view, not as a layout
        // margin.
        top_line.setPadding(div_top_line_margin_left,0,0,0);
        bottom_line.setPadding(div_bottom_line_margin_left,0,0,0);
        top_line.setVisibility(div_top_line_show ? VISIBLE : GONE);
        bottom_line.setVisibility(div_bottom_line_show ? VISIBLE:GONE);
        item_title.setText(div_item_title);
        item_Content.setText(div_item_content);
        // With the one-argument constructor the resource id is 0, which clears the background
        // instead of loading a drawable.
        item_icon.setBackgroundResource(div_item_icon);
        item_icon.setVisibility(div_item_icon_show ? VISIBLE : GONE);
    }


    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setTopLineVisibility(@IntegerRes int visibility) {
            top_line.setVisibility(visibility);
    }

    public void setBottomLineVisibility(@IntegerRes int visibility) {
        bottom_line.setVisibility(visibility);
    }

    public void setTopLineMarginLeft(int marginLeft) {
        top_line.setPadding(marginLeft,0,0,0);
    }

    public void setBottomLineMarginLeft(int marginLeft) {
        bottom_line.setPadding(marginLeft,0,0,0);
    }

    public void setItemTitle(String title){
        item_title.setVisibility(VISIBLE);
        item_title.setText(title);
    }


    public void setItemTitle(@StringRes int title){
        item_title.setVisibility(VISIBLE);
        item_title.setText(title);
    }


    public void setItemContent(String content){
        item_Content.setVisibility(VISIBLE);
        item_Content.setText(content);
    }

    public void setItemContent(@StringRes int content){
        item_Content.setVisibility(VISIBLE);
        item_Content.setText(content);
    }

    /**
     * A hint only appears while the content text is empty.
     */
    public void setItemContentHint(String content) {
        item_Content.setVisibility(VISIBLE);
        item_Content.setHint(content);
    }

    public void setItemContentHint(@StringRes int content) {
        item_Content.setVisibility(VISIBLE);
        item_Content.setHint(content);
    }

    public void setItemIconVisibility(@IntegerRes int visibility) {
        item_icon.setVisibility(visibility);
    }

    public void setItemIcon(@DrawableRes int iconRes) {
        item_icon.setVisibility(VISIBLE);
        item_icon.setBackgroundResource(iconRes);
    }

    public String getContent(){
        // Returns an empty string, not null, when no content text has been set.
        return item_Content.getText().toString();
    }
}
