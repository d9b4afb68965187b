/*
 * Base for a single image page in the pager. onCreate reads the "url" argument. Subclasses load
 * the image and call notifyLoadedSuccess or notifyLoadedFail, which record the result in
 * isSuccessLoaded and forward it to the listener, if one is set. showPullUpPopWindow opens a
 * pop-up for the image, using the cache type the subclass returns.
 */
package com.alvedex.android.libs.widget.imagepreview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.ImagePullUpPop;

public abstract class BaseDetailFragment extends Fragment {
    protected String mImageUrl;
    protected ImagePullUpPop pullUpPop;
    protected Context mContext;
    private boolean isSuccessLoaded = false;
    protected Logger logger = Logger.getLogger(BaseDetailFragment.class);
    protected IOnImageLoadListener iOnImageLoadListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mImageUrl stays null.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
        logger.d("image detail url : %s", mImageUrl);
        mContext = getActivity();
    }

    protected void showPullUpPopWindow(View v) {
        // The pop-up is built once per fragment, and the URL and cache type are set only then;
        // this works because mImageUrl does not change after onCreate.
        if (pullUpPop == null) {
            pullUpPop = new ImagePullUpPop(mContext, v);
            pullUpPop.setImageUrl(mImageUrl);
            pullUpPop.setCacheFileType(getCacheFileType());

        }
        pullUpPop.showAtLocation(v, Gravity.CENTER, 0, 0);
        pullUpPop.update();
    }

    public abstract int getCacheFileType();

    public String getImageUrl() {
        return mImageUrl;
    }

    public boolean isSuccessLoaded() {
        return isSuccessLoaded;
    }

    protected void notifyLoadedSuccess() {
        // The flag is set even when no listener is attached, so a listener added later can still
        // read it through isSuccessLoaded.
        isSuccessLoaded = true;
        if (iOnImageLoadListener != null) {
            iOnImageLoadListener.onLoadSuccess(this, mImageUrl);
        }

    }

    protected void notifyLoadedFail() {
        isSuccessLoaded = false;
        if (iOnImageLoadListener != null) {
            iOnImageLoadListener.onLoadFail(this, mImageUrl);
        }
    }


    public void setOnComplementListener(IOnImageLoadListener iOnImageLoadListener) {
        this.iOnImageLoadListener = iOnImageLoadListener;
    }

    /**
     * Package-private, so only classes in this package can listen for load results.
     */
    interface IOnImageLoadListener {
        void onLoadSuccess(BaseDetailFragment fragment, String url);

        void onLoadFail(BaseDetailFragment fragment, String url);
    }


}
