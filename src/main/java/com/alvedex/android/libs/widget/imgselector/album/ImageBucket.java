/*
 * Plain data holder for one album: its name, its image list and a count.
 */
package com.alvedex.android.libs.widget.imgselector.album;

import java.util.List;

/**
 * 相册组件.
 *
 */
public class ImageBucket {
	public int count = 0;
	
	/** 相册名称 */
	public String bucketName;
	
	/** 相片列表 */
	public List<ImageItem> imageList;
}
