/*
 * CREATE TABLE template for String.format. The 18 placeholders (table name, then 17 column names)
 * must be given in order, and only the first column is NOT NULL.
 */
package com.dalvavex.video.datamanager.cache;

/**
 * 视频列表缓存表的建表语句. 第一个参数为表名, 其后依次为 17 个列名, 第一列为 video_id.
 */
public class CacheSql {
    public static final String CREATE_TABLE_FORMAT = "CREATE TABLE IF NOT EXISTS %s ("
            + "%s TEXT NOT NULL, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s TEXT, "
            + "%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER)";
}
