/*
 * Builds an IPinYinable from a name by filling a PinYinElement with PinYin.getPinYin. It then runs
 * PinYinHelper's search on it and reads the range the search records.
 */
package com.utils.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvedex.android.workflow.helper.PinYinHelper;
import com.alvedex.android.workflow.interfaces.IPinYinable;
import com.utils.entity.SearchElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The workflow person search matches initials, pinyin and the name itself on the pinyin PinYin builds. */
@RunWith(RobolectricTestRunner.class)
public class PinYinSearchTest {

    private static IPinYinable person(final String name) {
        final PinYin.PinYinElement pinyin = new PinYin.PinYinElement();
        // A fresh element per person; handlePinYinSearch writes the match range into it.
        final SearchElement search = new SearchElement();
        PinYin.getPinYin(name, pinyin);
        return new IPinYinable() {
            public String getOrigName() { return name; }
            public SearchElement getSearchElement() { return search; }
            public PinYin.PinYinElement getPinYinElement() { return pinyin; }
        };
    }

    @Test
    public void searchesByInitialsPinyinAndName() {
        IPinYinable p = person("张三丰");
        assertTrue(PinYinHelper.handlePinYinSearch("zsf", p));
        // zsf covers all three initials, so the range ends at 3.
        assertEquals(3, p.getSearchElement().endIndex);
        assertTrue(PinYinHelper.handlePinYinSearch("sanf", p));
        assertEquals(1, p.getSearchElement().startIndex);
        // sanf is the second syllable plus the start of the third, and it still spans characters 1
        // to 3.
        assertEquals(3, p.getSearchElement().endIndex);
        assertTrue(PinYinHelper.handlePinYinSearch("三", p));
        assertFalse(PinYinHelper.handlePinYinSearch("lisi", p));
        // After a failed search the start index is expected back at -1.
        assertEquals(-1, p.getSearchElement().startIndex);
    }
}
