/*
 * Maps each item of the detail list to a view type by its runtime class, and each view type to a
 * layout. getLayoutId derives the type from the item through getItemViewType, so the two always
 * agree. Null and unrecognised items become TYPE_NONE and use the idle layout.
 */
package com.dalvavex.video.videodetails.ui.adapter;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;
import com.dalvavex.video.videodetails.beans.CommentPlaceholderBean;
import com.dalvavex.video.videodetails.beans.LoadMoreBean;

public class DetailItemTypeProvider implements ItemTypeProvider<DataItem>{
	public static final int TYPE_NONE = 0;

	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_RELATE_MORE = 2;
	/**
	 * getItemViewType never returns this type, so getLayoutId maps it to the idle layout.
	 */
	public static final int TYPE_PLACEHOLDER = 3;
	public static final int TYPE_COMMENT = 4;
	public static final int TYPE_COMMENT_EMPTY = 5;
	public static final int TYPE_AD = 6;

	/**
	 * Covers types 0 through 6; when a type is added, keep this one above the highest TYPE_
	 * constant.
	 */
	private static final int TYPE_COUNT = 7;

	@Override
	public int getLayoutId(int position, DataItem item){
		int type = getItemViewType(position, item);
		switch (type){
			case DetailItemTypeProvider.TYPE_VIDEO:
				return R.layout.video_relate_list_item_new;
			case DetailItemTypeProvider.TYPE_RELATE_MORE:
				return R.layout.video_detail_relate_more_layout;
			case DetailItemTypeProvider.TYPE_COMMENT:
				return R.layout.fragment_video_details_comments_item;
			case DetailItemTypeProvider.TYPE_COMMENT_EMPTY:
				return R.layout.fragment_video_details_comments_empty;
			case DetailItemTypeProvider.TYPE_AD:
				return R.layout.detail_list_ad_item;
			default:
				return R.layout.video_detail_idle_layout;
		}
	}

	@Override
	public int getViewTypeCount(){
		return TYPE_COUNT;
	}

	/**
	 * Only the position-independent class of the item decides the type; position is ignored.
	 */
	@Override
	public int getItemViewType(int position, DataItem item){
		if(item == null){
			return TYPE_NONE;
		}
		if(item instanceof VideoResInfo){
			return TYPE_VIDEO;
		}
		if(item instanceof LoadMoreBean){
			return TYPE_RELATE_MORE;
		}
		if(item instanceof CommentsDecodeBean.Comment){
			return TYPE_COMMENT;
		}
		if(item instanceof CommentPlaceholderBean){
			return  TYPE_COMMENT_EMPTY;
		}
		if(item instanceof NativeAdInfo){
			return TYPE_AD;
		}
		return TYPE_NONE;

	}
}
