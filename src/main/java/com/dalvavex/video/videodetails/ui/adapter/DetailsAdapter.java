/*
 * Binds the rows of the video detail list: related videos, comments with up to two reply previews,
 * an empty-comments placeholder, native ads and an author avatar. Clicks are routed to a
 * DetailsListener set by the host. convert picks a binder from the view type the ItemTypeProvider
 * assigns to the row's position, while onItemClick dispatches on the item's class. Reply screens
 * open through onReplyClick with the id given to setVideoId, so it should be set before comment
 * rows can be clicked.
 */
package com.dalvavex.video.videodetails.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.ActivityStack;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.FormatUtils;
import com.dalvavex.utils.TimeUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.device.VideoSelection;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.counter.LongMaxStore;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;
import com.dalvavex.video.videodetails.beans.RecommendItem;
import com.dalvavex.video.videodetails.beans.LoadMoreBean;
import com.dalvavex.video.videodetails.ui.comment.CommentController;
import com.dalvavex.video.videodetails.ui.comment.CommentListener;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragment;
import com.dalvavex.video.widget.FolderTextView;
import com.dalvavex.video.widget.Rotate3dAnimation;

public class DetailsAdapter extends BaseListAdapter<DataItem> implements AdapterView.OnItemClickListener
{
	/**
	 * Passed to onReplyClick; null until setVideoId is called.
	 */
	private String videoId;

	/**
	 * May be null; every dispatch checks it and does nothing when it is absent.
	 */
	private DetailsListener listener;

	public void onVideoInfoBound(VideoResInfo video){

	}

	public void setListener(DetailsListener l) {
		listener = l;
	}

	public void setCommentController(CommentController c) {
	}

	/**
	 * cancelAll cancels whichever of the two animations is set and skips a null one.
	 */
	public static class TimerHolder{
		public VideoResInfo video;
		public Rotate3dAnimation primaryTimer;
		public Rotate3dAnimation secondaryTimer;
		public int kind;

		public void cancelAll() {
			if(primaryTimer != null){
				primaryTimer.cancel();
			}
			if(secondaryTimer != null){
				secondaryTimer.cancel();
			}
		}
	}

	/**
	 * Only the fragment's context is used, for the base adapter.
	 */
	public DetailsAdapter(VideoPgcDetailsFragment fragment,ItemTypeProvider<DataItem> typeProvider)
	{
		super(fragment.getContext(), typeProvider);
	}

	@Override
	public void convert(ViewHolder vh, DataItem item)
	{
		// TYPE_NONE and TYPE_RELATE_MORE match no case, so those rows keep their layout's contents
		// as inflated.
		switch(getItemViewType(vh.getPosition())){
			case DetailItemTypeProvider.TYPE_VIDEO:
				bindVideoItem(vh, item);
				break;
			case DetailItemTypeProvider.TYPE_COMMENT:
				bindComment(vh, item);
				break;
			case DetailItemTypeProvider.TYPE_COMMENT_EMPTY:
				bindNoComment(vh, item);
				break;
			case DetailItemTypeProvider.TYPE_AD:
				bindAdItem(vh, item);
				break;
			case DetailItemTypeProvider.TYPE_PLACEHOLDER:
				bindAuthor(vh, item);
				break;
		}
	}

	private void onCommentBound(ViewHolder vh){

	}

	public void onCommentBound(CommentListener l){

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A LoadMoreBean reaches listener.onPgcClick and a RecommendItem reaches
		// listener.onMoreClick. Comment rows handle clicks through their own listeners.
		DataItem tag = (DataItem) parent.getItemAtPosition(position);
		if (tag == null) {
			return;
		}
		// A VideoResInfo is opened with from set to 1. Ads hand the clicked view and its context
		// to the ad's sourceAd.
		if(tag instanceof VideoResInfo){
			openVideo((VideoResInfo) tag);
		}else if(tag instanceof LoadMoreBean){
			onMoreClick();
		}else if(tag instanceof RecommendItem){
			onRecommendClick();
		}else if(tag instanceof CommentsDecodeBean.Comment){
			onCommentClick();
		}else if(tag instanceof NativeAdInfo){
			onAdClick((NativeAdInfo) tag, view);
		}
	}

