/*
 * Page for still images, shown with ScaleImageView. newInstance puts the URL in the arguments.
 * onCreateView shows a progress bar and starts displayImage. The ScaleImageView completion
 * listener hides the bar and reports success or failure to the base class; on success it also
 * turns on the long-press pop-up. A tap closes the host activity.
 */
package com.alvedex.android.libs.widget.imagepreview;

import aar.android.chinac.com.commlibs.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alvedex.android.libs.widget.ScaleImageView;

public class ImageDetailPhotoFragment extends BaseDetailFragment {
    /**
     * This field hides the base class mContext; base methods such as showPullUpPopWindow use the
     * base field, which is set in onCreate.
     */
    private Context mContext;
    private ScaleImageView scaleImageView;//图片控件
    private ProgressBar progressBar;//进度条

    public static ImageDetailPhotoFragment newInstance(String imageUrl) {
        final ImageDetailPhotoFragment f = new ImageDetailPhotoFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public int getCacheFileType() {
        // The cache type passed to ImagePullUpPop for this page; the gif page returns 1.
        return 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_photo_fragment, container, false);
        bindView(v);
        // The bar is visible from the start of loading and hidden in both completion callbacks.
        progressBar.setVisibility(View.VISIBLE);
        scaleImageView.displayImage(mImageUrl);
        return v;
    }


    private void bindView(View v) {
        scaleImageView = (ScaleImageView) v.findViewById(R.id.image);//图片控件
        progressBar = (ProgressBar) v.findViewById(R.id.pb_progress_bar);

        scaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // bindView runs before displayImage, so this listener is in place before loading begins.
        scaleImageView.setOnComplementListener(new ScaleImageView.IOnLoadCompleteListener() {
            @Override
            public void onLoadSuccess() {
                scaleImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showPullUpPopWindow(scaleImageView);
                        return false;
                    }
                });
                progressBar.setVisibility(View.GONE);
                notifyLoadedSuccess();
            }

            @Override
            public void onloadFail() {
                progressBar.setVisibility(View.GONE);
                notifyLoadedFail();
            }
        });
    }
}
