/*
 * Saves bitmaps as PNG files on external storage and decodes image files down-sampled toward a
 * target size, then rotated. Both save variants do nothing unless external storage is mounted. On
 * a write error they print it and delete the file. convertToBitmap reads the rotation degree and
 * the image bounds first, decodes with a sample size, then hands a copy to PhotoHelper for
 * rotation; any exception yields null.
 */
package com.alvedex.clipview.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.alvedex.android.libs.util.PhotoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageTools {
	/**
	 * 保存图片到sdcard卡
	 * 
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
	                                     String photoName) {
		if (checkSDCardAvailable()) {
			File dir = new File(path);
			File photoFile = new File(path, photoName);
			// Directories are created only when the file is missing; an existing file is simply
			// overwritten by the stream below.
			if (!photoFile.exists()) {
				dir.mkdirs();// 创建文件夹
				try {
					photoFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				// A null bitmap still opens the stream, which leaves the file empty.
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
					                         fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path) {
		if (checkSDCardAvailable())
		{
			File photoFile = new File(path);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
					                         fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
	/**
	 * 检查是否存在SDCard
	 * 
	 * @return
	 */
	public static boolean checkSDCardAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
		android.os.Environment.MEDIA_MOUNTED);
	}
	public static final Bitmap convertToBitmap(String path, int w, int h) {
		Bitmap result = null;
		try {
			int degree = PhotoHelper.readPictureDegree(path);

			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
			newOpts.inJustDecodeBounds = true;
			newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// With inJustDecodeBounds set, this pass only fills outWidth and outHeight, so the
			// full image is not loaded yet.
			BitmapFactory.decodeFile(path, newOpts);// 此时返回bm为空
			newOpts.inJustDecodeBounds = false;
			int w1 = newOpts.outWidth;
			int h1 = newOpts.outHeight;
			float hh = 0;
			float ww = 0;
			// 缩放比
			if (w1 > w || h1 > h) {// 如果尺寸大于当前尺寸，则进行缩放.否则直接获取
				// Example: 4000x3000 into 1000x1000 gives ww 4.0 and hh 3.0, so be is 4. Because
				// the cast truncates, 2500x1000 gives 2.5, so be is 2 and width 1250 still exceeds
				// the target. When both sides already fit, be stays 0.
				ww = (float) w1 / w;
				hh = (float) h1 / h;
			}
			int be = 0;// be=1表示不缩放
			be = (int) Math.max(ww,hh);
			newOpts.inSampleSize = be;// 设置缩放比例
			Bitmap decoded = BitmapFactory.decodeFile(path, newOpts);
			if (decoded == null) {
				return null;
			}
			// A null matrix with filtering on makes an untransformed copy of the decoded bitmap.
			Bitmap bMapRotate = Bitmap.createBitmap(decoded,0,0,decoded.getWidth() ,decoded.getHeight(),null,true);
			result = PhotoHelper.rotaingImageView(degree, bMapRotate);
			if (result == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
