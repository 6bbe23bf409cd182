/*
 * Shows a pre-movie ad over the player. bindAd loads image and title, applies the replay and close
 * switches from AdConfig, shows the ad's action text, starts either a visible countdown or a
 * hidden delay, and reports a one-time show. Replay, skip, finish and ad clicks each cancel the
 * timer and post a callback to the PreMovieAdListener through TaskExecutor. While visible and
 * attached the view subscribes to ApkDownloadManager, so download status changes for the matching
 * app refresh the action text; hiding or detaching unsubscribes and cancels the timer.
 */
package com.dalvavex.video.income.view.premovie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.DensityUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.thread.TaskExecutor;
import com.dalvavex.utils.thread.ThreadExecutor;
import com.dalvavex.video.R;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.income.TickCountdown;
import com.dalvavex.video.income.config.AdConfig;
import com.dalvavex.video.income.download.ApkDownloadListener;
import com.dalvavex.video.income.download.ApkDownloadManager;
import com.dalvavex.video.webview.WebViewActivity;

public class PreMovieIncomeView extends FrameLayout implements View.OnClickListener, ApkDownloadListener {
    public static final String TAG = "PreMovieAdView";

    private SimpleDraweeView adImageView;
    private TextView titleView;
    private LinearLayout titleLayout;
    private TextView detailView;
    private TextView replayView;
    private LinearLayout skipLayout;
    private ImageView finishButton;
    private TextView timerView;

    private TextView closeView;

    private NativeAdInfo ad;
    private PreMovieAdListener adViewListener;
    private TickCountdown countDownTimer;
    private Runnable delayedRunnable = null;
    /**
     * Last touch-down and touch-up positions in view coordinates, set by dispatchTouchEvent; null
     * until the first such event.
     */
    private Point downPoint;
    private Point upPoint;
    /**
     * Milliseconds at the last bindAd; getSpendTime measures elapsed seconds from it.
     */
    private long startTime;
    /**
     * Selects the detail or list label for reported events and the title margin.
     */
    private boolean isDetail;
    private AdConfig config;

    public PreMovieIncomeView(@NonNull Context context) {
        this(context, null);
    }

