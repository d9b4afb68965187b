/*
 * Runs IMUIHelper's contact search against a UserEntity that has only a main name. It reads the
 * match range the search leaves in the entity's search element, then colours that range in a
 * TextView.
 */
package com.brivazo.tt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brivazo.tt.DB.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

    /** A contact is found by pinyin initials, full pinyin or name, and the matched characters are coloured. */
    @Test
    public void searchesByPinyinAndHighlightsTheMatch() {
        UserEntity user = new UserEntity();
        user.setMainName("张三丰");

        assertTrue(IMUIHelper.handleContactSearch("zs", user));
        assertEquals(0, user.getSearchElement().startIndex);
        // zs matches the initials of the first two characters. That gives start 0 and an end of 2,
        // one past the last matched character.
        assertEquals(2, user.getSearchElement().endIndex);

        TextView view = new TextView(RuntimeEnvironment.getApplication());
        IMUIHelper.setTextHilighted(view, user.getMainName(), user.getSearchElement());
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, text.getSpanStart(span));
        // The coloured span covers the same range the search recorded.
        assertEquals(2, text.getSpanEnd(span));

        assertTrue(IMUIHelper.handleContactSearch("sanfeng", user));
        assertEquals(1, user.getSearchElement().startIndex);
        // The full pinyin of the second and third characters gives the range 1 to 3.
        assertEquals(3, user.getSearchElement().endIndex);
        assertTrue(IMUIHelper.handleContactSearch("三", user));
        // A character that is not in the name gives no match.
        assertFalse(IMUIHelper.handleContactSearch("李", user));
    }
}
