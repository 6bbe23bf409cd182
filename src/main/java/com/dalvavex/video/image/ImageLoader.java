/*
 * Static helpers that point SimpleDraweeView instances at images through Fresco, or fetch decoded
 * bitmaps without a view. Some view methods call setImageURI directly. Others, when a listener or
 * low-res preview is needed, build a PipelineDraweeController from the view's current one. Several
 * first replace the view's hierarchy to set placeholder, failure image, scaling or rounding, which
 * discards whatever hierarchy settings the view had. URL-taking methods mostly turn a null URL
 * into an empty string before parsing. Everything depends on Fresco's global pipeline, which
 * FrescoManager.initialize sets up.
 */
package com.dalvavex.video.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.dalvavex.utils.ActivityStack;
import com.dalvavex.utils.BitmapUtils;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * <p/>
 * 加载网络图片
 */
public class ImageLoader {

    /**
     * Turns null into an empty string so Uri.parse always gets a string.
     */
    public static void load(SimpleDraweeView draweeView, String url) {
        if (url == null) {
            url = "";
        }
        draweeView.setImageURI(Uri.parse(url));
    }

    /**
     * Builds a fresh hierarchy on every call, so placeholder or rounding set earlier on the view
     * is lost.
     */
    public static void loadScaled(SimpleDraweeView draweeView, String uri, ScalingUtils.ScaleType scaleType) {
        if (uri == null) {
            uri = "";
        }
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(AppContextHolder.getContext().getResources())
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                .setActualImageScaleType(scaleType)
                .build();
        draweeView.setHierarchy(hierarchy);
        draweeView.setImageURI(Uri.parse(uri));
    }

    /**
     * Passes -1, which skips the failure-image branch, so the view's current hierarchy is kept.
     */
    public static void loadDefault(SimpleDraweeView draweeView, String url) {
        loadLocalFile(draweeView, url, -1);
    }

    public static void loadLocalFile(SimpleDraweeView draweeView, String url, int failureImageId) {
        if (url == null || !new File(url).exists()) {
            url = "";
        }

        if (failureImageId > 0) {
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(AppContextHolder.getContext().getResources())
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setFailureImage(AppContextHolder.getContext().getResources().getDrawable(failureImageId), ScalingUtils.ScaleType.FIT_XY)
                    .build();
            draweeView.setHierarchy(hierarchy);
        }
        draweeView.setImageURI(Uri.parse("file://" + url));
    }

    public static void loadResource(SimpleDraweeView draweeView, int resourceId) {
        draweeView.setImageURI(Uri.parse("res://com.dalvavex.video/" + resourceId));
    }

    public static void loadWithListener(SimpleDraweeView draweeView, String url, final ControllerListener listener) {
        if (url == null) {
            url = "";
        }
        // In debug builds, Logger2.assertTrue checks that the URL does not end in "gif"; release
        // builds skip the check.
        if (Logger2.isDebug()) {
            Logger2.assertTrue(!url.endsWith("gif"));
        }
        loadWithController(draweeView, url, listener, null);
    }

    public static void loadResourceDrawable(SimpleDraweeView draweeView, int resourceId) {
        // Ids of zero or below are ignored, leaving the view unchanged.
        if (resourceId > 0) {
            loadDrawable(draweeView, ActivityStack.getDrawable(AppContextHolder.getContext().getResources(), resourceId));
        }
    }

    public static void loadDrawable(SimpleDraweeView draweeView, Drawable drawable) {
        if (drawable != null) {
            // A LayerDrawable is first flattened to a bitmap through BitmapUtils. No URI is set
            // here, so the drawable stays visible as the placeholder.
            if (drawable instanceof LayerDrawable) {
                drawable = new BitmapDrawable(AppContextHolder.getContext().getResources(), BitmapUtils.drawableToBitmap(drawable));
            }

            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(AppContextHolder.getContext().getResources())
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setPlaceholderImage(drawable)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .build();
            draweeView.setHierarchy(hierarchy);
        }
    }


    // -------------------------------------- fetchBitmap ---------------------------------------------------------------
    private static RoundingParams circleRounding = new RoundingParams().setRoundAsCircle(true);

