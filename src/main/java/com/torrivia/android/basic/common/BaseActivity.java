/*
 * Base Activity that exposes itself as the protected field context.
 */
package com.torrivia.android.basic.common;

import android.app.Activity;

/**
 * Activity基类，子类通过context使用当前Activity
 */
public class BaseActivity extends Activity {

	protected Activity context = this;
}
