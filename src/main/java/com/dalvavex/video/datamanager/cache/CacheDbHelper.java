/*
 * Provides one process-wide SQLiteOpenHelper for the "videolist.db" database and creates per-key
 * tables in it on demand. A caller passes a writable database and a table name to createTable,
 * which stores the name in the shared tableName field and then reuses onCreate to run the create
 * statement, so the field holds whichever name was asked for last. When the framework calls
 * onCreate itself on first open, before any name is set, nothing is created. Upgrades only log.
 */
package com.dalvavex.video.datamanager.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.SqliteUtils;

public class CacheDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "CacheProvider_CacheDbHelper";

    private static final int DB_VERSION = 1;
    private String tableName;

    private static volatile CacheDbHelper instance = null;
    /**
     * Double-checked lazy singleton: the volatile field lets other threads see the fully built
     * helper, and it is built from the context held by AppContextHolder.
     */
    public static CacheDbHelper getInstance() {
        if (instance == null) {
            synchronized (CacheDbHelper.class) {
                if (instance == null) {
                    instance = new CacheDbHelper(AppContextHolder.getContext());
                }
            }
        }
        return instance;
    }

    private CacheDbHelper(Context context) {
        super(context, "videolist.db", null, DB_VERSION);
        Logger2.d(TAG, "CacheDbHelper");
    }

    public void createTable(SQLiteDatabase db, String table) {
        Logger2.d(TAG, "createTable table:" + table);
        this.tableName = table;
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.d(TAG, "DatabaseHelper onCreate table:" + tableName);
        // Skips the framework's own first-open call, which arrives before createTable has set a
        // name.
        if (TextUtils.isEmpty(tableName)) {
            return;
        }

        // Fills CacheSql.CREATE_TABLE_FORMAT with the table name followed by seventeen column
        // names in this order, so the format's placeholders must match that count and order.
        SqliteUtils.execSql(db,
                String.format(
                        CacheSql.CREATE_TABLE_FORMAT,
                        tableName,
                        "video_id",
                        "video_title",
                        "video_desc",
                        "video_url",
                        "video_iv_cover",
                        "text_comment",
                        "detail_url",
                        "share_url",
                        "user_avatar",
                        "user_name",
                        "user_id",
                        "video_duration",
                        "video_request_url",
                        "video_watch_count",
                        "ref",
                        "text_zan",
                        "text_cai"
                )
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.d(TAG, "onUpgrade " + oldVersion + ", " + newVersion + ",table:" + tableName);
    }
}
