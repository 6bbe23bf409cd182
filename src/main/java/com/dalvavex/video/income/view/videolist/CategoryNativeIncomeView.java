/*
 * Shows one native ad as a list item with cover, avatar, title and description, and passes show,
 * click and close events on to the ad object and a stats reporter. After inflation the child views
 * are looked up and click handlers attached. setAdData then binds an ad and reports its show once
 * per ad object. A click on the item reports a click and forwards it to the ad, while the dislike
 * dialog closes the ad and asks the listener to remove the item.
 */
package com.dalvavex.video.income.view.videolist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.LogUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.cover.CoverCycler;
import com.dalvavex.video.datamanager.DislikeReasonArray;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.thirdpart.widget.DislikeDialog;

import java.util.ArrayList;
import java.util.List;

public class CategoryNativeIncomeView extends FrameLayout implements View.OnClickListener {

    private NativeAdInfo adInfo;

    private SimpleDraweeView coverView;
    private SimpleDraweeView avatarView;
    private TextView titleView;
    private TextView descView;


    private ImageView moreButton;

    /**
     * Taken from the constructor context by a cast when fields are initialized, and used as the
     * context for stat events.
     */
    private Activity activity = (Activity)getContext();

    public CategoryNativeIncomeView(Context context) {
        this(context, null);
    }

