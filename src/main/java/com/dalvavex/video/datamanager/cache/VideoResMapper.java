/*
 * Converts between VideoResInfo and a cache-table row by column name. toValues builds the columns
 * an update may change, toContentValues adds video_id for inserts, and fromCursor reads a row back
 * into a new object. Comment, zan and cai counts go through int columns, and the play count goes
 * through a long.
 */
package com.dalvavex.video.datamanager.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * VideoResInfo 与缓存表一行之间的转换. 只保存列表展示与重新请求播放地址所需的字段.
 */
public class VideoResMapper {

    /**
     * 插入用: 全部列
     */
    public static ContentValues toContentValues(VideoResInfo video) {
        ContentValues values = toValues(video);
        values.put("video_id", video.videoId);
        return values;
    }

    /**
     * 更新用: 除 video_id 外的列
     */
    public static ContentValues toValues(VideoResInfo video) {
        ContentValues values = new ContentValues();
        values.put("video_title", video.title);
        values.put("video_desc", video.description);
        values.put("video_url", video.mediaUrl);
        values.put("video_iv_cover", video.coverUrl);
        values.put("text_comment", video.commentCount);
        values.put("detail_url", video.detailUrl);
        values.put("share_url", video.shareUrl);
        // With no author, the three user columns are left out. An update then keeps their old
        // values, and an insert leaves them null.
        if (video.authorInfo != null) {
            values.put("user_avatar", video.authorInfo.avatarUrl);
            values.put("user_name", video.authorInfo.authorName);
            values.put("user_id", video.authorInfo.authorId);
        }
        values.put("video_duration", video.durationText);
        values.put("video_request_url", video.playUrl);
        values.put("video_watch_count", video.playCount);
        values.put("ref", video.rank);
        // Requires counters to be non-null; only authorInfo is null-checked here.
        values.put("text_zan", video.counters.zanCount);
        values.put("text_cai", video.counters.caiCount);
        return values;
    }

    public static VideoResInfo fromCursor(Cursor cursor) {
        VideoResInfo video = new VideoResInfo();
        video.videoId = string(cursor, "video_id");
        video.title = string(cursor, "video_title");
        video.description = string(cursor, "video_desc");
        video.mediaUrl = string(cursor, "video_url");
        video.coverUrl = string(cursor, "video_iv_cover");
        // getColumnIndex gives -1 for a column the cursor lacks, so the query must select every
        // column read here.
        video.commentCount = cursor.getInt(cursor.getColumnIndex("text_comment"));
        // Copies the comment count into counters too, so both fields agree after a cache load.
        video.counters.commentCount = video.commentCount;
        video.detailUrl = string(cursor, "detail_url");
        video.shareUrl = string(cursor, "share_url");
        // Requires a new VideoResInfo to come with non-null authorInfo and counters.
        video.authorInfo.avatarUrl = string(cursor, "user_avatar");
        video.authorInfo.authorName = string(cursor, "user_name");
        video.authorInfo.authorId = string(cursor, "user_id");
        video.durationText = string(cursor, "video_duration");
        video.playUrl = string(cursor, "video_request_url");
        video.playCount = cursor.getLong(cursor.getColumnIndex("video_watch_count"));
        video.rank = string(cursor, "ref");
        video.counters.zanCount = cursor.getInt(cursor.getColumnIndex("text_zan"));
        video.counters.caiCount = cursor.getInt(cursor.getColumnIndex("text_cai"));
        return video;
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
