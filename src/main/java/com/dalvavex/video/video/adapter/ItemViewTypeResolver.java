/*
 * Maps each list DataItem to a numeric view type by its runtime class, and maps that type to the
 * row layout to inflate. getLayoutId first calls getItemViewType, so the layout and the type id
 * always agree. getViewTypeCount reports how many type ids the adapter must reserve. Native ads
 * get one of two ids depending on whether the ad is a video, though both ids share one layout.
 */
package com.dalvavex.video.video.adapter;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.SubjectVideoResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.hotword.HotWordInfo;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.video.bean.FocusMediaInfo;
import com.dalvavex.video.video.bean.RecommendAuthorsInfo;
import com.dalvavex.video.video.bean.RecommendVideosInfo;
import com.dalvavex.video.video.bean.RefreshTitleInfo;

public class ItemViewTypeResolver implements ItemTypeProvider<DataItem> {

    /** 无效数据类型. */
    public final static int TYPE_UNKNOWN = 0;
    
    /** 普通视频数据类型. */
    public final static int TYPE_VIDEO = 1;
    
    /** 视频系列数据类型. */
    public final static int TYPE_SUBJECT = 2;
    
    /** 关注。聚合VideoResInfo */
    public final static int TYPE_FOCUS = 3;
    
    /** 刷新提示语. */
    public final static int TYPE_LAST_REFRESH = 4;
    
    /** 其他人也关注. */
    public final static int TYPE_FOCUS_RECOMMEND_VIDEO = 5;
    
    /** 推荐作者. */
    public final static int TYPE_FOCUS_RECOMMEND_MEDIA = 6;
    
    /**热词.*/
    public final static int TYPE_HOT_WORD = 7;
    
    /**原生广告. */
    public static final int TYPE_NATIVE_INCOME = 8;
    
    /**原生广告播放页. */
    public static final int TYPE_NATIVE_INCOME_PLAYING = 9;
    
    /**
     * Ids run from 0 through 9, so this equals the highest id plus one; adding a new type means
     * raising it.
     */
    private final static int TYPE_COUNT = 10;

    @Override
    public int getLayoutId(int position, DataItem item) {
        int type = getItemViewType(position, item);
        switch (type) {
            case TYPE_VIDEO: return R.layout.video_list_item;
            case TYPE_SUBJECT: return R.layout.video_list_subject_item;
            case TYPE_FOCUS: return R.layout.video_list_focus_item;
            case TYPE_LAST_REFRESH: return R.layout.video_list_last_refresh_item;
            case TYPE_FOCUS_RECOMMEND_VIDEO: return R.layout.video_list_focus_recommend_video_item;
            case TYPE_FOCUS_RECOMMEND_MEDIA: return R.layout.video_list_focus_recommend_media_item;
            case TYPE_HOT_WORD: return R.layout.video_list_hot_word_item;
            // Both native ad ids share one layout, so only the type id tells a video ad row from a
            // plain ad row.
            case TYPE_NATIVE_INCOME:
            case TYPE_NATIVE_INCOME_PLAYING: return R.layout.category_list_native_income_item;

            // TYPE_UNKNOWN, which includes a null item, lands here and gets the plain video
            // layout.
            default: return R.layout.video_list_item;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position, DataItem item) {
        if (null == item) {
            return TYPE_UNKNOWN;
        }
        // Checks run top to bottom and the first match wins, so an item that passes two instanceof
        // tests takes the earlier type.
        if (item instanceof SubjectVideoResInfo) {
            return TYPE_SUBJECT;
        }
        if (item instanceof VideoResInfo) {
            return TYPE_VIDEO;
        }
        if (item instanceof FocusMediaInfo) {
            return TYPE_FOCUS;
        }
        if (item instanceof RefreshTitleInfo) {
            return TYPE_LAST_REFRESH;
        }
        if (item instanceof RecommendVideosInfo) {
            return TYPE_FOCUS_RECOMMEND_VIDEO;
        }
        if (item instanceof RecommendAuthorsInfo) {
            return TYPE_FOCUS_RECOMMEND_MEDIA;
        }
        if (item instanceof HotWordInfo) {
            return TYPE_HOT_WORD;
        }
        // A video ad, where isVideo() is true, yields 9; any other ad yields 8.
        if (item instanceof NativeAdInfo) {
            if (((NativeAdInfo) item).isVideo()) {
                return TYPE_NATIVE_INCOME_PLAYING;
            } else {
                return TYPE_NATIVE_INCOME;
            }
        }
        // Any other DataItem subclass is reported as 0.
        return TYPE_UNKNOWN;
    }

}
