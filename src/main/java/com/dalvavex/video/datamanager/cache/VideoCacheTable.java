/*
 * Wraps one table of the shared CacheDbHelper database, creates it when constructed, and offers
 * content-provider-style calls. query chooses rows by matching a content URI: the list URI selects
 * the whole table, an item URI ending in a video id adds an escaped video_id condition, and any
 * other URI throws IllegalArgumentException. query, insert, update, deleteById and clearTable take
 * the table name as an argument, so the constructor's name only decides which table gets created.
 * When no writable database is available, the write methods change nothing and return 0.
 */
package com.dalvavex.video.datamanager.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.SqliteUtils;

public class VideoCacheTable {
    private static final String TAG = "CacheProvider";
    /**
     * The singleton helper, so every instance works on the same database.
     */
    private CacheDbHelper helper;

    private static final String BASE_URI_STRING = "content://hotrizon_video_cache/video_list";
    public static final Uri CONTENT_URI = Uri.parse(BASE_URI_STRING);
    private static final int MATCH_LIST = 1;
    private static final int MATCH_ITEM = 2;
    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("hotrizon_video_cache", "video_list", MATCH_LIST);
        URI_MATCHER.addURI("hotrizon_video_cache", "video_list/*", MATCH_ITEM);
    }

    public VideoCacheTable(String table) {
        Context context = AppContextHolder.getContext();
        init(context, table);
    }

    /**
     * query reads the id back as path segment 1, after "video_list".
     */
    public static Uri buildItemUri(String videoId) {
        return Uri.parse(BASE_URI_STRING + "/" + videoId);
    }

    private boolean init(Context context, String table) {
        Logger2.d(TAG, "onCreate sdk:" + Build.VERSION.SDK_INT + ",table:" + table);
        if (helper == null) {
            helper = CacheDbHelper.getInstance();
        }
        // create the table for this key
        SQLiteDatabase sql = SqliteUtils.getWritable(helper);
        helper.createTable(sql, table);
        return true;
    }

    public Cursor query(String table, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Logger2.d(TAG, "query");
        SQLiteDatabase db = SqliteUtils.getReadable(helper);
        if (db == null) {
            // 无数据库？
            return null;
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case MATCH_LIST:
                qb.setTables(table);
                break;
            case MATCH_ITEM:
                qb.setTables(table);
                // appendWhereEscapeString quotes the id as an SQL string literal.
                String itemId = uri.getPathSegments().get(1);
                qb.appendWhere("video_id = ");
                qb.appendWhereEscapeString(itemId);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        Cursor c = SqliteUtils.query(qb, db, projection, selection, selectionArgs, null, null,
                sortOrder);
        return c;
    }

    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns the new row id, or 0 when no database is open or an SQLiteFullException is thrown.
     */
    public long insert(String table, ContentValues initialValues) {
        Logger2.d(TAG, "insert");
        long rowID = 0;
        try {
            SQLiteDatabase db = SqliteUtils.getWritable(helper);
            if (db == null) {
                return rowID;
            }

            rowID = SqliteUtils.insert(db, table, null, initialValues);
            Logger2.d(TAG, "insert finish " + rowID);
        } catch (SQLiteFullException e) {
            e.printStackTrace();
        }

        return rowID;
    }

    public int update(String tableName, ContentValues values, String where, String[] whereValues) {
        int count = 0;
        SQLiteDatabase db = SqliteUtils.getWritable(helper);
        if (db == null) {
            return 0;
        }

        count = SqliteUtils.update(db, tableName, values, where, whereValues);

        Logger2.d(TAG, "update() count: " + count);
        return count;
    }

    /**
     * Runs the given SQL as is and always returns 0, not a count of affected rows.
     */
    public int deleteRecord(String sql) {
        SQLiteDatabase db = SqliteUtils.getWritable(helper);
        if (db != null) {
            Logger2.d(TAG, "deleteRecord " + sql);
            SqliteUtils.execSql(db, sql);
        }
        return 0;
    }

    /**
     * format is an SQL statement whose ? placeholders are bound to args.
     */
    public int delete(String format, String[] args) {
        return deleteWithArgs(format, args);
    }

    /**
     * Returns the number of rows deleted, or 0 when there is no database or the delete throws.
     */
    public int deleteById(String table, String videoId) {
        try {
            SQLiteDatabase db = SqliteUtils.getWritable(helper);
            if (db != null) {
                Logger2.d(TAG, "deleteRecord " + table + ", " + videoId);
                return db.delete(table, "video_id = ?", new String[]{videoId});
            }
        } catch (Exception e) {
            Logger2.e(TAG, "deleteById error", e);
        }
        return 0;
    }

    /**
     * Removes all rows but keeps the table; any failure is logged, and 0 is returned in every
     * case.
     */
    public int clearTable(String table) {
        try {
            SQLiteDatabase db = SqliteUtils.getWritable(helper);
            db.execSQL("DELETE FROM " + table);
        }  catch(Exception e) {
            Logger2.e(TAG, "clearTable error", e);
        }
        return 0;
    }

    /**
     * Runs nothing when args is null or empty. The args are bound to the statement's ? placeholders.
     * Always returns 0.
     */
    private int deleteWithArgs(String format, String[] args) {
        SQLiteDatabase db = SqliteUtils.getWritable(helper);
        if (db != null && args != null && args.length > 0) {
            Logger2.d(TAG, "deleteRecord " + format);
            db.execSQL(format, args);
        }
        return 0;
    }
}
