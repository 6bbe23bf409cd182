/*
 * Builds a share poster for one video from the arguments Bundle (video info, refer and label). The
 * poster holds the cover with rounded top corners, a blurred copy of the same cover as background,
 * the title, the play count and the duration. The share and save buttons both flatten the screen
 * into one bitmap with captureCombinedPoster, which draws the poster card and a logo over the
 * captured back layout. Share hands that bitmap to ShareLauncher with a callback that ends the
 * page on any outcome. Save writes it as a JPEG through savePosterToGallery and registers it with
 * the media store. Each button reports a statistic event carrying label and refer.
 */
package com.dalvavex.video.share.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.CrashStorage;
import com.dalvavex.utils.DensityUtil;
import com.dalvavex.utils.FormatUtils;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseFragment;
import com.dalvavex.video.counter.LongMaxStore;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.device.BlurUtil;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareCallback;
import com.dalvavex.video.video.ShareLauncher;
import com.dalvavex.video.widget.CenterTextLinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 海报分享页面
 */
public class PosterShareFragment extends BaseFragment implements View.OnClickListener {
    /**
     * A new callback is built on every share tap and held in this field while ShareLauncher works
     * with it.
     */
    private ShareCallback shareListener;
    private VideoResInfo videoInfo;
    private String refer;
    private String label;
    private CenterTextLinearLayout titleLayout;
    private TextView countText;
    private TextView durationText;
    private SimpleDraweeView videoWrap;
    private SimpleDraweeView backgroundImage;
    private ImageView closeButton;
    private LinearLayout shareButton;
    private LinearLayout saveButton;
    private LinearLayout posterMain;
    private FrameLayout backLayout;

    public static PosterShareFragment newInstance(Bundle bundle) {
        PosterShareFragment fragment = new PosterShareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poster_layout, container, false);
        initViews(view);
        bindData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews(View view) {
        titleLayout = view.findViewById(R.id.title);
        countText = view.findViewById(R.id.count);
        durationText = view.findViewById(R.id.duration);
        videoWrap = view.findViewById(R.id.video_wrap);
        // 圆角处理
        GenericDraweeHierarchy mImageHierarchy = GenericDraweeHierarchyBuilder
                .newInstance(getResources())
                .setRoundingParams(RoundingParams.fromCornersRadii(18, 18, 0, 0))
                .build();
        // fromCornersRadii takes top-left, top-right, bottom-right and bottom-left in that order,
        // so only the top corners get radius 18 and the bottom corners stay square.
        videoWrap.setHierarchy(mImageHierarchy);

        shareButton = view.findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        saveButton = view.findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        posterMain = view.findViewById(R.id.poster_main);
        backLayout = view.findViewById(R.id.backLayout);
        backgroundImage = view.findViewById(R.id.background);
    }

    private void bindData() {
        if (getArguments() != null) {
            videoInfo = getArguments().getParcelable("videoResInfo");
            refer = getArguments().getString("refer");
            label = getArguments().getString("label");
        }
        // Missing video info ends the activity, because every later line dereferences videoInfo.
        if (videoInfo == null && getActivity() != null) {
            getActivity().finish();
        } else {
            prepareData();

            // The cover URL feeds both the foreground image and the separate decoded-image fetch
            // for the blurred background.
            ImageLoader.load(videoWrap, videoInfo.coverUrl);

            loadBackground(videoInfo.coverUrl);

            titleLayout.setText(videoInfo.title);
            // 设置播放次数
            countText.setText(String.format(getActivity().getResources().getString(R.string.video_list_item_play_count_format),
                    FormatUtils.formatCountWithUnit(LongMaxStore.getInstance().updateMax(videoInfo.videoId, videoInfo.playCount), "%1$d万", "%1$s亿")));

            try {
                // A duration such as "03:25" splits into "03" and "25" for the poster format. Text
                // without a colon makes split[1] throw, and a null durationText throws on split.
                // Both cases land in the catch, which shows the text as it is, so null shows as
                // "null".
                String[] split = videoInfo.durationText.split(":");
                durationText.setText(String.format(getActivity().getResources().getString(R.string.poster_video_duration), split[0], split[1]));
            } catch (Exception e) {
                durationText.setText((videoInfo.durationText + ""));
            }

        }
    }

