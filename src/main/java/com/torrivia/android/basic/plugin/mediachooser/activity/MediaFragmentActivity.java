/*
 * Hosts the image picker screen: a title bar with back, camera and confirm buttons above one
 * MediaFragment kept under the tag "ImageFragment". The camera button names a timestamped JPEG,
 * keeps its Uri in the static fileUri and starts the capture app with request code 100. On success
 * the file is sent to the media scanner, a dialog shows for 5 seconds, and then its path is added
 * to the fragment. Confirm broadcasts the fragment's selected paths and closes the screen.
 */
package com.torrivia.android.basic.plugin.mediachooser.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torrivia.android.basic.R;
import com.torrivia.android.basic.plugin.mediachooser.MediaChooserConstants;
import com.torrivia.android.basic.plugin.mediachooser.fragment.MediaFragment;
import com.torrivia.android.basic.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片显示页面
 */
public class MediaFragmentActivity extends FragmentActivity implements MediaFragment.OnImageSelectedListener,View.OnClickListener {

	private TextView titlebar_back,titlebar_camera,titlebar_confirm,titlename_tv;
	
	/**
	 * Static so the capture target outlives this instance while the camera app is in front.
	 * onSaveInstanceState stores it, and onCreate restores it only when it is still null.
	 */
	private static Uri fileUri;
	
	private String bucketName;
	
	/**
	 * Runs the delayed fragment update. onDestroy clears its callbacks so that task cannot fire
	 * after the activity is destroyed.
	 */
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(fileUri == null && savedInstanceState != null){
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		
		bucketName = getIntent().getStringExtra("name");
		
		setContentView(R.layout.base_mediachooser_image);
		
		titlebar_back = (TextView)findViewById(R.id.mediachooser_titlebar_back);
		titlebar_camera = (TextView)findViewById(R.id.mediachooser_titlebar_camera);
		titlebar_confirm = (TextView)findViewById(R.id.mediachooser_titlebar_confirm);
		titlename_tv = (TextView)findViewById(R.id.mediachooser_titlename_tv);
		
		if(!TextUtils.isEmpty(bucketName)){
			titlename_tv.setText(bucketName);
		}else{
			titlename_tv.setText("选择图片");
		}
		
		titlebar_back.setOnClickListener(this);
		titlebar_camera.setOnClickListener(this);
		titlebar_confirm.setOnClickListener(this);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the FragmentManager has already restored the fragment, so it is found
		// by tag and shown instead of adding a duplicate.
		MediaFragment imageFragment = (MediaFragment)fragmentManager.findFragmentByTag("ImageFragment");
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (imageFragment == null) {

			MediaFragment newImageFragment = new MediaFragment();
			fragmentTransaction.add(R.id.image_content, newImageFragment, "ImageFragment");
		} else {
			fragmentTransaction.show(imageFragment);
		}
		
		fragmentTransaction.commit();
	}
	
	private Uri getOutputMediaFileUri(int type){
	      File mediaFile = getOutputMediaFile(type);
	      return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}
	
	/**
	 * Names, but does not create, a file in a folder under the public Pictures directory. Type 1
	 * gives IMG_yyyyMMdd_HHmmss.jpg and type 2 gives VID_yyyyMMdd_HHmmss.mp4. Any other type, or a
	 * folder that can't be made, gives null.
	 */
	private static File getOutputMediaFile(int type){
	      File mediaFile = null;
	      File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaChooserConstants.folderName);
	      if(mediaStorageDir.exists()||mediaStorageDir.mkdirs()){
		      String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

	          if (type == 1){
	            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	            "IMG_"+ timeStamp + ".jpg");
	          } else if(type == 2) {
	            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	            "VID_"+ timeStamp + ".mp4");
	          }
	      }
	      return mediaFile;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100, started by the camera button, is handled, and only when the capture
        // app returns RESULT_OK.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {

            	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            	
            	//等待5s后再更新fileUri的数据
            	final AlertDialog alertDialog = MediaChooserConstants.getDialog(this).create();
            	alertDialog.show();
				handler.postDelayed(new Runnable(){
					public void run(){
						String fileUriString = fileUri.toString().replaceFirst("file:///", "/").trim();
						MediaFragment imageFragment = (MediaFragment)getSupportFragmentManager().findFragmentByTag("ImageFragment");
						if(null == imageFragment){
							imageFragment = new MediaFragment();
							imageFragment.addItem(fileUriString);
						}else{
							imageFragment.addItem(fileUriString);
						}
						
						alertDialog.cancel();
					}
				},5000);
            }
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onImageSelected(int count) {

	}

	@SuppressLint("NewApi")
	private void setHeaderBarCameraBackground(Drawable drawable){
		if(Build.VERSION.SDK_INT<16){
			titlebar_back.setBackgroundDrawable(drawable);
        }else {
        	titlebar_back.setBackground(drawable);
        }
	}
	
	/**
	 * Multiplies by display density and adds 0.5 before truncating, so the result rounds half up:
	 * 3 dp at density 1.5 gives (int) 5.0 = 5 pixels.
	 */
	public int convertDipToPixels(float dips){
		final float scale = getResources().getDisplayMetrics().density; 
		int pixels = (int) (dips * scale + 0.5f);
		return pixels;
	}


	@Override
	public void onClick(View v) {
		if(v == titlebar_camera){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("orientation", 0);
	
			// Without a target file the capture is not started.
			fileUri = getOutputMediaFileUri(1);
			if(fileUri == null){
				return;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent,100);
		}else if(v == titlebar_confirm){
			MediaFragment imageFragment= (MediaFragment)getSupportFragmentManager().findFragmentByTag("ImageFragment");
            if (imageFragment != null) {
            	// The broadcast goes out only for a non-empty selection, yet the screen closes in
            	// every case.
            	if(imageFragment.getSelectedImageList() != null && imageFragment.getSelectedImageList().size()>0){
	                Intent imageIntent = new Intent();
	                /** 设置自定义action */
	                imageIntent.setAction("lNc_imageSelectedAction");
	                /** 设置图片列表 */
	                imageIntent.putStringArrayListExtra("list", imageFragment.getSelectedImageList());
	                sendBroadcast(imageIntent);
            	}
            }else{
            	ToastUtil.showToast(getString(R.string.base_plaese_select_file));
            }
            
            finish();
		}else if(v== titlebar_back){
			finish();
		}
	}
}
