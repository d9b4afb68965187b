/*
 * Lets the user crop an image passed in by file path and returns the path of the cropped result.
 * onCreate checks the "path" extra, decodes the file into a bitmap with the bounds 800 and 600,
 * and hands it to the clip layout. Tapping the clip button crops on a new thread, saves a
 * time-named JPEG to a save directory and finishes with RESULT_OK and the new file's path in the
 * "path" extra. When the activity is restored from saved state, it goes to the login page instead.
 */
package com.brivazo.tt.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.alvedex.android.libs.util.CommonUtil;
import com.alvedex.clipview.clip.ClipImageLayout;
import com.alvedex.clipview.util.ImageTools;
import com.brivazo.tt.R;
import com.brivazo.tt.app.IMApplication;
import com.brivazo.tt.ui.base.TTBaseFragmentActivity;
import com.brivazo.tt.utils.IMUIHelper;
import com.alvedex.android.libs.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 裁剪activity
 */
public class ClipActivity extends TTBaseFragmentActivity {
	/**
	 * This field is set only after the bitmap loads, and the clip button listener that reads it is
	 * attached only in that same branch.
	 */
	private ClipImageLayout mClipImageLayout;
	private String path;
	Logger logger = Logger.getLogger(ClipActivity.class);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != savedInstanceState) {
			logger.w("MainActivity#crashed and restarted, just exit");
			IMUIHelper.jumpToLoginPage(this);
			((IMApplication) getApplication()).isCrashed = true;
			finish();
		} else {
			// requestWindowFeature has to be called before setContentView, or the window feature
			// cannot be applied.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_clipimage);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
			// 初始化界面
			path = getIntent().getStringExtra("path");
			// An empty path or a missing file hides the bottom bar, so the clip action cannot be
			// used without an image.
			if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			    hideBottomView();
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			} else {
				// 初始化要裁剪的图片
				Bitmap bitmap=ImageTools.convertToBitmap(path, 800,600);
				// A null bitmap means the decode failed, and it gets the same handling as a
				// missing file.
				if(bitmap==null){
				    hideBottomView();
				    Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
				}else{
    				mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
    				mClipImageLayout.setBitmap(bitmap);
    
    				// 点击裁剪，保存裁剪后的图片并返回其路径
    				((Button)findViewById(R.id.id_action_clip)).setOnClickListener(new OnClickListener() {
    					@Override
    					public void onClick(View arg0) {
    						// Cropping and writing the file run off the main thread, and the
    						// result intent is set and the activity finished from that thread once
    						// the save call returns.
    						new Thread(new Runnable() {
    							@Override
    							public void run() {
    								final Bitmap bmp = mClipImageLayout.clip();
    								// The name is the current millisecond count followed by
    								// ".jpg". The returned path and the save call use the same
    								// getSavePath directory, so the path handed back points at the
    								// saved file.
    								final String photoName = System.currentTimeMillis()+".jpg";
                                    final String localPath = CommonUtil.getSavePath(22) + photoName;
                                    ImageTools.savePhotoToSDCard(bmp, CommonUtil.getSavePath(22), photoName);
    								Intent intent = new Intent();
    								intent.putExtra("path", localPath);
    								setResult(RESULT_OK, intent);
    								finish();
    							}
    						}).start();
    					}
    				});
				}
			}
		}
	}
	/**
	 * Hides the bar that holds the clip action, whenever there is no image to crop.
	 */
	private void hideBottomView(){
	    findViewById(R.id.rl_botom).setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("ClipActivity");
	    MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("ClipActivity");
	    MobclickAgent.onPause(this);
	}
}
