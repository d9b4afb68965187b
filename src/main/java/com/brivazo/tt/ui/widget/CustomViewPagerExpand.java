package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CustomViewPagerExpand extends ViewPager {

    
    public CustomViewPagerExpand(Context context) {
        super(context);
    }
    public CustomViewPagerExpand(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    /**
     * Sizes the pager to its pages. The first pass adds the pages around the current one; each is
     * measured with unbounded height, and the tallest height then becomes the pager's exact height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, childView.getMeasuredHeight());
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
    
    
}
