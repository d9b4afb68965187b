/*
 * Tests the pattern pad on its own. It is measured to 300 x 300 px, so each of the 3 x 3 cells is
 * 100 px wide. A listener turns every callback into a string in events, so the order and content
 * of the callbacks can be compared as one list.
 */
package com.alvedex.android.libs.widget.gesturelock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 3 x 3 pad: cells 1..9, the answer check on finger-up and the remaining tries. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockViewGroupTest {

    private GestureLockViewGroup pad;
    /**
     * Entries are "start", "exceeded", or the matched flag followed by the chosen cells, such as
     * "false[1, 5, 9, 6]".
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        pad = new GestureLockViewGroup(RuntimeEnvironment.getApplication());
        int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        pad.measure(spec, spec);
        pad.layout(0, 0, 300, 300);
        pad.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            public void onBlockSelected(int cId) {
            }

            public void onStart() {
                events.add("start");
            }

            public void onGestureEvent(boolean matched, List<Integer> choose) {
                events.add(matched + "" + choose);
            }

            public void onUnmatchedExceedBoundary() {
                events.add("exceeded");
            }
        });
    }

    /** Draws through the cells (1..9, row by row, 100 px apart) and lifts the finger. */
    private void draw(int... cells) {
        for (int i = 0; i < cells.length; i++) {
            // Integer arithmetic gives the centres 50, 150 and 250; cell 9 is at ((8 % 3) * 100 +
            // 50, (8 / 3) * 100 + 50) = (250, 250).
            float x = ((cells[i] - 1) % 3) * 100 + 50;
            float y = ((cells[i] - 1) / 3) * 100 + 50;
            // onTouchEvent is called directly, not through dispatch down the view tree.
            pad.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void withoutAnswerReportsTheCellsAndKeepsTries() {
        // Without setAnswer the drawn cells are still reported, as not matched, and no try is
        // used.
        draw(1, 5, 9, 6);
        assertEquals("[start, false[1, 5, 9, 6]]", events.toString());
        assertEquals(5, pad.getRemainTimes());
    }

    @Test
    public void answerMatchesAndWrongTriesRunOut() {
        pad.setAnswer(new int[]{1, 2, 3, 6});
        draw(1, 2, 3, 6);
        assertTrue(events.contains("true[1, 2, 3, 6]"));
        // The correct draw used no try, so four wrong draws take 5 down to 1 without reaching the
        // bound.
        for (int i = 0; i < 4; i++) {
            draw(3, 2, 1, 4);
        }
        assertEquals(1, pad.getRemainTimes());
        assertFalse(events.contains("exceeded"));
        // A fifth wrong draw, even one of only two cells, ends the tries, and exceeded is the last
        // event reported.
        draw(7, 8);
        assertEquals(0, pad.getRemainTimes());
        assertEquals("exceeded", events.get(events.size() - 1));
        // Setting an answer again restores all 5 tries.
        pad.setAnswer(new int[]{1, 2, 3, 6});
        assertEquals(5, pad.getRemainTimes());
    }
}
