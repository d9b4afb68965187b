/*
 * Renders an image message, animated images included, in a SimpleDraweeView whose size is kept
 * within the configured min and max dimensions. render prefers the local file when its path
 * exists, falls back to the message URL, and returns early when there is no URL at all. When
 * ImageUtil reports the image size up front, setImageViewSize scales it through resizeViewOptions
 * and uses it both as the decode resize hint and as the view's layout size. Otherwise the image
 * loads with no resize hint, and the controller listener sizes the view once Fresco reports the
 * decoded dimensions.
 */
package com.brivazo.tt.ui.widget.message;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.entity.ImageMessage;
import com.alvedex.android.libs.widget.MGProgressbar;
import com.alvedex.android.libs.util.FileUtil;
import com.torrivia.android.basic.util.ImageUtil;
import com.alvedex.android.libs.util.Logger;

public class GifImageRenderView extends BaseMsgRenderView {
    Logger logger = Logger.getLogger(GifImageRenderView.class);
    private SimpleDraweeView messageContent;
    private FrameLayout messageLayout;
    private MGProgressbar imageProgress;

    public View getMessageContent() {
        return messageContent;
    }

    /**
     * Inflates the mine or other layout, whose root must be a GifImageRenderView for the cast to
     * hold, and sets isMine before any render.
     */
    public static GifImageRenderView inflater(Context context, ViewGroup viewGroup,
                                          boolean isMine) {
        int resource = R.layout.tt_mine_gifimage_message_item;
        if (!isMine) {
            resource = R.layout.tt_other_gifimage_message_item;
        }
        GifImageRenderView renderView = (GifImageRenderView) LayoutInflater.from(context)
                .inflate(resource, viewGroup, false);
        renderView.setMine(isMine);
        return renderView;
    }

    public GifImageRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageContent = (SimpleDraweeView) findViewById(R.id.message_image);
        imageProgress = (MGProgressbar) findViewById(R.id.tt_image_progress);
        imageProgress.setShowText(false);