	private void onCommentClick() {

	}
	private void onRecommendClick(){
		if(listener != null){
			listener.onMoreClick();
		}
	}
	private void onMoreClick(){
		if(listener != null){
			listener.onPgcClick();
		}
	}

	private void openVideo(VideoResInfo video){
		if(listener != null){
			listener.onRelatedVideoClick(video, 1);
		}
	}

	public void onPositionChanged(int position) {
	}

	private void onAdClick(NativeAdInfo ad, View view){
		if(ad != null && ad.sourceAd != null){
			// The view's context is cast to Activity, so the list must sit in an Activity context.
			ad.sourceAd.onAdClick((Activity) view.getContext(), view);
		}
	}

	private void bindNoComment(ViewHolder vh, DataItem adapter){
		vh.setText(R.id.common_no_content_title, context.getResources().getString(R.string.common_no_comment));
		ImageView emptyImage = (ImageView) vh.getView(R.id.common_no_content_img);
		ActivityStack.setImage(emptyImage, ActivityStack.decodeResource(context.getResources(), R.drawable.common_no_pinglun));
	}

	/**
	 * Ad rows reuse the image, title and publisher view ids of the video row. onAdShowed is
	 * reported on every bind that has a convert view, including rebinds while scrolling.
	 */
	private void bindAdItem(ViewHolder vh, DataItem item){
		if(item == null){
			return;
		}

		final NativeAdInfo adInfo = (NativeAdInfo) item;
		vh.loadImage(R.id.vedio_image, TextUtils.isEmpty(adInfo.imageUrl) ? null : adInfo.imageUrl);
		vh.setText(R.id.devio_title, adInfo.description);
		vh.setText(R.id.video_media_publisher, adInfo.title);
		String oprText = adInfo.getActionText();
		vh.setText(R.id.video_ad_oprator, oprText);

		if(vh.getConvertView() != null){
			adInfo.sourceAd.onAdShowed(vh.getConvertView());
		}
	}

