package com.alvedex.android.mail.util;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

/**
 * Collects the plain text of an HTML tree: text nodes in order, a line break for br and around block elements.
 */
public class PlainTextVisitor implements NodeVisitor {

    private static final String BLOCK_TAGS = ",p,div,li,tr,h1,h2,h3,h4,h5,h6,dt,dd,blockquote,pre,table,ul,ol,";

    private final StringBuilder accum = new StringBuilder();

    @Override
    public void head(Node node, int depth) {
        if (node instanceof TextNode) {
            accum.append(((TextNode) node).text());
        } else if (node instanceof Element && "br".equals(((Element) node).tagName())) {
            accum.append('\n');
        } else if (isBlock(node)) {
            newLine();
        }
    }

    @Override
    public void tail(Node node, int depth) {
        if (isBlock(node)) {
            newLine();
        }
    }

    private static boolean isBlock(Node node) {
        return node instanceof Element && BLOCK_TAGS.contains("," + ((Element) node).tagName().toLowerCase() + ",");
    }

    private void newLine() {
        if (accum.length() > 0 && accum.charAt(accum.length() - 1) != '\n') {
            accum.append('\n');
        }
    }

    @Override
    public String toString() {
        return accum.toString().trim();
    }
}
