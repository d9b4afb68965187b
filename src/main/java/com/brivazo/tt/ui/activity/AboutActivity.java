/*
 * Shows the about page. On a fresh start it inflates the about layout into the base class's
 * content area, sets the title bar with a back button that closes the page, and prints the app
 * version. If the activity is being recreated from saved state, it sends the user to the login
 * page, flags the application as crashed and finishes. Resume and pause report page start and end
 * to the analytics agent.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivazo.tools.SysInfo;
import com.brivazo.tt.R;
import com.brivazo.tt.app.IMApplication;
import com.brivazo.tt.imservice.manager.IMStackManager;
import com.brivazo.tt.ui.base.TTBaseActivity;
import com.brivazo.tt.ui.helper.listener.NoDoubleClickListener;
import com.brivazo.tt.utils.IMUIHelper;
import com.alvedex.android.libs.util.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于界面
 */
public class AboutActivity extends TTBaseActivity {

  Logger logger = Logger.getLogger(AboutActivity.class);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 添加Activity方便完全退出
    IMStackManager.getStackManager().pushActivity(this);
    // A non-null bundle means the system is restoring this activity rather than the user opening
    // it, and the page is not rebuilt in that case.
    if (null != savedInstanceState) {
      logger.w("MainActivity#crashed and restarted, just exit");
      IMUIHelper.jumpToLoginPage(this);
      ((IMApplication) getApplication()).isCrashed = true;
      finish();
    } else {
      LayoutInflater.from(this).inflate(R.layout.activity_about, topContentView);
      setTitle(R.string.about);
      setLeftButton(R.drawable.tt_top_back);
      setLeftText(getString(R.string.page_me));
      topLeftBtn.setOnClickListener(new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
          finish();
        }
      });
      TextView verson = (TextView) findViewById(R.id.app_code);
      // Builds the label from the app_code string, then "V", then the version name; a version name
      // of "2.3" ends the text with "V2.3".
      verson.setText(getString(R.string.app_code) + "V" + SysInfo.getVersionName(this));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This start call pairs with the end call in onPause, so the analytics agent can time this
    // page.
    MobclickAgent.onPageStart("AboutActivity");
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("AboutActivity");
    MobclickAgent.onPause(this);
  }
}