	private void bindVideoItem(final ViewHolder vh, DataItem item)
	{
		if(item == null) {
			return;
		}

		final VideoResInfo video = (VideoResInfo) item;
		VideoSelection.selectSecondary(video);
		onCommentBound(vh);
		vh.loadImage(R.id.vedio_image, TextUtils.isEmpty(video.coverUrl) ? null : video.coverUrl);
		vh.setText(R.id.devio_title, video.title);
		vh.setText(R.id.video_media_publisher, video.authorInfo.authorName);

		// The number shown is what LongMaxStore.updateMax returns for this videoId and playCount.
		// FormatUtils formats it with unit patterns, and the result fills the play-count string
		// resource.
		vh.setText(R.id.video_media_watch_count, String.format(
				context.getResources().getString(R.string.video_list_item_play_count_format),
				FormatUtils.formatCountWithUnit(LongMaxStore.getInstance().updateMax(video.videoId, video.playCount), "%1$d万", "%1$s亿")
		));
		vh.setText(R.id.tv_video_duration, video.durationText);
		// The watch-later control is hidden. Its click area is tagged true, and the listener
		// treats a Boolean tag as the decision and any other tag as true, calling unbindVideo in
		// that case.
		vh.setVisible(R.id.video_media_later, false);
		vh.setVisible(R.id.video_media_later_click_area, false);
		vh.getView(R.id.video_media_later_click_area).setTag(true);
		vh.setChildClickListener(R.id.video_media_later_click_area, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Object tag = view.getTag();
				boolean add = true;
				if(tag instanceof Boolean){
					add = (Boolean)tag;
				}
				if(add){
					unbindVideo(vh, video);
				}
			}
		});
		// Every bind reports a show event, so a row that is rebound while scrolling reports again.
		com.dalvavex.track.PageTracker.trackShow("v_detail", video.shareUrl, "&referer=relate");
		com.dalvavex.stat.StatReporter.onItemEvent(context, "scream_show", video.videoId, "show", "detail");
	}

	private void unbindVideo(final ViewHolder vh, VideoResInfo video){
	}

	/**
	 * Always shows the bundled avatar resource, ignoring item; layouts without a user_avatar view
	 * are left alone.
	 */
	private void bindAuthor(ViewHolder vh, DataItem item) {
		SimpleDraweeView img = (SimpleDraweeView) vh.getView(R.id.user_avatar);
		if(img != null){
			ImageLoader.loadResource(img, R.drawable.touxiang_hongse);
		}
	}


	/**
	 * Rows are recycled, so every reply view is set explicitly to shown or hidden on each bind.
	 * Otherwise a reused row would keep the previous comment's replies.
	 */
	private void bindComment(final ViewHolder holder, DataItem item) {

		if(item == null){
			return;
		}
		final CommentsDecodeBean.Comment comment = (CommentsDecodeBean.Comment) item;
		// the default avatar is shown from a local resource instead of being loaded
		if(null != comment.user && null != comment.user.avatarUrl && !comment.user.avatarUrl.equals("http://p1.img.example/default_avatar.png")) {
			holder.loadImage(R.id.image_view, comment.user.avatarUrl);
		} else {
			holder.setImageRes(R.id.image_view,R.drawable.default_portrait);
		}
		holder.setChildClickListener(R.id.image_view, new View.OnClickListener(){
			public void onClick(View v)
			{
				StatReporter.onEvent(AppContextHolder.getContext(), "scream_commment", "clickauthor", "list");
			}
		});

		// Name fallback: no user gives the no-nickname string. Otherwise the nickname is used,
		// then a userName whose lowercased form does not start with the prefix tested here, then
		// the no-nickname string. Both reply previews repeat this rule, so a change must be made
		// in all three places.
		String userName;
		if(null == comment.user) {
			userName = context.getString(R.string.comment_no_nickname);
		} else if(!TextUtils.isEmpty(comment.user.nickName)) {
			userName = comment.user.nickName;
		} else if(!TextUtils.isEmpty(comment.user.userName) && !comment.user.userName.toLowerCase().startsWith("360u")) {
			userName = comment.user.userName;
		} else {
			userName = context.getString(R.string.comment_no_nickname);
		}
		holder.setText(R.id.tv_username, userName);
		holder.setText(R.id.tv_message, comment.message);
		// postDate is parsed as yyyy-MM-dd HH:mm:ss and shown as a relative time.
		String date = TimeUtils.formatRelativeTime(TimeUtils.parseToMillis(comment.postDate, "yyyy-MM-dd HH:mm:ss"));
		holder.setText(R.id.tv_tag, date);

		if(comment.subComments.size() == 0) {
			holder.getView(R.id.sub1).setVisibility(View.GONE);
			holder.getView(R.id.sub2).setVisibility(View.GONE);
		}

		if(comment.subComments.size() > 0) {
			holder.getView(R.id.sub1).setVisibility(View.VISIBLE);
			CommentsDecodeBean.Comment sub1 = comment.subComments.get(0);
			String userName1;
			if(null == sub1.user) {
				userName1 = context.getString(R.string.comment_no_nickname);
			} else if(!TextUtils.isEmpty(sub1.user.nickName)) {
				userName1 = sub1.user.nickName;
			} else if(!TextUtils.isEmpty(sub1.user.userName) && !sub1.user.userName.toLowerCase().startsWith("360u")) {
				userName1 = sub1.user.userName;
			} else {
				userName1 = context.getString(R.string.comment_no_nickname);
			}

			// Only the author name is coloured: the span covers characters 0 up to the name's
			// length, before " : " and the message.
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(userName1).append(" : ").append(sub1.message);
			ForegroundColorSpan fon = new ForegroundColorSpan(Color.parseColor("#416598"));
			builder.setSpan(fon, 0, userName1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.setText(R.id.tv_comment_sub1, builder);
		}

		if(comment.subComments.size() > 1) {
			holder.getView(R.id.sub2).setVisibility(View.VISIBLE);
			CommentsDecodeBean.Comment sub12 = comment.subComments.get(1);
			String userName12;
			if(null == sub12.user) {
				userName12 = context.getString(R.string.comment_no_nickname);
			} else if(!TextUtils.isEmpty(sub12.user.nickName)) {
				userName12 = sub12.user.nickName;
			} else if(!TextUtils.isEmpty(sub12.user.userName) && !sub12.user.userName.toLowerCase().startsWith("360u")) {
				userName12 = sub12.user.userName;
			} else {
				userName12 = context.getString(R.string.comment_no_nickname);
			}

			SpannableStringBuilder builder2 = new SpannableStringBuilder();
			builder2.append(userName12).append(" : ").append(sub12.message);
			ForegroundColorSpan fon2 = new ForegroundColorSpan(Color.parseColor("#416598"));
			builder2.setSpan(fon2, 0, userName12.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.setText(R.id.tv_comment_sub2, builder2);

			// A subCount of exactly 2 hides the read-more tag; any other value shows read_more
			// formatted with subCount. For example, 5 fills the string with 5.
			if(comment.subCount == 2) {
				holder.getView(R.id.tv_tag_sub2).setVisibility(View.GONE);
			} else {
				holder.getView(R.id.tv_tag_sub2).setVisibility(View.VISIBLE);
				String subc = String.format(context.getString(R.string.read_more), comment.subCount);
				holder.setText(R.id.tv_tag_sub2, subc);
			}

		} else {
			// Reached when there are fewer than two replies, so a recycled second preview does not
			// linger.
			holder.getView(R.id.sub2).setVisibility(View.GONE);
		}

		// Both reply previews open the reply screen only when at least two replies are previewed
		// and more than two exist in total; otherwise the click is ignored.
		holder.setChildClickListener(R.id.sub1, new View.OnClickListener(){
			public void onClick(View v) {
				if ((comment.subComments.size() > 1) && (comment.subCount > 2)) {
					openCommentReply(comment);
					return;
				}
			}
		});

		holder.setChildClickListener(R.id.sub2, new View.OnClickListener(){
			public void onClick(View v) {
				if ((comment.subComments.size() > 1) && (comment.subCount > 2)) {
					openCommentReply(comment);
					return;
				}
			}
		});


		// The whole row opens the comment with focus true, under the same condition as the
		// previews.
		holder.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if ((comment.subComments.size() > 1) && (comment.subCount > 2)) {
					openComment(comment,true);
					return;
				}
			}
		});

		// If the click hit the fold tail of the FolderTextView, the comment is not opened. The
		// flag is cleared after every click so the next one is judged on its own.
		holder.setChildClickListener(R.id.tv_message, new View.OnClickListener(){
			public void onClick(View v)
			{
				FolderTextView ft = (FolderTextView) holder.getView(R.id.tv_message);

				if (!ft.getClickTail() && (comment.subComments.size() > 1) && (comment.subCount > 2)) {
					openComment(comment,true);
				}

				ft.setClickTail(false);
			}
		});

	}



	/**
	 * focus false is used from the reply previews; openComment passes the caller's value.
	 */
	private void openCommentReply(CommentsDecodeBean.Comment c) {
		if(listener != null){
			listener.onReplyClick(videoId, c, false);
		}
	}

	private void openComment(CommentsDecodeBean.Comment c, boolean focus) {
		if(listener != null){
			listener.onReplyClick(videoId, c, focus);
		}

	}

	/**
	 * The host implements this interface. from tells where a related-video click came from, and
	 * focus is forwarded unchanged from openComment or openCommentReply.
	 */
	public static interface DetailsListener {

		public void onRelatedVideoClick(VideoResInfo video, int from);
		public void onPgcClick();
		public void onReplyClick(String videoId, CommentsDecodeBean.Comment comment, boolean focus);
		public void onMoreClick();
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
}