    /**
     * 加载并模糊背景，先加载图片，再对图片模糊
     */
    private void loadBackground(String url) {
        // Progressive rendering is enabled on this request, which is fetched as a decoded image
        // rather than displayed directly.
        ImageRequest mImageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(mImageRequest, getContext());

        // Fresco owns the delivered bitmap only for the duration of this callback, so only the
        // blurred result is kept. The callback runs on the UI thread; a failed load, or one that
        // ends after the page has gone, leaves the background unset.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // A non-null getContext() shows the fragment is still attached when the blur runs;
                // 15 is passed straight to BlurUtil.blur.
                if (bitmap != null && getContext() != null) {
                    Bitmap blurdBmp = BlurUtil.blur(getContext(), bitmap, 15);
                    backgroundImage.setImageBitmap(blurdBmp);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {

            }
        }, UiThreadImmediateExecutorService.getInstance());

    }

    private void prepareData() {
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return null;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share) {
            shareToPlatforms();
        } else if (id == R.id.save) {
            savePoster();
        } else if (id == R.id.close) {
            // Close finishes immediately after reporting, with no capture.
            StatReporter.reportShareEvent(getActivity(), "scream_share2", videoInfo.videoId, " clickposter_cancel", label, refer);
            finishActivity();
        }
    }

    /**
     * 分享图片
     */
    private void shareToPlatforms() {
        StatReporter.reportShareEvent(getActivity(), "scream_share2", videoInfo.videoId, " clickposter_share", label, refer);
        // The poster is captured before the callback is built. A null capture shows a
        // share-failure toast and ends the page without calling ShareLauncher.
        Bitmap bmp = captureCombinedPoster();
        shareListener = new ShareCallback() {
            @Override
            public void onShareCancel() {
                ToastUtil.show(AppContextHolder.getContext(),
                        AppContextHolder.getContext().getString(R.string.share_cancel), Toast.LENGTH_SHORT);
                finishActivity();
            }

            @Override
            public void onShareSuccess() {
                finishActivity();
            }

            @Override
            public void onShareFailure() {
                finishActivity();
            }
        };

        // Shares as SHARE_POSTER with the composite bitmap, a null file path and the share-video
        // text. The callback above closes the page on cancel, success or failure.
        if (null != bmp) {
            // 发起分享
            ShareLauncher.share(getActivity(), videoInfo, null, label, refer, getContext().getString(R.string.text_share_video),
                    ShareHelper.ShareType.SHARE_POSTER, null, bmp, shareListener);
        } else {
            ToastUtil.show(AppContextHolder.getContext(),
                    AppContextHolder.getContext().getString(R.string.share_fail), Toast.LENGTH_SHORT);
            finishActivity();
        }
    }

    /**
     * 保存海报到本地
     */
    private void savePoster() {
        StatReporter.reportShareEvent(getActivity(), "scream_share2", videoInfo.videoId, " clickposter_download", label, refer);
        Bitmap bmp = captureCombinedPoster();
        if (null != bmp) {
            // A successful save and a failed save each get their own toast, and a null capture
            // counts as a failure.
            if (savePosterToGallery(getActivity(), bmp)) {
                ToastUtil.showShort(getActivity(), R.string.poster_save_success);
            } else {
                ToastUtil.showShort(getActivity(), R.string.poster_save_fail);
            }
        } else {
            ToastUtil.showShort(getActivity(), R.string.poster_save_fail);
        }
        // The page closes after a save whatever the outcome.
        finishActivity();
    }

    /**
     * 合成分享图
     */
    private Bitmap captureCombinedPoster() {
        try {
            // Both captures come from view drawing caches. With no back capture the card is
            // returned alone. With no card capture the result is null even when a background
            // exists.
            Bitmap bmpBackLayout = captureBackLayout();
            Bitmap bmpMainLayout = captureMainLayout();
            if (null == bmpBackLayout) {
                return bmpMainLayout;
            }
            if (null == bmpMainLayout) {
                return null;
            }

            int backLayoutHeight = bmpBackLayout.getHeight();
            int startX = DensityUtil.dpToPx(20);
            // The card sits dp(20) from the left and dp(544) above the bottom of the background.
            // If dpToPx gives 60 and 1632 for a background 2000 px tall, the card is drawn at x
            // 60, y 368.
            int startY = backLayoutHeight - DensityUtil.dpToPx(544);

            // The canvas draws straight into the back capture bitmap, and that same bitmap is
            // returned as the poster.
            Canvas canvas = new Canvas(bmpBackLayout);
            canvas.drawBitmap(bmpMainLayout, startX, startY, null);

            Bitmap posterLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.poster_logo);

            if (null != posterLogoBitmap) {
                // The logo's top-left corner goes dp(110) across and dp(70) above the bottom edge.
                // A logo resource that fails to decode is simply left out.
                startX = DensityUtil.dpToPx(120 - 10);
                startY = backLayoutHeight - DensityUtil.dpToPx(50 + 20);
                canvas.drawBitmap(posterLogoBitmap, startX, startY, null);
            }

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            return bmpBackLayout;
        } catch (Exception e) {
            // Any exception while composing yields null, which both callers treat as failure.
            return null;
        }
    }

    /**
     * 截图内容
     */
    private Bitmap captureBackLayout() {
        Bitmap bmp = null;
        try {
            // Enables and builds the drawing cache on every call, then returns the cached bitmap.
            // A null result is handled by captureCombinedPoster.
            backLayout.setDrawingCacheEnabled(true);
            backLayout.buildDrawingCache();
            bmp = backLayout.getDrawingCache();
        } catch (Exception e) {
            bmp = null;
        }
        return bmp;
    }

    /**
     * 截图内容
     */
    private Bitmap captureMainLayout() {
        Bitmap bmp = null;
        try {
            // Uses the same capture steps as captureBackLayout, applied to the poster card alone.
            posterMain.setDrawingCacheEnabled(true);
            posterMain.buildDrawingCache();
            bmp = posterMain.getDrawingCache();
        } catch (Exception e) {
            bmp = null;
        }
        return bmp;
    }

    private void finishActivity() {
        // Skips the call when the fragment is detached or the activity is already finishing, so
        // share callbacks that arrive after closing has begun do nothing more.
        if (null != getActivity() && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * 将海报保存到本地
     */
    public static boolean savePosterToGallery(Context context, Bitmap postBitmap) {
        // Returns false when an IOException is thrown or compress reports failure. The compress
        // result is checked only after the stream is closed, the media store insert is made and
        // the scan broadcast is sent.
        boolean isSuccess = true;
        try {
            StringBuilder builder = new StringBuilder();
            // Files go into a ksp_pic folder under CrashStorage.getDirPath(), and mkdirs also
            // creates any missing parent folders.
            builder.append(CrashStorage.getDirPath()).append(File.separator).append("ksp_pic");
            File folder = new File(builder.toString());
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The file name is the current time in milliseconds followed by .jpg.
            String fileName = System.currentTimeMillis() + ".jpg";
            File newFile = new File(folder, fileName);

            FileOutputStream os = new FileOutputStream(newFile);
            // JPEG quality is 60 on the 0 to 100 scale.
            boolean compressSuccess = postBitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            os.flush();
            os.close();
            // 保存图片后发送广播通知更新数据库
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    newFile.getAbsolutePath(), fileName, null);
            Uri uri = Uri.fromFile(newFile);
            // Besides the MediaStore insert, the file URI is also broadcast for a media scan.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (!compressSuccess) {
                return false;
            }
        } catch (IOException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;

    }
}
