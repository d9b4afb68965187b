/*
 * Lays out three 40x20 children in a FlowLayout whose width fits two of them plus one gap but not
 * a third. The test then checks that the third child wraps to a second row and that the height
 * covers both rows and the gap between them.
 */
package com.alvedex.android.mail.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    /** Children that do not fit in the remaining width of a row move to the next row. */
    @Test
    public void wrapsChildrenIntoRows() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        // The asserts assume a 4dp gap, in pixels at the current density, both between children in
        // a row and between rows.
        int gap = (int) (4 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(RuntimeEnvironment.getApplication()), new FlowLayout.LayoutParams(40, 20));
        }
        // Two children and one gap need 80 + gap; a third needs 120 + 2·gap, which is more than 80
        // + gap + 10 whenever gap exceeds 0, so the third child wraps.
        int width = 80 + gap + 10;
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, width, layout.getMeasuredHeight());

        assertEquals(20 + gap + 20, layout.getMeasuredHeight());
        assertEquals(40 + gap, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(1).getTop());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(20 + gap, layout.getChildAt(2).getTop());
    }
}
