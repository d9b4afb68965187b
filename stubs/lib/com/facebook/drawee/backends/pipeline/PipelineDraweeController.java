// Stand-in for Fresco (com.facebook.drawee.backends.pipeline): loads and decodes the image with plain Android means.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads the request's URI (file path, file:, content:, http(s):) on a worker thread, decodes it
 * (down-sampled to the resize options, turned by EXIF when auto-rotate is on; a GIF animates where
 * ImageDecoder can), sets it on the attached view and tells the listener. A failed load may be
 * retried by tapping the view when tap-to-retry is on.
 */
class PipelineDraweeController implements DraweeController {
    private static final int MAX_TAP_RETRIES = 4;
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "drawee-loader");
            t.setDaemon(true);
            return t;
        }
    });

    private final String mId = "controller-" + IDS.incrementAndGet();
    private ImageRequest mRequest;
    private ControllerListener<? super ImageInfo> mListener;
    private boolean mTapToRetry;
    private boolean mAutoPlay;
    private ImageView mView;
    private int mGeneration;
    private boolean mFailed;
    private int mRetries;

    void initialize(ImageRequest request, ControllerListener<? super ImageInfo> listener, boolean tapToRetry, boolean autoPlay) {
        mRequest = request;
        mListener = listener;
        mTapToRetry = tapToRetry;
        mAutoPlay = autoPlay;
        mRetries = 0;
    }

    @Override
    public void onAttach(ImageView view) {
        mView = view;
        submit();
    }

    @Override
    public void onDetach() {
        // Detaching only drops the view and makes a pending result stale. In this stub the
        // listener gets no onRelease, unlike Fresco, which calls it when it releases a controller
        // that had submitted a request.
        mView = null;
        mGeneration++;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTapToRetry || !mFailed || mRetries >= MAX_TAP_RETRIES) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mRetries++;
            submit();
        }
        return true;
    }

    /**
     * In this stub every submit reads and decodes the URI again, with no memory or disk cache,
     * unlike Fresco, whose pipeline caches images. The listener also gets no onSubmit call here,
     * while Fresco calls it when a request starts.
     */
    private void submit() {
        final int generation = ++mGeneration;
        final ImageRequest request = mRequest;
        final Context context = mView.getContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        mFailed = false;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                Throwable error = null;
                try {
                    if (request == null || request.getSourceUri() == null) {
                        throw new IOException("no image uri");
                    }
                    drawable = decode(context, request, read(context, request.getSourceUri()));
                } catch (Throwable t) {
                    error = t;
                }
                final Drawable result = drawable;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(generation, result, failure);
                    }
                });
            }
        });
    }

    private void deliver(int generation, Drawable drawable, Throwable error) {
        if (generation != mGeneration || mView == null) {
            return;
        }
        if (error != null) {
            mFailed = true;
            if (mListener != null) {
                mListener.onFailure(mId, error);
            }
            return;
        }
        mView.setImageDrawable(drawable);
        Animatable animatable = drawable instanceof Animatable ? (Animatable) drawable : null;
        if (animatable != null && mAutoPlay) {
            animatable.start();
        }
        if (mListener != null) {
            mListener.onFinalImageSet(mId, new DecodedImageInfo(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), animatable);
        }
    }

    private static byte[] read(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        InputStream in;
        HttpURLConnection connection = null;
        if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(uri.getPath());
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            in = connection.getInputStream();
        } else {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Drawable decode(Context context, ImageRequest request, byte[] data) throws IOException {
        boolean gif = data.length > 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';
        if (gif && Build.VERSION.SDK_INT >= 28) {
            try {
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
            } catch (Exception e) {
                // Shown as a still image below.
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        ResizeOptions resize = request.getResizeOptions();
        int sample = 1;
        if (resize != null && resize.width > 0 && resize.height > 0) {
            while (options.outWidth / (sample * 2) >= resize.width && options.outHeight / (sample * 2) >= resize.height) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("cannot decode image " + request.getSourceUri());
        }
        int degrees = request.getAutoRotateEnabled() ? exifDegrees(data) : 0;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static int exifDegrees(byte[] data) {
        try {
            int orientation = new ExifInterface(new ByteArrayInputStream(data))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** A fully decoded image: its size, always of full quality. */
    private static class DecodedImageInfo implements ImageInfo, QualityInfo {
        private final int mWidth, mHeight;

        DecodedImageInfo(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public QualityInfo getQualityInfo() {
            return this;
        }

        @Override
        public int getQuality() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isOfGoodEnoughQuality() {
            return true;
        }

        @Override
        public boolean isOfFullQuality() {
            return true;
        }
    }
}
