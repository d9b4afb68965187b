/*
 * Runs PlainTextVisitor over Jsoup-parsed HTML through NodeTraversor and compares the text it
 * collects: div, p, br and li start new lines, while inline b and span stay on the same line.
 */
package com.alvedex.android.mail.util;

import static org.junit.Assert.assertEquals;

import org.jsoup.Jsoup;
import org.jsoup.select.NodeTraversor;
import org.junit.Test;

public class PlainTextVisitorTest {

    private static String text(String html) {
        PlainTextVisitor visitor = new PlainTextVisitor();
        NodeTraversor.traverse(visitor, Jsoup.parse(html));
        return visitor.toString();
    }

    @Test
    public void blocksAndBreaksBecomeLines() {
        assertEquals("Hi 张三\nline1\nline2\nitem", text("<div>Hi <b>张三</b></div><p>line1<br>line2</p><ul><li>item</li></ul>"));
    }

    @Test
    public void plainTextStaysOnOneLine() {
        assertEquals("a b", text("a <span>b</span>"));
    }
}