    public static void fetchBitmap(String url, BaseBitmapDataSubscriber subscriber) {
        if (url == null) {
            url = "";
        }
        ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(url));
        fetchDecoded(imageRequest, subscriber);
    }

    public static void fetchDecoded(ImageRequest imageRequest, BaseDataSubscriber subscriber) {
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
        // CallerThreadExecutor runs the subscriber's callbacks on whatever thread delivers the
        // result, not on the main thread.
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    /**
     * Blocks the calling thread for up to 20 seconds and returns a copy of the decoded bitmap, or
     * null on failure, timeout or interrupt. The copy is needed because the pipeline's bitmap is
     * only guaranteed during the callback.
     */
    public static Bitmap loadBitmapSync(@NonNull String url) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final Bitmap[] bitmap = {null};
        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(final Bitmap bitmapResult) {
                bitmap[0] = BitmapUtils.copyBitmapWithConfig(bitmapResult);
                countDownLatch.countDown();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                countDownLatch.countDown();
            }
        };
        fetchBitmap(url, subscriber);
        try {
            // The boolean from await is ignored. After a timeout, the method returns whatever
            // bitmap[0] holds, which is null if no result has arrived.
            countDownLatch.await(20L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return bitmap[0];
    }

    public static void loadCircle(SimpleDraweeView draweeView, String uri) {
        loadWithRounding(draweeView, uri, null, circleRounding);
    }

    public static void loadWithRounding(SimpleDraweeView draweeView, String url, Drawable placeholderDrawable,
                                        RoundingParams roundingParams) {
        if (url == null) {
            url = "";
        }
        // A null roundingParams falls back to the shared circle setting.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(AppContextHolder.getContext().getResources())
                .setRoundingParams(roundingParams != null ? roundingParams : circleRounding)
                .setPlaceholderImage(placeholderDrawable)
                .build();
        draweeView.setHierarchy(hierarchy);
        draweeView.setImageURI(Uri.parse(url));
    }

    public static void loadWithPlaceholderResource(SimpleDraweeView draweeView, String url,
                                                   int placeholderResId,
                                                   ControllerListener listener) {
        // A non-positive id takes the listener-only path, which keeps the view's current
        // hierarchy.
        if (placeholderResId > 0) {
            loadWithPlaceholder(draweeView, url,
                    AppContextHolder.getContext().getResources().getDrawable(placeholderResId), listener);
        } else {
            loadWithListener(draweeView, url, listener);
        }
    }

    public static void loadWithPlaceholder(SimpleDraweeView draweeView, String url, Drawable placeholderDrawable,
                                           ControllerListener listener) {
        // Without a drawable, the view's current hierarchy is kept rather than replaced.
        if (placeholderDrawable != null) {
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(AppContextHolder.getContext().getResources())
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setPlaceholderImage(placeholderDrawable)
                    .build();
            loadWithController(draweeView, url, listener, hierarchy);
        } else {
            loadWithController(draweeView, url, listener, null);
        }
    }

    public static void loadLowResFirst(SimpleDraweeView draweeView, String lowResUrl, String url,
                                       int placeholderResId,
                                       ControllerListener listener) {
        // Loads the placeholder resource only for a positive id; otherwise the existing hierarchy
        // is kept.
        if (placeholderResId > 0) {
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(AppContextHolder.getContext().getResources())
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setPlaceholderImage(AppContextHolder.getContext().getResources().getDrawable(placeholderResId))
                    .build();
            loadLowResWithController(draweeView, lowResUrl, url, listener, hierarchy);
        } else {
            loadLowResWithController(draweeView, lowResUrl, url, listener, null);
        }
    }

    public static void loadApkAsset(SimpleDraweeView draweeView, String assetPackageName) {
        draweeView.setImageURI(Uri.parse("apk://" + assetPackageName));
    }

    public static void loadPackageAsset(SimpleDraweeView draweeView, String assetPackageName) {
        try {
            // Exceptions from parsing or setting the URI are printed instead of propagated.
            draweeView.setImageURI(Uri.parse("package://" + assetPackageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------- controller based loading ---------------------------------------

    public static void loadWithController(SimpleDraweeView draweeView, String url, ControllerListener listener,
                                          GenericDraweeHierarchy hierarchy) {
        if (url == null) {
            url = "";
        }
        if (Logger2.isDebug()) {
            Logger2.assertTrue(!url.endsWith("gif"));
        }

        if (hierarchy != null) {
            draweeView.setHierarchy(hierarchy);
        }

        // Passing the view's current controller to setOldController lets the builder reuse it
        // instead of allocating a new one for each load.
        PipelineDraweeControllerBuilder mPipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();
        mPipelineDraweeControllerBuilder.setControllerListener(listener);
        mPipelineDraweeControllerBuilder.setOldController(draweeView.getController());
        DraweeController draweeController = mPipelineDraweeControllerBuilder.setUri(Uri.parse(url)).build();
        draweeView.setController(draweeController);
    }

    public static void loadLowResWithController(SimpleDraweeView draweeView, String lowResUrl, String url,
                                                ControllerListener listener, GenericDraweeHierarchy hierarchy) {
        if (lowResUrl == null) {
            lowResUrl = "";
        }
        if (url == null) {
            url = "";
        }
        if (Logger2.isDebug()) {
            Logger2.assertTrue(!lowResUrl.endsWith("gif"));
            Logger2.assertTrue(!url.endsWith("gif"));
        }
        if (hierarchy != null) {
            draweeView.setHierarchy(hierarchy);
        }
        PipelineDraweeControllerBuilder mPipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();
        mPipelineDraweeControllerBuilder.setControllerListener(listener);
        mPipelineDraweeControllerBuilder.setOldController(draweeView.getController());
        // The low-resolution request is shown until the full request in the next line finishes.
        mPipelineDraweeControllerBuilder.setLowResImageRequest(ImageRequest.fromUri(lowResUrl));
        DraweeController draweeController = mPipelineDraweeControllerBuilder.setImageRequest(ImageRequest.fromUri(url)).build();
        draweeView.setController(draweeController);
    }

    public static void prefetch(String url) {
        // Null or empty URLs are skipped. Otherwise the image is fetched and decoded into the
        // bitmap memory cache without a view.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(url));
        Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, null);
    }

}
