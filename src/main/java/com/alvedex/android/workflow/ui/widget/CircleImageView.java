/*
 * An ImageView that draws its content clipped to the largest circle centred in the view, with a
 * helper that loads a remote image through Universal Image Loader and falls back to a resource.
 */
package com.alvedex.android.workflow.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 圆形头像：图片裁成内切圆显示
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 加载网络头像到imageView，加载前、地址为空或失败时显示defaultResId
	 */
	public void loadImage(String url, int defaultResId, ImageView imageView) {
		ImageLoader loader = ImageLoader.getInstance();
		// An empty url or an image loader that has not been initialised shows the default resource
		// at once and skips loading.
		if (TextUtils.isEmpty(url) || !loader.isInited()) {
			imageView.setImageResource(defaultResId);
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		loader.displayImage(url, imageView, options);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius comes from the shorter side: a 200x100 view gets a circle of radius 50
		// centred at (100, 50).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// The canvas is saved and restored around the draw so the circular clip does not apply to
		// later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