    public PreMovieIncomeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreMovieIncomeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child lookups and listener wiring need the inflated children, so they run here instead of in
     * a constructor; the view must come from a layout that contains those ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
        setListeners();
    }

    private void bindViews() {
        titleLayout = findViewById(R.id.premovie_title_layout);
        titleView = findViewById(R.id.premovie_title_view);
        replayView = findViewById(R.id.premovie_ad_replay);
        detailView = findViewById(R.id.premovie_ad_detail);
        timerView = findViewById(R.id.premovie_ad_timer);
        closeView = findViewById(R.id.premovie_ad_close);

        skipLayout = findViewById(R.id.premovie_ad_skip_layout);

        adImageView = findViewById(R.id.premovie_adview);
        finishButton = findViewById(R.id.premovie_finish_btn);
    }

    private void setListeners() {
        replayView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        skipLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // onClick acts on the root only when its id is premovie_item.
        setOnClickListener(this);
    }

    /**
     * A null ad or config leaves the previous state untouched. config and ad must be set before
     * the title and timer steps, which read them. The download listener is registered before the
     * show report.
     */
    public void bindAd(NativeAdInfo ad, boolean detail, AdConfig config) {
        if (ad == null) {
            return;
        }

        if (config == null) {
            return;
        }

        this.config = config;
        this.isDetail = detail;
        this.ad = ad;

        // Reset on every bind, so spend times count from the most recent ad.
        startTime = System.currentTimeMillis();

        // ad image view.
        ImageLoader.load(adImageView, ad.imageUrl);

        // title layout.
        updateTitleLayout(detail);
        updateTitle(ad);

        // replay view.
        replayView.setVisibility(this.config.isReplayEnabled() ? View.VISIBLE : View.GONE);

        // close view.
        closeView.setVisibility(this.config.isCloseEnabled() ? View.VISIBLE : View.GONE);

        // detail view.
        setStatusView(ad);

        // timer view.
        startTimer();

        // visible
        if (getVisibility() == VISIBLE) {
            // Already visible, setVisibility(VISIBLE) would return early, so register directly;
            // otherwise the setVisibility override registers while making the view visible.
            registerListener();
        } else {
            setVisibility(VISIBLE);
        }

        // report event.
        reportShown();
    }

    // report show event once.
    private void reportShown() {
        if (ad == null) {
            return;
        }

        // The flag lives on the NativeAdInfo, so binding the same ad again neither notifies the
        // SDK nor sends a second show event.
        if (!ad.showReported) {
            ad.showReported = true;

            if (ad.sourceAd != null) {
                ad.sourceAd.onAdShowed(PreMovieIncomeView.this);
            }

            // 上报上屏事件
            reportEvent("show", null);
        }
    }

    // 更新标题状态
    private void updateTitleLayout(boolean detail) {
        // Detail mode shows the finish button and gives the title a 30dp left margin; list mode
        // hides it and uses 13dp. The cast requires the title's parent to be a LinearLayout.
        if (detail) {
            finishButton.setVisibility(VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            params.leftMargin = DensityUtil.dp2px(30f);
            titleView.setLayoutParams(params);
        } else {
            finishButton.setVisibility(GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            params.leftMargin = DensityUtil.dp2px(13f);
            titleView.setLayoutParams(params);
        }
    }

    private void updateTitle(NativeAdInfo adInfo) {
        // The title shows only when config enables titles and the ad has non-empty text; when
        // hidden, the old text stays in the view.
        boolean validTitle =  adInfo != null
                && config.isTitleEnabled()
                && !TextUtils.isEmpty(adInfo.title);

        titleLayout.setVisibility(validTitle ? View.VISIBLE : View.GONE);

        if (validTitle) {
            titleView.setText(adInfo.title);
        }
    }

    // 启动计时器（倒计时/延迟跳过)
    private void startTimer() {
        timerView.setVisibility(config.isCountdownEnabled() ? VISIBLE : GONE);

        if (config.isCountdownEnabled()) {
            // getDuration is in milliseconds: 5000 shows 5 at once, then the countdown ticks each
            // second.
            final int duration = config.getDuration();

            timerView.setText(String.valueOf(duration / 1000));

            countDownTimer = new TickCountdown(duration, 1000) {

                @Override
                public void onTick(final long millis) {
                    Logger2.debug("handleTimer", " " + millis);
                    // The view update is posted through TaskExecutor instead of being made in the
                    // tick callback; integer division shows 4999 ms as 4.
                    TaskExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            timerView.setText(String.valueOf(millis / 1000));
                        }
                    });
                }

                @Override
                public void onFinish() {
                    notifyFinished();
                }
            };
            countDownTimer.start();
        } else {
            // Without a countdown nothing is shown, and the same notifyFinished runs after the
            // configured delay on ThreadExecutor.
            delayedRunnable = new Runnable() {
                @Override
                public void run() {
                    notifyFinished();
                }
            };

            ThreadExecutor.getInstance().executeDelayed(delayedRunnable, config.getDuration());
        }
    }

    // 停止计时器
    private void cancelTimer() {
        // The branch follows the current config, so it must still match the config that started
        // the timer; with no config only the delayed task is checked.
        if (config != null && config.isCountdownEnabled()) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } else {
            if (delayedRunnable != null) {
                // The delayed reference is cleared only while the task is still pending; one that
                // already ran stays referenced.
                if (ThreadExecutor.getInstance().hasTask(delayedRunnable)) {
                    ThreadExecutor.getInstance().remove(delayedRunnable);
                    delayedRunnable = null;
                }
            }
        }
    }

    // 更新下载状态
    private void setStatusView(NativeAdInfo adInfo) {
        if (adInfo == null) {
            return;
        }

        // Called again after each appStatus change from onApkStatusChanged.
        detailView.setText(adInfo.getActionText());
    }

    @Override
    public void setVisibility(int visibility) {
        // Ignoring unchanged values keeps register and unregister paired with real transitions;
        // hiding also cancels the timer through unregisterListener.
        if (visibility == getVisibility()) {
            return;
        }

        if (visibility == View.VISIBLE) {
            registerListener();
        } else {
            unregisterListener();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-subscribes after reattachment only with an ad bound and the view visible; the timer
        // cancelled on detach is not restarted.
        if (ad != null && getVisibility() == VISIBLE) {
            registerListener();
        }
    }

    private void registerListener() {
        ApkDownloadManager.getInstance().addListener(this);
    }

    private void unregisterListener() {
        ApkDownloadManager.getInstance().removeListener(this);
        // Stopping listening always stops the countdown or delayed finish as well.
        cancelTimer();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the coordinates are stored; the event still goes through normal dispatch, so clicks
        // are unaffected.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (downPoint == null) {
                downPoint = new Point((int) ev.getX(), (int) ev.getY());
            } else {
                downPoint.set((int) ev.getX(), (int) ev.getY());
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (upPoint == null) {
                upPoint = new Point((int) ev.getX(), (int) ev.getY());
            } else {
                upPoint.set((int) ev.getX(), (int) ev.getY());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    // 通知结束
    private void notifyFinished() {
        // This and the skip, replay and finish callbacks are posted through TaskExecutor and check
        // for a null listener when they run.
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adViewListener != null) {
                    adViewListener.onAdFinished();
                }
            }
        });
    }

    // 跳过广告
    private void skipAd() {
        // Skip order: stop the timer, tell the SDK the ad closed and report close_click with the
        // seconds watched, then post onAdSkipped.
        cancelTimer();
        closeAd();
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adViewListener != null) {
                    adViewListener.onAdSkipped();
                }
            }
        });
    }

    // 关闭广告
    private void closeAd() {
        if (ad == null) {
            return;
        }

        if (ad.sourceAd != null) {
            ad.sourceAd.onAdClosed();
        }

        reportEvent("close_click", getSpendTime() + "");
    }

    // 重播广告
    private void replayAd() {
        // Replay stops the timer and reports replay_click but, unlike skip, does not call
        // onAdClosed.
        cancelTimer();

        reportEvent("replay_click", getSpendTime() + "");
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adViewListener != null) {
                    adViewListener.onReplay();
                }
            }
        });
    }

    // 上报统计事件
    private void reportEvent(String eventType, String spendTime) {
        if (ad == null) {
            return;
        }

        // All events share the ad_after_patch category; the fifth argument tells detail from list,
        // and spendTime is null for show.
        if (isDetail) {
            StatReporter.onEvent(getContext(), "ad_after_patch", eventType, ad.getAdId() + "", "detail", spendTime);
        } else {
            StatReporter.onEvent(getContext(), "ad_after_patch", eventType, ad.getAdId() + "", "list", spendTime);
        }
    }

    // 点击广告
    private void clickAd() {
        if (getContext() == null) {
            return;
        }

        if (ad == null) {
            return;
        }

        // Reports first, then passes the click to the SDK with this view.
        reportEvent("click", getSpendTime() + "");
        notifyAdClick();
    }

    // 通知广告有效点击
    private void notifyAdClick() {
        if (ad.sourceAd != null) {
            // The view's context must be an Activity for this cast.
            ad.sourceAd.onAdClick((Activity) getContext(), this);
        }
    }

    // 打开网址链接
    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (ad == null) {
            return;
        }

        // Opens the URL in WebViewActivity, titled with the ad's title; needs a non-empty URL and
        // a bound ad.
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", ad.title);
        getContext().startActivity(intent);
    }

    // 通知广告结束
    private void notifyFinishClicked() {
        // Finish stops the timer and posts onFinishClicked; no event is reported.
        cancelTimer();
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adViewListener != null) {
                    adViewListener.onFinishClicked();
                }
            }
        });
    }

    public void setAdViewListener(PreMovieAdListener listener) {
        this.adViewListener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.premovie_ad_replay) {
            replayAd();
        } else if (id == R.id.premovie_ad_skip_layout) {

            skipAd();
        } else if (id == R.id.premovie_finish_btn) {

            notifyFinishClicked();
        } else if (id == R.id.premovie_item || id == R.id.premovie_ad_detail) {
            // Clicking the ad stops the timer and posts onAdFinished before reporting the click
            // and notifying the SDK.
            cancelTimer();
            notifyFinished();
            clickAd();
        }
    }

    @Override
    public void onApkStatusChanged(String appName, int newState, int currentProgress) {
        if (TextUtils.isEmpty(appName)) {
            return;
        }

        // Requires a bound ad, since ad is read here without a null check; events for other app
        // names are ignored.
        if (!ad.matchesAppName(appName)) {
            return;
        }

        // Stored on the ad object itself, then the action text is refreshed from it.
        ad.appStatus = newState;

        setStatusView(ad);
    }

    private long getSpendTime() {
        // Whole seconds since bindAd, truncated, so 7500 ms gives 7; 0 before any bind.
        if (startTime <= 0) {
            return 0;
        }

        return (System.currentTimeMillis() - startTime) / 1000;
    }
}
