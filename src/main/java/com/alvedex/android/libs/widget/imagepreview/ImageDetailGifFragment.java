/*
 * Page for animated images, shown with a Fresco SimpleDraweeView. newInstance puts the URL in the
 * arguments, and the base class reads it in onCreate, before onCreateView parses it. The
 * controller plays the animation automatically and allows tap-to-retry. Its listener reports the
 * final image or a failure to the base class. A tap closes the host activity, and the long-press
 * pop-up is wired only after an image has arrived.
 */
package com.alvedex.android.libs.widget.imagepreview;

import aar.android.chinac.com.commlibs.R;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageDetailGifFragment extends BaseDetailFragment {

    private SimpleDraweeView mImageView;

    public static ImageDetailGifFragment newInstance(String imageUrl) {
        final ImageDetailGifFragment f = new ImageDetailGifFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public int getCacheFileType() {
        // The cache type passed to ImagePullUpPop for this page; the photo page returns 2.
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_gif_fragment, container, false);
        mImageView = (SimpleDraweeView) v.findViewById(R.id.gif);
        // mImageUrl is set in onCreate, which runs before onCreateView.
        Uri uri = Uri.parse(mImageUrl);
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setTapToRetryEnabled(true);
        DraweeController draweeController = controllerBuilder
                .setControllerListener(getContralListener())
                .setUri(uri)
                .build();
        mImageView.setController(draweeController);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap closes the whole pager activity, not just this page.
                getActivity().finish();
            }
        });

        return v;
    }

    private ControllerListener getContralListener() {
        ControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(
                    String id,
                    Object imageInfo,
                    Animatable animatable) {
                logger.d("fresco onFinalImageSet--------");
                // If imageInfo is null, neither success nor the long-press action is set up.
                if (imageInfo != null) {
                    notifyLoadedSuccess();

                    mImageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showPullUpPopWindow(mImageView);
                            // Returning true consumes the long press, so releasing the finger does
                            // not also count as the closing tap.
                            return true;
                        }
                    });
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                logger.e("fresco onFailure--------");
                // A failure clears the loaded flag and reports the failure to the listener.
                notifyLoadedFail();
            }
        };

        return controllerListener;
    }


}
