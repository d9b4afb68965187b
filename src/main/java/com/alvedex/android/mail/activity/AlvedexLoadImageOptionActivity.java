/*
 * Settings screen for when mail images load: on any network, on Wi-Fi only, or never. initView
 * puts a check icon on the option that matches the stored style. A tap moves the icon, stores the
 * new style and a matching preference, and updates the summary text.
 */
package com.alvedex.android.mail.activity;

import android.view.View;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.AlvedexLocalData;
import com.alvedex.android.mail.util.PreferenceUtil;
import com.torrivia.android.basic.util.AppViewUtil;

//邮件图片加载设置
public class AlvedexLoadImageOptionActivity extends AlvedexBaseActivity {
    /**
     * These values are what AlvedexLocalData.setLoadImageStyle stores. initView checks against
     * them.
     */
    public static final int ALLNET = 0;
    public static final int WIFINET = 1;
    public static final int NOTLOAD = 2;

    /**
     * show_option_tv's summary text is only set by a click; initView leaves the layout's own text
     * in place.
     */
    private TextView allnet_tv, wifinet_tv, notload_tv, show_option_tv;

    @Override
    public void initView() {
        addActivity(this);
        setContentView(R.layout.alvedex_activity_loadimge_option);
        allnet_tv = (TextView) findViewById(R.id.allnet_tv);
        wifinet_tv = (TextView) findViewById(R.id.wifinet_tv);
        notload_tv = (TextView) findViewById(R.id.notload_tv);
        show_option_tv = (TextView) findViewById(R.id.show_option_tv);
        allnet_tv.setOnClickListener(this);
        wifinet_tv.setOnClickListener(this);
        notload_tv.setOnClickListener(this);

        // Any stored value other than WIFINET or NOTLOAD, including ALLNET, checks the
        // all-networks row, so an unknown value still shows one checked option.
        int style = AlvedexLocalData.getLoadImageStyle(context);
        if (style == WIFINET) {
            AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_right, 0, wifinet_tv);
        } else if (style == NOTLOAD) {
            AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_right, 0, notload_tv);
        } else {
            AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_right, 0, allnet_tv);
        }
    }

    @Override
    public void setTitleBarAction() {
        addImageLeftAction(R.drawable.ml_icon_left);
        setTitleName("加载邮件图片");
    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.allnet_tv) {
            // Each option writes two stores: the style int in AlvedexLocalData and a PreferenceUtil
            // key. Both must change together, or readers of the two stores will disagree.
            doShowSelctOption((TextView) v);
            AlvedexLocalData.setLoadImageStyle(ALLNET, context);
            show_option_tv.setText(R.string.mail_all_net);
            PreferenceUtil.saveLocalPreference(this, PreferenceUtil.SAVE_PATH_PRE_KEY, PreferenceUtil.ALL_NET_KEY, PreferenceUtil.ALL_NET_KEY);
        } else if (id == R.id.wifinet_tv) {
            doShowSelctOption((TextView) v);
            // Tapping the Wi-Fi-only row stores 1 in AlvedexLocalData and saves WIFI_NET_KEY, so
            // initView checks this row the next time the screen opens.
            AlvedexLocalData.setLoadImageStyle(WIFINET, context);
            show_option_tv.setText(R.string.mail_only_wifi);
            PreferenceUtil.saveLocalPreference(this, PreferenceUtil.SAVE_PATH_PRE_KEY, PreferenceUtil.WIFI_NET_KEY, PreferenceUtil.WIFI_NET_KEY);
        } else if (id == R.id.notload_tv) {
            doShowSelctOption((TextView) v);
            AlvedexLocalData.setLoadImageStyle(NOTLOAD, context);
            show_option_tv.setText(R.string.mail_all_not);
            PreferenceUtil.saveLocalPreference(this, PreferenceUtil.SAVE_PATH_PRE_KEY, PreferenceUtil.NO_LOAD_KEY, PreferenceUtil.NO_LOAD_KEY);
        }
    }

    /**
     * Keeps exactly one row checked: all three rows lose their drawables first, then the tapped
     * row gets the check icon; since showTV is one of the three, setting the icon before the
     * clearing would wipe it.
     */
    private void doShowSelctOption(TextView showTV) {
        AppViewUtil.setTextDrawable(0, 0, 0, 0, allnet_tv);
        AppViewUtil.setTextDrawable(0, 0, 0, 0, wifinet_tv);
        AppViewUtil.setTextDrawable(0, 0, 0, 0, notload_tv);
        AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_right, 0, showTV);
    }


}