        messageLayout = (FrameLayout) findViewById(R.id.message_layout);
    }

    @Override
    public void render(MessageEntity messageEntity, UserEntity user, int loginUserId, Context context) {
        super.render(messageEntity, user, loginUserId, context);

        ImageMessage imageMessage = (ImageMessage)messageEntity;

        String path = imageMessage.getPath();
        String url = "";
        if(!TextUtils.isEmpty(path) && FileUtil.isFileExist(path)) {
            if(!url.contains("file://")){
                url = "file://" + path;
            }
        }else {
            url = imageMessage.getUrl();
        }
        // With neither a local file nor a URL the view keeps its previous controller and nothing
        // else changes.
        if (TextUtils.isEmpty(url)) {
            logger.e("url is null !!");
            return;
        }else {
            logger.d("url:: " + url);
        }
        // A null size means the dimensions are not known before loading, so that branch leaves
        // sizing to the controller listener.
        final int[] imageSize = ImageUtil.getImageSize(url);

        if (null != imageSize) {
            setImageViewSize(imageSize, url);
        } else {
            logger.d("null == imageSize : " + (null == imageSize));
            Uri uri = Uri.parse(url);

            // No resize options are given here, so the decode is not size-limited; autoplay starts
            // animated images and tap-to-retry lets a failed load be tapped to try again.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setControllerListener(getContralListener())
                    .setTapToRetryEnabled(true)
                    .setUri(uri)
                    .build();
            messageContent.setController(controller);
        }
    }

    @Override
    public void msgFailure(MessageEntity messageEntity){
        super.msgFailure(messageEntity);

    }

    public void setMine(boolean isMine) {
        this.isMine = isMine;

    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    /**
     * The target size from resizeViewOptions is used twice: as the decode resize hint and as the
     * placeholder's layout size.
     */
    private void setImageViewSize(final int[] imageSize, final String url) {
        int[] viewSize = resizeViewOptions(imageSize[0], imageSize[1]);
        int wjidth = viewSize[0];
        int height = viewSize[1];

        logger.d(" -----------===-->wjidth : " + wjidth + "  height" + height);
        Uri uri = Uri.parse(url);
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(wjidth, height))
                .setAutoRotateEnabled(true)
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setImageRequest(request)
                .setOldController(messageContent.getController())
                .setTapToRetryEnabled(true)
                .build();

        messageContent.setController(controller);

        // 给默认占位的view设置大小
        ViewGroup.LayoutParams p = messageContent.getLayoutParams();
        p.width = wjidth;
        p.height = height;

    }

    /**
     * Images smaller than the max on both axes keep their pixel size. Otherwise the longer side is
     * set to its max and the other side follows the aspect ratio; a 300x900 image gives ratio
     * 0.333, so height is the max height and width is that height times 0.333. When the
     * short-to-long ratio falls below 0.33, as with 100x1000, the short side becomes its min
     * dimension. Min dimensions are used only in those extreme cases, and results are truncated to
     * int.
     */
    private int[] resizeViewOptions(int oriWjidth, int oriHeight) {
        int[] viewSize = new int[2];
        float maxWidht,maxHehgit,minHeight,minWidht;
        minWidht = getContext().getResources().getDimension(R.dimen.im_image_min_width);
        minHeight = getContext().getResources().getDimension(R.dimen.im_image_min_height);
        maxWidht = getContext().getResources().getDimension(R.dimen.im_image_max_width);
        maxHehgit = getContext().getResources().getDimension(R.dimen.im_image_max_height);

        float wjidth = oriWjidth, height = oriHeight;

        logger.d(" -----------===-->oriWidth : " + wjidth + "  oriHeight" + height);
        if (oriWjidth < maxWidht && oriHeight < maxHehgit) {
            wjidth = oriWjidth;
            height = oriHeight;
        }else if(oriWjidth < oriHeight){    // 高图
            float ratio = (float) oriWjidth/oriHeight;
            if(ratio < 0.33f){  // 太高了，够不着才用最大值
                wjidth = minWidht;
                height = maxHehgit;
            }else{
                height = maxHehgit;
                wjidth = height * ratio;
            }
        }else{    // 宽图
            float ratio = (float) oriHeight/oriWjidth;
            if(ratio < 0.33f){  // 太宽了，够不着才用最大值
                height = minHeight;
                wjidth = maxWidht;
            }else{
                wjidth = maxWidht;
                height = wjidth * ratio;
            }
        }

        viewSize[0] = (int) wjidth;
        viewSize[1] = (int) height;

        return viewSize;
    }

    /**
     * fresco 加载回调，加载完成后按实际图片大小重置view
     */
    private ControllerListener getContralListener() {
        // The listener is built anew for each unsized load and holds no state of its own; it reads
        // messageContent when the final image arrives.
        ControllerListener controllerListener = new BaseControllerListener(){
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                logger.e("fresco onFinalImageSet--------");
                // Only an ImageInfo carries dimensions, so any other payload leaves the view size
                // unchanged.
                if (imageInfo == null || !(imageInfo instanceof ImageInfo)) {
                    return;
                }
                ImageInfo imageInfos = (ImageInfo) imageInfo;
                QualityInfo qualityInfo = imageInfos.getQualityInfo();
                logger.d("Final image received! " +
                                "Size %d x %d , Quality level %d, good enough: %s, full quality: %s",
                        imageInfos.getWidth(),
                        imageInfos.getHeight(),
                        qualityInfo.getQuality(),
                        qualityInfo.isOfGoodEnoughQuality(),
                        qualityInfo.isOfFullQuality());

                // 重置viewSize
                int[] viewSize = resizeViewOptions(imageInfos.getWidth(), imageInfos.getHeight());

                // Same in-place change as setImageViewSize, followed by a layout request.
                ViewGroup.LayoutParams p = messageContent.getLayoutParams();
                p.width = viewSize[0];
                p.height = viewSize[1];
                messageContent.requestLayout();

            }

            // A failed load is only logged; the view keeps whatever size it had, and the
            // tap-to-retry setting on the controller allows a retry.
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                logger.e("fresco onFailure--------");
            }
        };

        return controllerListener;
    }

}
