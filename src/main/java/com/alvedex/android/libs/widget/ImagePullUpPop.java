/*
 * Builds a pull-up menu for one image with a cancel entry, a transfer entry and a save entry. The
 * caller sets the image URL and which image cache holds it before the user picks an entry. Every
 * pick runs the entry's action and then dismisses the menu. The base constructor already shows the
 * window, so these entries are added to a visible popup.
 */
package com.alvedex.android.libs.widget;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.view.View;

import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.FrescoUtil;
import com.alvedex.android.libs.util.IntentActionHelper;
import com.alvedex.android.libs.util.ToastUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ImagePullUpPop extends PullUpPop {

    private Context mContext;
    /**
     * Values for setCacheFileType; with any other value, saving reports failure.
     */
    public static final int FRESCO = 1;
    public static final int IMAGE_LOADER = 2;
    private String mImageUrl;
    private int mCacheFileType;

    public ImagePullUpPop(final Context context, View parent) {
        super(context, parent);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Cancel does nothing itself; the click listener below still dismisses the menu. As the
        // first entry added, it gets list index 0.
        addBottomItem(newPopItem(R.string.lib_cancel, new Runnable() {
            @Override
            public void run() {

            }
        }));
        addItem(newPopItem(R.string.lib_transfer_file, new Runnable() {
            @Override
            public void run() {
                IntentActionHelper.doTransferAction(mContext, "key_image_url", mImageUrl, 33);
            }
        }), PullUpPop.POSITION_TOP);
        addItem(newPopItem(R.string.lib_save_file, new Runnable() {
            @Override
            public void run() {
                // The save runs on an io thread, and its result message is delivered on the main
                // thread, where the toast is shown.
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        boolean isSaveSuccess = false;
                        if (mCacheFileType == FRESCO) {
                            isSaveSuccess = FrescoUtil.saveFrescoFile(mImageUrl);
                        } else if (mCacheFileType == IMAGE_LOADER) {
                            // The cached file for the URL comes from ImageLoader's disk cache and
                            // is passed with the URL to FileUtil.
                            DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
                            File cachedFile = diskCache.get(mImageUrl);
                            isSaveSuccess = FileUtil.saveLoaderImage(cachedFile, mImageUrl);
                        }
                        String toastString;
                        if (isSaveSuccess) {
                            toastString = "图片已成功保存！";
                        } else {
                            toastString = "图片保存失败！";
                        }
                        subscriber.onNext(toastString);
                    }
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String message) {
                                ToastUtil.show(mContext, message);
                            }
                        });

            }
        }), POSITION_BOTTOM);
        setOnPopItemClickListener(new IOnPopItemClickListener() {
            @Override
            public void onPopItemClick(PopItem popItem) {
                // The action runs first, then the menu is dismissed, for every entry including
                // cancel.
                popItem.doAction();
                dismiss();
            }
        });
    }


    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setCacheFileType(int cacheFileType) {
        mCacheFileType = cacheFileType;
    }

}
