package com.torrivia.android.basic.util;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.torrivia.android.basic.common.BaseApplication;
import com.torrivia.android.basic.plugin.mediachooser.MediaChooserConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具类
 */
public class ImageUtil {

	
	
	/**
	 * 根据图片路径加载图片(本地文件图片)
	 */
	public static void loadSdCardImage(String imagePath,ImageView imageView){
		//需要在路径前面加上"file://"
		BaseApplication.imageLoader.displayImage("file://"+imagePath, imageView, BaseApplication.commonImageOptions);
	}
	
	/**
	 * 根据图片路径加载图片(网络图片)
	 */
	public static void loadImage(String imagePath,ImageView imageView){
		BaseApplication.imageLoader.displayImage(imagePath, imageView, BaseApplication.commonImageOptions);
	}
	
	/**
	 * 根据图片路径加载图片(网络图片)
	 * @param width 图片宽度
	 * @param height 图片高度
	 */
	public static void loadImage(String url,ImageView imageView,int width,int height){
		StringBuffer imagePath = new StringBuffer(url);
		
		// Picks the separator so the size joins any existing query. For example, a.jpg?x=1 becomes
		// a.jpg?x=1&width=100&height=80, while a.jpg becomes a.jpg?width=100&height=80.
		if(url.contains("?")){
			imagePath = imagePath.append("&width=");
		}else{
			imagePath = imagePath.append("?width=");
		}
		
		imagePath.append(width).append("&height=").append(height);
		
		BaseApplication.imageLoader.displayImage(imagePath.toString(), imageView, BaseApplication.commonImageOptions);
	}
	
	/**
	 * 已知的图片尺寸{宽,高}：本地"file://"图片读取其边界，网络图片取地址中的width/height参数；未知时为null
	 */
	public static int[] getImageSize(String url) {
		int width = 0, height = 0;
		if (url.startsWith("file://")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes only the header, so outWidth and outHeight are filled without allocating
			// pixels. A file that can't be decoded leaves them non-positive, and the method
			// returns null.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(url.substring("file://".length()), options);
			width = options.outWidth;
			height = options.outHeight;
		} else {
			try {
				Uri uri = Uri.parse(url);
				// A missing or non-numeric parameter makes parseInt throw, which is reported as
				// null.
				width = Integer.parseInt(uri.getQueryParameter("width"));
				height = Integer.parseInt(uri.getQueryParameter("height"));
			} catch (Exception e) {
				return null;
			}
		}
		return width > 0 && height > 0 ? new int[]{width, height} : null;
	}

	public static Uri getOutputMediaFileUri(int type){
	      File mediaFile = getOutputMediaFile(type);
	      return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}
	
	public static File getOutputMediaFile(int type){
	      // 需要添加 WRITE_EXTERNAL_STORAGE permission
	      File mediaFile = null;
	      File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaChooserConstants.folderName);
	      if(mediaStorageDir.exists()||mediaStorageDir.mkdirs()){
		      // The fixed locale keeps the timestamp's format independent of the device locale.
		      String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.CHINA).format(new Date());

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
}
