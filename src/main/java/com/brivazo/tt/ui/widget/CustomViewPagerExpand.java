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
     * Sizes the pager to the current page. That child is measured with unbounded height, and its
     * height then becomes the pager's exact height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        View childView = getChildAt(getCurrentItem());
        childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(childView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }
    
    
}
