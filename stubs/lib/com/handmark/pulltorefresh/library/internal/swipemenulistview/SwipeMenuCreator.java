// Stand-in for the Android-PullToRefresh library fork (com.handmark.pulltorefresh.library): builds each row's swipe menu.
package com.handmark.pulltorefresh.library.internal.swipemenulistview;

/** Fills the swipe menu of a list row with its items. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
