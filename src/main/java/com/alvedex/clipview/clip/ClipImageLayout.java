/*
 * A cropping layout that stacks a zoomable image view under a border view darkening everything
 * outside a centred square, both filling the layout. Both inner views get the square from clipRect
 * using their own size, so the box shown is the one the image is kept against and the one clip()
 * cuts out. The image first covers the square, then moves and scales with touches while
 * checkBorder keeps it covered.
 */
package com.alvedex.clipview.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪布局：图片可拖动、双指缩放，居中的正方形框内的部分由clip()裁出
 */
public class ClipImageLayout extends RelativeLayout {

	private final ClipZoomImageView mZoomImageView;
	private final int mHorizontalPadding;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		mZoomImageView = new ClipZoomImageView(context);
		addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new ClipBorderView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBitmap(Bitmap bitmap) {
		mZoomImageView.setImageBitmap(bitmap);
	}

	/**
	 * 裁出框内的图片
	 */
	public Bitmap clip() {
		return mZoomImageView.clip();
	}

	/** 正方形裁剪框在本布局中的位置 */
	private RectF clipRect(int width, int height) {
		// Example: width 1080 with a padding of 60 gives a side of 960; with height 1920 the top
		// is 480, so the box is (60, 480, 1020, 1440).
		float size = width - 2 * mHorizontalPadding;
		float top = (height - size) / 2f;
		return new RectF(mHorizontalPadding, top, mHorizontalPadding + size, top + size);
	}

	private class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

		private static final float MAX_SCALE_TIMES = 4f;
		private final Matrix mMatrix = new Matrix();
		private final float[] mValues = new float[9];
		private final ScaleGestureDetector mScaleDetector;
		private float mInitScale = 1f;
		private boolean mInitialized;
		private float mLastX, mLastY;
		private int mLastPointerCount;

		ClipZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			mScaleDetector = new ScaleGestureDetector(context, this);
		}

		@Override
		public void setImageBitmap(Bitmap bm) {
			super.setImageBitmap(bm);
			// Clearing the flag and requesting layout makes the next onLayout fit the new bitmap
			// to the square again.
			mInitialized = false;
			requestLayout();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			Drawable d = getDrawable();
			// Runs once per bitmap, and only once a drawable exists and the view has been
			// measured.
			if (!mInitialized && d != null && getWidth() > 0) {
				RectF clip = clipRect(getWidth(), getHeight());
				int dw = d.getIntrinsicWidth();
				int dh = d.getIntrinsicHeight();
				// The larger ratio makes the image cover the square on both axes: a 2000x1000
				// image and a 960 square give max(0.48, 0.96) = 0.96, so the image becomes
				// 1920x960.
				mInitScale = Math.max(clip.width() / dw, clip.height() / dh);
				mMatrix.reset();
				mMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
				mMatrix.postScale(mInitScale, mInitScale, getWidth() / 2f, getHeight() / 2f);
				setImageMatrix(mMatrix);
				mInitialized = true;
			}
		}

		private float getScale() {
			mMatrix.getValues(mValues);
			return mValues[Matrix.MSCALE_X];
		}

		private RectF getMatrixRect() {
			RectF rect = new RectF();
			Drawable d = getDrawable();
			if (d != null) {
				rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				mMatrix.mapRect(rect);
			}
			return rect;
		}

		/** 保证图片始终盖住裁剪框 */
		private void checkBorder() {
			RectF rect = getMatrixRect();
			RectF clip = clipRect(getWidth(), getHeight());
			float dx = 0, dy = 0;
			// Since scale never drops below mInitScale the image is at least as large as the
			// square, so shifting one edge back cannot expose the opposite one; rect.left 100
			// against clip.left 60 gives dx = -40.
			if (rect.left > clip.left) {
				dx = clip.left - rect.left;
			} else if (rect.right < clip.right) {
				dx = clip.right - rect.right;
			}
			if (rect.top > clip.top) {
				dy = clip.top - rect.top;
			} else if (rect.bottom < clip.bottom) {
				dy = clip.bottom - rect.bottom;
			}
			mMatrix.postTranslate(dx, dy);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (getDrawable() == null) {
				return true;
			}
			float scale = getScale();
			float factor = detector.getScaleFactor();
			// The new scale is clamped between mInitScale and four times it, then turned back into
			// a factor: with init 0.96, scale 3.5 and factor 1.2 the target is capped at 3.84,
			// giving a factor of about 1.097.
			float target = Math.max(mInitScale, Math.min(mInitScale * MAX_SCALE_TIMES, scale * factor));
			factor = target / scale;
			mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			checkBorder();
			setImageMatrix(mMatrix);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			mScaleDetector.onTouchEvent(event);
			float x = 0, y = 0;
			int pointerCount = event.getPointerCount();
			for (int i = 0; i < pointerCount; i++) {
				x += event.getX(i);
				y += event.getY(i);
			}
			x /= pointerCount;
			y /= pointerCount;
			// Adding or lifting a finger makes the average jump, so the last position is reset to
			// keep the image from leaping.
			if (pointerCount != mLastPointerCount) {
				mLastX = x;
				mLastY = y;
			}
			mLastPointerCount = pointerCount;
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (getDrawable() != null) {
						mMatrix.postTranslate(x - mLastX, y - mLastY);
						checkBorder();
						setImageMatrix(mMatrix);
					}
					mLastX = x;
					mLastY = y;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Resetting the count makes the next gesture start from its own first
					// position, not from where this one ended.
					mLastPointerCount = 0;
					break;
			}
			return true;
		}

		Bitmap clip() {
			// The view is drawn into a bitmap of its own size and the square is cut out, so the
			// result is the square's size in view pixels, such as 960x960.
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			RectF clip = clipRect(getWidth(), getHeight());
			return Bitmap.createBitmap(bitmap, (int) clip.left, (int) clip.top, (int) clip.width(), (int) clip.height());
		}
	}

	/** 裁剪框：框外半透明遮罩，框线为白色 */
	private class ClipBorderView extends View {

		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ClipBorderView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int width = getWidth();
			int height = getHeight();
			RectF clip = clipRect(width, height);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.parseColor("#aa000000"));
			// Four rectangles cover the outside of the square: full-width bands above and below,
			// then strips left and right between them.
			canvas.drawRect(0, 0, width, clip.top, mPaint);
			canvas.drawRect(0, clip.bottom, width, height, mPaint);
			canvas.drawRect(0, clip.top, clip.left, clip.bottom, mPaint);
			canvas.drawRect(clip.right, clip.top, width, clip.bottom, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
			canvas.drawRect(clip, mPaint);
		}
	}
}
