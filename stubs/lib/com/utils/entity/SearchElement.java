// Stand-in for the com.utils helper library: the matched range of a search over a name.
package com.utils.entity;

/** Where a search key matched: startIndex inclusive, endIndex exclusive; -1 when nothing matched. */
public class SearchElement implements java.io.Serializable {
    public int startIndex = -1;
    public int endIndex = -1;

    public void reset() {
        startIndex = -1;
        endIndex = -1;
    }

    @Override
    public String toString() {
        return "SearchElement [startIndex=" + startIndex + ", endIndex=" + endIndex + "]";
    }
}
