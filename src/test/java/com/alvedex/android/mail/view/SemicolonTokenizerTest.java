package com.alvedex.android.mail.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SemicolonTokenizerTest {

    /** The address being typed is the text after the last separator; a chosen address gets one appended. */
    @Test
    public void tokensAreSplitAtTheSeparator() {
        SemicolonTokenizer t = new SemicolonTokenizer('#');
        String text = "a@oa.test# b@o";
        assertEquals(11, t.findTokenStart(text, text.length()));
        assertEquals(9, t.findTokenEnd(text, 0));
        assertEquals(text.length(), t.findTokenEnd(text, 11));
        assertEquals("b@oa.test#", t.terminateToken("b@oa.test").toString());
        assertEquals("b@oa.test#", t.terminateToken("b@oa.test#").toString());
    }
}