    public CategoryNativeIncomeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryNativeIncomeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child lookups must wait until inflation finishes, because findViewById finds nothing before
     * the children are added.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        bindListeners();
    }


    private void bindViews() {
        coverView = findViewById(R.id.advertiser_content_cover);
        avatarView = findViewById(R.id.advertiser_avatar);
        descView =findViewById(R.id.advertiser_content_des );
        titleView = findViewById(R.id.advertiser_title);
        moreButton = findViewById(R.id.more_img);
        // The more button starts hidden, so the dislike dialog opens only once something else
        // makes the button visible.
        moreButton.setVisibility(View.GONE);
    }

    private void bindListeners() {

        // The whole view is its own click target; onClick tells it apart from the more button by
        // view id.
        setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }


    private Point downPoint;
    private Point upPoint;
    private int position;

    /**
     * Stores the last down and up positions relative to this view, reusing the same Point objects
     * instead of allocating one per event. It then dispatches normally, so children and click
     * handling are unaffected.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            if(downPoint == null) {
                downPoint = new Point((int) ev.getX(), (int) ev.getY());
            }else{
                downPoint.set((int) ev.getX(), (int) ev.getY());
            }
        }else if(ev.getAction() == MotionEvent.ACTION_UP){
            if(upPoint == null) {
                upPoint = new Point((int) ev.getX(), (int) ev.getY());
            }else{
                upPoint.set((int) ev.getX(), (int) ev.getY());
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    public void setAdData(NativeAdInfo ad,int position) {


        // A null ad leaves the previous binding and position in place.
        if (ad == null) return;


        this.position = position;

        adInfo = ad;



        // load cover
        loadCover();
        ensureAdValid();
        ImageLoader.load(avatarView, ad.logoUrl);
        titleView.setText(ad.title);
        descView.setText(ad.description);

        // Reporting comes last, so the show is recorded after all fields are bound.
        reportShow();

    }

    private void reportShow() {
        if(adInfo == null){
            return;
        }
        // The clicked flag on the ad serves as a once-only guard for the show report, so rebinding
        // the same ad object while scrolling does not report it again.
        if (!adInfo.clicked) {
            adInfo.clicked = true;
            if (adInfo.sourceAd != null) {
                adInfo.sourceAd.onAdShowed(CategoryNativeIncomeView.this);
            }

            // The label carries the list position; position 4 gives timeline_4.
            StatReporter.onEvent(activity,"ad_list", "show", adInfo.getAdTypeCode() + "", "timeline_" + position, null);
            LogUtils.debug("IncomePlayerStatHelper", "nativead " + adInfo.title + "打点了 ");
        }
    }


    private void loadCover() {
        // load cover
        VideoResInfo r = new VideoResInfo();
        // The same image URL serves as both the primary and the backup cover.
        r.coverUrl = adInfo.imageUrl;
        r.backupCoverUrl = adInfo.imageUrl;

        // 加载封面
        CoverCycler.getInstance().start(coverView, r);
    }

    private void ensureAdValid() {
        if (adInfo == null) return;
    }

    public void updateAdPositions(String appName, int status, int showCount) {

        if(TextUtils.isEmpty(appName)){
            return;
        }
        if (adInfo == null) return;

        // Status and show count are copied only into an ad whose app name matches; empty names and
        // an unbound view are ignored.
        if(adInfo.matchesAppName(appName)){

            adInfo.appStatus = status;
            adInfo.showCount = showCount;
        }

    }

    @Override
    public void onClick(View view) {

        if(view == null){
            return;
        }
        // The item-click path reports only when this view's own id is advertiser_list_item from
        // the layout; clicks with other ids do nothing.
        int id = view.getId();
        if (id == R.id.more_img) {
            showDislikeDialog();
        } else if (id == R.id.advertiser_list_item) {
            // 点击打点
            reportClick(false);
        }
    }

    private void showDislikeDialog() {

        new DislikeDialog.Builder((Activity) getContext())
                .setReasons(buildDislikeReasons())
                .setListener(new DislikeDialog.DislikeListener() {
                    @Override
                    public void onSubmit(List<DislikeReasonArray.DislikeReason> reasons) {
                         String reason = joinReasons(reasons); // 被选中的reasons
                        // Both branches close the source ad, so the outcome does not depend on
                        // whether any reason was picked. The listener is then told to remove the
                        // item even if the ad has no source.
                        if (adInfo != null && adInfo.sourceAd != null) {
                            if (!TextUtils.isEmpty(reason)) {
                                adInfo.sourceAd.onAdClosed();
                            } else {
                                adInfo.sourceAd.onAdClosed();
                            }
                        }

                        if(adViewListener != null){
                        adViewListener.onAdRemoved();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onOutsideTouch() {
                    }
                })
                .build()
                .show();
    }

    /**
     * Built on first use and kept for the life of this view.
     */
    private DislikeReasonArray dislikeReasons; // 缓存

    private DislikeReasonArray buildDislikeReasons() {
        if (dislikeReasons != null) {
            return dislikeReasons;
        }

        // Three reasons, with captions from string resources read through the app-wide context, in
        // a fixed order.
        dislikeReasons = new DislikeReasonArray();
        dislikeReasons.reasons = new ArrayList<DislikeReasonArray.DislikeReason>();
        {
            DislikeReasonArray.DislikeReason dislikeReason = new DislikeReasonArray.DislikeReason();
            dislikeReason.caption = AppContextHolder.getContext().getString(R.string.recommend_duplicate);
            dislikeReasons.reasons.add(dislikeReason);
        }
        {
            DislikeReasonArray.DislikeReason dislikeReason = new DislikeReasonArray.DislikeReason();
            dislikeReason.caption = AppContextHolder.getContext().getString(R.string.recommend_low_content);
            dislikeReasons.reasons.add(dislikeReason);
        }
        {
            DislikeReasonArray.DislikeReason dislikeReason = new DislikeReasonArray.DislikeReason();
            dislikeReason.caption = AppContextHolder.getContext().getString(R.string.recommend_dislike);
            dislikeReasons.reasons.add(dislikeReason);
        }
        return dislikeReasons;
    }

    private String joinReasons(List<DislikeReasonArray.DislikeReason> reasons) {

        // Null or empty input gives null, and null entries are skipped. Each caption is prefixed
        // with a comma and the first comma is then dropped, so captions A and B give "A,B".
        if (reasons != null && reasons.size() > 0) {
            StringBuilder reason = new StringBuilder();
            DislikeReasonArray.DislikeReason tmp = null;
            final int size = reasons.size();
            for (int i = 0; i < size; ++i) {
                tmp = reasons.get(i);
                if (tmp != null) {
                    reason.append("," + tmp.caption);
                }
            }
            // 去掉开头的逗号
            if (reason.length() > 0) {
                reason.deleteCharAt(0);
            }
            return reason.toString();
        }

        return null;
    }

    private void reportClick(boolean panelClick) {
        Context context = getContext();
        if(context == null){
            return;
        }
        if (adInfo != null) {
            // Both branches send the same click event, so the flag does not change what is
            // reported.
            if (panelClick) {

                StatReporter.onEvent(activity,"ad_list", "click", adInfo.getAdTypeCode() + "", "timeline_" + position , null);

            } else {
                StatReporter.onEvent(activity,"ad_list", "click", adInfo.getAdTypeCode() + "", "timeline_" + position , null);
            }

            // The ad is told about the click only when the view's context is an Activity, since
            // onAdClick takes one.
            if (context instanceof Activity && adInfo.sourceAd != null) {
                adInfo.sourceAd.onAdClick((Activity) context, CategoryNativeIncomeView.this);
            }
        }
    }

    private AdViewListener2 adViewListener;

    public void setAdViewListener(AdViewListener2 adViewListener) {
        this.adViewListener = adViewListener;
    }


}
