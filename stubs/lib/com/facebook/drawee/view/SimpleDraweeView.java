// Stand-in for Fresco (com.facebook.drawee): the view that shows the image its controller loads.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

/** An ImageView whose image comes from a DraweeController; setting the controller starts its load. */
public class SimpleDraweeView extends ImageView {
    private DraweeController mController;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setController(DraweeController controller) {
        if (mController != null) {
            mController.onDetach();
        }
        mController = controller;
        if (controller != null) {
            controller.onAttach(this);
        }
    }

    public DraweeController getController() {
        return mController;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mController != null && mController.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
