/*
 * Declares one callback that receives a SwipeMenu so the caller can fill in its contents.
 */
package com.torrivia.android.basic.plugin.widget.swipemenulistview;

import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenu;

/**
 * 侧滑菜单创建对象
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
