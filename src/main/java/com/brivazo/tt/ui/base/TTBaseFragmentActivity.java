package com.brivazo.tt.ui.base;

import com.alvedex.android.libs.widget.gesturelock.GestureBaseFragmentActivity;

/**
 * 承载Fragment的Activity基类，页面由子类的布局或其中的Fragment决定；设置了手势密码时回到前台需先解锁
 */
public abstract class TTBaseFragmentActivity extends GestureBaseFragmentActivity {
}
