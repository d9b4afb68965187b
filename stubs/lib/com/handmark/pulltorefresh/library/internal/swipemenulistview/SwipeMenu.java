// Stand-in for the Android-PullToRefresh library fork (com.handmark.pulltorefresh.library): the menu a swiped row shows.
package com.handmark.pulltorefresh.library.internal.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The items of one row's swipe menu, in the order they were added (their index in click callbacks). */
public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
