/*
 * Builds the big-image ad view for a detail page from the detail slot's AdLoader. Each GetView
 * call takes a new ad and requests a replacement, reuses the inflated layout while the context is
 * unchanged, binds image and title, and reports a show to the SDK. Clicks on image, title or
 * container are passed to the SDK as an ad click.
 */
package com.dalvavex.video.income.view.detail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.video.R;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.AdSpaceManager;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.income.loader.AdLoader;
import com.dalvavex.video.sdk.listener.AdViewListener;

public class DetailAdView implements View.OnClickListener, AdViewListener {
  private TextView titleView;
  private SimpleDraweeView imageView;

  private RelativeLayout container;
  private Context context;
  /**
   * When the slot loader is null, GetView keeps and shows the ad from its previous call.
   */
  private NativeAdInfo ad;

  @Override
  public View GetView(Context context, String posId, String[] adIds) {
    AdLoader adLoader = AdSpaceManager.getDetailBigImageSlot();
    if (adLoader != null) {
      ad = adLoader.pollAd(true);
    }

    if (null == ad) {
      return null;
    }

    // Inflates only on first use or for a different context, so the views and the context used for
    // clicks come from the same call.
    if ((null == container) || (this.context != context)) {
      this.context = context;
      container = (RelativeLayout) View.inflate(context, R.layout.detail_ad_bigimg, null);
      imageView = container.findViewById(R.id.bigimage);
      titleView = container.findViewById(R.id.adtitle);
    }

    if (imageView != null) {
      imageView.setOnClickListener(this);
      ImageLoader.load(imageView, ad.imageUrl);
    }

    if (titleView != null) {
      titleView.setOnClickListener(this);
      titleView.setText(ad.title);
    }

    ad.sourceAd.onAdShowed(container);
    container.setOnClickListener(this);
    return container;
  }

  @Override
  public void onClick(View view) {
    // Requires the context passed to GetView to be an Activity, or the cast fails.
    ad.sourceAd.onAdClick((Activity) context, container);
  }

}
