package com.alvedex.android.libs.widget.base;

import android.os.Bundle;

import com.alvedex.android.libs.widget.gesturelock.GestureBaseFragmentActivity;

/**
 * The FragmentActivity every libs screen stands on: the gesture lock guards it on resume, and
 * subclasses build their views in onCreateBase.
 */
public class BaseFragmentActivity extends GestureBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateBase(savedInstanceState);
    }

    protected void onCreateBase(Bundle savedInstanceState) {
    }
}
