package com.brivazo.tt.ui.base;

import android.support.v4.app.FragmentActivity;

/**
 * 承载Fragment的Activity基类，页面由子类的布局或其中的Fragment决定
 */
public abstract class TTBaseFragmentActivity extends FragmentActivity {
}
