/*
 * Handles taps on a TextView's text through its layout. On touch-down it selects the ClickableSpan
 * under the finger, and on touch-up it calls that span's onClick. It consumes the event only when
 * such a span is hit; moves and every other case return false to the view.
 */
package com.alvedex.android.libs.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A movement method that runs the ClickableSpan under a tap and otherwise leaves touches to the
 * view, so an editable text keeps its cursor handling.
 */
public class ClickableMovementMethod extends LinkMovementMethod {

    /**
     * The only state the class keeps; nothing is stored per view, so one instance can serve every
     * TextView.
     */
    private static ClickableMovementMethod sInstance;

    /**
     * Created lazily on first call and shared, for passing to TextView.setMovementMethod.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Turns touch coordinates into layout coordinates by removing padding and adding
            // scroll, e.g. a tap at x=50 with left padding 10 and scrollX 0 gives x=40.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // An empty range at the offset returns the spans covering that character, so a tap
                // anywhere inside a link finds it.
                ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        spans[0].onClick(widget);
                    } else {
                        // Highlights the link while it is pressed; when spans overlap, only the
                        // first one found is used.
                        Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
                    }
                    return true;
                }
            }
        }
        // Reached for other actions, for taps off any link and when the view has no layout yet.
        return false;
    }
}
